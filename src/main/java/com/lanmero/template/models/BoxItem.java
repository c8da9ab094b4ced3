/*
 * Models a box layer that Gson reads from JSON, with SVG, border, overlay and mask settings, asset
 * names and a list of Image objects placed in the box. Most members are plain accessors.
 * isImageCached looks for a cutout mask file for the first image inside the current project's
 * folder, and rescaleImages resizes and shifts each image about its own centre after a dimension
 * changes. Both reach the editor through TemplateEditor singletons, so they depend on a project
 * being open.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.project.TemplateProject;

import java.io.File;
import java.util.List;

import com.lanmero.util.Utils;
import app.math.TemplateEditor;

public class BoxItem extends BaseModel {
    @SerializedName(value = "svgUrl")
    private String svgUrl;
    @SerializedName(value = "svgName")
    private String svgName;
    @SerializedName(value = "svgString")
    private String svgString;
    @SerializedName(value = "aspectRatio")
    private double aspectRatio;

    @SerializedName(value = "borderWidth")
    private double borderWidth;


    @SerializedName(value = "borderColor")
    private String borderColor;

    @SerializedName(value = "borderColorAltered")
    private String borderColorAltered;

    @SerializedName(value = "hideBorder")
    private boolean hideBorder;

    @SerializedName(value = "imgArray")
    private List<Image> imgArray;
    @SerializedName(value = "assetArray")
    private List<String> assetArray;

    @SerializedName(value = "isImgBehind")
    private int imgBehind;

    @SerializedName(value = "alpha")
    private double alpha;

    @SerializedName(value = "maintainAspect")
    private int maintainAspect;
    @SerializedName(value = "bgImageName")
    private String bgImageName;
    @SerializedName(value = "bgImageAspectHW")
    private double bgImageAspectHW;
    @SerializedName(value = "fillFrame")
    private boolean fillFrame;
    @SerializedName(value = "aspectFitMask")
    private boolean aspectFitMask;

    @SerializedName(value = "overlayColor")
    private String overlayColor;
    @SerializedName(value = "overlayAlpha")
    private double overlayAlpha;
    @SerializedName(value = "overlayAdd")
    private boolean overlayAdd;


    @SerializedName(value = "imageUid")
    private int imageUid;

    @SerializedName(value = "maskWidth")
    private double maskWidth;
    @SerializedName(value = "maskCenterX")
    private double maskCenterX;
    @SerializedName(value = "maskCenterY")
    private double maskCenterY;

    // whether the masking options are shown
    @SerializedName(value = "showMaskingOptions")
    private boolean showMaskingOptions = false;

    @SerializedName(value = "isCutout")
    private boolean isCutout = false;

    @SerializedName(value = "entityType")
    private int entityType;
    @SerializedName(value = "lUnliked")
    private boolean unliked;
    @SerializedName(value = "isMultiImageAnimation")
    private boolean multiImageAnimation;


    /**
     * Only the first image counts. The mask file sits in the cutout mask directory of the project
     * held by app.math.TemplateEditor, and its name is a hash of the source path joined with the
     * last-modified value. The result is true only when the source path is set, that source file
     * exists and the mask file exists; a null or empty image list gives false before any file
     * work.
     */
    public boolean isImageCached() {
        File outputFile = null;
        Image image = getImgArray() == null || getImgArray().size() == 0 ? null : getImgArray().get(0);
        if (image == null) {
            return false;
        }
        // This needs TemplateEditor.getInstance() to return an editor with a project; a null
        // source path still yields a name, because string joining turns null into the text null.
        outputFile = new File(TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.hashString(image.getSourcePath() + image.getLastModified()));
        if (image.getSourcePath() != null && new File(image.getSourcePath()).exists() && outputFile.exists()) {
            return true;
        } else {
            return false;

        }
    }


    public boolean isCutout() {
        return isCutout;
    }

    public void setCutout(boolean cutout) {
        isCutout = cutout;
    }

    public boolean isShowMaskingOptions() {
        return showMaskingOptions;
    }

    public void setShowMaskingOptions(boolean showMaskingOptions) {
        this.showMaskingOptions = showMaskingOptions;
    }

    public boolean isHideBorder() {
        return hideBorder;
    }

    public boolean isFillFrame() {
        return fillFrame;
    }

    public boolean isAspectFitMask() {
        return aspectFitMask;
    }

    public void setAspectFitMask(boolean aspectFitMask) {
        this.aspectFitMask = aspectFitMask;
    }

    public void setFillFrame(boolean fillFrame) {
        this.fillFrame = fillFrame;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public double getAlpha() {
        return alpha;
    }

    public List<String> getAssetArray() {
        return assetArray;
    }


    public double getBgImageAspectHW() {
        return bgImageAspectHW;
    }

    public String getBgImageName() {
        return bgImageName;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderColorAltered() {
        return borderColorAltered;
    }

    public double getBorderWidth() {
        return borderWidth;
    }

    public int getEntityType() {
        return entityType;
    }

    public List<Image> getImgArray() {
        return imgArray;
    }

    public int getImgBehind() {
        return imgBehind;
    }

    public int getMaintainAspect() {
        return maintainAspect;
    }

    public double getMaskWidth() {
        return maskWidth;
    }

    public String getSvgString() {
        return svgString;
    }

    public String getSvgUrl() {
        return svgUrl;
    }


    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAssetArray(List<String> assetArray) {
        this.assetArray = assetArray;
    }

    public void setBgImageAspectHW(double bgImageAspectHW) {
        this.bgImageAspectHW = bgImageAspectHW;
    }

    public void setBgImageName(String bgImageName) {
        this.bgImageName = bgImageName;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderColorAltered(String borderColorAltered) {
        this.borderColorAltered = borderColorAltered;
    }

    public void setBorderWidth(double borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setHideBorder(boolean hideBorder) {
        this.hideBorder = hideBorder;
    }

    public void setImgArray(List<Image> imgArray) {
        this.imgArray = imgArray;
    }

    public void setImgBehind(int imgBehind) {
        this.imgBehind = imgBehind;
    }

    public void setMaintainAspect(int maintainAspect) {
        this.maintainAspect = maintainAspect;
    }

    public void setMaskWidth(double maskWidth) {
        this.maskWidth = maskWidth;
    }

    public void setSvgString(String str) {
        this.svgString = str;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }

    /**
     * Scales each image's width by newDimension / originalDimension and moves the image so it
     * grows or shrinks about its own centre; height is width divided by the image aspect. Example:
     * canvas width 1000 and an image with x 0.2, y 0.2, width 0.4, aspect 2 give the rectangle
     * 200,200 to 600,400; halving it about 400,300 gives 300,250 to 500,350, so width becomes 0.2,
     * x 0.3 and yChange 0.05. The image list must be non-null and originalDimension non-zero.
     */
    public void rescaleImages(double originalDimension, double newDimension, float delta) {
        //iterate images for rescaling
        for (Image img : getImgArray()) {
            // Canvas size comes from app.math.TemplateEditor when it has an instance; otherwise it
            // falls back to app.core.TemplateEditor, and the image is skipped when that editor has
            // no project or when the canvas info is null.
            AspectRatio canvasSize = null;
            if (TemplateEditor.getInstance() != null) {
                canvasSize = TemplateEditor.getInstance().getProject().getCanvasInfo();
            } else if (app.core.TemplateEditor.peekInstance().getProject() == null) {
                continue;

            } else {
                canvasSize = app.core.TemplateEditor.peekInstance().getProject().getCanvasInfo();

            }
            if (canvasSize == null) {
                continue;
            }
            Matrix newMatrix = new Matrix();
            RectF newPosition = new RectF();
            float scale = (float) (newDimension / originalDimension);
            // Every coordinate, y included, is multiplied by the canvas width, so the rectangle
            // uses one unit on both axes.
            RectF workingRect = new RectF(
                    (img.getX() * canvasSize.width),
                    (img.getY() * canvasSize.width),
                    ((img.getX() + img.getWidth()) * canvasSize.width),
                    ((img.getY() + img.getWidth() / img.getAspect()) * canvasSize.width));
            // Scaling about the rectangle's centre keeps that centre fixed, so the left and top
            // edges each move by half the change in size.
            newMatrix.setScale(scale, scale, workingRect.centerX(), workingRect.centerY());
            newMatrix.mapRect(newPosition, workingRect);
            double yChange = (double) newPosition.top / canvasSize.width - img.getY();
            img.setWidth((img.getWidth() * newDimension / originalDimension));
            img.setX(((double) newPosition.left / canvasSize.width));
            float aspect;
            // The template aspect comes from app.core.TemplateEditor only when
            // LanmeroApplication.useCache is set and app.math.TemplateEditor has no instance;
            // otherwise the app.math editor supplies it.
            if (LanmeroApplication.getInstance().useCache && TemplateEditor.getInstance() == null) {
                aspect = app.core.TemplateEditor.peekInstance().getProject().getTemplate().getAspect();
            } else {
                aspect = TemplateEditor.getInstance().getProject().getTemplate().getAspect();
            }
            // Divides the shift by the template aspect times delta before adding it; with aspect 2
            // and delta 1, a yChange of 0.05 moves y by 0.025.
            img.setY(img.getY() + yChange / (aspect * delta));

        }
    }

}
