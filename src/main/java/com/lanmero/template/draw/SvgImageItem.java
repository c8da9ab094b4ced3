/*
 * Draws a design item in one of two forms: a photo masked by a path built from an SVG outline, or
 * a stand-alone SVG shape rendered with androidsvg. The constructor loads the first image and
 * calls refreshLayout. initScale then calls reloadSvg, which either scales the outline into
 * clipPath (when the box holds images) or parses an SVG document and renders it through renderSvg
 * and rebuildBitmap into svgBitmap. draw runs drawItem for the normal pass and, when reflection is
 * on, a second pass that uses the reflectionBitmap built by onUpdate. Editing methods write
 * border, outline and alpha values into the box model, then re-render or refresh. While
 * shouldDraw() is true, moveBy and applyTransform move the images inside a fixed frame; otherwise
 * the frame and its images move together.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BoxItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.util.FilterCreater;

import app.animation3.KeyframeState;
import app.convert.ColorUtils;
import app.convert.TemplateFiles;
import com.lanmero.util.Utils;
import app.math.TemplateEditor;
import app.core.BitmapHelper;
import app.core.CollageImageProvider;
import editor.options.TemplateOptionsPanel;
import svgpath.PathBuilder;
import svgpath.PathPart;
import svgpath.PathShape;

import java.util.List;

public class SvgImageItem extends FilteredDrawItem {
    /**
     * Parsed SVG document, set only by reloadSvg when the box has no images. While it is null, the
     * no-image branch of drawItem draws nothing and renderSvg returns at once.
     */
    private SVG kContext;

    /**
     * Document size in SVG user units, replaced by the viewBox size when the document has one.
     * renderSvg uses it for the stroke width and the monochrome viewBox.
     */
    private float svgWidth;
    private float svgHeight;
    /**
     * Recorded rendering of the SVG, svgPadding larger on every side than the frame; getBitmap
     * also draws it for the thumbnail.
     */
    private Picture svgPicture;
    /**
     * Rasterised and flipped form of svgPicture that drawItem draws; rebuildBitmap recycles the
     * previous bitmap when it replaces it.
     */
    private Bitmap svgBitmap;

    /**
     * Outline parsed from the SVG and scaled to frame pixels; its bounds give the centring offsets
     * in drawItem. Null when the box has no images or no SVG source.
     */
    private PathShape pathShape;
    /**
     * Union of all pathShape parts, used both as the image clip and as the border stroke path;
     * cleared together with pathShape in reloadSvg.
     */
    private Path clipPath;
    /**
     * Pixels added on each side of the SVG viewport so strokes at the edge are not cut off. It
     * stays zero until renderSvg first runs, and getBitmap and drawItem read it.
     */
    private int svgPadding;
    /**
     * True when Utils.isMonochrome accepts the SVG source; renderSvg then sets a viewBox spanning
     * the full SVG width.
     */
    private boolean isMonochromeSvg = false;
    /**
     * When true and the first image is loaded, drawItem draws the photo unmasked at the box origin
     * and returns before any border, shadow or overlay.
     */
    private boolean plainImageMode = false;
    // Set, so a box shown afresh (onHiddenChanged(false): a new collage box or a replaced image)
    // gets its photo fitted to the box; a moved box (batch Position, Template, Resize) takes its
    // photo along.
    private boolean needsImageFit = true;
    /**
     * Upside-down reflection of the clipped photo at screen size, rebuilt by onUpdate and drawn in
     * the reflection pass of drawItem.
     */
    private Bitmap reflectionBitmap;

    public SvgImageItem(final DesignItem item, AspectRatio size) {
        super(item, size);

        // Box alpha is a 0..1 fraction; toAlpha turns it into the paint's alpha.
        paint.setAlpha(toAlpha((float) getItem().getBox().getAlpha()));

        final List<Image> podItemList = getItem().getBox().getImgArray();
        if ((podItemList != null) && (podItemList.size() > 0)) {
            // Only the first image is loaded here; every other draw and layout path in this class
            // also reads just index 0.
            loadFromModel(podItemList.get(0), item);
        }

        // Computed from getSvgSource before any SVG is parsed. reloadSvg computes it again from
        // the same source in its no-image branch.
        isMonochromeSvg = Utils.isMonochrome(getSvgSource());

        refreshLayout();
    }

    // Draws the "add image" placeholder icon when the slot still holds the default collage image
    private void drawAddIcon(final DesignItem item, final Canvas canvas, final float centerX, final float centerY, final float width, final float height, final float left,
                             final float top) {
        // Rotation is stored in radians and turned into degrees around the box centre; the
        // translation then puts the origin at the box's top-left corner.
        canvas.save();
        canvas.rotate((float) (getEffectiveRotation() * 180.0 / Math.PI), centerX, centerY);
        canvas.translate(left, top);
        // The icon appears only while the first image is still the basic collage placeholder, so a
        // slot filled with a real photo shows no icon.
        if (CollageImageProvider.getInstance().isBasicCollageUrl(item.getBox().getImgArray().get(0).getImageLabel())) {
            final int iconWidth = Utils.dpToPx(30);
            final int iconHeight = Utils.dpToPx(30);

            final Bitmap iconBitmap = CollageImageProvider.getInstance().lookupBitmap("collage/defaultImg/addIcon");
            if ((iconBitmap != null) && (!iconBitmap.isRecycled())) {

                // Centres the 30 dp icon in the box; for a 300 px box and a 90 px icon the offset
                // is (300 - 90) / 2 = 105 px on each axis.
                canvas.translate((width - iconWidth) / 2.0f, (height - iconHeight) / 2.0f);
                Bitmap scaledIcon = BitmapHelper.scaleToFitIfNotNull(iconBitmap, iconWidth, iconHeight);
                canvas.drawBitmap(scaledIcon, 0, 0, null);
                // The scaled icon is recycled right after drawing, so no icon bitmap is kept
                // between frames.
                scaledIcon.recycle();
            }
        }
        canvas.restore();
    }

    /**
     * Draws one pass of the item; isReflection selects the mirrored pass. The branch depends on
     * plainImageMode, on whether the box has images and whether the first one has loaded, and on
     * whether an SVG document was parsed.
     */
    private void drawItem(final Canvas canvas, final boolean isReflection) {
        DesignItem item = getItem();

        BoxItem box = item.getBox();

        float w = getWidth2();
        float h = getHeight2();
        float x = getAnimatedX();
        float y = getAnimatedY();

        // Fades the canvas by the box alpha before any branch draws.
        super.applyFadeAlpha(canvas, (float) getItem().getBox().getAlpha());

        if (plainImageMode) {

            final List<Image> podItemList = box.getImgArray();
            if (podItemList.size() > 0 && loadFilteredBitmap(podItemList.get(0).getImageLabel()) != null) {
                Image image = podItemList.get(0);

                Bitmap imageBitmap = loadFilteredBitmap(image.getImageLabel());
                // Maps the image's model width to screen pixels: a 200-unit image at scale 2 drawn
                // from a 1000 px bitmap gives 0.4.
                float imageScale = image.getWidth() * getScale().width / imageBitmap.getWidth();
                canvas.translate(x, y);
                canvas.scale(imageScale, imageScale);
                canvas.drawBitmap(imageBitmap, 0, 0, paint);
                return;
            }
        }

        // A non-empty altered border colour takes precedence over the base border colour.
        String colorcode = item.getBox().getBorderColor();
        if (!TextUtils.isEmpty(item.getBox().getBorderColorAltered())) {
            colorcode = item.getBox().getBorderColorAltered();
        }

        // Border width in pixels is the box's width fraction times the item width times the
        // horizontal scale: 0.01 × 300 × 2 = 6 px. A hidden border counts as 0, which also
        // switches off the stroke below.
        float borderWidth = getItem().getBox().isHideBorder() ? 0.0F : ((float) (((item.getBox().getBorderWidth() * item.getWidth()) * getScale().width)));

        // White is kept when the colour string fails to parse.
        int i = Color.WHITE;
        try {
            i = ColorUtils.parseHexColor(colorcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rectangle's height comes from the item aspect rather than h; only its centre is
        // used, as the pivot for rotation and scaling.
        RectF borderRect = new RectF(x, y, w + x, (w / item.getAspect()) + y);

        float centerX = (borderRect.left + borderRect.right) / 2.0F;
        float centerY = (borderRect.top + borderRect.bottom) / 2.0F;

        final List<Image> imageList = box.getImgArray();
        if (imageList.size() > 0) {
            // The photo path runs only once the filtered bitmap is loaded; before that the else
            // branch fills the outline with the border colour.
            if (loadFilteredBitmap(imageList.get(0).getImageLabel()) != null) {
                Image image = imageList.get(0);
                Bitmap imageBitmap = loadFilteredBitmap(image.getImageLabel());
                float imageX = getImageX(image);
                float imageY = getImageY(image);
                float x2 = x;
                float translateY = y;
                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                    // The border width is added so the photo grows by one stroke and still fills
                    // the frame under the border: (200 × 2 + 6) / 1000 = 0.406.
                    float imageScale = (image.getWidth() * (getScale().width) + borderWidth) / imageBitmap.getWidth();

                    if (!TextUtils.isEmpty(box.getBgImageName())) {
                        // imgBehind == 1 draws the background image before the photo so the photo
                        // covers it, and does so only in the normal pass; imgBehind == 0 draws it
                        // after the border, in both passes.
                        if ((box.getImgBehind() == 1) && (!isReflection)) {
                            drawImage(canvas, isReflection);
                        }
                    }

                    canvas.save();
                    float rotationDegrees = (float) (getEffectiveRotation() * 180.0 / Math.PI);
                    // The normal pass rotates, flips and clips to the item bounds; the reflection
                    // pass only scales, because onUpdate already applied rotation and flip to
                    // reflectionBitmap.
                    if (!isReflection) {
                        canvas.rotate(rotationDegrees, centerX, centerY);
                        canvas.scale(getAnimatedScale() * flipX, getAnimatedScale() * flipY, centerX, centerY);
                        clipToBounds(canvas);
                    } else {
                        canvas.scale((getAnimatedScale()), getAnimatedScale(), centerX, centerY);
                    }
                    // Shifts the origin right by half the unused width when the mask is narrower
                    // than the frame: w = 400 with a 0.8 mask gives 320, so x2 = x + 40. With no
                    // mask width getStrokeWidth returns w and x2 equals x.
                    x2 = (x + (w - getStrokeWidth()) / 2.0F);
                    translateY = y;

                    canvas.translate(x2, translateY);
                    if (!isReflection) {
                        if (item.isAddShadow()) {
                            canvas.save();
                            canvas.translate(-x2, -translateY);
                            // Scaling by flipX and flipY again cancels the flip already on the
                            // canvas; renderClipped is handed the flip values itself.
                            canvas.scale(flipX, flipY, centerX, centerY);

                            canvas.translate(x2, translateY);
                            // Backs off half the border so the shadow lines up with the photo,
                            // which imageScale has enlarged by one stroke.
                            canvas.translate(-borderWidth / 2, -borderWidth / 2);

                            Bitmap bmp = renderClipped(imageBitmap, imageX, imageY, x, y, w, h, imageScale, clipPath, rotationDegrees, flipX, flipY);

                            Bitmap shadowBmp = createShadowBitmap(bmp, bmp.getHeight(), bmp.getWidth(), ColorUtils.parseHexColor(item.getEffectiveShadowColor()), (int) item.getShadowBlur(), 0, 0, (int) item.getShadowOpacity());

                            // Centres the shadow bitmap over the clipped photo when their sizes
                            // differ: a 400 px photo and a 440 px shadow give an integer shift of
                            // -20.
                            canvas.translate((bmp.getWidth() - shadowBmp.getWidth()) / 2, (bmp.getHeight() - shadowBmp.getHeight()) / 2);
                            // The shadow offset is a fraction of the bitmap size, scaled by the
                            // item's shadow scale: 0.05 × 400 × 1 = 20 px.
                            canvas.translate((int) (item.getXShadowPos() * bmp.getWidth() * getItem().getShadowScale(true)), (int) (item.getYShadowPos() * bmp.getHeight() * getItem().getShadowScale(true)));
                            canvas.drawBitmap(shadowBmp, 0, 0, paint);

                            canvas.restore();
                        }
                        if (pathShape != null) {
                            float offsetX = 0;
                            float offsetY = 0;
                            RectF r = pathShape.getBounds();
                            float cur_width = (r.right - r.left);
                            float cur_height = (r.bottom - r.top);
                            // Centres the outline in the frame when the aspect is kept and masking
                            // options are hidden. With a 400 × 300 frame and 300 × 300 path
                            // bounds, offsetX is 50 and offsetY is 0.
                            if (box.getMaintainAspect() == 1 && !box.isShowMaskingOptions()) {
                                offsetX = (getWidth2() - cur_width) / 2;
                            }
                            if (box.getMaintainAspect() == 1 && !box.isShowMaskingOptions()) {
                                offsetY = (getHeight2() - cur_height) / 2;
                            }

                            // In a frame taller than wide the horizontal offset is negated.
                            if (!(getWidth2() >= getHeight2())) {
                                offsetX = -offsetX;
                            }


                            // x2 and translateY carry the offsets so the image translation below
                            // and the border stroke later use the same origin as the clip.
                            x2 += offsetX;
                            translateY += offsetY;

                            canvas.translate(offsetX, offsetY);

                            // While shouldDraw() is true no clip is set, so all of the photo is
                            // drawn and not just the part inside the outline.
                            if (!shouldDraw()) {
                                canvas.clipPath(clipPath);
                            }
                        } else {
                            // Without an outline the clip is the frame rectangle at the current
                            // origin, which already includes the x2 shift.
                            RectF clipRect = new RectF();

                            clipRect.left = 0;
                            clipRect.top = 0;
                            clipRect.right = w;
                            clipRect.bottom = h;
                            if (!shouldDraw()) {
                                canvas.clipRect(clipRect);
                            }
                        }
                    }

                    // Moves from the frame origin to the image origin, backing off half the
                    // stroke. This keeps the image, which is enlarged by the stroke in imageScale, centred
                    // under the border.
                    canvas.translate(imageX - x2 - borderWidth / 2, imageY - translateY - borderWidth / 2);

                    canvas.scale(imageScale, imageScale);
                    if (isReflection) {
                        // Rebuilds reflectionBitmap first, so the reflection matches the current
                        // position, scale and image.
                        onUpdate();
                        float reflectionGap = item.getReflectionGap();
                        // Reflection opacity is a percentage of the box alpha: 0.8 × 50 / 100 =
                        // 0.4. The paint alpha is restored after drawing, because the same paint
                        // serves the normal pass.
                        float opacity = (float) ((getItem().getBox().getAlpha() * item.getReflectionOpacity()) / 100.0);
                        paint.setAlpha(getAlphaFor(opacity));
                        // How far the scaled photo sticks out past the frame on each side: (1000 ×
                        // 0.406 - 400) / 2 = 3 px.
                        float overhangX = ((imageBitmap.getWidth() * imageScale) - w) / 2.0F;
                        float overhangY = ((imageBitmap.getHeight() * imageScale) - h) / 2.0F;
                        canvas.translate(imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2);
                        // Undoes imageScale so the reflection bitmap, which is already at screen
                        // size, is drawn at its own pixel size.
                        float inverseScale = 1.0F / imageScale;
                        canvas.scale(inverseScale, inverseScale);
                        // Moves left by half the reflection's width and down by half its height
                        // plus the gap, a fraction of the frame height: a gap of 0.1 with h = 300
                        // adds 30 px.
                        canvas.translate((-reflectionBitmap.getWidth() / 2), (reflectionBitmap.getHeight() / 2) + (reflectionGap * h));
                        // Undoes the image-origin translation and the overhang so the reflection
                        // lines up with the frame rather than with the photo's own origin.
                        canvas.translate((x - imageX) - overhangX, (y - imageY) - overhangY);
                        canvas.drawBitmap(reflectionBitmap, 0, 0, paint);
                        paint.setAlpha(getAlphaFor((float) getItem().getBox().getAlpha()));
                    } else {
                        canvas.drawBitmap(imageBitmap, 0, 0, paint);
                    }
                    canvas.restore();
                    // The placeholder icon is drawn after restore, with its own rotation, in both
                    // passes.
                    drawAddIcon(item, canvas, centerX, centerY, w, h, x, y);
                }

                // The border stroke needs an outline, a visible width and shouldDraw() false. The
                // local paint is separate from the field paint, which keeps the image alpha.
                if ((clipPath != null) && (borderWidth > 0) && !shouldDraw()) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(i);
                    paint.setStrokeWidth(borderWidth);
                    paint.setStyle(Paint.Style.STROKE);

                    paint.setAlpha(getAlphaFor((float) box.getAlpha()));

                    canvas.save();
                    canvas.rotate((float) (getEffectiveRotation() * 180.0 / Math.PI), centerX, centerY);
                    canvas.scale(flipX * getAnimatedScale(), flipY * getAnimatedScale(), centerX, centerY);

                    if (!isReflection) {
                        clipToBounds(canvas);
                    }
                    // Uses the same x2 and translateY as the clip, so the stroke sits on the clip
                    // edge.
                    canvas.translate(x2, translateY);
                    canvas.drawPath(clipPath, paint);
                    canvas.restore();
                }
                if (!TextUtils.isEmpty(box.getBgImageName())) {
                    if ((box.getImgBehind() == 0)) {
                        drawImage(canvas, isReflection);
                    }
                }

            } else {
                // While the photo is not yet loaded, the outline is filled solid in the border
                // colour at the frame origin, without the centring offsets.
                if ((clipPath != null) && !shouldDraw()) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(i);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(getAlphaFor((float) box.getAlpha()));
                    canvas.save();
                    canvas.rotate((float) (getEffectiveRotation() * 180.0 / Math.PI), centerX, centerY);
                    canvas.scale(flipX * getAnimatedScale(), flipY * getAnimatedScale(), centerX, centerY);
                    canvas.translate(x, y);
                    canvas.drawPath(clipPath, paint);
                    canvas.restore();
                }
            }
        } else {
            // SVG-only frame: the bitmap is shifted back by svgPadding so its padding lies outside
            // the box. No flip is applied here because rebuildBitmap already flipped svgBitmap.
            if (kContext != null) {
                canvas.save();
                canvas.rotate((float) (getEffectiveRotation() * 180.0 / Math.PI), centerX, centerY);
                canvas.scale(getAnimatedScale(), getAnimatedScale(), centerX, centerY);
                clipToBounds(canvas);
                canvas.translate(x - svgPadding, y - svgPadding);

                canvas.drawBitmap(svgBitmap, 0,
                        0, paint);
                canvas.restore();
            }

        }

        // The overlay is drawn last in every branch except the plainImageMode early return.
        super.drawOverlay(canvas);
    }

    /**
     * Width of the masked area in pixels, the box's mask fraction of the frame width: 0.8 × 400 =
     * 320. A zero fraction means the full frame width.
     */
    private float getStrokeWidth() {
        float maskWidth = (float) (getItem().getBox().getMaskWidth() * getWidth2());
        if (maskWidth == 0) {
            return getWidth2();
        }
        return maskWidth;
    }

    private String getSvgSource() {
        String str = getItem().getBox().getSvgString();
        // An empty SVG string with the url marker "default_svg_stroke" falls back to a built-in 24
        // × 24 square outline; any other empty source stays empty.
        if (TextUtils.isEmpty(str) && "default_svg_stroke".equals(getItem().getBox().getSvgUrl())) {
            str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Generator: Adobe Illustrator 15.0.0, SVG Export Plug-In . SVG Version: 6.00 Build 0)  -->\n<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n<svg version=\"1.1\" id=\"Layer_1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\"\n\t width=\"24px\" height=\"24px\" viewBox=\"0 0 24 24\" enable-background=\"new 0 0 24 24\" xml:space=\"preserve\">\n<rect x=\"0\" y=\"0\" fill=\"none\" stroke=\"#FFFFFF\" stroke-width=\"0.0\" stroke-miterlimit=\"10\" width=\"24\" height=\"24\"/>\n</svg>";
        }
        return str;
    }

    /**
     * Rebuilds the outline or the SVG document from the current source and frame size. It must run
     * after the scale is known, since getWidth2 and getHeight2 depend on it.
     */
    private void reloadSvg() {
        float height = getHeight2();
        pathShape = null;
        clipPath = null;
        BoxItem podItem = getItem().getBox();
        String svgString = getSvgSource();

        final List<Image> podItemList = podItem.getImgArray();
        // A box with images gets an outline for clipping; a box without images gets a rendered SVG
        // document.
        if ((podItemList != null) && (podItemList.size() > 0)) {
            if (!TextUtils.isEmpty(svgString)) {
                PathBuilder builder = new PathBuilder();
                builder.parse(svgString);
                PathShape shape = builder.build();
                RectF boundingRect = shape.getBounds();
                float boundsWidth = boundingRect.right - boundingRect.left;
                float boundsHeight = boundingRect.bottom - boundingRect.top;
                // Scales the outline bounds to the mask width and frame height.
                float scaleX = (getStrokeWidth() / boundsWidth);
                float scaleY = height / boundsHeight;

                // Keeping the aspect uses the smaller scale on both axes. Bounds of 24 × 24 with a
                // 400 px mask width and a 300 px height give 16.67 and 12.5, so both become 12.5
                // and the path is 300 × 300.
                if (podItem.getMaintainAspect() == 1) {
                    if (scaleX > scaleY) {
                        scaleX = scaleY;
                    } else {
                        scaleY = scaleX;
                    }
                }

                pathShape = PathShape.scale(shape, scaleX, scaleY);

                clipPath = new Path();
                for (PathPart part : pathShape.getParts()) {
                    clipPath.addPath(part.path);
                }
            }
        } else if (!TextUtils.isEmpty(svgString)) {
            try {

                isMonochromeSvg = Utils.isMonochrome(svgString);
                // A parse failure is caught below and only logged; kContext then keeps whatever
                // document it held before.
                kContext = SVG.getFromString(svgString);
                this.svgWidth = this.kContext.getDocumentWidth();
                this.svgHeight = this.kContext.getDocumentHeight();

                // The viewBox size overrides the document size, since drawing coordinates are in
                // viewBox units.
                RectF cssRect = this.kContext.getDocumentViewBox();
                if (cssRect != null) {
                    this.svgWidth = cssRect.right - cssRect.left;
                    this.svgHeight = cssRect.bottom - cssRect.top;
                }

                // Setting both sizes to 100% makes the document fill whatever viewport renderSvg
                // gives it.
                this.kContext.setDocumentWidth("100%");
                this.kContext.setDocumentHeight("100%");


                renderSvg();
            } catch (SVGParseException e) {

                e.printStackTrace();

            }
        }
        // refreshLayout runs on every path, including a failed parse.
        refreshLayout();
    }

    /**
     * Renders kContext into svgPicture with the box's border colour, width and alpha as CSS, then
     * rasterises it. Every style setter in this class calls it after changing the model.
     */
    private void renderSvg() {
        if (this.kContext == null) {
            return;
        }

        // Padding is 16 dp on each side; the picture is width + 2 × padding wide.
        svgPadding = Utils.dpToPx(16);
        int width = (int) getWidth2();
        // The height is derived from the width through the aspect and converted with the
        // horizontal scale, so the pixel aspect matches the model aspect.
        int height = (int) toScaledX(getItem().getWidth() / getItem().getAspect());

        BoxItem podItem = getItem().getBox();

        // When the SVG is wider than the viewport the width is border × scale × 0.05 × width /
        // svgWidth, and a hidden border counts as 0. Otherwise it is border × svgWidth in SVG
        // units: 0.01 × 24 = 0.24. In that case a hidden border is handled by the colour, which
        // becomes "none" below.
        float strokeWidth = this.svgWidth > width ? ((getItem().getBox().isHideBorder() ? 0.0F : ((float) podItem.getBorderWidth() * (getScale().width) * 0.05f)) * width / this.svgWidth) : ((float) (podItem.getBorderWidth()) * (this.svgWidth));

        RenderOptions options = new RenderOptions();
        // The viewport starts at the padding offset, so the picture has an empty margin of
        // svgPadding all round.
        options.viewPort(svgPadding, svgPadding, width, height);

        if (!podItem.isAspectFitMask()) {

            if (isMonochromeSvg) {
                // A monochrome SVG gets a viewBox spanning its full width, with a height that
                // follows the viewport aspect: svgWidth 24 with a 400 × 300 viewport gives a
                // viewBox height of 18.
                options.viewBox(0, 0, this.svgWidth, height * this.svgWidth / (float) (width));
            }
            // STRETCH lets the shape fill the frame at any aspect; an aspect-fit mask keeps
            // proportions with LETTERBOX.
            options.preserveAspectRatio(PreserveAspectRatio.STRETCH);
        } else {
            options.preserveAspectRatio(PreserveAspectRatio.LETTERBOX);
        }

        String colorcode = podItem.getBorderColor();

        // Black is kept if parsing fails; an altered colour, when present, replaces the base
        // colour.
        int colorInt = Color.BLACK;
        try {
            colorInt = ColorUtils.parseHexColor(colorcode);

            if (!TextUtils.isEmpty(podItem.getBorderColorAltered())) {
                colorInt = ColorUtils.parseHexColor(podItem.getBorderColorAltered());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getItem().getBox().isHideBorder()) {
            colorInt = Color.TRANSPARENT;
        }

        // The border is drawn as the SVG's stroke in that colour; a filled frame also takes it
        // as fill. Both use the box alpha.
        String colorCss = Color.alpha(colorInt) == 0 ? "none" : String.format("#%06X", 0xFFFFFF & colorInt);
        // The universal selector styles every element; stroke-opacity and fill-opacity both take
        // the box alpha, 0..1.
        options.css("* { stroke: " + colorCss + "; stroke-width: " + strokeWidth
                + "; stroke-opacity: " + (float) podItem.getAlpha()
                + "; fill: " + (podItem.isFillFrame() ? colorCss : "none")
                + "; fill-opacity: " + (float) podItem.getAlpha() + "; }");
        this.svgPicture = kContext.renderToPicture(width + (2 * svgPadding), (height + (2 * svgPadding)), options);

        rebuildBitmap();

    }

    /**
     * Rasterises svgPicture at its own size and flips the result with flipX and flipY. It does
     * nothing for a missing or empty picture, and it does not re-render the SVG.
     */
    private void rebuildBitmap() {
        if (svgPicture != null) {
            if (svgPicture.getHeight() > 0 && svgPicture.getWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(svgPicture.getWidth(), svgPicture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.drawPicture(this.svgPicture);
                Bitmap flippedBitmap = scaleBitmap(bitmap, flipX, flipY);

                // The old bitmap is recycled only when scaleBitmap produced a different object, so
                // a returned bitmap that is the same instance is not freed.
                if ((svgBitmap != null) && (flippedBitmap != svgBitmap) && !svgBitmap.isRecycled()) {
                    svgBitmap.recycle();
                }

                svgBitmap = flippedBitmap;

            }
        }
    }

    @Override
    public void toggleDrawable() {
        List<Image> podItemList = getItem().getBox().getImgArray();
        // A box whose first image has not loaded yet is never drawable; every other case defers to
        // the superclass.
        if (podItemList != null && podItemList.size() > 0 && loadFilteredBitmap(podItemList.get(0).getImageLabel()) == null) {
            drawable = false;
        } else {
            super.toggleDrawable();
        }
    }

    @Override
    public void initScale(AspectRatio parentRect) {
        super.initScale(parentRect);


        // Reloads the SVG after the superclass stores the new scale, because outline scaling and
        // render size depend on it.
        reloadSvg();
    }

    @Override
    public void refreshBitmap() {
        super.refreshBitmap();
        // Rebuilds svgBitmap from the existing picture, picking up a changed flip, and then the
        // reflection through onUpdate.
        rebuildBitmap();
        onUpdate();
    }

    /**
     * Shown only when shouldDraw() is true: it fills everything outside the frame rectangle with
     * black at alpha 204 of 255 (80%). It changes the caller's canvas without save or restore.
     * clipOutRect needs API 26, so on older devices nothing is drawn.
     */
    public void drawShadow(Canvas canvas) {
        if (shouldDraw()) {

            DesignItem item = getItem();

            float w = getWidth2();
            float h = getHeight2();
            float x = getLeftX();
            float y = getTopY();

            RectF borderRect = new RectF(x, y, w + x, (w / item.getAspect()) + y);

            float centerX = (borderRect.left + borderRect.right) / 2.0F;
            float centerY = (borderRect.top + borderRect.bottom) / 2.0F;

            // Uses the base scale and the unanimated frame position, unlike drawItem.
            canvas.scale(getBaseScale(), getBaseScale(), centerX, centerY);
            canvas.rotate((float) (getEffectiveRotation() * 180.0 / Math.PI), centerX, centerY);
            canvas.translate(x, y);
            Paint p = new Paint();
            p.setColor(ColorUtils.parseHexColor("#000000"));
            p.setAlpha(204);
            RectF clipRect = new RectF();

            clipRect.left = 0;
            clipRect.top = 0;
            clipRect.right = w;
            clipRect.bottom = h;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutRect(clipRect);
                canvas.drawPaint(p);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }

        final List<Image> podItemList = getItem().getBox().getImgArray();
        // Fitting needs the loaded bitmap for its pixel aspect; without it the image model is left
        // unchanged.
        if ((podItemList.size() > 0) && (loadFilteredBitmap(podItemList.get(0).getImageLabel()) != null)) {
            Image image = podItemList.get(0);
            Bitmap imageBitmap = loadFilteredBitmap(image.getImageLabel());

            if (needsImageFit) {
                AspectRatio frameSize = new AspectRatio();
                frameSize.height = (int) ((frameSize.width = (int) (getItem().getWidth() * getScale().width)) / getItem().getAspect());
                float left = getItem().getX();
                float top = getItem().getY();
                double boxAspect = getItem().getAspect();
                float boxheight = (float) (getItem().getWidth() / boxAspect);
                // Box centre in model units; its height comes from the width and the aspect.
                float boxcenterX = left + getItem().getWidth() / 2;
                float boxCentreY = top + boxheight / 2;


                float imageaspect = (float) imageBitmap.getWidth() / imageBitmap.getHeight();
                float imagewidth;
                // Cover fit: a wider image takes the box height, a narrower one takes the box
                // width. A 300 × 200 box (aspect 1.5) and a 1600 × 900 image (aspect 1.778) give a
                // width of 200 × 1.778 = 355.6, centred at x = centreX - 177.8.
                if (imageaspect > boxAspect) {
                    imagewidth = boxheight * imageaspect;
                } else {
                    imagewidth = getItem().getWidth();
                }
                image.setAspectRatio((imageaspect));
                image.setWidth((imagewidth));

                image.setX(((boxcenterX - imagewidth / 2)));


                // The image height is width / aspect, and it is centred vertically on the box.
                image.setY(((boxCentreY - imagewidth / imageaspect / 2)));

            }
        }
    }

    /**
     * Screen x of an image, adding the active keyframe's horizontal offset, a fraction of the item
     * width: 0.1 × 300 = 30. The expression adds and subtracts getItem().getX(), so only the
     * offset remains.
     */
    public float getImageX(Image image) {
        float x = image.getX();
        if (hasActiveKeyframe()) {
            float keyframe_translatex = (getItem().getX() + animation.getFrame().getOffsetX() * getItem()
                    .getWidth()) - getItem().getX();
            x += keyframe_translatex;
        }
        return toScreenX(x);
    }

    @Override
    public void applyFilter(TemplateKey key) {
        super.applyFilter(key);
        // Only entity type 3 treats the filter key as a border colour and re-renders the SVG.
        if (getItem().getBox().getEntityType() == 3) {
            getItem().getBox().setBorderColor(key.label);

            renderSvg();
        }

    }

    /**
     * Same as getImageX for y, but the offset is a fraction of the item height (width / aspect),
     * and the result is converted with toScaledY.
     */
    public float getImageY(Image image) {
        float y = image.getY();
        if (hasActiveKeyframe()) {
            float keyframe_translatey = (getItem().getY() + animation.getFrame().getOffsetY() * getItem()
                    .getWidth() / getAspect()) - getItem().getY();

            y += keyframe_translatey;
        }
        return toScaledY(y);
    }

    /**
     * Black is the fallback when the box has no image.
     */
    public String getImageColor() {
        if ((getItem().getBox() != null)
                && (getItem().getBox().getImgArray() != null)
                && (getItem().getBox().getImgArray().size() > 0)) {
            return getItem().getBox().getImgArray().get(0).getOutlineColor();
        }
        return "#000000";
    }

    /**
     * Applies a chosen frame template, or reverts to the default stroke frame when template is
     * null, and resizes the item and its images so the images still cover the frame. reloadSvg at
     * the end rebuilds the outline in every case.
     */
    @Override
    public void onTemplateLoaded(Template template) {
        DesignItem item = getItem();

        float itemAspect = item.getAspect();
        // With images present the target aspect is the first image's pixel aspect; it is used only
        // in the null-template branch.
        if ((getItem().getBox().getImgArray() != null) && (getItem().getBox().getImgArray().size() > 0)) {
            itemAspect = (float) loadFilteredBitmap(getImagePath()).getWidth() / loadFilteredBitmap(getImagePath()).getHeight();
        }

        if (template != null) {

            item.getBox().setSvgUrl(template.getThumbUrl());
            // The SVG text is read from the template's image file; the thumbnail URL is stored as
            // the SVG url.
            item.getBox().setSvgString(TemplateFiles.readTextFile(template.getImgUrl()));

            item.getBox().setMaintainAspect(template.getMaintainAspect());
            item.getBox().setAspectRatio(template.getAspect());

            if (item.getAspect() != template.getAspect()) {

                float newAspect = template.getAspect();
                float oldAspect = item.getAspect();

                for (Image podImage : item.getBox().getImgArray()) {
                    float widthold = podImage.getWidth();
                    float heightold = (float) (podImage.getWidth() / podImage.getAspectRatio());

                    // Each image grows about its centre to keep covering the new frame. Going from
                    // aspect 1.5 to 1.0, a 200-unit height becomes 300 and the width follows the
                    // image aspect. Vertical shifts are divided by the editor's zoom level.
                    if (newAspect < oldAspect) {
                        float height = (oldAspect / newAspect) * heightold;
                        podImage.setY(podImage.getY() - (height - heightold) * 0.5f / TemplateEditor.getInstance().getZoomLevel().getValue());

                        float width = (float) (height * podImage.getAspectRatio());
                        podImage.setX(podImage.getX() - (width - widthold) * 0.5f);
                        podImage.setWidth(width);

                    } else {
                        // For a wider frame the width grows by oldAspect / newAspect: 1.0 to 1.5
                        // turns 200 into 300, recentred, and the height follows from the image
                        // aspect.
                        float width = widthold / (oldAspect / newAspect);

                        float flexiX = (width) - widthold;
                        float flexi = flexiX * 0.5f;
                        podImage.setX(podImage.getX() - flexi);

                        podImage.setWidth((width));

                        float height = (float) (width / podImage.getAspectRatio());
                        float flexiY = (height) - heightold;
                        flexi = flexiY * 0.5f / TemplateEditor.getInstance().getZoomLevel().getValue();
                        podImage.setY(podImage.getY() - flexi);

                    }
                }

                // Compares the still-old aspect, since setAspect runs only at the end. An aspect
                // of 0.5 with width 200 widens to 400, recentred; a wider frame instead moves Y by
                // half the height change.
                if (item.getAspect() <= 1) {
                    float oldwidth = item.getWidth();
                    float newwidth = item.getWidth() / item.getAspect();

                    item.setWidth(newwidth);
                    item.setX(item.getX() - (newwidth - oldwidth) * 0.5f);
                } else {
                    float oldHeight = item.getWidth() / item.getAspect();
                    float newheight = (oldAspect / newAspect) * oldHeight;
                    item.setY(item.getY() - (newheight - oldHeight) * 0.5f / TemplateEditor.getInstance().getZoomLevel().getValue());

                }

                item.setAspect(template.getAspect());
            }
        } else {
            // The model is the same object as getItem(), so this compares the image aspect with
            // the frame's current aspect.
            if (itemAspect != model.getAspect()) {

                item.getBox().setSvgString(null);
                item.getBox().setSvgUrl("default_svg_stroke");
                item.getBox().setMaintainAspect(0);

                float newAspect = itemAspect;
                float oldAspect = item.getAspect();

                // The frame is resized toward the image aspect: with aspect ≤ 1 the width is
                // multiplied by it (300 × 0.75 = 225) and recentred; otherwise Y shifts by half
                // the height change.
                if (newAspect <= 1) {
                    float oldwidth = item.getWidth();
                    float newwidth = item.getWidth() * newAspect;

                    item.setWidth(newwidth);
                    item.setX(item.getX() - (newwidth - oldwidth) * 0.5f);
                } else {
                    float oldHeight = item.getWidth() / item.getAspect();
                    float newheight = (oldAspect / newAspect) * oldHeight;
                    item.setY(item.getY() - (newheight - oldHeight) * 0.5f / TemplateEditor.getInstance().getZoomLevel().getValue());

                }
                for (Image podImage : item.getBox().getImgArray()) {
                    float widthold = podImage.getWidth();
                    float heightold = (float) (podImage.getWidth() / podImage.getAspectRatio());

                    // Same cover resizing as in the template branch, with the comparison reversed
                    // because the frame here moves toward the image aspect.
                    if (newAspect > oldAspect) {
                        float height = (oldAspect / newAspect) * heightold;
                        podImage.setY(podImage.getY() - (height - heightold) * 0.5f / TemplateEditor.getInstance().getZoomLevel().getValue());

                        float width = (float) (height * podImage.getAspectRatio());
                        podImage.setX(podImage.getX() - (width - widthold) * 0.5f);
                        podImage.setWidth(width);

                    } else {
                        float width = widthold / (oldAspect / newAspect);

                        float flexiX = (width) - widthold;
                        float flexi = flexiX * 0.5f;
                        podImage.setX(podImage.getX() - flexi);

                        podImage.setWidth((width));

                        float height = (float) (width / podImage.getAspectRatio());
                        float flexiY = (height) - heightold;
                        flexi = flexiY * 0.5f / TemplateEditor.getInstance().getZoomLevel().getValue();
                        podImage.setY(podImage.getY() - flexi);

                    }
                }

                item.getBox().setAspectRatio(itemAspect);
                item.setAspect(itemAspect);

            } else {
                // With matching aspects only the frame style is reset and the masking options are
                // hidden; no size changes.
                item.getBox().setSvgString(null);
                item.getBox().setSvgUrl("default_svg_stroke");
                item.getBox().setShowMaskingOptions(false);
                item.getBox().setMaintainAspect(0);
            }

        }
        reloadSvg();

    }

    /**
     * True only when the first image exists and its outline is enabled.
     */
    public boolean hasImageFill() {
        if ((getItem().getBox() != null) && (getItem().getBox().getImgArray() != null) && (getItem().getBox().getImgArray().size() > 0)) {
            return getItem().getBox().getImgArray().get(0).isOutlineEnabled();
        }
        return false;
    }

    @Override
    public void applyChildAlpha(int progress) {
        // A slider value of 0..100 becomes the 0..1 box alpha: 75 gives 0.75. renderSvg must
        // follow because the CSS opacities come from this alpha.
        float val = progress / 100.0f;
        getItem().getBox().setAlpha(val);

        paint.setAlpha(toAlpha((float) getItem().getBox().getAlpha()));

        renderSvg();
    }

    @Override
    public void setOutlineColor(TemplateKey key) {
        // With an image the outline belongs to the first image; otherwise the superclass stores
        // it. Either way the bitmap is refreshed.
        if ((getItem().getBox() != null) && (getItem().getBox().getImgArray() != null) && (getItem().getBox().getImgArray().size() > 0)) {
            getItem().getBox().getImgArray().get(0).setOutlineColor(key.label);

        } else {
            super.setOutlineColor(key);
        }
        refreshBitmap();
    }

    public void applyColor(TemplateKey key) {
        // Choosing a colour also shows a hidden border.
        getItem().getBox().setHideBorder(false);

        getItem().getBox().setBorderColor(key.label);

        // The altered colour is overwritten only when already set, because a non-empty altered
        // colour wins in drawItem and renderSvg.
        if (!TextUtils.isEmpty(getItem().getBox().getBorderColorAltered())) {
            getItem().getBox().setBorderColorAltered(key.label);
        }

        renderSvg();
    }

    @Override
    public void setOutlineOpacity(int progress) {
        // Same routing as setOutlineColor: first image if present, otherwise the superclass.
        if ((getItem().getBox() != null) && (getItem().getBox().getImgArray() != null) && (getItem().getBox().getImgArray().size() > 0)) {
            getItem().getBox().getImgArray().get(0).setOutlineOpacity(progress);

        } else {
            super.setOutlineOpacity(progress);
        }
        refreshBitmap();
    }

    public void setBorderThickness(int progress) {
        getItem().getBox().setHideBorder(false);
        // The slider maps to a fraction of the item width: 20 gives 0.01. getBorderThickness
        // applies the inverse.
        float scaleval = progress / 2000.0f;

        getItem().getBox().setBorderWidth(scaleval);

        renderSvg();
    }

    @Override
    public void setOutlineThickness(int progress) {
        // Same routing as setOutlineColor: first image if present, otherwise the superclass.
        if ((getItem().getBox() != null) && (getItem().getBox().getImgArray() != null) && (getItem().getBox().getImgArray().size() > 0)) {
            getItem().getBox().getImgArray().get(0).setOutlineThickness(progress);

        } else {
            super.setOutlineThickness(progress);
        }
        refreshBitmap();
    }

    /**
     * Rebuilds reflectionBitmap from the clipped photo. It does nothing when reflection is off,
     * when the box has no image, or when the first image has not loaded.
     */
    @Override
    protected void onUpdate() {
        DesignItem item = getItem();
        if (!item.isAddReflection()) {
            return;
        }

        final List<Image> imageList = item.getBox().getImgArray();
        if ((imageList != null) && (imageList.size() > 0)) {
            float w = getWidth2();
            float h = getHeight2();
            float x = getAnimatedX();
            float y = getAnimatedY();
            Image image = imageList.get(0);
            float imageX = getImageX(image);
            float imageY = getImageY(image);

            float borderWidth = item.getBox().isHideBorder() ? 0.0F : ((float) (item.getBox().getBorderWidth() * item.getWidth() * getScale().width));
            Bitmap imageBitmap = loadFilteredBitmap(image.getImageLabel());
            if (imageBitmap == null) {
                return;
            }
            // Same scale as drawItem, so the reflection matches the drawn photo's size.
            float imageScale = (image.getWidth() * getScale().width + borderWidth) / imageBitmap.getWidth();
            float selectedRotation = (float) (getEffectiveRotation() * 180.0 / Math.PI);

            // Clips the photo with the current outline, rotation and flip, the same way as the
            // shadow in drawItem.
            Bitmap clippedBitmap = renderClipped(imageBitmap, imageX, imageY, x, y, w, h, imageScale, clipPath, selectedRotation, flipX, flipY);

            Bitmap flippedBitmap = flipBitmapVertically(clippedBitmap);

            final double reflectionSize = item.getReflectionLength();
            // Reflection length is a percentage of the photo height: 50 gives a vertical scale of
            // 0.5.
            final float scaleY = (float) (reflectionSize / 100.0);

            Bitmap reflection = createReflection(flippedBitmap, getEffectiveRotation(), scaleY);


            // The previous reflection is freed before being replaced.
            if (reflectionBitmap != null && !reflectionBitmap.isRecycled()) {
                reflectionBitmap.recycle();
            }

            // The intermediate bitmaps are freed unless createReflection returned one of them; the
            // isRecycled checks guard against freeing one object twice.
            if (flippedBitmap != reflection) {
                if (!flippedBitmap.isRecycled()) {
                    flippedBitmap.recycle();
                }
            }

            if (clippedBitmap != reflection) {
                if (!clippedBitmap.isRecycled()) {
                    clippedBitmap.recycle();
                }
            }

            reflectionBitmap = reflection;

        }
    }

    /**
     * Returns the superclass state unchanged.
     */
    @Override
    protected KeyframeState createKeyframeState() {
        KeyframeState state = super.createKeyframeState();
        BoxItem podItem = getItem().getBox();
        if ((podItem.getImgArray() != null) && (podItem.getImgArray().size() > 0)) {
            Image image = podItem.getImgArray().get(0);
        }
        return state;
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType action) {

        if (action == FilterCreater.OptionType.THICKNESS) {
            getItem().getBox().getImgArray().get(0).toggleOutlineEnabled();

            refreshBitmap();

            return getItem().getBox().getImgArray().get(0).isOutlineEnabled();
        } else if (action == FilterCreater.OptionType.REFLECTION_GAP) {
            toggleReflection();

            refreshBitmap();

            return getItem().isAddReflection();
        } else {
            getItem().getBox().setHideBorder(!getItem().getBox().isHideBorder());
            renderSvg();
            return !getItem().getBox().isHideBorder();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        DesignItem item = getItem();

        // The normal pass comes first so the reflection draws over it.
        drawItem(canvas, false);

        if (item.isAddReflection()) {
            drawItem(canvas, true);
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        final List<Image> imageList = getItem().getBox().getImgArray();
        if ((imageList != null) && (imageList.size() > 0)) {
            Image temp = imageList.get(0);
            // Stores the first image's settings, then writes the current flip state back to the
            // item, where -1 means flipped.
            writeSettings(temp);

            getItem().setFlipHorizontal(flipX == -1);
            getItem().setFlipVertical(flipY == -1);
        }
    }

    @Override
    public void collectEffects(List<TemplateKey> effectJsonList) {
        super.collectEffects(effectJsonList);

        // Adds an entry for the image outline colour only when the outline is enabled, and one for
        // the shadow colour only when a shadow is on.
        if (getItem() != null && (hasImageFill())) {
            effectJsonList.add(TemplateOptionsPanel.createModel("#ffffff", getImageColor()));
        }

        if (getItem() != null && getItem().isAddShadow()) {
            effectJsonList.add(TemplateOptionsPanel.createModel(getItem().getShadowColor(), getItem().getEffectiveShadowColor()));
        }
    }

    @Override
    public void collectShapes(List<TemplateKey> shapeJsonList) {
        super.collectShapes(shapeJsonList);

        // The base border colour is always listed; an altered colour is added as an extra entry,
        // and the parent then adds its own.
        shapeJsonList.add(TemplateOptionsPanel.createModel("#ffffff", getItem().getBox().getBorderColor()));
        if (!TextUtils.isEmpty(getItem().getBox().getBorderColorAltered())) {
            shapeJsonList.add(TemplateOptionsPanel.createModel(getItem().getBox().getBorderColorAltered(), getItem().getBox().getBorderColorAltered()));
        }
        if (parent != null) {
            parent.collectShapes(shapeJsonList);
        }

    }

    /**
     * The first image's label when there is one, otherwise the superclass path.
     */
    @Override
    public String getImagePath() {
        final List<Image> podItemList = getItem().getBox().getImgArray();
        if ((podItemList != null) && (podItemList.size() > 0)) {
            return podItemList.get(0).getImageLabel();
        }
        return super.getImagePath();
    }

    /**
     * Screen bounds including the border on every side and the shadow offset, written into the
     * shared clipBounds object that is returned on every call.
     */
    @Override
    public RectF getBoundingRect() {
        float w = getWidth2();
        float h = getHeight2();
        float x = getLeftX();
        float y = getTopY();

        float borderWidth = getItem().getBox().isHideBorder() ? 0.0F : ((float) ((getItem().getBox().getBorderWidth() * getItem().getWidth())
                * getScale().width

        ));

        // The border grows the box on every side: a 400 × 300 frame with a 6 px border becomes 412
        // × 312, starting 6 px up and left.
        w = w + 2 * borderWidth;
        h = h + 2 * borderWidth;
        x = x - borderWidth;
        y = y - borderWidth;

        final double boxShadowBlur = getItem().getShadowBlur();

        // The shadow offset is a fraction of the size plus the blur on both sides: (412 + 2 × 10)
        // × 0.05 × 1 = 21.6 px, added to the width.
        float boxShadowX = (float) ((w + boxShadowBlur * 2) * getItem().getXShadowPos() * getItem().getShadowScale(true));
        float boxShadowY = (float) ((h + boxShadowBlur * 2) * getItem().getYShadowPos() * getItem().getShadowScale(true));
        h += Math.abs(boxShadowY);
        w += Math.abs(boxShadowX);

        // A negative shadow offset moves the left or top edge out; xMax and yMax hold the left and
        // top edges, xMin and yMin the right and bottom edges.
        float xMax = x + ((boxShadowX < 0) ? boxShadowX : 0.0f);
        float yMax = y + ((boxShadowY < 0) ? boxShadowY : 0.0f);

        float xMin = xMax + w;
        float yMin = yMax + h;
        clipBounds.left = xMax;
        clipBounds.top = yMax;
        clipBounds.right = xMin;
        clipBounds.bottom = yMin;

        // During an animation each edge is set from the opposite edge minus or plus the keyframe's
        // clip fraction of the size.
        if (hasActiveKeyframe()) {
            final float clipTop = (animation.getFrame().getClipTop() * h);
            final float clipLeft = (animation.getFrame().getClipLeft() * w);
            final float clipRight = (w * animation.getFrame().getClipRight());
            final float clipBottom = (h * animation.getFrame().getClipBottom());
            clipBounds.left = xMin - clipLeft;
            clipBounds.right = xMax + clipRight;

            clipBounds.top = yMin - clipTop;
            clipBounds.bottom = yMax + clipBottom;
        }

        return clipBounds;
    }

    /**
     * While shouldDraw() is true, scale zooms the images inside the frame and the frame itself
     * stays fixed.
     */
    @Override
    public void applyTransform(float rotation, float scale, float aspect) {
        if (shouldDraw()) {
            // Because we are transforming the image within the frame, the call has no effect on the rectangle's dimension
            final List<Image> podImageList = getItem().getBox().getImgArray();
            if (podImageList != null) {
                // Frame size and position in model units; width, height and left are divided by
                // the horizontal scale, top by the vertical scale.
                float frameWidth = (getWidth2() / getScale().width);
                float frameHeight = (getHeight2() / getScale().width);
                float frameMinX = getLeftX() / getScale().width;
                float frameMinY = getTopY() / getScale().height;

                for (Image image : podImageList) {
                    float oldWidth = image.getWidth();
                    float oldHeight = (float) (oldWidth / image.getAspectRatio());
                    // Zooms each image about its own centre: 300 wide at scale 1.1 becomes 330 and
                    // x moves left by 15.
                    float newWidth = oldWidth * scale;
                    float newHeight = oldHeight * scale;
                    float x = image.getX() - (newWidth - oldWidth) * 0.5f;
                    float y = image.getY() - (newHeight - oldHeight) * 0.5f;

                    // A zoom that would leave the image smaller than the frame on either axis is
                    // skipped for that image.
                    if ((newHeight < frameHeight) || (newWidth < frameWidth)) {
                        continue;
                    }

                    // If the zoomed image no longer covers the frame horizontally, it snaps to the
                    // frame: its left edge to the frame's left, or its right edge to the frame's
                    // right.
                    if (x > getItem().getX() || x + newWidth < (getItem().getX() + getItem().getWidth())) {
                        if (x > getItem().getX()) {
                            x = frameMinX;
                        } else {
                            x = frameMinX + frameWidth - newWidth;
                        }
                    }
                    image.setWidth(newWidth);
                    image.setX(x);

                    // The height is compared in screen proportion, converted by the ratio of
                    // horizontal to vertical scale. If the image still covers the frame vertically
                    // the new y is kept.
                    if (y <= getItem().getY()) {
                        double newY = y;
                        if (newWidth / image.getAspectRatio() * ((double) getScale().width / getScale().height) + newY
                                >= getItem().getY() + (double) getItem().getWidth() / getItem().getAspect() * ((double) getScale().width / getScale().height)) {
                            image.setY(newY);
                            continue;
                        }
                    }
                    // Otherwise y snaps so the image's top meets the frame's top, or its bottom
                    // meets the frame's bottom.
                    image.setY(y > getItem().getY() ? frameMinY : frameMinY + (frameHeight - newHeight) * ((double) getScale().width / getScale().height));

                }
            }
        } else {

            super.applyTransform(rotation, scale, aspect);


            // After transforming the frame itself, the base scale is recorded as the item's input
            // scale.
            getItem().setInputScale(getBaseScale());
        }
        // The reflection is rebuilt after either kind of transform.
        onUpdate();
    }

    @Override
    public Bitmap getBitmap() {
        // The thumbnail is built once and cached until it is recycled; boxes with images use the
        // superclass thumbnail.
        if ((cachedBitmap == null) || cachedBitmap.isRecycled()) {
            if (getItem().getBox().getImgArray().size() > 0) {
                return super.getBitmap();
            } else {
                // The canvas leaves room for the svgPadding margin that svgPicture includes.
                int width = (int) getBaseWidth() + (2 * svgPadding);
                int height = (int) getBaseHeight() + (2 * svgPadding);
                Bitmap thumbnailBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas bitmapCanvas = new Canvas(thumbnailBitmap);
                if (kContext != null) {
                    bitmapCanvas.drawPicture(this.svgPicture);
                }

                // Adds a fifth of the size as margin on each side, then forces height / width to
                // 0.795082 by enlarging the shorter side. 432 × 332 gives margins of 86 and 66, so
                // 604 × 464, and then a height of 480.
                int marginX = (int) (thumbnailBitmap.getWidth() / 5f);
                int marginY = (int) (thumbnailBitmap.getHeight() / 5f);
                int paddedHeight = thumbnailBitmap.getHeight() + marginY * 2;

                int paddedWidth = thumbnailBitmap.getWidth() + marginX * 2;
                if (paddedHeight >= paddedWidth) {
                    paddedWidth = (int) (paddedHeight / 0.795082f);
                } else {
                    paddedHeight = (int) (paddedWidth * 0.795082f);
                }

                cachedBitmap = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(cachedBitmap);

                // Centres the SVG thumbnail in the padded bitmap; the unpadded one is then freed.
                float left = (paddedWidth - thumbnailBitmap.getWidth()) / 2f;
                float top = (paddedHeight - thumbnailBitmap.getHeight()) / 2f;
                canvas.drawBitmap(thumbnailBitmap, left, top, null);

                thumbnailBitmap.recycle();
            }
        }
        return cachedBitmap;
    }

    @Override
    public void moveBy(float dx, float dy) {
        if (shouldDraw()) {
            // Because we are transforming the image within the frame, the call has no effect on the rectangle's dimension
            final List<Image> podImageList = getItem().getBox().getImgArray();

            for (Image image : podImageList) {
                // While editing inside the frame, the drag is multiplied by the flip so the image
                // follows the finger on a flipped frame, and converted to model units.
                double newX = image.getX() + (double) (flipX * dx) / getScale().width;
                double newY = image.getY() + (double) (flipY * dy) / getScale().height;
                // The x move is applied only if the image still covers the frame horizontally;
                // otherwise x stays unchanged.
                if (newX > getItem().getX() || newX + image.getWidth() < (getItem().getX() + getItem().getWidth())) {
                } else {
                    image.setX(newX);
                }

                // The y move is applied only if the image still covers the frame vertically, with
                // the height compared in screen proportion.
                if (newY <= getItem().getY() && ((image.getWidth() / image.getAspectRatio() * ((double) getScale().width / getScale().height) + newY) >= (getItem().getY() + (double) getItem().getWidth() / getItem()
                        .getAspect() * ((double) getScale().width / getScale().height)))) {
                    image.setY(newY);
                }
            }
        } else {
            // Moving the frame carries its images by the same model-unit distance, so the photo
            // keeps its place inside the frame.
            super.moveBy(dx, dy);
            final List<Image> podImageList = getItem().getBox().getImgArray();
            for (Image podItem : podImageList) {
                podItem.setX(podItem.getX() + (dx / getScale().width));
                podItem.setY(podItem.getY() + (dy / getScale().height));
            }
        }
    }

    @Override
    public void setScaleValue(float scale) {
        super.setScaleValue(scale);



        // The item's input scale follows every scale change.
        getItem().setInputScale(getBaseScale());
    }

    @Override
    public void onPrepare() {
        // The model needs no preparation in this version.
    }

    @Override
    protected int getBorderThickness() {
        // Inverse of setBorderThickness: a width of 0.01 gives 20.
        return (int) (getItem().getBox().getBorderWidth() * 2000.0);
    }

    @Override
    public boolean isGroupable() {
        return true;
    }

    @Override
    public DesignItem getItem() {
        return (DesignItem) model;
    }

    @Override
    public void setScaleInfo(AspectRatio rect) {
        // Goes through initScale, so a new scale also reloads the SVG.
        initScale(rect);
    }

    @Override
    public boolean isInteractive() {
        return !getItem().isLocked();
    }

    @Override
    public float getCurrentOpacity() {
        // Turns the 0..1 box alpha into a percentage: 0.75 gives 75.
        return ((float) getItem().getBox().getAlpha()) * 100;
    }

    @Override
    public FilterCreater.OptionType getOptionType() {
        return FilterCreater.OptionType.TEMPLATE_IMAGE;
    }

    @Override
    public boolean isFlaggedInGroup() {
        // Flagged in a group only while the border is visible.
        return !getItem().getBox().isHideBorder();
    }

    @Override
    public void findHitChild(float sx, float sy) {
        super.findHitChild(sx, sy);
    }
}
