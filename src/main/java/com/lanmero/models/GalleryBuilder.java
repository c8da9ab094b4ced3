/*
 * Fluent settings object for the gallery screen. Each setter stores one option and returns the
 * same instance so calls can be chained, and build() returns that instance. The getters then
 * report the page, the tools, the selection limit and the display switches. hasPremiumTool checks
 * the primary tool against a fixed set of premium tools.
 */
package com.lanmero.models;

import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.GalleryActivity.PAGE;
import com.lanmero.util.FilterCreater.TOOLS;

import java.io.Serializable;

public class GalleryBuilder implements Serializable {
    private boolean allowFilter;
    public boolean showWatermark = true;
    /**
     * Header, camera and preview default to true; bottom bar, crop and video default to false.
     */
    private boolean showBottomBar, allowCrop, allowVideo, showHeader = true, allowCamera = true, allowPreview = true;

    /**
     * No setter in this class changes these three fields, allowFilter or allowPreview, so their
     * getters return the defaults.
     */
    private boolean multiSelect, showHints, showTools;
    private PAGE page = GalleryActivity.PAGE.GALLERY;

    private TOOLS tool = TOOLS.EDITOR, secondaryTool = TOOLS.EDITOR;
    /**
     * Stays -1 until setMaxSelection is called, and the value passed in is stored without a range
     * check.
     */
    private int maxSelection = -1;
    private boolean hideActionBar = false;

    /**
     * True for exactly five tools; EDITOR, the default tool, is not one of them.
     */
    private boolean isPremiumTool(TOOLS tool) {
        return tool == TOOLS.P_BLEND
                || tool == TOOLS.P_REMOVE_BG
                || tool == TOOLS.P_DOUBLE_EXP
                || tool == TOOLS.P_SILLHOUETTE
                || tool == TOOLS.P_BLUR;
    }

    public GalleryBuilder setPage(PAGE page) {
        this.page = page;
        return this;
    }

    public GalleryBuilder setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
        return this;
    }

    public GalleryBuilder setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
        return this;
    }

    public GalleryBuilder setTool(TOOLS tool) {
        this.tool = tool;
        return this;
    }

    public GalleryBuilder setSecondaryTool(TOOLS tool) {
        this.secondaryTool = tool;
        return this;
    }

    public GalleryBuilder setAllowCrop(boolean allowCrop) {
        this.allowCrop = allowCrop;
        return this;
    }

    public GalleryBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public GalleryBuilder setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
        return this;
    }

    public GalleryBuilder setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
        return this;
    }

    public GalleryBuilder setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    public GalleryBuilder setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public GalleryBuilder setHideActionBar(boolean hideActionBar) {
        this.hideActionBar = hideActionBar;
        return this;
    }

    /**
     * Returns this same object, not a copy, so setter calls made later still change what the
     * caller holds.
     */
    public GalleryBuilder build() {
        return this;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public PAGE getPage() {
        return page;
    }

    public TOOLS getTool() {
        return tool;
    }

    public TOOLS getSecondaryTool() {
        return secondaryTool;
    }

    public boolean isHideActionBar() {
        return hideActionBar;
    }

    public boolean isAllowVideo() {
        return allowVideo;
    }

    public boolean isAllowCamera() {
        return allowCamera;
    }

    /**
     * Always the inverse of isAllowCamera.
     */
    public boolean isCameraHidden() {
        return !allowCamera;
    }

    /**
     * Looks only at the primary tool, so a premium secondary tool still gives false here.
     */
    public boolean hasPremiumTool() {
        return isPremiumTool(tool);
    }

    public boolean isShowBottomBar() {
        return showBottomBar;
    }

    public boolean isAllowCrop() {
        return allowCrop;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public boolean isAllowPreview() {
        return allowPreview;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isShowTools() {
        return showTools;
    }

    public boolean isAllowFilter() {
        return allowFilter;
    }

    public boolean isShowHints() {
        return showHints;
    }
}
