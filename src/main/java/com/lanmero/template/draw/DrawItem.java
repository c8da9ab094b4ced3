/*
 * Base class for drawable template elements. It turns a model's position and size into screen
 * units through the AspectRatio multipliers, keeps a rotated and scaled hit box for touches, and
 * offers bitmap helpers for shadows, reflections, clipping and flips. refreshLayout feeds
 * layoutBounds, which builds transformMatrix about the box centre or a pivot, maps the
 * margin-padded corners into cornerCoords for hitTest, and pushes that centre down to children as
 * their pivot. Most style setters forward to the child that findHitChild stored in parent, or else
 * to every child, so leaf subclasses do the real work. An active keyframe, shared down the tree by
 * setAnimation, shifts position, rotation, scale, alpha and the clip rectangle.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import app.animation3.AnimationConfig;
import app.animation3.KeyframeState;

import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.animations.keyframes.Keyframe;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.BoxItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.LineStyle;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.WordStyle;
import com.lanmero.util.FilterCreater;

import com.lanmero.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for all renderable elements in the template system
 */
public abstract class DrawItem {
    /**
     * Supplies position, width, aspect and rotation; most getters below return 0 or a neutral
     * value when it is null.
     */
    protected BaseModel model;
    /**
     * Its width and height multiply model x and y into screen units, and moveBy divides by them to
     * convert a screen delta back.
     */
    protected AspectRatio scale;
    /**
     * Created empty by initScale. The forwarding setters below walk this list whenever no hit
     * child is recorded.
     */
    protected List<DrawItem> children;
    protected boolean dirty = false;
    /**
     * Released and set to null by recycleBitmap.
     */
    protected Bitmap cachedBitmap;
    protected Paint paint;
    /**
     * Filled by layoutBounds from mappedPoints, so each corner appears twice. hitTestCorners reads
     * pairs 0, 2, 6 and 10 as the top-left, top-right, bottom-right and bottom-left corners.
     */
    protected float[] cornerCoords = new float[16]; // 4 edges as segments: {x1,y1, x2,y2, x2,y2, x3,y3, x3,y3, x4,y4, x4,y4, x1,y1}
    /**
     * Padding added on every side of the box before the corners are transformed, so the touch area
     * is larger than the drawn content.
     */
    protected float margin = Utils.dpToPx(6);
    /**
     * Starts false, and only toggleDrawable changes it. shouldDraw needs it true and hidden false.
     */
    protected boolean drawable = false;
    /**
     * A single shared rectangle that getBoundingRect and createReflection overwrite on each call.
     * A caller that keeps the result must copy it.
     */
    protected RectF clipBounds = new RectF();
    protected float extraSpacing = 0.0f;
    /**
     * Box centre from the last layoutBounds, or the pivot when one is set. It is null until the
     * first layout, and until then getCenterTop and getCenterLeft fall back to the plain top and
     * left.
     */
    private PointF center;
    protected boolean hidden = false; // Track visibility state
    /**
     * In this class only findHitChild sets it, to the last child whose hitTest passed. While it is
     * non-null, the forwarding setters and getters go to that child instead of to all children.
     */
    protected DrawItem parent;
    /**
     * When non-null, layoutBounds rotates and scales around this point instead of the box centre.
     * propagatePivot stores it on each child.
     */
    protected PointF pivot;
    protected boolean flipped = false;
    protected boolean selected;
    /**
     * setAnimation hands this same instance to every child, so one Keyframe drives the whole
     * subtree.
     */
    protected Keyframe animation;
    /**
     * Rebuilt by layoutBounds as a rotation followed by a scale, both about the centre.
     */
    protected Matrix transformMatrix = new Matrix();
    /**
     * Becomes true when enableReflection switches reflection on. Being transient keeps it out of
     * Java serialization.
     */
    private transient boolean modified;
    /**
     * Scratch output for the four mapped corners, in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    protected float[] mappedPoints = new float[8];
    /**
     * User scale applied on top of the model width. applyTransform, setScaleValue, applyScale and
     * setScaleRecursive change it, and layoutBounds applies it to the hit box.
     */
    private float scaleFactor = 1.0f;

    /**
     * Initialize with a model
     *
     * @param model The model this element represents
     */
    public DrawItem(BaseModel model, AspectRatio scale) {
        this.model = model;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // initScale also creates the empty children list, so it has to run before any method that
        // walks children.
        initScale(scale);
    }

    /**
     * Check if point is inside a triangle using barycentric coordinates/sign of cross products
     */
    public static boolean isPointInTriangle(PointF pt1, PointF pt2, PointF pt3, PointF pt4) {
        // pt1 is the point under test and pt2 to pt4 are the triangle. Each cross product tells
        // which side of one edge pt1 lies on.
        float sign1 = crossProduct(pt1, pt2, pt3);
        // A zero product counts as non-negative, so it groups with the positive signs.
        boolean hasNeg1 = sign1 < 0;

        float sign2 = crossProduct(pt1, pt3, pt4);
        boolean hasNeg2 = sign2 < 0;

        float sign3 = crossProduct(pt1, pt4, pt2);
        boolean hasNeg3 = sign3 < 0;

        // If all signs are the same (all positive or all negative), point is inside
        return !(hasNeg1 != hasNeg2 || hasNeg2 != hasNeg3);
    }

    /**
     * Relies on the corners from the last layoutBounds, so the result lags until refreshLayout
     * runs after a move, rotation or scale.
     */
    public boolean hitTest(float x, float y) {
        return hitTestCorners(x, y);
    }

    /**
     * Check if point is inside quadrilateral by testing it against triangles of its corners
     */
    public static boolean isPointInQuad(PointF corner1, PointF corner2, PointF corner3, PointF corner4, PointF point) {
        // The four triangles are every choice of three corners, which covers both diagonals. The
        // point only has to fall inside one of them.
        return isPointInTriangle(point, corner1, corner2, corner3)
                || isPointInTriangle(point, corner4, corner2, corner3)
                || isPointInTriangle(point, corner4, corner1, corner3)
                || isPointInTriangle(point, corner4, corner2, corner1);
    }

    /**
     * Hit testing using the 4 corner coordinates
     *
     * @param x X coordinate of touch point
     * @param y Y coordinate of touch point
     * @return true if point is inside quadrilateral
     */
    private boolean hitTestCorners(float x, float y) {
        // Convert corners to PointF array for easier handling
        PointF topLeft = new PointF(cornerCoords[0], cornerCoords[1]);
        // Indices skip the duplicated segment endpoints in cornerCoords: 6,7 is where the
        // bottom-right edge starts and 10,11 where the bottom-left one starts.
        PointF topRight = new PointF(cornerCoords[2], cornerCoords[3]);
        PointF bottomRight = new PointF(cornerCoords[6], cornerCoords[7]);
        PointF bottomLeft = new PointF(cornerCoords[10], cornerCoords[11]);

        PointF touchPoint = new PointF(x, y);

        return isPointInQuad(topLeft, topRight, bottomRight, bottomLeft, touchPoint);
    }

    /**
     * Initialize with scaling information
     *
     * @param scale Aspect ratio information for scaling
     */
    public void initScale(AspectRatio scale) {
        // Only replaces the ratio reference; positions are recomputed only on the next
        // refreshLayout.
        this.scale = scale;
        // A fresh list here drops any children added before, so calling initScale again detaches
        // them.
        this.children = new ArrayList<>();
    }

