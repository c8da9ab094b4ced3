/*
 * Adds overlay-layer settings on top of the PortraitMask fields: parent and child id strings, an
 * overlay image URI and transform, gallery and transparent-mode flags, and an integer opacity. The
 * blend mode is kept twice, as a name string under the JSON key blendMode and as a
 * FilterCreater.BlendModes enum. setBlendMode is the one method that writes both, which keeps them
 * in step.
 */
package com.lanmero.portrait.models;

import com.lanmero.util.FilterCreater;

import com.google.gson.annotations.SerializedName;

public class Overlay extends PortraitMask {

    /**
     * Starts as BLEND_NORMAL while the blendMode string starts null; the two agree only once
     * setBlendMode has been called.
     */
    private FilterCreater.BlendModes blendModeType = FilterCreater.BlendModes.BLEND_NORMAL;

    @SerializedName("parentId")
    private String parentId;

    @SerializedName("childId")
    private String childId;

    @SerializedName("overlayImageUri")
    private String overlayImageUri;

    @SerializedName("isGallery")
    private boolean gallery;

    @SerializedName("blendMode")
    private String blendMode;

    @SerializedName("opacity")
    private int opacity;

    @SerializedName("isTransparentMode")
    private boolean transparentMode;

    @SerializedName("overlayTransform")
    private String overlayTransform;

    /**
     * Stores the enum's name() as the serialized string and the enum itself; a null argument
     * throws NullPointerException at name() before either field changes.
     */
    public void setBlendMode(FilterCreater.BlendModes modes) {
        blendMode = modes.name();
        blendModeType = modes;
    }

    public String getChildId() {
        return childId;
    }

    public int getOpacity() {
        return opacity;
    }

    public String getOverlayImageUri() {
        return overlayImageUri;
    }

    public String getOverlayTransform() {
        return overlayTransform;
    }

    public String getParentId() {
        return parentId;
    }

    public FilterCreater.BlendModes getBlendModeType() {
        return blendModeType;
    }

    public boolean isGallery() {
        return gallery;
    }

    public boolean isTransparentMode() {
        return transparentMode;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setOverlayImageUri(String overlayImagePath) {
        this.overlayImageUri = overlayImagePath;
    }

    public void setOverlayTransform(String overlayTransform) {
        this.overlayTransform = overlayTransform;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setTransparentMode(boolean transparentMode) {
        this.transparentMode = transparentMode;
    }
}
