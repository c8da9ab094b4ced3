/*
 * Acts as a container for a group model. The constructor builds one child draw item per shape, or
 * a single child created from null when the group has no shapes. Drawing walks the children in
 * order and picks the bitmap, SVG or plain draw path for each. Alpha and scale go to every child,
 * but flips go only to the first child. Outline, flag and size queries read the group's first
 * shape or first child. Colour option keys are gathered from every shape.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import editor.options.TemplateOptionsPanel;

import java.util.List;
import java.util.Map;

public class GroupDrawItem2 extends ModelDrawItem {

    public GroupDrawItem2(GlobalCanvas group, TransformedSize tx, int opacity) {
        super(group, tx);
        // One child per shape, keeping the shapes' order.
        if (group.getShapeObjects() != null && group.getShapeObjects().size() > 0) {
            for (Shape child : group.getShapeObjects()) {
                children.add(TemplateProject.createLayerShapeItem(child, tx, opacity));
            }
        } else {
            // in case shapeObjects hasn't been initialised then we have a group
            // with a single item.
            TransformedSize child = tx.copy();
            child.scaleY = group.getAspect();
            children.add(TemplateProject.createLayerShapeItem(null, child, opacity));
        }
        // A lone dirty child marks the whole group dirty, which makes hitTest return false.
        if (children.size() == 1 && children.get(0).isDirty()) {
            dirty = true;
        }
    }

    public void drawItems(Canvas canvas, double rotation, boolean mirrored, DesignItem designItem) {
        for (DrawItem item : children) {
            // Bitmap and SVG children get the rotation, mirror flag and DesignItem; other children
            // are drawn only on the non-mirrored pass, so reflections skip them.
            if (item instanceof BitmapDrawItem) {
                ((BitmapDrawItem)item).drawBitmapItem(canvas, rotation, mirrored,designItem);
            } else if (item instanceof SvgDrawable) {
                ((SvgDrawable)item).drawItem(canvas,rotation, mirrored, designItem);
            } else {
                if (!mirrored) {
                    item.draw(canvas);
                }
            }
        }
    }



    /**
     * Casts without checking, so a first child that is not a LayerDrawItem throws
     * ClassCastException.
     */
    public LayerDrawItem getFirstItem() {
        if (children.size() > 0) {
            return (LayerDrawItem)children.get(0);
        }
        return null;
    }

    @Override
    public void applyChildAlpha(int alpha) {
        for (DrawItem item: children) {
            item.applyChildAlpha(alpha);
        }
    }

    @Override
    public void setScaleInfo(AspectRatio canvas) {
        // The group's own scale is set before the children, and layout is refreshed only after all
        // of them have been updated.
        scale = canvas;
        for (DrawItem item: children) {
            item.setScaleInfo(canvas);
        }
        refreshLayout();
    }

    @Override
    protected int getOutlineOpacity() {
        // The loop returns on its first pass, so only the first shape is read.
        if (getItem().getShapeObjects() != null && getItem().getShapeObjects().size() > 0) {
            for (Shape child: getItem().getShapeObjects()) {
                return child.getMetadata().getOutlineOpacityPercent();
            }
        }
        return super.getOutlineOpacity();
    }

    @Override
    protected int getThickness() {
        if (getItem().getShapeObjects() != null && getItem().getShapeObjects().size() > 0) {
            // For the first shape, the outline thickness wins when the outline is enabled, then
            // the stroke for SVG fills, then the stroke index.
            for (Shape child: getItem().getShapeObjects()) {
                if (child.getMetadata().isOutlineEnabled()) {
                    return child.getMetadata().getOutlineThicknessScaled();
                } else if (child.getMetadata().isSvgFill()) {
                    return child.getMetadata().getOutlineStrokeScaled();
                }
                return child.getMetadata().getStrokeIndex();
            }
        }
        return super.getThickness();
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType type) {
        // A parent decides when present; otherwise the first child answers, and super answers only
        // when there are no children.
        if (parent != null) {
            return parent.supportsOption(type);
        }
        for (DrawItem item: children) {
            return item.supportsOption(type);
        }
        return super.supportsOption(type);
    }

    @Override
    public boolean isFlaggedInGroup() {
        if (getItem().getShapeObjects() != null && getItem().getShapeObjects().size() > 0) {
            for (Shape child: getItem().getShapeObjects()) {
                // Flagged when the first shape's outline is not hidden.
                return !child.getMetadata().isOutlineHidden();
            }
        }
        return super.isFlaggedInGroup();
    }

    @Override
    public void collectEffects(List<TemplateKey> effects) {
        super.collectEffects(effects);
        GlobalCanvas canvas = getItem();
        if (canvas.getShapeObjects() != null && canvas.getShapeObjects().size() > 0) {
            for (Shape child: canvas.getShapeObjects()) {
                // Type-three shapes add every entry of their colour dictionary. Every other shape
                // adds one key: its colour mapped through the dictionary when present, otherwise
                // color1. Example: colour "A" with dictionary {A: x} adds (A, x).
                if (child.getMetadata().isTypeThree()) {
                    Map<String, String> keys = child.getMetadata().getColorDict();
                    if (keys != null) {
                        for (String k: keys.keySet()) {
                            TemplateKey item = TemplateOptionsPanel.createModel(k, keys.get(k));
                            effects.add(item);
                        }
                    }

                } else {
                    Map<String, String> keys = child.getMetadata().getColorDict();
                    if (keys != null && keys.containsKey(child.getMetadata().getColor())) {
                        TemplateKey item = TemplateOptionsPanel.createModel(child.getMetadata().getColor(),keys.get(child.getMetadata().getColor()));
                        effects.add(item);
                    } else {
                        TemplateKey item = TemplateOptionsPanel.createModel(child.getMetadata().getColor(), child.getMetadata().getColor1());
                        effects.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void collectOverlays(List<TemplateKey> effects) {
        super.collectOverlays(effects);
        GlobalCanvas canvas = getItem();
        if (canvas.getShapeObjects() != null && canvas.getShapeObjects().size() > 0) {
            for (Shape child: canvas.getShapeObjects()) {
                // One overlay key per shape, pairing its colour with the altered color1.
                TemplateKey item = TemplateOptionsPanel.createModel(child.getMetadata().getColor(), child.getMetadata().getColor1Altered());
                effects.add(item);
            }
        }
    }


    @Override
    public void toggleFlipX() {
        // Only the first child is flipped; any other children keep their state.
        if (children.size() > 0) {
            ((LayerDrawItem)children.get(0)).toggleFlipX();
        }
    }

    @Override
    public void toggleFlipY() {
        if (children.size() > 0) {
           ((LayerDrawItem)children.get(0)).toggleFlipY();
        }
    }

    @Override
    public boolean isFlippedX() {
        if (children.size() > 0) {
            return ((LayerDrawItem)children.get(0)).isFlippedX();
        }
        return super.isFlippedX();
    }

    @Override
    public boolean isFlippedY() {

        if (children.size() > 0) {
            return ((LayerDrawItem)children.get(0)).isFlippedY();
        }
        return super.isFlippedY();

    }

    @Override
    public GlobalCanvas getItem() {
        return (GlobalCanvas) super.getItem();
    }

    @Override
    public void draw(Canvas canvas) {
        drawItems(canvas, 0, false,null);
    }

    @Override
    public float getHeight2() {
        // With no usable first child the height is width times the group aspect, e.g. 400*0.5 =
        // 200.
        if (getFirstItem() == null || getFirstItem().isDirty()) {
            return getWidth2()*getItem().getAspect();
        } else {
            return getFirstItem().getHeight2();
        }
    }

    @Override
    public float getBaseHeight() {
        if (getFirstItem() == null || getFirstItem().isDirty()) {
            return getWidth2()*getItem().getAspect();
        }
        return getFirstItem().getBaseHeight();
    }

    @Override
    public float getBaseWidth() {
        if (getFirstItem() == null || getFirstItem().isDirty()) {
            return getWidth2();
        }
        return getFirstItem().getBaseWidth();
    }

    @Override
    public float getCurrentOpacity() {
        // Uses the first child, which the constructor always adds.
        return children.get(0).getCurrentOpacity();
    }
    @Override
   public boolean hitTest(float x, float y) {
        // A dirty group never reports a hit.
        if (dirty) {
            return false;
        } else {
            return super.hitTest(x, y);
        }
    }
}