    /**
     * Main drawing method - override in subclasses
     */
    public abstract void draw(Canvas canvas);

    protected void setOffset(float value) {
        this.extraSpacing = value;
        // Relayouts at once so the hit box follows the new spacing.
        refreshLayout();
    }

    /**
     * Truncates rather than rounds: 0.5 gives 127 and 1.0 gives 255. There is no clamping, so
     * inputs outside 0 to 1 leave the 0 to 255 range.
     */
    public int toAlpha(float influence) {
        // Convert alpha (0.0-1.0) to integer (0-255)
        return (int) (influence * 255.0f);
    }

    public float getItemHeight() {
        return getHeight2();
    }

    public int getAlphaFor(float influence) {
        if (hasActiveKeyframe()) {
            // While a keyframe is active its alpha multiplies the influence. For example, frame
            // alpha 0.5 and influence 0.8 give (int)(0.4 × 255) = 102.
            return (int) (animation.getFrame().getAlpha() * influence * 255.0f);
        }
        return toAlpha(influence);
    }

    protected float toScaledX(float x) {
        return x * getScale().width;
    }

    public void setAnimation(Keyframe keyframe) {
        this.animation = keyframe;
        // Passes the same object down; each child's setAnimation repeats this for its own
        // children, so the whole subtree shares it.
        propagateAnimation();
    }

    public void setScale(float scale) {
        this.scaleFactor = scale;
    }

    protected void onSizeChanged(float sx) {

    }

    public float getItemWidth() {
        return getWidth2();
    }

    public float getWidth2() {
        // Model width times the ratio width, for example 0.5 × 1080 = 540. Returns 0 without a
        // model.
        return getItem() != null ? toScaledX(getItem().getWidth()) : 0;
    }

    public float getHeight2() {
        // Height is derived from the width and the aspect (width over height) instead of being
        // read from the model, for example 540 / 1.5 = 360.
        return getWidth2() / getAspect();
    }

    public float getAspect() {
        // The neutral 1 without a model keeps getHeight2 equal to the width.
        return getItem() != null ? getItem().getAspect() : 1.0f;
    }

    protected float toScaledY(float y) {
        // Unlike toScaledX, returns 0 when there is no model.
        return getItem() != null ? y * getScale().height : 0;
    }

    public float getLeftX() {
        return getItem() != null ? toScreenX(getItem().getX()) : 0;
    }

    public float getTopY() {
        // Uses the height multiplier, unlike getLeftX, which uses the width one.
        return getItem() != null ? toScaledY(getItem().getY()) : 0;
    }

    protected void onUpdate() {
    }

    public float getChildScale() {
        // Asks the recorded hit child first. Otherwise the loop returns on its first pass, so only
        // the first child answers, and with no children the neutral 1 comes back. getPrimaryScale,
        // getPrimaryRatio, isPrimaryFlagged and getSecondaryHeight follow the same rule.
        if (parent != null) {
            return parent.getChildScale();
        } else if (children != null) {
            for (DrawItem item : children) {
                return item.getChildScale();
            }
        }
        return 1;
    }

    public AspectRatio getScale() {
        return scale;
    }

    public BaseModel getItem() {
        return model;
    }

    public BaseModel getModelValue() {
        return model;
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isTextItem() {
        return false;
    }

    public boolean isShape() {
        return false;
    }

    /**
     * True for items that hold shape children beside their canvases (GroupDrawItem).
     */
    public boolean isCompound() {
        return false;
    }

    public boolean isImageItem() {
        // getOptionType returns TRANSFORM in this class, so this check and the illustration and
        // sticker checks are all false unless a subclass returns another type.
        return getOptionType() == FilterCreater.OptionType.TEMPLATE_IMAGE;
    }

    public boolean isVectorItem() {
        // Same answer as isCompound.
        return isCompound();
    }

    public boolean isIllustration() {
        return getOptionType() == FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS;
    }

    public boolean isStickerItem() {
        return getOptionType() == FilterCreater.OptionType.TEMPLATE_STICKER;
    }

    /**
     * Content size without the hit margin. Text and shape items report their own bounds.
     */
    public float getBaseWidth() {
        return getWidth2();
    }

    public float getBaseHeight() {
        return getHeight2();
    }

    protected void onAspectChanged(float aspect) {
    }

    public void setFontSize(int value) {
        // Forwarding pattern used by most setters below. A recorded hit child gets the value
        // alone, otherwise every child does; this class stores nothing itself.
        if (parent != null) {
            parent.setFontSize(value);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setFontSize(value);
            }
        }
    }

    public boolean isInteractive() {
        return true;
    }

    public void toggleDrawable() {
        drawable = !drawable;
    }

    public boolean shouldDraw() {
        // Because drawable starts false, this stays false until toggleDrawable has run once.
        return drawable && !hidden;
    }

    public boolean isClippable() {
        return false;
    }

    public void toggleShadow() {
        ((DesignItem) getItem()).setAddShadow(!((DesignItem) getItem()).isAddShadow());
    }

    public Boolean getBooleanFlag(String key) {
        // Reports whether the application's image cache holds the key.
        return LanmeroApplication.getInstance().hasCachedImage(key);
    }

