/*
 * Collects settings for one SVG render: CSS, aspect ratio, view box, viewport, target and view
 * ids, plus fill colour, colour map, stroke and opacity overrides. The view-related setters return
 * this so calls can be chained, and the has* methods report whether an option was set. The copy
 * constructor carries over only the CSS, aspect ratio, view box, view id, viewport and target id,
 * leaving colour, stroke and opacity at their defaults.
 */
package com.caverock.androidsvg.utils;

import com.caverock.androidsvg.PreserveAspectRatio;

import java.util.Map;

/**
 * Helper class to manage rendering options
 */
public class RenderOptionsBase
{
	String          css = null;
	PreserveAspectRatio preserveAspectRatio = null;
	String targetId = null;
	SVGBase.Box viewBox = null;
	String viewId = null;
	SVGBase.Box viewPort = null;
	float           opacity = 1.0f;
	SVGBase.Colour color;
	Map<String, String> colorMap;
	SVGBase.Colour strokeColor;
	boolean renderOriginal;
	boolean svgFill;
	float           offset;
	float strokeOpacity = 1f;
	/**
	 * The default of -1 means no stroke width was set, which getStrokeColor treats as no stroke.
	 */
	float borderWidth = -1f;

	public RenderOptionsBase() {
	}

	public SVGBase.Colour getStrokeColor() {
		// With setStrokeWidth(2) the stored strokeColor is returned; with the default -1, or with
		// 0, a Colour built from 0 is returned instead.
		if(this.borderWidth > 0) {
			return this.strokeColor;
		} else {
			return new SVGBase.Colour(0);
		}
	}

	/**
	 * Copy constructor.
	 */
	public RenderOptionsBase(RenderOptionsBase other)
	{
		// A null source leaves every field at its default.
		if (other == null)
			return;

		css = other.css;
		preserveAspectRatio = other.preserveAspectRatio;
		viewBox = other.viewBox;
		viewId = other.viewId;
		viewPort = other.viewPort;
		targetId = other.targetId;
	}


	public static RenderOptionsBase create()
	{
		return new RenderOptionsBase();
	}

	public RenderOptionsBase css(String css)
	{
		this.css = css;
		return this;
	}

	public SVGBase.Colour getColor() {
		return color;
	}

	public float getStrokeOpacity() {
		return strokeOpacity;
	}

	public boolean hasCss()
	{
		// A CSS string made only of whitespace counts as absent.
		return (css != null && css.trim().length() > 0);
	}

	public boolean hasPreserveAspectRatio()
	{
		return (preserveAspectRatio != null);
	}


	public boolean hasTarget()
	{
		return (targetId != null);
	}

	public boolean hasView()
	{
		return (viewId != null);
	}

	public boolean hasViewBox() { return (viewBox != null); }

	public boolean hasViewPort()
	{
		return (viewPort != null);
	}

	public RenderOptionsBase preserveAspectRatio(PreserveAspectRatio ratio) {
		preserveAspectRatio = ratio;
		return this;
	}

	public void renderOriginal(boolean flag) {
		renderOriginal = flag;
	}

	public void replaceColor(String mainColour, String newColour) {
		// colorMap starts null, so setColorMap must be called first or this put throws a
		// NullPointerException.
		colorMap.put(mainColour, newColour);
	}

	public void setColor(SVGBase.Colour color) {
		this.color = color;
	}

	public void setColorMap(Map<String, String> map) {
		colorMap = map;
	}

	public void setFillSVG(boolean flag) {
		svgFill = flag;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setStrokeColor(SVGBase.Colour colour) {
		strokeColor = colour;
	}

	public void setStrokeOpacity(float opacity) {
		strokeOpacity = opacity;
	}

	public void setStrokeWidth(float width) {
		borderWidth = width;
	}

	public RenderOptionsBase target(String target)
	{
		targetId = target;
		return this;
	}

	public RenderOptionsBase view(String view)
	{
		viewId = view;
		return this;
	}

	public RenderOptionsBase viewBox(float minX, float minY, float width, float height)
	{
		// Each call replaces any earlier view box with a new Box.
		viewBox = new SVGBase.Box(minX, minY, width, height);
		return this;
	}

	public RenderOptionsBase viewPort(float minX, float minY, float width, float height)
	{
		viewPort = new SVGBase.Box(minX, minY, width, height);
		return this;
	}
}
