/*
 * Turns one DesignItem's canvas into a composite drawable: shape objects become draw items in
 * childItems, sorted by z-order, and each global canvas becomes an entry of the inherited children
 * list, stacked top to bottom by offset. initChildren builds both lists once from the constructor;
 * remeasureChildren (after a new scale) and layoutChildren (after a width, font or text change)
 * then reposition the children and end in refreshLayout. refreshLayout computes the bounds that
 * draw, getBoundingRect and the reflection code read back; groups take the union of every child
 * box, other items size themselves from the first child. draw renders shape children first, then
 * global-canvas children, inside one rotated, scaled and clipped canvas state, optionally followed
 * by a flipped reflection. Style and transform edits are forwarded to the children, and
 * text-metric edits also trigger a relayout.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.CanvasItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import editor.options.TemplateOptionsPanel;
import app.math.TemplateEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class GroupDrawItem extends DrawItem {
    /**
     * Draw items built from the canvas's shape objects in ascending z-order; they are drawn before
     * the global-canvas children and receive the canvas alpha scaled by the background-shape
     * alpha.
     */
    private List<DrawItem> childItems;
    /**
     * Largest getMinRadius seen among children; applyDimension will not shrink the scaled width
     * below it. initChildren counts only text children of a group, remeasureChildren counts
     * children that report isGroup, and layoutChildren counts every child.
     */
    private float maxChildHeight = 0;
    /**
     * Size of the item itself as last measured; for a group, remeasureChildren and layoutChildren
     * replace the height with the summed heights of the stacked children.
     */
    private float contentWidth, contentHeight;
    /**
     * Cached preview made by getBitmap; it is rebuilt only after this bitmap has been recycled,
     * since recycleBitmap here does not touch it.
     */
    private Bitmap previewBitmap;
    /**
     * Box written by refreshLayout, together with the origin below: the union of all children for
     * a group, the item's own content size for other items. draw uses it as the rotation and scale
     * pivot and as the reflection bitmap size.
     */
    private float boundsWidth, boundsHeight;
    private float boundsOriginX, boundsOriginY;
    /**
     * True only for a group item with exactly one global canvas; draw then shifts the content down
     * by half the gap between getHeight2 and boundsHeight.
     */
    private boolean autoFitOrientation = false;


    /**
     * The base constructor sets up the model and transform first; initChildren needs both and ends
     * with refreshLayout, so a new instance is already measured.
     */
    public GroupDrawItem(DesignItem item, AspectRatio transform) {
        super(item, transform);
        initChildren(item);
    }
     /**
      * Size and top-left of the area the content really occupies, refreshed by refreshLayout and
      * read by getBoundingRect and the non-group reflection path. Being fields, they keep their
      * last values when refreshLayout finds no usable source.
      */
     float childHeight = 0;
     float childWidth = 0;
     float originY = 0;
     float originX = 0;
    /**
     * Recomputes the layout box and passes it to layoutBounds. Groups take the union of the child
     * boxes; other items take the larger of their own content size and the first child's size,
     * re-centred when the child is bigger.
     */
    @Override
    public void refreshLayout() {
        if (isGroup())
        {

            // The union starts at the item's own top-left, so the origin can only move up or left
            // of it; maxX and maxY start at 0, so the right and bottom edges never fall below 0.
            float newOriginX = getLeftX();
            float newOriginY = getTopY();
            float maxX = 0;
            float maxY = 0;

            if (childItems != null)
            {
            // Shape children contribute their base size. Example: a child at (10, 20) sized 50 by
            // 30 pushes maxX to at least 60 and maxY to at least 50.
            for (DrawItem child : childItems) {
                if (newOriginX > child.getLeftX()) {
                    newOriginX = child.getLeftX();
                }
                if (newOriginY > child.getTopY()) {
                    newOriginY = child.getTopY();
                }
                if (maxX < child.getLeftX() + child.getBaseWidth())
                {
                    maxX = child.getLeftX() + child.getBaseWidth();

                }

                if (maxY < child.getTopY() + child.getBaseHeight()) {
                    maxY = child.getTopY() + child.getBaseHeight();
                }
            }
        }
            if (children != null)
            {
                for (DrawItem child : children) {
                    // A child that reports isGroup is treated as a SingleTextDrawItem and its text
                    // lines are walked, so each laid-out line can widen the box; from then on the
                    // variable is the inner text item for the checks below.
                    if (child.isGroup())
                    {
                        child = ((SingleTextDrawItem)child).getTextItem();
                        if (((TextDrawItem) child).getLines() != null)
                        {
                            for (LayerDrawItem layerDrawItem : ((TextDrawItem) child).getLines()) {
                                if (newOriginX > layerDrawItem.getLeftX()) {
                                    newOriginX = layerDrawItem.getLeftX();
                                }
                                if (newOriginY > layerDrawItem.getTopY()) {
                                    newOriginY = layerDrawItem.getTopY();
                                }
                                if (maxX < layerDrawItem.getLeftX() + layerDrawItem.getBaseWidth()) {
                                    maxX = layerDrawItem.getLeftX() + layerDrawItem.getBaseWidth();

                                }

                                if (maxY < layerDrawItem.getTopY() + layerDrawItem.getBaseHeight()) {
                                    maxY = layerDrawItem.getTopY() + layerDrawItem.getBaseHeight();
                                }
                            }
                        }
                    }
                    if (newOriginX > child.getLeftX()) {
                        newOriginX = child.getLeftX();
                    }
                    if (newOriginY > child.getTopY()) {
                        newOriginY = child.getTopY();
                    }

                    // Global-canvas children contribute their transformed width; the height used
                    // follows this item's primary flag, the same choice made when their offsets
                    // were stacked.
                    if (maxX < child.getLeftX() + child.getWidth2()) {
                        maxX = child.getLeftX() + child.getWidth2();
                    }

                    if (isPrimaryFlagged())
                    {

                        if (maxY < child.getTopY() + child.getSecondaryHeight()) {
                            maxY = child.getTopY() + child.getSecondaryHeight();
                        }
                    }
                    else {

                        if (maxY < child.getTopY() + child.getHeight2()) {
                            maxY = child.getTopY() + child.getHeight2();
                        }
                    }
                    // When flagged and the box is less than 30 wider than this child, the box
                    // grows by the child's minimum size on every side and is then padded on its
                    // shorter axis by half the difference. Example: width 100 and height 40 give a
                    // difference of 60, so 30 is added above and 30 below.
                    if (isPrimaryFlagged() && (maxX - newOriginX - child.getWidth2()) < 30)
                    {
                        newOriginX -= child.getMinSize();
                        newOriginY -= child.getMinSize();
                        maxX += child.getMinSize();
                        maxY += child.getMinSize();
                        if (child.getWidth2() > child.getHeight2())
                        {
                            float sizeDifference = (child.getWidth2() - child.getHeight2());
                            newOriginY -= sizeDifference/2;
                            maxY += sizeDifference/2;
                        }
                        else
                        {
                            float sizeDifference = (child.getHeight2() - child.getWidth2());
                            newOriginX -= sizeDifference/2;
                            maxX += sizeDifference/2;
                        }
                    }

                }
            }

            // Both the bounds fields and the child size and origin fields receive the same union
            // box, so draw and getBoundingRect agree for groups.
            this.boundsWidth = maxX - newOriginX;
            this.boundsHeight = maxY - newOriginY;
            this.boundsOriginX = newOriginX;
            this.boundsOriginY = newOriginY;
            this.childWidth = boundsWidth;
            this.childHeight = boundsHeight;
            this.originX = newOriginX;
            this.originY = newOriginY;
            super.layoutBounds(boundsWidth, boundsHeight, newOriginX, newOriginY);
        }
        else {

            // For non-group items initChildren adds only GroupDrawItem2 instances to children,
            // which the cast relies on. A dirty first item is skipped, leaving the size from an
            // earlier call or from the fallback below.
            if (children.size() > 0) {
                DrawItem drawItem = ((GroupDrawItem2)children.get(0)).getFirstItem();
            if (drawItem != null && !drawItem.isDirty()) {
                childHeight = drawItem.getBaseHeight();
                childWidth = drawItem.getBaseWidth();
            }}
            // The first shape child is used only while no height has been found yet, so a non-zero
            // height from an earlier run is kept.
            if (childHeight ==0 && childItems.size()>0)
            {
                DrawItem drawItem = childItems.get(0);
                if (drawItem != null && !drawItem.isDirty()) {
                    childHeight = drawItem.getBaseHeight();
                    childWidth = drawItem.getBaseWidth();
                }
            }


            // The origin starts at the item's own top-left and moves only on an axis where the
            // child is larger than the content.
            originY = getTopY();
            originX = getLeftX();


            // Oversized content is re-centred on the item's centre
            PointF centerPoint = centerOf(contentWidth, contentHeight, getLeftX(), getTopY());
            // Example: content height 100, child height 140 and centre y 250 give originY 250 - 70
            // = 180, so the child overflows by 20 above and below.
            if (childHeight > contentHeight) {
                originY = centerPoint.y - childHeight / 2;
            }
            if (childWidth > contentWidth) {
                originX = centerPoint.x - childWidth / 2;
            }

            // The bounds keep the item's own size and position even when the child overflows; only
            // layoutBounds receives the enlarged box, taking the maximum on each axis.
            boundsWidth = contentWidth;
            boundsHeight = contentHeight;
            boundsOriginX = getLeftX();
            boundsOriginY = getTopY();
            super.layoutBounds(Math.max(childWidth, contentWidth), Math.max(childHeight, contentHeight), originX, originY);
        }
    }

    /**
     * Packs the current scale and the item's placement into a fresh TransformedSize used to build
     * or remeasure children. The canvas width is truncated into index (320.7 becomes 320) and the
     * shape colour dictionary travels in extras. A new object is returned each time, so callers
     * may change its fields without affecting later calls.
     */
    private TransformedSize buildRenderContext() {
        DesignItem designItem = getItem();
        CanvasItem itemData = designItem.getCanvas();
        TransformedSize scaleInfo = new TransformedSize(scale.width, scale.height);
        scaleInfo.index = (int)itemData.getCanvasWidth();
        scaleInfo.extras = itemData.getShapeColorDict();
        scaleInfo.scaleX = designItem.getWidth();
        scaleInfo.scaleY = designItem.getAspect();
        scaleInfo.rotation = designItem.getRotation();
        scaleInfo.translateX = designItem.getX();
        scaleInfo.translateY = designItem.getY();

        return scaleInfo;
    }

    /**
     * Called once from the constructor: builds the shape children, then the global-canvas
     * children, applies alpha and ends with refreshLayout. Alpha must come after construction
     * because applyChildAlpha and applyColorRecursive walk both lists.
     */
    private void initChildren(DesignItem sourceItem) {
        // The content size is read before the stored input scale is applied.
        contentWidth = getWidth2();
        contentHeight = getHeight2();
        setScale(sourceItem.getInputScale());
        TransformedSize renderContext = buildRenderContext();

        CanvasItem canvasData = sourceItem.getCanvas();
        childItems = new ArrayList<>();
        // Each flip flag becomes a multiplier of -1 or 1 that is copied onto every global-canvas
        // child.
        int horizontalMirror = sourceItem.isFlipHorizontal() ? -1 : 1;
        int verticalMirror = sourceItem.isFlipVertical() ? -1 : 1;

        if (canvasData.getShapeObjects() != null && canvasData.getShapeObjects().size() > 0) {
            // Sorts the canvas's own shape list in place, ascending by z-order, so lower layers
            // are built and later drawn first; the model's list order changes as a side effect.
            Collections.sort(canvasData.getShapeObjects(), new Comparator<Shape>() {
                @Override
                public int compare(Shape o1, Shape o2) {
                    return o1.getZOrder() - o2.getZOrder();
                }
            });

            autoFitOrientation = false;

            for (Shape shape : canvasData.getShapeObjects()) {
                shape.setTextBackground(this.isGroup());
                renderContext.extras = canvasData.getShapeColorDict();
                // Each shape becomes one child, created with the item's canvas alpha and brought
                // to the current animated scale so it matches this item at once.
                DrawItem singleDrawItem = TemplateProject.createShapeItem(shape, renderContext, this.getItem().getCanvasAlpha());
                singleDrawItem.setScaleRecursive(this.getAnimatedScale());
                childItems.add(singleDrawItem);
            }
        }

        // Each global canvas becomes one entry of children; globalCanvasOffset stacks them, so
        // heights 40 and 60 give offsets 0 and 40.
        List<GlobalCanvas> globalCanvases = canvasData.getGlobalCanvases();
        if (globalCanvases != null) {
            float globalCanvasOffset = 0;

            // autoFitOrientation is still false here, since it starts false and the shape loop
            // only resets it, so the result is whether this is a group with exactly one global
            // canvas.
            if (!autoFitOrientation) {
                autoFitOrientation = this.isGroup() && globalCanvases.size() == 1;
            }


            for (GlobalCanvas globalCanvas : globalCanvases) {

                ModelDrawItem globalDrawItem = null;

                if (this.isGroup()) {
                    // In a group, type-0 canvases use their first shape directly, built on a copy
                    // whose scaleY is the inverse of the canvas aspect (aspect 2 gives 0.5),
                    // leaving the shared context intact; without shapes they become a
                    // GroupDrawItem2 whose first item carries the flip.
                    if (globalCanvas.isCanvasType0()) {
                        TransformedSize modifiedContext = renderContext.copy();
                        modifiedContext.scaleY = 1.0F / globalCanvas.getAspect();
                        if (globalCanvas.getShapeObjects().size() > 0) {
                            globalDrawItem = TemplateProject.createShapeItem(globalCanvas.getShapeObjects().get(0), modifiedContext, this.getItem().getCanvasAlpha());
                            globalDrawItem.flipX = horizontalMirror;
                            globalDrawItem.flipY = verticalMirror;
                        } else {
                            globalDrawItem = new GroupDrawItem2(globalCanvas, renderContext, this.getItem().getCanvasAlpha());
                            ((GroupDrawItem2) globalDrawItem).getFirstItem().flipX = horizontalMirror;
                            ((GroupDrawItem2) globalDrawItem).getFirstItem().flipY = verticalMirror;
                        }
                    } else {
                        // renderContext is shared across iterations, so this extras value stays in
                        // effect for every later global canvas built from renderContext. Text
                        // canvases also raise maxChildHeight to their minimum radius.
                        renderContext.extras = globalCanvas.getShapeColorDict();
                        globalDrawItem = new SingleTextDrawItem(globalCanvas, renderContext);
                        globalDrawItem.flipX = horizontalMirror;
                        globalDrawItem.flipY = verticalMirror;
                        if (maxChildHeight < globalDrawItem.getMinRadius())
                            maxChildHeight = globalDrawItem.getMinRadius();
                    }
                } else {
                    // Non-group items wrap every global canvas in a GroupDrawItem2, set the flip
                    // on its first item and then call restoreState on it.
                    globalDrawItem = new GroupDrawItem2(globalCanvas, renderContext, this.getItem().getCanvasAlpha());
                    ((GroupDrawItem2) globalDrawItem).getFirstItem().flipX = horizontalMirror;
                    ((GroupDrawItem2) globalDrawItem).getFirstItem().flipY = verticalMirror;

                    ((GroupDrawItem2) globalDrawItem).getFirstItem().restoreState();
                }

                globalDrawItem.setOffset(globalCanvasOffset);
                globalDrawItem.setScaleRecursive(this.getAnimatedScale());
                children.add(globalDrawItem);
                // The next offset advances by this child's height, choosing secondary or
                // transformed height by the child's own primary flag.
                globalCanvasOffset += globalDrawItem.isPrimaryFlagged() ? globalDrawItem.getSecondaryHeight() : globalDrawItem.getHeight2();
            }
        }

        // Canvas alpha is stored as a fraction and passed on as a percentage, so 0.75 becomes 75;
        // it must be stored before applyColorRecursive, which multiplies by it.
        this.applyChildAlpha((int) (canvasData.getAlpha() * 100.0D));
        // Type-0 canvases use their own background-shape alpha; other types get the full 100.
        if (canvasData.getItemType() == 0) {
            this.applyColorRecursive(canvasData.getBgShapeAlpha());
        } else {
            this.applyColorRecursive(100);
        }

        // Runs last because the bounds depend on every child built above.
        this.refreshLayout();
    }


    // Template interaction methods
    @Override
    public boolean isInteractive() {
        return getItem().isVisible();
    }

    @Override
    public boolean isTextItem() {
        return getItem().getCanvas().isItemType1();
    }

    @Override
    public boolean isShape() {
        return getItem().getCanvas().isItemType2();
    }

    @Override
    public boolean isClippable() {
        // A group is clippable when its shape children plus its group children number more than
        // one, and group children are counted only when there are at least two children. Example:
        // one shape and a single group child give 1 and false; two shapes give true.
        if (isGroup()) {
            int totalGroups = children != null && children.size() > 1
                    ? (int) children.stream().filter(DrawItem::isGroup).count() : 0;
            return totalGroups + childItems.size() > 1;
        }
        return super.isClippable();
    }

    @Override
    public boolean isGroup() {
        return getItem().getCanvas().isItemType0();
    }

    @Override
    public FilterCreater.OptionType getOptionType() {
        // Canvas item types 0 to 3 map to the text, shape, sticker and illustration options; any
        // other type falls back to the base class.
        switch (getItem().getCanvas().getItemType()) {
            case 0:
                return FilterCreater.OptionType.TEMPLATE_TEXT;
            case 1:
                return FilterCreater.OptionType.TEMPLATE_SHAPE;
            case 2:
                return FilterCreater.OptionType.TEMPLATE_STICKER;
            case 3:
                return FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS;
            default:
                return super.getOptionType();
        }
    }

    /**
     * Font and spacing changes go to the base class first and then to refreshLayoutFromItem, which
     * restacks the children at the current width.
     */
    @Override
    public void applyFont(String fontFamily, String fontName) {
        super.applyFont(fontFamily, fontName);
        refreshLayoutFromItem();
    }

    @Override
    public void setFontSize(int fontSize) {
        super.setFontSize(fontSize);
        refreshLayoutFromItem();
    }

    @Override
    public void applyLetterSpacing(float spacing) {
        super.applyLetterSpacing(spacing);
        refreshLayoutFromItem();
    }

    @Override
    public void applyLineSpacing(float spacing) {
        super.applyLineSpacing(spacing);
        refreshLayoutFromItem();
    }

    /**
     * Stores the canvas alpha, then gives shape children its product with the background-shape
     * alpha as a percentage and text children the plain canvas alpha. Example: canvas 80 and
     * background 50 give shape children 80 * 50 / 100 = 40; integer division drops any fraction.
     */
    @Override
    public void applyChildAlpha(int alpha) {
        ((DesignItem) model).setCanvasAlpha(alpha);
        int shapeAlpha = ((DesignItem) model).getCanvasAlpha() * ((DesignItem) model).getCanvasBgShapeAlpha() / 100;
        for (DrawItem child : childItems) {
            child.applyChildAlpha(shapeAlpha);
        }
        for (DrawItem child : children) {
            child.applyChildAlpha(((DesignItem) model).getCanvasAlpha());
        }
    }

    @Override
    public boolean isRotatable() {
        return getItem().getCanvas().isItemType3();
    }

    @Override
    public boolean supportsBlur() {
        // A group supports blur only when it has at least one shape child.
        if (isGroup()) {
            return childItems.size() > 0;
        }
        return super.supportsBlur();
    }

    @Override
    public boolean canDraw() {
        // For text items the first shape of the canvas decides visibility; only when the canvas
        // has no shapes does the first shape of the first global canvas with a non-empty shape
        // list decide. With neither, the base class answers.
        if (isTextItem()) {
            CanvasItem canvasItem = getItem().getCanvas();
            if (canvasItem.getShapeObjects() != null && canvasItem.getShapeObjects().size() > 0) {
                for (Shape shape : canvasItem.getShapeObjects()) {
                    return shape.getMetadata().isVisible();
                }
            }
            if (canvasItem.getGlobalCanvases() != null) {
                for (GlobalCanvas globalCanvas : canvasItem.getGlobalCanvases()) {
                    if (globalCanvas.getShapeObjects() != null) {
                        Iterator<Shape> shapeIterator = globalCanvas.getShapeObjects().iterator();
                        if (shapeIterator.hasNext()) {
                            return shapeIterator.next().getMetadata().isVisible();
                        }
                    }
                }
            }
        }
        return super.canDraw();
    }

    // Layout and transformation methods
    @Override
    public boolean isResizable() {
        // A group is resizable only with more than one child that reports isGroup.
        if (isGroup()) {
            return children != null && children.size() > 1
                    && children.stream().filter(DrawItem::isGroup).count() > 1;
        }
        return super.isResizable();
    }
    @Override
    public float getCurrentOpacity() {
        return super.getCurrentOpacity();
    }
    /**
     * A new scale replaces the current one and every child is remeasured against it.
     */
    @Override
    public void setScaleInfo(AspectRatio scaleInfo) {
        scale = scaleInfo;
        remeasureChildren();
    }

    /**
     * Pushes a fresh render context to every child, restacks the children, recomputes
     * maxChildHeight and contentHeight, and finishes with refreshLayout. For a group contentHeight
     * starts at 0, so it becomes the summed child height.
     */
    private void remeasureChildren() {
        TransformedSize context = buildRenderContext();
        contentWidth = getWidth2();
        contentHeight = isGroup() ? 0 : getHeight2();
        maxChildHeight = 0;

        float childCursor = 0;
        for (DrawItem child : childItems) {
            child.setScaleInfo(context);
        }

        float height = 0;
        for (DrawItem child : children) {
            // Text children of a group get a copy with scaleY set to their own aspect, so the
            // shared context stays unchanged for the other children.
            if (isGroup() && child.isTextItem()) {
                TransformedSize copy = context.copy();
                copy.scaleY = child.getAspect();
                child.setScaleInfo(copy);
            }
            else {
                child.setScaleInfo(context);
            }
            
            if (child.isGroup()) {
                if (maxChildHeight < child.getMinRadius()) {
                    maxChildHeight = child.getMinRadius();
                }
            }
            // Offsets are cumulative: the cursor advances by the secondary height when this item
            // is primary-flagged and by getHeight2 otherwise, while the summed height uses
            // getBaseHeight in the second case, so the two totals can differ.
            child.setOffset(childCursor);

            float secondaryHeight = 0;
            if (isPrimaryFlagged()) {
                childCursor += child.getSecondaryHeight();
                secondaryHeight = child.getSecondaryHeight();
            } else {
                childCursor += child.getHeight2();
                secondaryHeight = child.getBaseHeight();
            }
            height += secondaryHeight;
        }

        // Only groups grow contentHeight to the summed height; other items keep getHeight2.
        if (isGroup()) {
            contentHeight = Math.max(contentHeight, height);
        }
        refreshLayout();
    }

    /**
     * Resizes the item to newWidth while keeping its horizontal centre, then restacks the children
     * and resets the aspect. smoothResize, set by applyDimension, also re-centres vertically and
     * moves every child; refreshLayoutFromItem passes false.
     */
    private void layoutChildren(float newWidth, boolean smoothResize) {
        // The centre is captured before the width changes so the new left edge can be derived from
        // it.
        PointF centerPoint = centerOf(contentWidth, contentHeight, getLeftX(), getTopY());
        
        float cursorY = 0;
        // This local shadows the field; it sums the child heights and is copied to the field only
        // after the loop.
        float contentHeight = 0;
        
        for (DrawItem child : children) {
            child.onSizeChanged(newWidth);
            child.setOffset(cursorY);
            
            float secondaryHeight = 0;
            if (isPrimaryFlagged()) {
                cursorY += child.getSecondaryHeight();
                secondaryHeight = child.getSecondaryHeight();
            } else {
                cursorY += child.getHeight2();
                secondaryHeight = child.getBaseHeight();
            }
            contentHeight += secondaryHeight;
            
            // maxChildHeight only grows here; remeasureChildren resets it.
            if (maxChildHeight < child.getMinRadius()) {
                maxChildHeight = child.getMinRadius();
            }
        }
        
        // Converts the centre back to unscaled units for the new left edge. Example: centre x 300,
        // width 200 and scale 1.5 give (300 - 150) / 1.5 = 100.
        float newX = (centerPoint.x - newWidth * getScale().width / 2) / getScale().width;
        getItem().setWidth(newWidth);
        getItem().setX(newX);
        this.contentWidth = getWidth2();
        // With no children the sum stays 0 and the item's own height is used instead.
        this.contentHeight = contentHeight != 0 ? contentHeight : getHeight2();
        // Aspect is width over height, so 300 by 150 gives 2; shape children receive it before
        // their new width.
        float aspect = this.contentWidth / this.contentHeight;
        getItem().setAspect(aspect);
        
        for (DrawItem child : childItems) {
            child.onAspectChanged(aspect);
            child.onSizeChanged(newWidth);
        }
        if (smoothResize) {
            // Vertical centring uses the local summed height, not the field. Example: centre y
            // 400, height 120 and scale 2 give (400 - 60) / 2 = 170.
            float newY = (centerPoint.y - contentHeight / 2) / getScale().height;
            getItem().setY(newY);
            for (DrawItem child : children) {
                child.onPositionChanged(newX, newY);
            }
            for (DrawItem child : childItems) {
                child.onPositionChanged(newX, newY);
            }
        }
        refreshLayout();
    }

    // Lifecycle methods
    @Override
    public void onPrepare() {
        getItem().toggleVisible();
    }

    @Override
    public int getMaxAlpha() {
        return super.getMaxAlpha();
    }

    @Override
    public boolean isCompound() {
        return true;
    }

    @Override
    public void propagateAnimation() {
        // Shape children are given this item's animation so their keyframes follow it.
        super.propagateAnimation();
        if (childItems != null) {
            for (DrawItem childItem : childItems) {
                childItem.setAnimation(animation);
            }
        }
    }

    @Override
    public void recycleBitmap() {
        super.recycleBitmap();
        for (DrawItem childItem : childItems) {
            childItem.recycleBitmap();
        }
    }

    // Style and color methods
    @Override
    public void applyColorRecursive(int alpha) {
        // Stores the background-shape alpha and recomputes the shape-children alpha as canvas
        // alpha times that value over 100; text children are not touched here.
        super.applyColorRecursive(alpha);
        ((DesignItem) model).setCanvasBgShapeAlpha(alpha);
        int childAlpha = ((DesignItem) model).getCanvasAlpha() * ((DesignItem) model).getCanvasBgShapeAlpha() / 100;
        for (DrawItem child : childItems) {
            child.applyChildAlpha(childAlpha);
        }
    }

    @Override
    public void applyFilter(TemplateKey filterData) {
        super.applyFilter(filterData);
        if (childItems != null) {
            for (DrawItem child : childItems) {
                // A flagged filter reaches only shape children that report isGroup; an unflagged
                // one reaches every shape child.
                if (filterData.flagged) {
                    if (child.isGroup()) {
                        child.applyFilter(filterData);
                    }
                } else {
                    child.applyFilter(filterData);
                }
            }
        }
    }

    @Override
    public void setTextRecursive(String text) {
        super.setTextRecursive(text);
        refreshLayoutFromItem();
    }

    // Rendering method
    @Override
    public void draw(Canvas canvas) {
        // The fade uses the canvas alpha and is applied before any drawing, so every child is
        // drawn under it.
        super.applyFadeAlpha(canvas, (float) getItem().getCanvas().getAlpha());
        float translateX = getAnimatedX();
        float translateY = getAnimatedY();
        DesignItem designItem = getItem();
        
        // Rotation and scale pivot on the point centerOf derives from the bounds box that
        // refreshLayout stored.
        PointF centerPoint = centerOf(boundsWidth, boundsHeight, boundsOriginX, boundsOriginY);
        
        canvas.save();
        // Rotation is kept in radians and converted to degrees for Canvas, so pi / 2 becomes 90.
        canvas.rotate((float) (getEffectiveRotation() * 180 / Math.PI), centerPoint.x, centerPoint.y);
        canvas.scale(getAnimatedScale(), getAnimatedScale(), centerPoint.x, centerPoint.y);
        clipToBounds(canvas);
        // Rotating, clipping and rotating back leaves the clip aligned with the rotated item,
        // while the translation and per-child rotations below start from an unrotated frame.
        canvas.rotate((float) (-getEffectiveRotation() * 180 / Math.PI), centerPoint.x, centerPoint.y);
        
        // The vertical shift is non-zero only with autoFitOrientation: getHeight2 200 and
        // boundsHeight 120 move the content down by 40.
        canvas.translate(translateX, translateY + (autoFitOrientation ? (getHeight2() - boundsHeight) / 2 : 0));
        
        // Draw children and child items
        for (DrawItem childItem : childItems) {
            canvas.save();
            // Each child is rotated about the item's local centre inside its own save and restore,
            // so rotations never accumulate from one child to the next.
            canvas.rotate((float) (getEffectiveRotation() * 180 / Math.PI), getWidth2() / 2, getHeight2() / 2);
            childItem.draw(canvas);
            canvas.restore();
        }
        
        for (DrawItem child : children) {
            canvas.save();
            canvas.rotate((float) (getEffectiveRotation() * 180 / Math.PI), getWidth2() / 2, getHeight2() / 2);
            // GroupDrawItem2 children draw through drawItems with the rotation, a false reflection
            // flag and the model; others use their own draw.
            if (child instanceof GroupDrawItem2) {
                ((GroupDrawItem2) child).drawItems(canvas, getEffectiveRotation(), false, designItem);
            } else {
                child.draw(canvas);
            }
            canvas.restore();
        }
        canvas.restore();
        
        // The reflection is drawn after the main restore, so the canvas scales and translates it
        // but does not rotate it; the rotation goes to createReflection instead.
        if (designItem.isAddReflection()) {
            canvas.save();
            canvas.scale(getAnimatedScale(), getAnimatedScale(), centerPoint.x, centerPoint.y);
            canvas.translate(translateX, translateY + (autoFitOrientation ? (getHeight2() - boundsHeight) / 2 : 0));
            
            // When the first child reports isGroup, shape and global-canvas children are rendered
            // offscreen at the bounds size and reflected together; otherwise only shape children
            // are reflected and GroupDrawItem2 children draw their own reflection.
            if (children != null && children.size() > 0 && children.get(0).isGroup()) {
                // Bitmap.createBitmap rejects zero sizes, so boundsWidth and boundsHeight must be
                // at least 1 after truncation to int.
                Bitmap reflectionBitmap = Bitmap.createBitmap((int) boundsWidth, (int) boundsHeight, Bitmap.Config.ARGB_8888);
                Canvas reflectionCanvas = new Canvas(reflectionBitmap);
                // Shifts the content right by half of the amount the bounds exceed the content
                // width; bounds 120 and content 100 give 10.
                reflectionCanvas.translate((boundsWidth - contentWidth) / 2, 0);
                
                for (DrawItem childItem : childItems) {
                    ((AnchoredDrawItem) childItem).drawRotated(reflectionCanvas, true);
                }
                
                for (DrawItem child : children) {
                    if (child instanceof GroupDrawItem2) {
                        ((GroupDrawItem2) child).drawItems(reflectionCanvas, getEffectiveRotation(), false, designItem);
                    } else {
                        child.draw(reflectionCanvas);
                    }
                }
                
                // Distance down to the reflection: 10 plus the width term times the absolute sine
                // and the height term times the absolute cosine of the rotation, so at rotation 0
                // only the height term adds to 10.
                double totalHeight = 10 + (Math.abs((contentWidth + (contentWidth - boundsWidth) / 2) * Math.sin(getEffectiveRotation())) + Math.abs((boundsWidth / designItem.getAspect() + (contentHeight - boundsHeight) / 2) * Math.cos(getEffectiveRotation())));
                Bitmap flippedBitmap = flipBitmapVertically(reflectionBitmap);
                // Reflection opacity is the canvas alpha scaled by the reflection percentage, so
                // 0.8 and 50 give 0.4.
                float reflectionOpacity = (float) (designItem.getCanvas().getAlpha() * designItem.getReflectionOpacity() / 100.0);
                paint.setAlpha(toAlpha(reflectionOpacity));
                // Reflection length is a percentage turned into a fraction, so 60 becomes 0.6.
                Bitmap reflectionEffect = createReflection(flippedBitmap, getEffectiveRotation(), designItem.getReflectionLength() / 100.0);
                // Centres a reflection of different width under the source bitmap and moves it
                // down by the distance above plus reflectionGap times the bitmap height.
                canvas.translate((reflectionBitmap.getWidth() - reflectionEffect.getWidth()) / 2 + (contentWidth - boundsWidth) / 2, (float) (totalHeight + reflectionBitmap.getHeight() * designItem.getReflectionGap()));
                canvas.drawBitmap(reflectionEffect, 0, 0, paint);
                // paint is shared, so its alpha goes back to the canvas alpha after the
                // reflection; otherwise later draws would keep the reflection opacity.
                paint.setAlpha(toAlpha((float) designItem.getCanvas().getAlpha()));
            } else {
                if (childItems != null && childItems.size() > 0) {
                    // Uses childWidth and childHeight from refreshLayout, which must also be at
                    // least 1 after truncation for createBitmap.
                    Bitmap reflectionBitmap = Bitmap.createBitmap((int) childWidth, (int) childHeight, Bitmap.Config.ARGB_8888);
                    Canvas reflectionCanvas = new Canvas(reflectionBitmap);
                    
                    for (DrawItem childItem : childItems) {
                        ((AnchoredDrawItem) childItem).drawRotated(reflectionCanvas, true);
                    }
                    
                    double totalHeight = 10 + (Math.abs((contentWidth + (contentWidth - boundsWidth) / 2) * Math.sin(getEffectiveRotation())) + Math.abs((boundsWidth / designItem.getAspect() + (contentHeight - boundsHeight) / 2) * Math.cos(getEffectiveRotation())));
                    Bitmap flippedBitmap = flipBitmapVertically(reflectionBitmap);
                    float reflectionOpacity = (float) (designItem.getCanvas().getAlpha() * designItem.getReflectionOpacity() / 100.0);
                    paint.setAlpha(toAlpha(reflectionOpacity));
                    Bitmap reflectionEffect = createReflection(flippedBitmap, getEffectiveRotation(), designItem.getReflectionLength() / 100.0);
                    // This branch wraps its translation in its own save, so the drawItems calls
                    // below start from the unshifted origin.
                    canvas.save();
                    canvas.translate((reflectionBitmap.getWidth() - reflectionEffect.getWidth()) / 2 + (contentWidth - boundsWidth) / 2, (float) (totalHeight + reflectionBitmap.getHeight() * designItem.getReflectionGap()));
                    canvas.drawBitmap(reflectionEffect, 0, 0, paint);
                    paint.setAlpha(toAlpha((float) designItem.getCanvas().getAlpha()));
                    canvas.restore();
                }
                
                // GroupDrawItem2 children draw their own reflections with the flag set to true;
                // other children add none in this branch.
                for (DrawItem child : children) {
                    if (child instanceof GroupDrawItem2) {
                        ((GroupDrawItem2) child).drawItems(canvas, getEffectiveRotation(), true, designItem);
                    }
                }
            }
            canvas.restore();
        }
        // The overlay is drawn last, outside every transform saved above.
        super.drawOverlay(canvas);
    }

    // Transformation methods
    @Override
    public void applyDimension(float dx, float dy, int reflect) {
        // A reflect of 0 keeps the drag direction and any other value inverts it; the change is
        // converted to unscaled units. Example: width 200, dx 30 and scale 1.5 give 220.
        float newWidth = getItem().getWidth() + (reflect == 0 ? dx : -dx) / getScale().width;
        // Growing is always allowed; shrinking is allowed only while the scaled width stays at or
        // above maxChildHeight.
        if (getScale().width * newWidth >= maxChildHeight || newWidth > getItem().getWidth()) {
            layoutChildren(newWidth, true);
        }
    }

    @Override
    public void findHitChild(float x, float y) {
        // parent holds the hit child here; its earlier value is kept to detect a change of
        // selection.
        DrawItem previousChild = parent;
        if (children != null) {
            for (DrawItem child : children) {
                // Text children of a group are not picked by hit testing
                if (!(isGroup() && child.isTextItem()) && child.hitTest(x, y)) {
                    // The loop does not stop at the first hit, so the last matching child in list
                    // order wins.
                    parent = child;
                }
            }
        }
        // With no hit the earlier child stays; when none was ever set the first child is used, and
        // a missing or dirty result falls back to the first shape child.
        if (parent == null && children.size() > 0) {
            parent = children.get(0);
        }
        if (parent == null || parent.isDirty()) {
            if (childItems.size() > 0) {
                parent = childItems.get(0);
            }
        }
        // Selection is set only when the editor's selected item is this instance and the hit child
        // really changed.
        setSelected(TemplateEditor.getInstance().getSelectedItem().getValue() == this && previousChild != parent && parent != null);
    }

    // Collection methods for triggers and effects
    @Override
    public void collectEffects(List<TemplateKey> triggers) {
        super.collectEffects(triggers);
        // Text items add one key per entry of each shape's colour dictionary; the hit child then
        // appends its own effects.
        if (isTextItem()) {
            AtomicReference<CanvasItem> canvasRef = new AtomicReference(getItem().getCanvas());
            if (canvasRef.get().getShapeObjects() != null && canvasRef.get().getShapeObjects().size() > 0) {
                for (Shape shape : canvasRef.get().getShapeObjects()) {
                    if (shape.getMetadata().getColorDict() != null) {
                        for (String key : shape.getMetadata().getColorDict().keySet()) {
                            TemplateKey filterModel = TemplateOptionsPanel.createModel(key, shape.getMetadata().getColorDict().get(key));
                            triggers.add(filterModel);
                        }
                    }
                }
            }
        }
        if (parent != null) {
            parent.collectEffects(triggers);
        }
    }

    @Override
    public void collectTexts(List<TemplateKey> triggers) {
        super.collectTexts(triggers);
        AtomicReference<CanvasItem> canvasRef = new AtomicReference<CanvasItem>(getItem().getCanvas());
        if (canvasRef.get().getShapeObjects() != null && canvasRef.get().getShapeObjects().size() > 0) {
            for (Shape shape : canvasRef.get().getShapeObjects()) {
                Map<String, String> colorMap = shape.getMetadata().getColorDict();
                // Each shape adds exactly one entry: its colour and the mapped value when the
                // colour is a key of its dictionary, otherwise its name and raw colour.
                if (colorMap == null || !colorMap.containsKey(shape.getMetadata().getColor())) {
                    TemplateKey textModel = TemplateOptionsPanel.createFlaggedModel(shape.getMetadata().getName(), shape.getMetadata().getColor(), true);
                    triggers.add(textModel);
                } else {
                    TemplateKey textModel = TemplateOptionsPanel.createFlaggedModel(shape.getMetadata().getColor(), colorMap.get(shape.getMetadata().getColor()), true);
                    triggers.add(textModel);
                }
            }
        }
        if (parent != null) {
            parent.collectTexts(triggers);
        }
    }

    @Override
    public void setRotationValue(double rotation) {
        super.setRotationValue(rotation);
        for (DrawItem childItem : childItems) {
            childItem.applyRotation(rotation);
        }
    }

    @Override
    public void collectOverlays(List<TemplateKey> triggers) {
        super.collectOverlays(triggers);
        AtomicReference<CanvasItem> canvasRef = new AtomicReference<CanvasItem>(getItem().getCanvas());
        // Overlay keys are skipped entirely for primary-flagged items; otherwise every shape adds
        // one entry.
        if (canvasRef.get().getShapeObjects() != null && canvasRef.get().getShapeObjects().size() > 0 && !isPrimaryFlagged()) {
            for (Shape shape : canvasRef.get().getShapeObjects()) {
                TemplateKey filterModel = TemplateOptionsPanel.createModel(shape.getMetadata().getName(), shape.getMetadata().getColor1());
                triggers.add(filterModel);
            }
        }
        if (parent != null) {
            parent.collectOverlays(triggers);
        }
    }

    // Getters and setters
    @Override
    public DesignItem getItem() {
        return (DesignItem) super.getItem();
    }

    /**
     * Returns the live list, so changes made through it affect drawing and layout.
     */
    public List<DrawItem> getChildItems() {
        return childItems;
    }

    /**
     * Re-lays out at the model's current width with smoothResize false, which re-centres
     * horizontally but leaves the vertical position alone.
     */
    public void refreshLayoutFromItem() {
        layoutChildren(getItem().getWidth(), false);
    }

    @Override
    public RectF getBoundingRect() {
        // Built from the content box of the last refreshLayout; the same clipBounds object is
        // overwritten and returned on each call, so a caller holding it sees later changes.
        float offsetX = originX, offsetY = originY;
        float width = childWidth;
        float height = childHeight;
        float right = offsetX + width;
        float bottom = offsetY + height;
        this.clipBounds.left = offsetX;
        this.clipBounds.top = offsetY;
        this.clipBounds.right = right;
        this.clipBounds.bottom = bottom;
        if (hasActiveKeyframe()) {
            // Keyframe clip fractions move each edge: width 100 at x 0 with clipLeft 0.25 gives
            // left 75, and clipRight 0.5 gives right 50.
            this.clipBounds.left = right - width * animation.getFrame().getClipLeft();
            this.clipBounds.right = offsetX + width * animation.getFrame().getClipRight();
            this.clipBounds.top = bottom - height * animation.getFrame().getClipTop();
            this.clipBounds.bottom = offsetY + height * animation.getFrame().getClipBottom();
        }
        return this.clipBounds;
    }

    @Override
    public void applyTransform(float rotation, float scale, float aspect) {
        super.applyTransform(rotation, scale, aspect);
        for (DrawItem childItem : childItems) {
            // Shape children take the new rotation and base scale; the base scale is also written
            // to the model's input scale, which initChildren applies when an item is rebuilt.
            childItem.applyRotation(getRotation());
            childItem.applyScale(getBaseScale());
        }
        getItem().setInputScale(getBaseScale());
    }

    @Override
    public void moveBy(float offsetX, float offsetY) {
        // Shape children are moved by the same offset as this item.
        super.moveBy(offsetX, offsetY);
        for (DrawItem childItem : childItems) {
            childItem.moveBy(offsetX, offsetY);
        }
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap previewBitmap = this.previewBitmap;
        // The preview is rebuilt only when none exists or the previous one was recycled.
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            float padding = 0;
            Bitmap bitmap;
            if (isPrimaryFlagged()) {
                bitmap = null;
                for (DrawItem drawItem : children) {
                    // Primary-flagged items get padding of three times a child's minimum size;
                    // each child replaces the bitmap, so the size comes from the last child.
                    padding = drawItem.getMinSize() * 3;
                    bitmap = Bitmap.createBitmap((int) getBaseWidth() + (int) padding, (int) getBaseHeight() + (int) padding, Bitmap.Config.ARGB_8888);
                }
            } else {
                bitmap = Bitmap.createBitmap((int) getBaseWidth(), (int) getBaseHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            for (DrawItem childItem : childItems) {
                canvas.save();
                // Every child is drawn shifted by half the padding, so the padding is split evenly
                // around it.
                canvas.translate(padding / 2, padding / 2);
                childItem.draw(canvas);
                canvas.restore();
            }

            for (DrawItem child : children) {
                canvas.save();
                canvas.translate(padding / 2, padding / 2);
                child.draw(canvas);
                canvas.restore();
            }

            // A border of one fifth of each side is added on both ends. Example: 100 by 50 gives
            // 140 by 70; the height is smaller, so it becomes (int) (140 * 0.795082) = 111.
            int borderWidth = (int) (bitmap.getWidth() / 5.0f);
            int borderHeight = (int) (bitmap.getHeight() / 5.0f);
            int newWidth = bitmap.getWidth() + (borderWidth * 2);
            int newHeight = bitmap.getHeight() + (borderHeight * 2);

            // Pad the preview out to a fixed aspect ratio
            if (newHeight >= newWidth) {
                newWidth = (int) (newHeight / 0.795082f);
            } else {
                newHeight = (int) (newWidth * 0.795082f);
            }

            // The drawing is centred in the larger preview and the intermediate bitmap is
            // recycled; only the preview is kept.
            this.previewBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(this.previewBitmap);
            newCanvas.drawBitmap(bitmap,
                    (newWidth - bitmap.getWidth()) / 2.0f,
                    (newHeight - bitmap.getHeight()) / 2.0f, null);
            bitmap.recycle();
        }
        return this.previewBitmap;
    }

    @Override
    public void setScaleValue(float scale) {
        super.setScaleValue(scale);
        // Shape children receive the animated scale, while the model stores the base scale.
        for (DrawItem childItem : childItems) {
            childItem.applyScale(getAnimatedScale());
        }
        getItem().setInputScale(getBaseScale());
    }


    @Override
    public DrawItem getHitChild() {
        // Returns the child last chosen by findHitChild.
        return parent;
    }

    @Override
    public void setAlignment(int alignmentCode) {
        super.setAlignment(alignmentCode);
    }
}
