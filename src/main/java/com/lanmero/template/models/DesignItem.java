/*
 * Wraps one placed design element, a BoxItem or a CanvasItem chosen by itemType, together with its
 * position, width, rotation, aspect, visibility, lock, flip, reflection and shadow settings, all
 * read from JSON by Gson. Several settings are held as fractions but set and read as percent or
 * slider values, so each setter and getter pair converts in opposite directions. The canvas
 * opacity helpers forward to the CanvasItem and fall back to 100 when there is none. deepCopy
 * yields an independent item that includes its nested box or canvas.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;

public class DesignItem extends BaseModel {
    //0 for box, 1 for canvas
    @SerializedName(value = "itemType")
    private int itemType;
    //transform
    @SerializedName(value = "xPos")
    private double xPos;
    @SerializedName(value = "yPos")
    private double yPos;
    @SerializedName(value = "width")
    private double width;
    @SerializedName(value = "angle")
    private double angle;
    @SerializedName(value = "aspect")
    private double aspect;
    @SerializedName(value = "index")
    private int index = 0;
    @SerializedName(value = "inputScale")
    private float inputScale = 1;

    @SerializedName(value = "box")
    private BoxItem box;
    @SerializedName(value = "canvas")
    private CanvasItem canvas;
    @SerializedName(value = "isVisible")
    private boolean visible = true;
    @SerializedName(value = "isLocked")
    private boolean locked = false;
    @SerializedName(value = "pro")
    private int pro = 0;
    // Flipping
    @SerializedName(value = "vFlipped")
    private boolean flipVertical = false;
    @SerializedName(value = "hFlipped")
    private boolean flipHorizontal = false;

    @SerializedName(value = "isUserAdded")
    private boolean userAdded =false;

    @SerializedName(value = "addReflection")
    private boolean addReflection =false;
    /**
     * Stored as a fraction in slider form: setReflectionGap maps slider 0 to -0.25 and slider 100
     * to 1.0, so the default 0.1 reads back as slider 28.
     */
    @SerializedName(value = "reflectionGap")
    private double reflectionGap = .1;
    /**
     * The default of 1.0 shows as 100 through getReflectionLength; reflectionOpacity below works
     * the same way.
     */
    @SerializedName(value = "reflectionLength")
    private double reflectionLength = 1.0;
    @SerializedName(value = "reflectionOpacity")
    private double reflectionOpacity = 1;

    @SerializedName(value = "replaceAnchor")
    private int replaceAnchor;
    /**
     * Set only by setAddShadow and never written to JSON, so it tells whether the shadow was
     * switched on this object since it was created or read.
     */
    private transient boolean shadowEdited = false;

    @SerializedName(value = "addShadow")
    private boolean addShadow = false;
    @SerializedName(value = "shadowColor")
    private String shadowColor = "#000000";
    /**
     * Stored already multiplied by 0.11; getXShadowPos divides that back out, so the default 0.75
     * reads as about 6.82. yShadowPos works the same way.
     */
    @SerializedName(value = "xShadowPos")
    protected double xShadowPos = .75;
    @SerializedName(value = "yShadowPos")
    protected double yShadowPos = .75;
    /**
     * Stored as a fraction and shown as a percent: the default 0.2 reads as 20, and the 0.6 shadow
     * opacity below reads as 60.
     */
    @SerializedName(value = "shadowBlur")
    private double shadowBlur = .2;
    @SerializedName(value = "shadowOpacity")
    private double shadowOpacity = .6;
    @SerializedName(value = "shadowColorAltered")
    private String shadowColorAltered;
    @SerializedName(value = "isLogo")
    private boolean logo = false;


    @SerializedName(value = "designEntityId")
    private int designEntityId;
    @SerializedName(value = "designZOrder")
    private int designZOrder;

    /**
     * Turns a whole percent into the fraction that CanvasItem stores, so 45 becomes 0.45; without
     * a canvas nothing changes.
     */
    public void setCanvasAlpha(int opacityPercent) {
        if (getCanvas() != null) {
            getCanvas().setAlpha(opacityPercent / 100.0);
        }
    }

    /**
     * The altered color wins when it is neither null nor empty; otherwise the base shadow color is
     * used.
     */
    public String getEffectiveShadowColor() {
        return TextUtils.isEmpty(shadowColorAltered) ? shadowColor : shadowColorAltered;
    }

    public void setCanvasBgShapeAlpha(int opacityPercent) {
        if (getCanvas() != null) {
            getCanvas().setBgShapeAlpha(opacityPercent);
        }
    }

    /**
     * Reads the canvas's background shape opacity as a percent; 100 is returned when there is no
     * canvas.
     */
    public int getCanvasBgShapeAlpha() {
        if (getCanvas() != null) {
            return getCanvas().getBgShapeAlpha();
        }
        return 100;
    }

    public void rescaleBoxImages(double originalDimension, double newDimension, float delta) {
        if (getBox() != null) {
            getBox().rescaleImages(originalDimension, newDimension, delta);
        }
    }

    /**
     * True only for a canvas item whose canvas has item type 2; itemType 1 with a null canvas
     * throws here.
     */
    public boolean isCanvasItemType2() {
        if (isCanvasItem()) {
            return getCanvas().isItemType2();
        }
        return false;

    }

    /**
     * Also marks the shadow as edited, which plain deserialization never does because that flag is
     * transient.
     */
    public void setAddShadow(boolean addShadow) {
        this.addShadow = addShadow;
        shadowEdited = true;
    }

    /**
     * Makes this a box item with width 0.5 and the box's aspect, which for BoxItem is the
     * BaseModel default of 1. Any canvas already set is left in place, and a null box throws.
     */
    public void setBox(BoxItem box) {
        itemType = 0;
        width = .5;
        this.box = box;
        aspect = box.getAspect();
    }

    /**
     * Makes this a canvas item with width 0.5 and the canvas's stored aspect; any box already set
     * stays, and isBoxItem and isCanvasItem follow itemType alone.
     */
    public void setCanvas(CanvasItem canvas) {
        itemType = 1;
        width = .5;
        this.canvas = canvas;
        aspect = canvas.getAspect();
    }

    /**
     * Round-trips through JSON. Writing skips static and transient fields. Reading skips static
     * and transient fields. So the copy has shadowEdited false.
     */
    public DesignItem deepCopy() {
        // Writing uses a default Gson, while reading uses a builder that also registers
        // ArrayAdapterFactory, so the copy is read with that factory even though the write did not
        // use it.
        Gson gson = new Gson();
        String str = gson.toJson(this);
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT).registerTypeAdapterFactory(new ArrayAdapterFactory());
        Gson gson2 = gsonBuilder.create();
        return gson2.fromJson(str, DesignItem.class);

    }

    /**
     * Rounds to the nearest percent, so 0.29 gives 29. No canvas gives 100.
     */
    public int getCanvasAlpha() {
        if (getCanvas() != null) {
            return (int) Math.round(getCanvas().getAlpha() * 100);
        }
        return 100;
    }

    /**
     * Returns a percent: a stored 0.5 reads as 50.
     */
    public double getReflectionOpacity() {
        return reflectionOpacity * 100;
    }

    public void toggleVisible() {
        this.visible = !this.visible;
    }

    public int getReplaceAnchor() {
        return replaceAnchor;
    }

    public double getShadowBlur() {
        return shadowBlur * 100;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public String getShadowColorAltered() {
        return shadowColorAltered;
    }

    public double getShadowOpacity() {
        return shadowOpacity * 100;
    }

    /**
     * Divides by getShadowScale(false), which is 0.11, undoing setXShadowPos; a stored 1.1 reads
     * as about 10.
     */
    public double getXShadowPos() {
        return xShadowPos / getShadowScale(false);
    }

    public double getYShadowPos() {
        return yShadowPos / getShadowScale(false);
    }

    public boolean isAddReflection() {
        return addReflection;
    }

    public boolean isAddShadow() {
        return addShadow;
    }

    public boolean isShadowEdited() {
        return shadowEdited;
    }

    public boolean isBoxItem() {
        return this.itemType == 0;
    }

    public boolean isCanvasItem() {
        return this.itemType == 1;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isLogo() {
        return logo;
    }

    public boolean isUserAdded() {
        return userAdded;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setAddReflection(boolean addReflection) {
        this.addReflection = addReflection;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    @Override
    public float getRotation() {
        return (float) angle;
    }

    @Override
    public float getAspect() {
        return (float) aspect;
    }

    public void setEntityId(int designEntityId) {
        this.designEntityId = designEntityId;
    }

    public void setZOrder(int designZOrder) {
        this.designZOrder = designZOrder;
    }

    @Override
    public float getWidth() {
        return (float) width;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public float getX() {
        return (float) xPos;
    }

    public void setInputScale(float inputScale) {
        this.inputScale = inputScale;
    }

    @Override
    public float getY() {
        return (float) yPos;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public void setRotation(double angle) {
        this.angle = angle;
    }

    public void setLogo(boolean logo) {
        this.logo = logo;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    /**
     * Maps a slider value linearly to a gap: 20 gives 0, 100 gives 1.0 and 0 gives -0.25.
     */
    public void setReflectionGap(int gapSliderValue) {
        this.reflectionGap = (1.25 * gapSliderValue - 25) / 100.0;
    }

    @Override
    public void setX(double x) {
        this.xPos = x;
    }

    /**
     * Divides by 100f in float, so 30 stores about 0.3; getReflectionLength multiplies by 100
     * again.
     */
    public void setReflectionLength(int sliderValue) {
        this.reflectionLength = sliderValue / 100f;
    }

    @Override
    public void setY(double y) {
        this.yPos = y;
    }

    public void setReflectionOpacity(int sliderValue) {
        this.reflectionOpacity = sliderValue / 100f;
    }

    public void setReplaceAnchor(int replaceAnchor) {
        this.replaceAnchor = replaceAnchor;
    }

    public BoxItem getBox() {
        return box;
    }

    public void setShadowBlur(double shadowBlur) {
        this.shadowBlur = shadowBlur / 100.0;
    }

    public CanvasItem getCanvas() {
        return canvas;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getEntityId() {
        return designEntityId;
    }

    public void setShadowColorAltered(String shadowColorAltered) {
        this.shadowColorAltered = shadowColorAltered;
    }

    public int getZOrder() {
        return designZOrder;
    }

    public void setShadowOpacity(double shadowOpacity) {
        this.shadowOpacity = shadowOpacity / 100.0;
    }

    /**
     * Width divided by aspect, so 0.5 / 2 gives 0.25; an aspect of 0 yields infinity, because
     * float division does not throw.
     */
    public float getScaleRatio() {
        return getWidth() / getAspect();
    }

    public void setUserAdded(boolean userAdded) {
        this.userAdded = userAdded;
    }

    public int getIndex() {
        return index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getInputScale() {
        return inputScale;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getItemType() {
        return itemType;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public int getPro() {
        return pro;
    }

    public void setXShadowPos(double xShadowPos) {
        this.xShadowPos = xShadowPos * getShadowScale(false);
    }

    /**
     * Inverse of setReflectionGap, truncated toward zero by the int cast: a gap of 0 gives 20, and
     * 1.0 gives 100.
     */
    public int getReflectionGapPercent() {
        return (int) ((100 * reflectionGap + 25) / 1.25);
    }

    public void setYShadowPos(double yShadowPos) {
        this.yShadowPos = yShadowPos * getShadowScale(false);
    }

    public float getReflectionGap() {
        return (float) reflectionGap;
    }

    /**
     * Both shadow position accessors pass false, so they use 0.11; true gives 0.011.
     */
    public float getShadowScale(boolean x) {
        return x ? 0.011f : 0.11f;
    }

    public double getReflectionLength() {
        return reflectionLength * 100;
    }

    public void toggleLocked() {
        this.locked = !this.locked;
    }
}