    public void setTextRecursive(String text) {
        if (parent != null) {
            parent.setTextRecursive(text);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setTextRecursive(text);
            }
        }
    }

    public float getDisplayWidth() {
        // Multiplied by scaleFactor, unlike getWidth2. getCenterLeft and getCenterTop use these
        // sizes to centre the scaled box on the anchor.
        return getWidth2() * scaleFactor;
    }

    public float getDisplayHeight() {
        return getHeight2() * scaleFactor;
    }

    protected float toScreenX(float x) {
        return getItem() != null ? x * getScale().width : 0;
    }

    public int getAnimationType() {
        // -1 means either no animation or no config.
        return animation != null && animation.getConfig() != null
                ? animation.getConfig().getAnimationType() : -1;
    }

    public float scaleByAnimation(float scale) {
        if (hasActiveKeyframe()) {
            // Multiplies by the frame's alpha value, not by a scale.
            return animation.getFrame().getAlpha() * scale;
        }
        return scale;
    }

    public void onTemplateLoaded(Template template) {
    }

    public void enableReflection() {
        // Acts only when reflection changes from off to on, so repeated calls leave modified alone
        // and do not call onUpdate. The model must be a DesignItem.
        if (!((DesignItem) getItem()).isAddReflection()) {
            ((DesignItem) getItem()).setAddReflection(true);
            // From here on isNotModified returns false.
            modified = true;
            onUpdate();
        }
    }

    public FilterCreater.OptionType getOptionType() {
        // Default type that the isImageItem, isIllustration and isStickerItem checks compare
        // against.
        return FilterCreater.OptionType.TRANSFORM;
    }

    /**
     * Check if element supports blur
     */
    public boolean supportsBlur() {
        return false;
    }

    protected void setOffsetValue(float spacing) {

    }

    public int getOptionDefault(FilterCreater.OptionType optionType) {
        return 0;
    }

    public boolean supportsOption(FilterCreater.OptionType optionType) {
        return false;
    }

    protected float getMargin() {
        return margin;
    }

    public boolean isLayered() {
        return false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public float[] getCornerCoords() {
        return cornerCoords;
    }

    public float getMinSize() {
        return 0;
    }

    protected float getMinRadius() {
        return 0;
    }

    public void setScaleInfo(AspectRatio scale) {
        this.scale = scale;
    }

    public Paint getPaint() {
        return paint;
    }

    public Bitmap getBitmap() {
        return cachedBitmap;
    }

    public List<DrawItem> getChildren() {
        return children;
    }

    public DrawItem getHitChild() {
        return parent;
    }

    protected float getBaseScale() {
        return scaleFactor;
    }

    protected void propagatePivot(PointF value) {
        this.pivot = value;
        refreshLayout();
        for (DrawItem child : children) child.propagatePivot(value);
    }

    public void propagateAnimation() {
        if (children != null) {
            // A null animation is passed down too, which clears it on every child.
            for (DrawItem child : children) child.setAnimation(animation);
        }
    }

    public void setAnimationFrame(AnimationConfig config) {
        // Created on demand so a config can be applied before any setAnimation call.
        if (animation == null) animation = new Keyframe();
        // The state captures the current scale and size, so this should run after those are set.
        // createKeyframeState needs a non-null model.
        animation.apply(config, createKeyframeState());
    }

    protected boolean hasActiveKeyframe() {
        // Every animated getter checks this gate, so an inactive or frameless keyframe leaves the
        // plain model values in effect.
        return getItem() != null && animation != null && animation.isActive() && animation.getFrame() != null;
    }

    public void setAnimationTime(long milliseconds) {
        if (animation != null) {
            // The delay is written into the existing config and the frame is recomputed from it.
            // Without a config nothing changes.
            AnimationConfig config = animation.getConfig();
            if (config != null) {
                config.setStartDelay(milliseconds);
                setAnimationFrame(config);

            }
        } else if (animation == null) {
            // Only an empty Keyframe is created here; no config is applied, so the delay passed in
            // is not stored.
            animation = new Keyframe();
        }
    }

    public void setAnimationLoop(boolean loop, long durationMs, long speed) {
        if (animation != null) {
            // The update changes the shared instance; it is then handed down the tree again.
            this.animation.update(loop, durationMs, speed);
            propagateAnimation();
        }
    }

    protected void applyFadeAlpha(Canvas canvas, float alpha) {
        // The alpha stays on the shared paint for every later draw with it, until it is set again.
        int alphaValue = getAlphaFor(alpha);
        paint.setAlpha(alphaValue);
    }

    public boolean isNotModified() {
        return !modified;
    }

    protected PointF centerOf(float width, float height, float leftX, float topY) {
        // Midpoint of the rectangle; for example, width 100 at left 10 gives x 60.
        RectF rect = makeRect(width, height, leftX, topY);
        float cx = (rect.left + rect.right) / 2f, cy = (rect.top + rect.bottom) / 2f;
        return new PointF(cx, cy);
    }

    public RectF getBoundingRect() {
        float w = getWidth2();
        float h = getHeight2();
        // Uses the animated origin, so the clip follows keyframe offsets.
        float ox = getAnimatedX(), oy = getAnimatedY();

        float right = ox + w, bottom = oy + h;

        clipBounds.left = ox;
        clipBounds.top = oy;
        clipBounds.right = right;
        clipBounds.bottom = bottom;
        // With a keyframe, left and top are measured back from the right and bottom edges, so
        // values near 1 uncover the full side. For example, ox 0, w 100, clipLeft 0.25 and
        // clipRight 1 give left 75 and right 100.
        if (hasActiveKeyframe()) {
            clipBounds.left = right - animation.getFrame().getClipLeft() * w;
            clipBounds.right = ox + w * animation.getFrame().getClipRight();
            clipBounds.top = bottom - animation.getFrame().getClipTop() * h;
            clipBounds.bottom = oy + h * animation.getFrame().getClipBottom();
        }

        // Returns the shared field, not a copy.
        return clipBounds;
    }

    public float getAnimatedX() {
        if (hasActiveKeyframe()) {
            // The offset is a fraction of the item width. For example, x 0.1, width 0.5 and
            // offsetX 0.2 give 0.2 before scaling.
            double val = getItem().getX() + (getItem().getWidth() * animation.getFrame().getOffsetX());
            return toScreenX((float) val);
        }
        return getLeftX();
    }


    public float getAnimatedY() {
        if (hasActiveKeyframe()) {
            // Dividing by the aspect makes offsetY a fraction of the item height. For example, y
            // 0.1, width 0.5, aspect 2 and offsetY 0.4 give 0.1 + 0.2 / 2 = 0.2.
            double val = getItem().getY() + (getItem().getWidth() * animation.getFrame().getOffsetY()) / getAspect();
            return toScaledY((float) val);
        }
        return getTopY();
    }

    public void clipToBounds(Canvas canvas) {
        // Clips only when the keyframe's clip flag is on. drawImage calls this after scaling and
        // rotating, so the rectangle turns with the item.
        if (hasAnimation()) {
            canvas.clipRect(getBoundingRect());
        }
    }

    public void applyRotation(double rotation) {
        // Only CanvasItem2 instances write the angle into their ratio and relayout; every other
        // item just passes it to its children.
        if (this instanceof CanvasItem2) {
            ((CanvasItem2) this).getScale().rotation = rotation;
            refreshLayout();
        }
        for (DrawItem child : children) {
            child.applyRotation(rotation);
        }
    }

    public void applyDimension(float width, float height, int option) {
        if (parent != null) {
            parent.applyDimension(width, height, option);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.applyDimension(width, height, option);
            }
        }
    }

    public int getFontSizeValue() {
        if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (globalCanvas.isCanvasType3()) {
                // Size per canvas kind. Type 3 is the normalized size × 100, so 0.24 gives 24.
                // Type 1 is × 10 × the primary scale, so 0.24 with scale 2 gives 4. Type 2 is the
                // line style size × 100. Any other canvas gives 0.
                return (int) (globalCanvas.getWordStyle().getFontSizeNormalized() * 100);
            } else if (globalCanvas.isCanvasType1()) {
                return (int) (globalCanvas.getWordStyle().getFontSizeNormalized() * 10 * getPrimaryScale());
            } else if (globalCanvas.isCanvasType2()) {
                return (int) (globalCanvas.getLineStyle().getFontSize() * 100);
            }
        } else {
            // A non-canvas item reads from the recorded hit child; without one it gets 0.
            if (parent != null) {
                return parent.getFontSizeValue();
            }
        }
        return 0;
    }


    public String getFontStyle() {
        if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (globalCanvas.isCanvasType3() || globalCanvas.isCanvasType1()) {
                // Types 3 and 1 share the word style and type 2 uses the line style. Anything
                // else, or a non-canvas item with no hit child, gives an empty string. getFontPath
                // follows the same rule.
                return globalCanvas.getWordStyle().getFontName();
            } else if (globalCanvas.isCanvasType2()) {
                return globalCanvas.getLineStyle().getFontName();
            }
        } else {
            if (parent != null) {
                return parent.getFontStyle();
            }
        }
        return "";
    }

    public String getFontPath() {
        if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (globalCanvas.isCanvasType3() || globalCanvas.isCanvasType1()) {
                return globalCanvas.getWordStyle().getFontFamilyName();
            } else if (globalCanvas.isCanvasType2()) {
                return globalCanvas.getLineStyle().getFontFamilyName();
            }
        } else {
            if (parent != null) {
                return parent.getFontPath();
            }
        }
        return "";
    }

    public void applyFont(String family, String font) {
        if (parent != null) {
            parent.applyFont(family, font);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.applyFont(family, font);
            }
        }
    }

    public void applyLineSpacing(float spacing) {
        if (parent != null) {
            parent.applyLineSpacing(spacing);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.applyLineSpacing(spacing);
            }
        }
    }


    public void applyLetterSpacing(float spacing) {
        if (parent != null) {
            parent.applyLetterSpacing(spacing);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.applyLetterSpacing(spacing);
            }
        }
    }

    public double getSpacingScale() {
        if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (globalCanvas.isCanvasType3() || globalCanvas.isCanvasType1()) {
                return (globalCanvas.getWordStyle().getLetterSpacing());
            } else if (globalCanvas.isCanvasType2()) {
                return (globalCanvas.getLineStyle().getLetterSpacing());
            }
        } else if (parent != null) {
            return parent.getSpacingScale();
        }
        // The neutral 1 applies when no style or hit child answers. getLineScale returns the same
        // default.
        return 1;
    }

    public double getLineScale() {
        if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (globalCanvas.isCanvasType3() || globalCanvas.isCanvasType1()) {
                return (globalCanvas.getWordStyle().getLineSpacing());
            } else if (globalCanvas.isCanvasType2()) {
                return (globalCanvas.getLineStyle().getLineSpacing());
            }
        } else if (parent != null) {
            return parent.getLineScale();
        }
        return 1;
    }

    public float getPrimaryScale() {
        if (parent != null) {
            return parent.getPrimaryScale();
        } else if (children != null) {
            for (DrawItem child : children) {
                return child.getPrimaryScale();
            }
        }
        return 1;
    }

    public float getPrimaryRatio() {
        if (parent != null) {
            return parent.getPrimaryRatio();
        } else if (children != null) {
            for (DrawItem child : children) {
                return child.getPrimaryRatio();
            }
        }
        return 1;
    }

    public double getEffectiveRotation() {
        if (hasActiveKeyframe()) {
            // The model rotation is in radians and the frame rotation in degrees, so the frame
            // value is converted before adding. For example, 0.5 rad plus 90° gives 0.5 + π/2.
            return getRotation() + animation.getFrame().getRotation() * Math.PI / 180.0;
        }
        return getRotation();
    }


    public void setAlignment(int alignmentCode) {
        if (parent != null) {
            parent.setAlignment(alignmentCode);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setAlignment(alignmentCode);
            }
        }
    }

    public int getStepCount() {
        if (getItem() instanceof GlobalCanvas) {
            final int stepCount;
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (globalCanvas.isCanvasType3()) {
                // Reads the alignment from the matching style; other canvases and items with no
                // hit child get 1.
                stepCount = globalCanvas.getWordStyle().getAlignment();
            } else if (globalCanvas.isCanvasType1()) {
                stepCount = globalCanvas.getWordStyle().getAlignment();
            } else if (globalCanvas.isCanvasType2()) {
                stepCount = globalCanvas.getLineStyle().getAlignment();
            } else stepCount = 1;
            return stepCount;
        } else if (parent != null) {
            return parent.getStepCount();
        }
        return 1;
    }

    public void applyScale(float scale) {
        // Only CanvasItem2 instances take the factor and relayout; every other item only passes it
        // on.
        if (this instanceof CanvasItem2) {
            this.scaleFactor = scale;
            refreshLayout();
        }
        for (DrawItem child : children) {
            child.applyScale(scale);
        }
    }

    public void applyColorRecursive(int alpha) {
        // GroupDrawItem instances stop here and forward nothing.
        if (!(this instanceof GroupDrawItem)) {
            if (parent != null) {
                parent.applyColorRecursive(alpha);
            } else if (children != null) {
                for (DrawItem child : children) {
                    child.applyColorRecursive(alpha);
                }
            }
        }
    }

    public void setOutlineOpacity(int opacity) {
        if (parent != null) {
            parent.setOutlineOpacity(opacity);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setOutlineOpacity(opacity);
            }
        }
    }

    public void setOutlineThickness(int thickness) {
        if (parent != null) {
            parent.setOutlineThickness(thickness);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setOutlineThickness(thickness);
            }
        }
        // Runs on this item after forwarding, whichever branch was taken.
        refreshLayout();
    }

    protected KeyframeState createKeyframeState() {
        KeyframeState state = new KeyframeState();
        state.setScale(scaleFactor);
        state.setWidth(getItem().getWidth());
        // Height is worked out in width-based model units and then multiplied by the ratio's
        // getWidthOverHeight value. For example, width 0.5, aspect 2 and a ratio value of 1.5 give
        // 0.375.
        state.setHeight((getItem().getWidth() / getAspect()) * getScale().getWidthOverHeight());
        return state;
    }

    protected RectF makeRect(float width, float height, float leftX, float topY) {
        float left = leftX;
        float top = topY;
        float right = left + width;
        float bottom = top + height;
        RectF rect = new RectF(left, top, right, bottom);
        return rect;
    }

    protected Bitmap createShadowBitmap(Bitmap bitmap, int shadowHeight, int shadowWidth, int color, int blurSize, float offsetX, float offsetY, int alpha) {
        int originalAlpha;
        // Converts a percentage to 0..255 with float division, so 50 gives 127.
        originalAlpha = (int) (alpha * 255 / 100f);
        //create the destination bitmap for our shadow blur
        Bitmap shadowBitmap = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);
        RectF src = new RectF(0f, 0f, (bitmap.getWidth()), (bitmap.getHeight()));
        RectF dst = new RectF(0f, 0f, shadowWidth - offsetX, shadowHeight - offsetY);
        final Matrix mat = new Matrix();
        // Fits the source into the shadow area minus the offsets, keeping its proportions and
        // centring it.
        mat.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        //offset the final image with some depth
        Matrix newMat = new Matrix(mat);
        newMat.setRectToRect(src, src, Matrix.ScaleToFit.CENTER);
        newMat.postTranslate(offsetX, offsetY);
        //first draw the shadow receiver bitmap then set the blur style
        Canvas mCanvas = new Canvas(shadowBitmap);
        Paint ptShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint is still plain at this point, so only the source's alpha lands in the shadow
        // bitmap.
        mCanvas.drawBitmap(bitmap, mat, ptShadow);
        ptShadow.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Adding 1 keeps the radius positive even when blurSize is 0.
        BlurMaskFilter filter = new BlurMaskFilter(blurSize + 1, BlurMaskFilter.Blur.NORMAL);
        ptShadow.reset();
        // Colour, blur, filtering and alpha are all set after reset, so they are what the final
        // draw uses.
        ptShadow.setAntiAlias(true);
        ptShadow.setColor(color);
        ptShadow.setMaskFilter(filter);
        ptShadow.setFilterBitmap(true);
        ptShadow.setAlpha(originalAlpha);
        //Create a bit map large enough to hold the result
        Bitmap finalBitmap = Bitmap.createBitmap(shadowWidth + blurSize * 2, shadowHeight + blurSize * 2, Bitmap.Config.ARGB_8888);
        //Draw the resulting bitmap on to it.
        Canvas newCanvas = new Canvas(finalBitmap);
        // Shifting by blurSize leaves room for the blur to spread on each side; a 200 × 100 shadow
        // with blur 10 lands in a 220 × 120 bitmap.
        newCanvas.translate(blurSize, blurSize);
        Matrix drawMatrix = new Matrix();
        // Mapping dst onto itself gives an identity matrix, so the shadow is drawn at its own
        // size.
        drawMatrix.setRectToRect(dst, dst, Matrix.ScaleToFit.CENTER);
        newCanvas.drawBitmap(shadowBitmap, drawMatrix, ptShadow);
        // The intermediate bitmap is freed; the caller owns the returned one and is responsible
        // for recycling it.
        shadowBitmap.recycle();
        return finalBitmap;
    }

    protected Bitmap createReflection(Bitmap bitmap, double angle, double percent) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // w2 and h2 are the bounding box of the bitmap rotated by angle. For example, 100 × 50 at
        // 90° gives 50 × 100.
        double sin = Math.abs(Math.sin(angle));
        double cos = Math.abs(Math.cos(angle));
        int w2 = (int) (h * sin + w * cos);
        int h2 = (int) (h * cos + w * sin);
        // Bitmap.createBitmap rejects sizes below 1, so each side is raised to at least 1.
        if (h2 == 0) {
            h2 = 1;
        }
        if (w2 == 0) {
            w2 = 1;
        }
        Bitmap ret = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
        Bitmap reflect = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
        Canvas cn = new Canvas(ret);
        Canvas reflectCanvas = new Canvas(reflect);
        cn.save();
        float degrees = (float) (angle * 180 / Math.PI);
        // With an animated clip, the rectangle is built around the centred bitmap and applied in
        // the rotated frame (rotate back, clip, rotate forward), so it turns with the image. This
        // overwrites the shared clipBounds, and the integer halving of (w2 - w) drops half pixels.
        if (hasActiveKeyframe() && hasAnimation()) {
            // clip to the animated bounds
            float left = (w) + ((w2 - w) / 2), right = (w * animation.getFrame().getClipRight()) + ((w2 - w) / 2);
            float bottom = (h * animation.getFrame().getClipTop()) + ((h2 - h) / 2), top = (h) + ((h2 - h) / 2);
            clipBounds.left = left - (animation.getFrame().getClipLeft() * w);
            clipBounds.right = right;
            clipBounds.top = top - (animation.getFrame().getClipBottom() * h);
            clipBounds.bottom = bottom;
            cn.rotate(-degrees, w2 / 2, h2 / 2);
            cn.clipRect(clipBounds);
            cn.rotate(degrees, w2 / 2, h2 / 2);
        }
        // Rotates about the canvas centre, then translates so the original bitmap sits centred in
        // the larger canvas.
        cn.rotate(-degrees, w2 / 2, h2 / 2);
        cn.translate((w2 - w) / 2, (h2 - h) / 2);
        cn.drawBitmap(bitmap, 0, 0, null);
        // Restore drops the rotation and any clip before the gradient step.
        cn.restore();
        Paint mPaint = new Paint();
        // The gradient runs from opaque at the top to transparent at h2 × percent; with percent
        // 0.3 and h2 100, the fade covers the top 30 pixels.
        LinearGradient shader = new LinearGradient(0, 0, 0, (float) (h2 * percent),
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        BitmapShader paintShader = new BitmapShader(ret, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // SRC_IN keeps the bitmap's pixels only where the gradient has alpha, so the image fades
        // out downward.
        ComposeShader finalrender = new ComposeShader(shader, paintShader, PorterDuff.Mode.SRC_IN);
        mPaint.setShader(finalrender);
        // Only the top strip is painted; the rest of reflect stays transparent.
        reflectCanvas.drawRect(0, 0, w2, (float) (h2 * percent), mPaint);
        // ret was only an intermediate; the caller owns the returned reflect bitmap.
        ret.recycle();
        return reflect;
    }

    protected Bitmap renderClipped(Bitmap image, float left, float top, float originX, float originY,
                                   float w, float h, float scale, Path clipPath, float angle,
                                   int flipX, int flipY) {
        // The size is truncated to whole pixels, and createBitmap throws if either side ends up
        // below 1.
        Bitmap drawingBitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas drawingCanvas = new Canvas(drawingBitmap);
        // The background goes in first with forceDraw, which skips the item's own scale, rotation
        // and translation. It is also drawn before the clip, so clipPath limits only the image.
        drawImage(drawingCanvas, true);
        if (clipPath != null) {
            RectF rect = new RectF();
            clipPath.computeBounds(rect, true);
            drawingCanvas.clipPath(clipPath);
        }
        // The image is placed relative to the origin and then scaled uniformly.
        drawingCanvas.translate((left - originX), (top - originY));
        drawingCanvas.scale(scale, scale);
        drawingCanvas.drawBitmap(image, 0, 0, null);
        // The flip factors apply to the whole result; scaleBitmap explains how.
        return scaleBitmap(drawingBitmap, flipX, flipY);
    }

    public boolean isPrimaryFlagged() {
        if (parent != null) {
            return parent.isPrimaryFlagged();
        } else if (children != null) {
            for (DrawItem child : children) {
                return child.isPrimaryFlagged();
            }
        }
        return false;
    }

    public boolean isFlaggedInGroup() {
        if (parent != null) {
            return parent.isFlaggedInGroup();
        } else {
            // No null check here; initScale has already created the list.
            for (DrawItem child : children) {
                return child.isFlaggedInGroup();
            }
        }
        return false;
    }

    public void applyChildAlpha(int value) {
        // Goes to every child even when a hit child is recorded, unlike the other setters.
        if (children != null) {
            for (DrawItem child : children) {
                child.applyChildAlpha(value);
            }
        }
    }

    public void setTextColor(int value) {
        if (parent != null) {
            parent.setTextColor(value);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setTextColor(value);
            }
        }
    }

    public void setOutlineColor(TemplateKey templateKey) {
        if (parent != null) {
            parent.setOutlineColor(templateKey);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.setOutlineColor(templateKey);
            }
        }
    }

    public void applyFilter(TemplateKey templateKey) {
        if (parent != null) {
            parent.applyFilter(templateKey);
        } else if (children != null) {
            for (DrawItem child : children) {
                child.applyFilter(templateKey);
            }
        }
    }

    public void setReflectionOpacity(int value) {

        // Reflection is switched on first so the value takes effect; on the first call onUpdate
        // may run twice. The gap and length setters do the same.
        enableReflection();
        ((DesignItem) getItem()).setReflectionOpacity(value);
        onUpdate();

    }

    public void setReflectionGap(int value) {

        enableReflection();
        ((DesignItem) getItem()).setReflectionGap(value);
        onUpdate();

    }

    public void setReflectionLength(int value) {

        enableReflection();
        ((DesignItem) getItem()).setReflectionLength(value);
        onUpdate();

    }

    public void setShadowBlur(int value) {

        // The shadow setters switch the shadow on and write the value, but do not call onUpdate.
        enableShadow();
        ((DesignItem) getItem()).setShadowBlur(value);

    }

    public void setShadowOffsetX(int value) {

        enableShadow();
        ((DesignItem) getItem()).setXShadowPos(value);

    }

    public void setShadowOffsetY(int value) {

        enableShadow();
        ((DesignItem) getItem()).setYShadowPos(value);

    }

    public void setShadowOpacity(int value) {

        enableShadow();
        ((DesignItem) getItem()).setShadowOpacity(value);

    }

    public void setShadowColor(String value) {

        enableShadow();
        ((DesignItem) getItem()).setShadowColorAltered(value);

    }

    public void enableShadow() {
        // Writes only when the shadow is currently off.
        if (!((DesignItem) getItem()).isAddShadow())
            ((DesignItem) getItem()).setAddShadow(true);
    }

    public void collectEffects(final List<TemplateKey> list) {
    }

    protected void drawImage(Canvas canvas, boolean forceDraw) {
        if (shouldDraw()) return;

        // Needs a DesignItem model that has a box.
        final BoxItem box = ((DesignItem) getItem()).getBox();
        // With no background image name, nothing is drawn.
        if (TextUtils.isEmpty(box.getBgImageName())) {
            return;
        }
        // Comes from the application cache; a missing or recycled bitmap draws nothing.
        final Bitmap bgImage = loadBitmap(box.getBgImageName());
        if (bgImage == null || bgImage.isRecycled()) {
            return;
        }
        // The larger ratio makes the image cover the whole item; a 300 × 200 item and a 100 × 100
        // bitmap give 3. Any overflow extends past the item unless clipToBounds cuts it.
        final float scale = Math.max((getWidth2()) / (float) bgImage.getWidth(), (getHeight2()) / (float) bgImage.getHeight());

        float left = getAnimatedX(), top = getAnimatedY(), width = getWidth2();
        RectF srcRect = new RectF(left, top, left + width, top + (getWidth2() / getItem().getAspect()));

        // Centre of the item box, used as the pivot for the animated scale and the rotation.
        final float cx = (srcRect.left + srcRect.right) / 2f, cy = (srcRect.top + srcRect.bottom) / 2f;

        // save and restore keep these transforms from affecting later draws on the same canvas.
        canvas.save();
        // With forceDraw the item transform is skipped and the image starts at the canvas origin,
        // which is what renderClipped relies on.
        if (!forceDraw) {
            canvas.scale(getAnimatedScale(), getAnimatedScale(), cx, cy);
            canvas.rotate((float) (getEffectiveRotation() * 180.0d / Math.PI), cx, cy);
            // Clipping comes after scale and rotation, so the clip rectangle turns with the item.
            clipToBounds(canvas);
            canvas.translate(left, top);
        }
        canvas.scale(scale, scale);
        canvas.drawBitmap(bgImage, 0f, 0f, paint);

        canvas.restore();

    }

    protected void onPositionChanged(float x, float y) {

    }

    protected float getAnimatedScale() {
        if (hasActiveKeyframe()) {
            // The frame scale replaces scaleFactor rather than multiplying it.
            return animation.getFrame().getScale();
        }
        return getBaseScale();
    }

    protected void onHiddenChanged(boolean visibility) {

    }

    public boolean isBlurEnabledValue() {
        return false;
    }

    public void setHiddenValue(boolean hidden, boolean propagate) {
        this.hidden = hidden;
        // The callback receives the propagate argument, not the new hidden value.
        onHiddenChanged(propagate);
    }

    public float getCenterTop() {
        // Centres the scaled box on the anchor; an anchor y of 300 with display height 100 gives
        // 250.
        if (getAnchor() != null) {
            return getAnchor().y - (getDisplayHeight() / 2);
        }
        return getTopY();
    }

    public float getCenterLeft() {
        if (getAnchor() != null) {
            return getAnchor().x - (getDisplayWidth() / 2);
        }
        return getLeftX();
    }

    public PointF getAnchor() {
        return center;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPrimaryDesign() {
        // Reads the model's lock flag; any model that is not a DesignItem gives false.
        return (getItem() instanceof DesignItem) ? ((DesignItem) getItem()).isLocked() : false;
    }

    public boolean isResizable() {
        return false;
    }

    public void setLocked(boolean flag) {
        if (parent != null) {
            parent.setLocked(flag);
        } else if (children != null) {
            for (final DrawItem draw : children) {
                draw.setLocked(flag);
            }
        }
    }

    public boolean isRotatable() {
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Apply a rotation delta and a scale factor to the item
     */
    public void applyTransform(float rotation, float scale, float aspect) {

        // rotation is a delta added to the stored angle; children then receive the resulting
        // absolute angle.
        if ((getItem()) != null) {
            getItem().setRotation(getRotation() + rotation);
            refreshLayout();
            for (DrawItem item : children) {
                item.applyRotation(getRotation());
            }
            if (getItem() instanceof DesignItem) {
                // scale is a multiplier on the current factor, not an absolute value.
                final float updatedScale = scaleFactor * scale;

                // Growing is only allowed while the scale option stays within its limit
                if (getOptionValue(FilterCreater.OptionType.SCALE) <= 195.0f || updatedScale < scaleFactor) {
                    scaleFactor = updatedScale;
                }
                // Runs even when growth was refused, so the rotation change still reaches the hit
                // box.
                refreshLayout();

                // Children receive the absolute factor, not the step.
                for (DrawItem item : children) {
                    item.applyScale(scaleFactor);
                }

            }
        }
    }

    public void refreshLayout() {

        if (getItem() != null) {
            // A flagged item pads its box into a square around its larger side, grown by the
            // largest linked factor among the canvas shapes. This branch requires the model to be
            // a GlobalCanvas.
            if (isPrimaryFlagged()) {
                float resultantScale = 1.00f;

                // Shapes with both link values at -1 are skipped, and the factor never drops below
                // 1.
                for (final Shape shape : ((GlobalCanvas) getItem()).getShapeObjects()) {
                    if (shape.getHeightLinked() != -1.0 || shape.getWidthLinked() != -1.0) {
                        if (resultantScale < shape.getHeightLinked()) {
                            resultantScale = (float) shape.getHeightLinked();
                        }
                        if (resultantScale < shape.getWidthLinked()) {
                            resultantScale = (float) shape.getWidthLinked();
                        }
                    }
                }
                // The base padding is the minimum size plus 8 dp.
                final float margin = getMinSize() + Utils.dpToPx(8);
                float marginX = margin;
                float marginY = margin;


                // The shorter side gets half the difference so both sides match, then each grows
                // by side × (factor - 1). With width 200, secondary height 100 and factor 1.5,
                // marginX is m + 100 and marginY is m + 150, giving a square of side 400 + 2m.
                if (getWidth2() > getSecondaryHeight()) {
                    marginY += (getWidth2() - getSecondaryHeight()) / 2f;
                    marginX += getWidth2() * (resultantScale) - getWidth2();
                    marginY += getWidth2() * (resultantScale) - getWidth2();
                } else {
                    marginX += (getSecondaryHeight() - getWidth2()) / 2f;
                    marginX += getSecondaryHeight() * (resultantScale) - getSecondaryHeight();
                    marginY += getSecondaryHeight() * (resultantScale) - getSecondaryHeight();
                }

                layoutBounds(((getWidth2() + (marginX * 2))), ((getSecondaryHeight() + (marginY * 2))),
                        getLeftX() - marginX, getTopY() - marginY);

            } else {
                // Unflagged items use their plain box, with the height taken from width and
                // aspect.
                layoutBounds(getWidth2(), getWidth2() / getAspect(), getLeftX(), getTopY());

            }
        }
    }

    public void onPrepare() {
    }

    public void moveBy(float translationX, float translationY) {
        if (getItem() != null) {
            // Converts a screen delta back to model units; 54 px over a width multiplier of 1080
            // is 0.05.
            getItem().setX(getItem().getX() + (translationX / getScale().width));
            getItem().setY(getItem().getY() + (translationY / getScale().height));
            for (DrawItem item : children) {
                // Children get the updated model position before this item relayouts.
                item.onPositionChanged(getItem().getX(), getItem().getY());
            }
            refreshLayout();
        }
    }

    public void findHitChild(float x, float y) {
        if (children != null) {
            for (DrawItem item : children) {
                // Keeps the last child that passes, so among overlapping children the later one in
                // the list wins. A miss leaves any earlier value in place.
                if (item.hitTest(x, y)) parent = item;
            }
        }
    }

    protected void drawOverlay(Canvas canvas) {
    }

    public int getTransitionType() {
        // Returns -1 when either the animation or its config is missing.
        return (animation != null) ? (animation.getConfig() != null) ? animation.getConfig().getTransitionType() : -1 : -1;
    }

    public void setScaleValue(float value) {
        if (getItem() instanceof DesignItem) {
            // The value is a target width in model units; 1.0 on a model width of 0.5 gives a
            // factor of 2.
            scaleFactor = value / getItem().getWidth();
            refreshLayout();
            for (DrawItem item : children) {
                item.applyScale(scaleFactor);
            }
        }
    }

    /**
     * Check if element is editable
     */
    public boolean isShadowEnabled() {
        // Reads the model's shadow flag; the model must be a DesignItem.
        return ((DesignItem) getItem()).isAddShadow();
    }

    public boolean canDraw() {
        return true;
    }

    public boolean isReflectionEnabled() {
        return ((DesignItem) getItem()).isAddReflection();
    }

    public boolean isCroppable() {
        return false;
    }

    /**
     * Check if element is groupable
     */
    public boolean isGroupable() {
        return false;
    }

    protected int getOutlineOpacity() {
        // Checks in order: the recorded hit child, then the canvas styles, then the first image of
        // a design box.
        if (parent != null) {
            return parent.getOutlineOpacity();
        } else if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (!globalCanvas.isCanvasType3() && !globalCanvas.isCanvasType1()) {
                if (globalCanvas.isCanvasType2()) {
                    final LineStyle lineStyle = globalCanvas.getLineStyle();
                    if (!TextUtils.isEmpty(lineStyle.getOutlineOpacityString())) {
                        // Integer.parseInt throws NumberFormatException on non-numeric text; an
                        // empty string skips to 0.
                        return Integer.parseInt(lineStyle.getOutlineOpacityString());
                    }
                }
            } else {
                final WordStyle wordStyle = globalCanvas.getWordStyle();
                if (!TextUtils.isEmpty(wordStyle.getDefaultWordStyle().getOutlineOpacityText())) {
                    return Integer.parseInt(wordStyle.getDefaultWordStyle().getOutlineOpacityText());
                }
            }
        } else if (getItem() instanceof DesignItem) {
            final DesignItem designItem = (DesignItem) getItem();
            // Requires at least one image entry in the box, because get(0) on an empty list
            // throws.
            return designItem.getBox().getImgArray().get(0).getOutlineOpacityPercent();
        }
        return 0;
    }

    public float getSecondaryHeight() {
        // Same hit-child-then-first-child rule as getChildScale, with 0 as the default.
        if (parent != null) {
            return parent.getSecondaryHeight();
        } else if (children != null) {
            for (DrawItem item : children) {
                return item.getSecondaryHeight();
            }
        }
        return 0;
    }

    protected int getBorderThickness() {
        return 0;
    }

    protected int getThickness() {
        if (parent != null) {
            return parent.getThickness();
        } else if (getItem() instanceof GlobalCanvas) {
            final GlobalCanvas globalCanvas = (GlobalCanvas) getItem();
            if (!globalCanvas.isCanvasType3() && !globalCanvas.isCanvasType1()) {
                if (globalCanvas.isCanvasType2()) {
                    final LineStyle lineStyle = globalCanvas.getLineStyle();
                    if (!TextUtils.isEmpty(lineStyle.getOutlineThicknessValue())) {
                        return Integer.parseInt(lineStyle.getOutlineThicknessValue());
                    }
                }
            } else {
                final WordStyle wordStyle = globalCanvas.getWordStyle();
                if (!TextUtils.isEmpty(wordStyle.getDefaultWordStyle().getOutlineStrokeText())) {
                    return Integer.parseInt(wordStyle.getDefaultWordStyle().getOutlineStrokeText());
                }
            }
        } else if (getItem() instanceof Shape) {
            // The stroke is scaled by 100, so 0.05 gives 5.
            return (int) (((Shape) getItem()).getMetadata().getEffectiveStroke() * 100);
        } else if (getItem() instanceof DesignItem) {
            final DesignItem designItem = (DesignItem) getItem();
            return designItem.getBox().getImgArray().get(0).getOutlineThicknessScaled();
        }
        return 0;
    }

    public boolean canRotate() {
        return false;
    }

    public int getOptionValue(FilterCreater.OptionType optionType) {
        switch (optionType) {
            case ROTATE: {
                // Degrees are folded into -179..180: -200 gives 160, 270 gives -90, 400 gives 40,
                // and 360 gives 0.
                int rotation = (int) (getItem().getRotation() * 180 / Math.PI);
                // Only magnitudes above 360 are reduced here; exactly 360 is handled by the next
                // two steps.
                if (Math.abs(rotation) > 360) {
                    rotation = rotation % 360;
                }
                if (rotation < 0)
                    rotation = rotation + 360; //make it in (0...360)
                if (rotation > 180)
                    rotation = rotation - 360; //make it in (-180...180)
                return rotation;
            }
            case SCALE:
                // With width 0.5 and factor 1 this gives 50 - 5 = 45. applyTransform compares this
                // value against 195.
                return (int) ((getItem().getWidth()) * scaleFactor * 100) - 5;
            case OPACITY:
                return (int) (getCurrentOpacity() * 100);
            case THICKNESS:
            case BOUNDARY_THICKENESS:
                return getThickness();
            case BORDER_THICKNESS:
                return getBorderThickness();
            case OUTLINE_OPACITY:
                return getOutlineOpacity();
            // Without a DesignItem, each reflection or shadow case falls through to the next
            // case's check and finally reaches the break, ending at getFontSizeValue.
            case REFLECTION_OPACITY:
                if (getItem() instanceof DesignItem) {
                    return (int) ((DesignItem) getItem()).getReflectionOpacity();
                }
            case REFLECTION_GAP:
                if (getItem() instanceof DesignItem) {
                    return ((DesignItem) getItem()).getReflectionGapPercent();
                }
            case REFLECTION_LENGTH:
                if (getItem() instanceof DesignItem) {
                    return (int) ((DesignItem) getItem()).getReflectionLength();
                }
            case SHADOW_OPACITY:
                if (getItem() instanceof DesignItem) {
                    return (int) ((DesignItem) getItem()).getShadowOpacity();
                }
            case SHADOW_BLUR:
                if (getItem() instanceof DesignItem) {
                    return (int) ((DesignItem) getItem()).getShadowBlur();
                }
                break;
            case FONT_SIZE:
                break;
            default:
                // Unlisted options give 0, not the font size.
                return 0;
        }
        // Font size, and the item specific options of items that are not designs
        return getFontSizeValue();
    }

    public void recycleBitmap() {
        // A second call finds null and does nothing.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    public void onReset() {
    }

    public void resetMatrix() {
        transformMatrix.reset();
        // Clears the matrix for the whole subtree; it is rebuilt only on the next layoutBounds.
        for (DrawItem child : children) {
            child.resetMatrix();
        }
    }

    protected void setScaleRecursive(float scale) {
        // Sets one factor on the whole subtree without any relayout.
        this.scaleFactor = scale;

        for (DrawItem child : children) {
            child.setScaleRecursive(scale);
        }
    }

    public void layoutBounds(float width, float height, float leftX, float topY) {

        float margin = getMargin();
        transformMatrix.reset();
        // The centre of the unpadded box.
        center = centerOf(width, height, leftX, topY);
        // A pivot replaces the centre, and that same PointF object is then held as this item's
        // anchor.
        if (pivot != null) center = pivot;
        // Rotation and scale share one point, so the box turns and grows in place.
        transformMatrix.setRotate((float) (getRotation() * 180 / Math.PI), center.x, center.y);
        transformMatrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
        // Corners are padded by margin before mapping. For example, a 100 × 50 box at (10, 20)
        // with margin 6, no rotation and factor 1 gives (4, 14), (116, 14), (116, 76) and (4, 76).
        float l = leftX - margin, t = topY - margin, r = leftX + width + margin, b = topY + height + margin;
        transformMatrix.mapPoints(mappedPoints, new float[]{
                l, t, r, t, r, b, l, b
        });

        // Each corner is written twice, as the end of one edge and the start of the next, to match
        // the segment layout of cornerCoords.
        cornerCoords[0] = mappedPoints[0];
        cornerCoords[1] = mappedPoints[1];
        cornerCoords[2] = mappedPoints[2];
        cornerCoords[3] = mappedPoints[3];
        cornerCoords[4] = mappedPoints[2];
        cornerCoords[5] = mappedPoints[3];
        cornerCoords[6] = mappedPoints[4];
        cornerCoords[7] = mappedPoints[5];
        cornerCoords[8] = mappedPoints[4];
        cornerCoords[9] = mappedPoints[5];
        cornerCoords[10] = mappedPoints[6];
        cornerCoords[11] = mappedPoints[7];
        cornerCoords[12] = mappedPoints[6];
        cornerCoords[13] = mappedPoints[7];
        cornerCoords[14] = mappedPoints[0];
        cornerCoords[15] = mappedPoints[1];

        // Items that are not CanvasItem2 push their centre to their children as the pivot, so the
        // children rotate and scale about the same point. Each child relayouts as it receives the
        // pivot.
        if (!(this instanceof CanvasItem2)) {
            for (DrawItem item : children) {
                item.propagatePivot(center);
            }
        }

    }

    public void collectOverlays(List<TemplateKey> list) {
    }

    public void collectTexts(List<TemplateKey> list) {
    }

    public void collectShapes(List<TemplateKey> list) {
    }

    public boolean isDesignItem() {
        // Returns false when there is no model.
        return getItem() != null ? getItem() instanceof DesignItem : false;
    }

    public void toggleReflection() {
        // Flips the flag without setting modified or calling onUpdate, unlike enableReflection.
        final boolean enabled = !((DesignItem) getItem()).isAddReflection();
        ((DesignItem) getItem()).setAddReflection(enabled);
    }

    public float getCurrentOpacity() {
        // Returns 0 unless the model is a DesignItem.
        return this.model != null && (this.model instanceof DesignItem) ? ((DesignItem) this.model).getCanvasAlpha() : 0;
    }

    protected int getMaxAlpha() {
        // Defaults to 100 unless the model is a DesignItem.
        return this.model != null && (this.model instanceof DesignItem) ? ((DesignItem) this.model).getCanvasBgShapeAlpha() : 100;
    }

    public boolean hasAnimation() {
        // Only the clip flag counts; an animation without clipping gives false.
        return animation != null ? animation.isClipEnabled() : false;
    }

    public void setRotationValue(double rotation) {
        // Takes an absolute angle in radians, unlike the delta that applyTransform adds.
        if (getItem() instanceof DesignItem) {
            ((DesignItem) getItem()).setRotation(rotation);
            refreshLayout();
            for (DrawItem item : children) {
                item.applyRotation(rotation);
            }
        }
    }

    public double getRotation() {
        return getItem() != null ? getItem().getRotation() : 0.0d;
    }

    public void normalizeSize() {
        // Toggles the lock flag on design models only; other models are left unchanged.
        if (getItem() instanceof DesignItem) {
            ((DesignItem) getItem()).toggleLocked();
        }
    }

    public Bitmap loadBitmap(final String assetName) {
        // May return null; drawImage checks for both null and recycled bitmaps.
        return LanmeroApplication.getInstance().getCachedBitmap(assetName);
    }

    public void clearAnimation() {
        if (animation != null) {
            // Resets the shared keyframe and hands it down the tree again.
            animation.reset();
            propagateAnimation();
        }
    }

    protected Bitmap scaleBitmap(Bitmap bitmap, int flipX, int flipY) {
        Matrix matrix = new Matrix();
        // flipX and flipY act as x and y scale factors about the centre. If
        // either is 0, the bitmap is copied unscaled.
        if (flipX != 0 && flipY != 0) {
            // Scaling about the centre keeps the content in place within the same size; flipX -1
            // with flipY 1 mirrors it left to right.
            matrix.postScale(flipX, flipY, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // Filtering smooths any scale that is not ±1. The input bitmap is not recycled here.
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    protected Bitmap flipBitmapVertically(Bitmap original) {
        int w = original.getWidth();
        int h = original.getHeight();

        // Step 1: Flip vertically
        Matrix matrix = new Matrix();
        // A negative y scale mirrors the rows, and createBitmap with this matrix yields the
        // flipped copy.
        matrix.preScale(1, -1);  // Flip Y axis

        Bitmap flipped = Bitmap.createBitmap(original, 0, 0, w, h, matrix, false);

        // Step 2: Copy the flipped content into a new ARGB bitmap
        Bitmap shifted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The content is drawn into a new ARGB_8888 bitmap, so the result is mutable and has alpha
        // whatever the source config was.
        Canvas canvas = new Canvas(shifted);

        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        canvas.drawBitmap(flipped, 0, 0, null);

        return shifted;
    }

    public static float crossProduct(PointF pt1, PointF pt2, PointF pt3) {
        // Twice the signed area of the triangle, whose sign gives its winding; (1,0), (0,1), (0,0)
        // gives 1.
        return (pt1.x - pt3.x) * (pt2.y - pt3.y) - (pt2.x - pt3.x) * (pt1.y - pt3.y);
    }

    public boolean isUnlocked() {
        // Returns the negation of the model's shadow-edited flag; the model must be a DesignItem.
        return !(((DesignItem) getItem()).isShadowEdited());
    }

    public int withAlpha(int color, int alphaPercent) {
        // At 100 the formula would give 256, outside the 8-bit alpha range, so the colour is
        // returned unchanged. Other values replace the colour's own alpha; for example, 50 gives
        // 128 and 99 gives 253.
        if (alphaPercent == 100) {
            return color;
        }
        return Color.argb(alphaPercent * 256 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }
}
