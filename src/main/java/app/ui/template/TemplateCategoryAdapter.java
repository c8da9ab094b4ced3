/*
 * Builds the rows of a template picker, where each row has a category header, a price view and a
 * horizontal list of template cards. createCategoryHolder inflates the row and gives its list a
 * one-row horizontal layout. bindCategory sizes the cards through computeItemWidth and binds each
 * one through an ItemBinder that loads images with Glide; for cutout cards it places the
 * application's processed bitmap with applyTemplateLayout, which uses the static flip,
 * rotate-and-fade and shadow helpers. onClick reads the category and position left in view tags to
 * open a category screen or to start editing with the chosen template.
 */
package app.ui.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.glide.GlideApp;
import app.history.TemplatizerHelper;
import app.core.BitmapHelper;
import com.lanmero.util.Utils;


import app.callback.ActionCallback;
import app.callback.ActionCallback3;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.TemplatizerStoreFragment;
import com.lanmero.models.Reflection;
import com.lanmero.models.Shadow;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.models.Meta;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.util.FontUtils;
import com.lanmero.view.CutoutViewHolder;
import com.lanmero.view.FilterItemViewHolder;
import com.lanmero.view.TemplatizerRecyclerView;

import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Also acts as the click listener for price views and cards, and as the ActionCallback3 whose
 * recreateActivity recreates the host activity.
 */
public class TemplateCategoryAdapter extends BaseItemView implements ActionCallback3 {
    /**
     * Rotates bm by an angle taken in radians (the degrees argument) onto a canvas sized to the
     * rotated bounds. It then keeps only the top heightFactor of the result, with alpha fading
     * from opaque to clear, and returns a new ARGB_8888 bitmap owned by the caller.
     */
    protected static Bitmap rotateAndFade(Bitmap bm, double degrees, double heightFactor) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        double radian = degrees;
        double cos = Math.abs(Math.cos(radian));
        double sin = Math.abs(Math.sin(radian));
        // Bounding box of the rotated rectangle: for w=100 and h=50, an angle of 0 gives 100x50,
        // and PI/2 gives 50x100 because the tiny cosine term truncates away.
        int newWidth = (int) (w * cos + h * sin);
        int newHeight = (int) (w * sin + h * cos);
        // Bitmap.createBitmap rejects zero dimensions, so a degenerate size is clamped to one
        // pixel.
        if (newHeight == 0) {
            newHeight = 1;
        }
        if (newWidth == 0) {
            newWidth = 1;
        }
        Bitmap newBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Bitmap faddyBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        Canvas canvasForFaddyBmp = new Canvas(faddyBmp);
        canvas.save();
        int actDegree = 180;
        // Canvas.rotate takes degrees, so the radian angle is converted with 180/PI and negated,
        // pivoting on the new canvas centre.
        canvas.rotate(-(float) ((actDegree * radian) / Math.PI),
                newWidth / 2, newHeight / 2);
        // Centres the unrotated source in the larger canvas, so the pivot is also the image
        // centre.
        int dx = (newWidth - w) / 2;
        int dy = (newHeight - h) / 2;

        canvas.translate(dx, dy);

        canvas.drawBitmap(bm, 0, 0, null);
        canvas.restore();
        Paint paint = new Paint();
        // fades the rotated image from opaque to transparent over the given height fraction
        float fadeHeight = (float) (newHeight * heightFactor);
        LinearGradient linearGradient =
                new LinearGradient(0, 0, 0, fadeHeight, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        BitmapShader bitmapShader = new BitmapShader(newBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // SRC_IN keeps the rotated pixels under the gradient's alpha. With newHeight 100 and
        // heightFactor 0.5, fadeHeight is 50: row 0 is opaque, row 25 is about half transparent,
        // and rows from 50 on stay empty because only that band is drawn.
        ComposeShader composeShader = new ComposeShader(linearGradient, bitmapShader, PorterDuff.Mode.SRC_IN);
        paint.setShader(composeShader);
        canvasForFaddyBmp.drawRect(0, 0, newWidth, fadeHeight, paint);
        // The intermediate bitmap is released once its pixels have been drawn into faddyBmp.
        newBmp.recycle();
        return faddyBmp;
    }
    /**
     * Adapter of the most recently created row holder; each call to createCategoryHolder replaces
     * it.
     */
    private TemplatizerRecyclerView.TemplateAdapter innerAdapter;
    private int containerLayoutId = R.layout.view_custom_tempatizer_container;
    protected RectF rect = new RectF();
    /**
     * May be null. Price clicks only open a category screen when it is set, and onItemClicked uses
     * it for the premium dialog.
     */
    private TemplatizerStoreFragment storeFragment;

    /**
     * Builds a blurred, tinted silhouette of bm. Its alpha is scaled and centred into a
     * (pWidth-dx) by (pHeight-dy) box on a pWidth x pHeight ALPHA_8 mask. That mask is then drawn
     * with the shadow colour, blur and opacity onto an ARGB_8888 bitmap padded by pRadius on every
     * side. pOpacity is a percentage.
     */
    protected static Bitmap createShadowBitmap(Bitmap bm, int pHeight, int pWidth, int pColor, int pRadius, float dx, float dy, int pOpacity) {
        // Converts the percentage to an alpha in 0..255, so 40 becomes 102.
        pOpacity = (int) (pOpacity * 255 / 100f);
        Bitmap rBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ALPHA_8);
        RectF s = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        RectF d = new RectF(0, 0, pWidth - dx, pHeight - dy);
        Matrix imageMatrix = new Matrix();
        imageMatrix.setRectToRect(s, d, Matrix.ScaleToFit.CENTER);
        Matrix localMatrix = new Matrix(imageMatrix);
        localMatrix.setRectToRect(s, s, Matrix.ScaleToFit.CENTER);
        localMatrix.postTranslate(dx, dy);
        Canvas shadowCanvas = new Canvas(rBitmap);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowCanvas.drawBitmap(bm, imageMatrix, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // BlurMaskFilter requires a radius above zero, so one is added; a pRadius of 0 still blurs
        // by 1 pixel.
        BlurMaskFilter BlurMask = new BlurMaskFilter((pRadius + 1), BlurMaskFilter.Blur.NORMAL);
        maskPaint.reset();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(pColor);
        maskPaint.setMaskFilter(BlurMask);
        maskPaint.setFilterBitmap(true);
        maskPaint.setAlpha(pOpacity);
        // The pRadius padding on each side leaves room for the blur. A 200x100 mask with pRadius
        // 10 gives a 220x120 bitmap, and the translate below draws the mask 10 pixels in from the
        // top-left corner.
        Bitmap ShadowBitmap = Bitmap.createBitmap(pWidth + pRadius * 2, pHeight + pRadius * 2, Bitmap.Config.ARGB_8888);
        shadowCanvas = new Canvas(ShadowBitmap);
        shadowCanvas.translate(pRadius, pRadius);
        localMatrix = new Matrix();
        localMatrix.setRectToRect(d, d, Matrix.ScaleToFit.CENTER);
        // Drawing the ALPHA_8 mask with this paint fills its coverage with pColor at pOpacity and
        // applies the blur.
        shadowCanvas.drawBitmap(rBitmap, localMatrix, maskPaint);
        rBitmap.recycle();
        return ShadowBitmap;
    }

    /**
     * Returns the card height in pixels; cards then get width height / aspect. Outside store mode
     * the margin is subtracted twice. Taking 1000 px left after margins and 36 px spacing, three
     * templates give (1000-72)/3 = 309, and any other count gives (1000-108)/3.25 = 274, so about
     * three and a quarter cards span the width.
     */
    private int computeItemWidth(TemplateCategory templateCategory) {
        int screenWidth = Utils.getScreenWidth(activity) - getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.dp12);
        int itemWidth;
        TemplateCategory category = templateCategory;
        int format = category.getFormat();
        if (!config.isStoreMode()) {
            screenWidth -= 1 * getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            // Format 20 reads the first template, so the category must have at least one;
            // bindCategory only calls this when it does.
            if (format == 20) {
                final Template template = category.getTemplates().get(0);
                itemWidth = (int) (template.getAspect() * (screenWidth - spacing * 2.0) / 3.0);
            } else {
                if (category.getTemplates().size() == 3) {
                    itemWidth = (int) ((screenWidth - spacing * 2.0) / 3);
                } else {
                    itemWidth = (int) ((screenWidth - spacing * 3.0) / 3.25);
                }
            }
        } else {
            // Store mode subtracts the margin once and picks a divisor by format; with 1000 px and
            // 36 px, format 1 gives (1000-36)*0.5625/1.5 = 361.
            switch (format) {
                case 2:
                    itemWidth = (int) ((screenWidth - spacing * 3.0) / 3.25);
                    break;
                case 1:
                    itemWidth = (int) ((screenWidth - spacing * 1.0) * 0.5625 / 1.5);
                    break;
                case 3:
                    itemWidth = (int) ((screenWidth - spacing * 2.0) * 1.77777779f / 2.8f);
                    break;
                default:
                    itemWidth = (int) ((screenWidth - spacing * 3.0) * 1.77777779f / 4.06f);
                    break;
            }
        }
        return itemWidth;
    }

    /**
     * Flips the top-left width x height region of originalImage vertically, then rotates it by the
     * angle parsed from degree (radians) and fades it over heightFraction of the rotated height. A
     * non-numeric degree throws NumberFormatException.
     */
    protected static Bitmap createReflection(Bitmap originalImage, float height, float width, double heightFraction, String degree) {
        Bitmap flipImage = flipBitmap(originalImage, height, width);
        return rotateAndFade(flipImage, Double.parseDouble(degree), (float) heightFraction);
    }

    /**
     * Returns a new ARGB_8888 bitmap holding the top-left width x height region of bitmap,
     * mirrored top to bottom. The region must lie within bitmap, or createBitmap throws
     * IllegalArgumentException.
     */
    protected static Bitmap flipBitmap(Bitmap bitmap, float height, float width) {
        int imageHeight = (int) height;
        int imageWidth = (int) width;
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, 0,
                imageWidth, imageHeight, matrix, false);
        Bitmap bitmapHeight = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapHeight);
        Paint defaultPaint = new Paint();
        defaultPaint.setColor(Color.WHITE);
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        return bitmapHeight;
    }
    /**
     * Picker settings (store mode, pro gating, force-edit, title, GA name, placement) from which
     * onItemClicked and openTemplatizer derive builder copies.
     */
    private TemplatizerBuilder config;

    public TemplateCategoryAdapter(Context context, TemplatizerStoreFragment storeFragment, TemplatizerBuilder config) {
        super(context);
        this.storeFragment = storeFragment;
        this.config = config;
    }

    /**
     * Places the processed cutout, plus an optional shadow and reflection, inside a cardWidth x
     * cardHeight card using the template's coordinate string. With no string, or fewer than five
     * fields, it returns false and leaves the views alone so the caller can show a plain
     * thumbnail. Bad numeric text throws NumberFormatException.
     */
    public static boolean applyTemplateLayout(Template templ, final ImageView imageView,
                                              ImageView cutoutShadow, ImageView cutoutReflection,
                                              int cardWidth, int cardHeight) {
        if (!TextUtils.isEmpty(templ.getCoordinate())) {
            // left|top|width|aspect|rotation, relative to the card; rotation in radians
            String[] coordinates = templ.getCoordinate().split("\\|");
            if (coordinates != null && coordinates.length >= 5) {
                // Natural size of the application's processed bitmap, which must exist here. That
                // one bitmap is the source for the cutout, the shadow and the reflection.
                int w = LanmeroApplication.getInstance().getProcessedBitmap2().getWidth();
                int h = LanmeroApplication.getInstance().getProcessedBitmap2().getHeight();

                // Fields 0 to 3 are fractions of the card. For a 200x300 card and
                // "0.1|0.2|0.5|0.8|0", they give left 20, top 60, slot width 100 and slot height
                // 100/0.8 = 125.
                int left = (int) (cardWidth * Float.parseFloat(coordinates[0]));
                int top = (int) (cardHeight * Float.parseFloat(coordinates[1]));

                int width = (int) (cardWidth * Float.parseFloat(coordinates[2]));
                int height = (int) (width / Float.parseFloat(coordinates[3]));
                float wAspect = h / (float) w;

                // hFinal is the cutout height when the cutout is fitted to the slot width: a
                // 400x200 bitmap gives wAspect 0.5 and hFinal 50. x reduces to left.
                int hFinal = (int) (width * wAspect);
                float x = left + width / 2 - width / 2;

                // Centres the cutout vertically with integer division: (50-125)/2 is -37, so y =
                // 60+37 = 97.
                float y = top - (hFinal - height) / 2;

                float cusImageWidth = width;
                float cusImageHeight = width / (float) w * h;

                // Portrait bitmaps are fitted to the slot height instead and centred horizontally.
                // A 200x400 bitmap in the 100x125 slot gets height 125 and width 62.5, with y =
                // top and x = 20 - (62-100)/2 = 39.
                if (h > w) {
                    cusImageHeight = height;
                    y = top + height / 2 - height / 2;
                    x = left - ((int) (cusImageHeight / wAspect) - width) / 2;
                    cusImageWidth = w * (cusImageHeight / h);
                    hFinal = height;
                }

                Meta meta = templ.getMeta();
                // Anchor 1 puts the cutout's bottom on the slot bottom and anchor 2 puts its top
                // on the slot top; any other value, or a missing meta, keeps it centred.
                int anchor = meta != null ? meta.getReplaceAnchor() : 0;
                if (anchor == 1) {
                    y = top + height - hFinal;
                } else if (anchor == 2) {
                    y = top;
                }

                if (meta != null && meta.getShadow() != null) {
                    Shadow templateShadow = meta.getShadow();
                    String color = templateShadow.getShadowColor();
                    // Offsets are tenths of the displayed cutout size, so a position of 0.5 on a
                    // 100 px wide cutout gives 5 px. Blur 0.1 becomes a 10 px radius and opacity
                    // 0.4 becomes 40 percent below.
                    double xOffset = (templateShadow.getXShadowPos() * cusImageWidth) / 10d;
                    double yOffset = (templateShadow.getYShadowPos() * cusImageHeight) / 10d;
                    double blur = templateShadow.getShadowBlur();
                    double opacity = templateShadow.getShadowOpacity();

                    // The source is passed through BitmapHelper.limitToPixels with the displayed
                    // area as the budget. Color.parseColor throws IllegalArgumentException on an
                    // unrecognised colour.
                    Bitmap shadowBitmap = BitmapHelper.limitToPixels(LanmeroApplication.getInstance().getProcessedBitmap2(),
                            (int) (cusImageHeight * cusImageWidth));

                    shadowBitmap = createShadowBitmap(shadowBitmap,
                            shadowBitmap.getHeight(),
                            shadowBitmap.getWidth(),
                            Color.parseColor(color),
                            (int) (100 * blur),
                            (float) xOffset,
                            (float) yOffset,
                            (int) (100 * opacity));

                    cutoutShadow.setImageBitmap(shadowBitmap);

                    final int sHeight = shadowBitmap.getHeight();
                    final int sWidth = shadowBitmap.getWidth();
                    cutoutShadow.getLayoutParams().height = sHeight;
                    cutoutShadow.getLayoutParams().width = sWidth;
                    // Takes the shadow bitmap's size, is centred on the cutout by removing half
                    // the size difference, and is then moved by the offsets; it shares the
                    // cutout's rotation.
                    cutoutShadow.setX((float) (x + xOffset - 0.5f * (sWidth - cusImageWidth)));

                    cutoutShadow.setY((float) (y + yOffset - 0.5f * (sHeight - cusImageHeight)));
                    cutoutShadow.setRotation((float) (180 * Float.parseFloat(coordinates[4]) / Math.PI));
                }

                if (meta != null && meta.getReflection() != null) {
                    Reflection templateReflection = meta.getReflection();
                    final double offset = templateReflection.getOffset();
                    final double heightFraction = templateReflection.getHeightFraction();
                    final double alpha = templateReflection.getAlpha();

                    final Bitmap reflectionBitmap = createReflection(LanmeroApplication.getInstance().getProcessedBitmap2(),
                            LanmeroApplication.getInstance().getProcessedBitmap2().getHeight(),
                            LanmeroApplication.getInstance().getProcessedBitmap2().getWidth(),
                            heightFraction,
                            coordinates[4]);

                    cutoutReflection.setImageBitmap(reflectionBitmap);
                    cutoutReflection.setX(x);
                    // Alpha is a 0..1 fraction, so 0.3 gives an image alpha of 76.
                    cutoutReflection.setImageAlpha((int) (alpha * 255));

                    final int rHeight = reflectionBitmap.getHeight();
                    final int rWidth = reflectionBitmap.getWidth();

                    // Scales the reflection by the ratio of displayed to natural cutout size, so
                    // it matches the cutout's on-screen scale.
                    final float rHeightRatio = cusImageHeight * rHeight / LanmeroApplication.getInstance().getProcessedBitmap2().getHeight();
                    final float rWidthRatio = cusImageWidth * rWidth / LanmeroApplication.getInstance().getProcessedBitmap2().getWidth();

                    // Sets the reflection below the cutout's bottom edge, shifts it by half the
                    // height difference, and adds offset times the cutout height; an offset of 0.1
                    // on a 50 px cutout adds 5 px. The next line centres it horizontally.
                    cutoutReflection.setY((float) (y + cusImageHeight + 0.5f * (rHeightRatio - cusImageHeight) + cusImageHeight * offset));

                    cutoutReflection.setX(x + 0.5f * (cusImageWidth - rWidthRatio));
                    cutoutReflection.getLayoutParams().height = (int) rHeightRatio;
                    cutoutReflection.getLayoutParams().width = (int) rWidthRatio;
                }


                // Sizes (truncating fractions), places and rotates the cutout; a field 4 value of
                // 0.5236 radians becomes about 30 degrees.
                imageView.getLayoutParams().height = (int) cusImageHeight;
                imageView.getLayoutParams().width = (int) cusImageWidth;
                imageView.setX(x);
                imageView.setY(y);
                imageView.setImageBitmap(LanmeroApplication.getInstance().getProcessedBitmap2());
                imageView.setRotation((float) (180 * Float.parseFloat(coordinates[4]) / Math.PI));
                return true;
            }
        }
        return false;
    }

    /**
     * Binds one row: the header, the new badge and the price view, then hands a non-empty template
     * list to horizontalList with a binder called per card. A null category leaves the row
     * unchanged.
     */
    public void bindCategory(final RecyclerView.ViewHolder viewHolder, final TemplateCategory category) {
        if (category == null) {
            return;
        }

        CategoryViewHolder vh = (CategoryViewHolder) viewHolder;
        TextView headerText = vh.headerText;
        vh.progressBar.setVisibility(View.GONE);
        headerText.setText(config.isStoreMode() ? category.getDisplayName() : category.getTagTitle());
        headerText.setVisibility(View.VISIBLE);
        vh.newBadge.setVisibility(category.isNew() ? View.VISIBLE : View.GONE);

        // onClick reads the category back from the price view's tag, and the card binder reads it
        // from the row view's tag.
        vh.priceView.setTag(category);
        vh.priceView.setOnClickListener(this);
        viewHolder.itemView.setTag(category);

        if (category.getTemplates() != null && category.getTemplates().size() > 0) {
            final List<Template> templates = category.getTemplates();
            // Computed once per bind and captured by the binder, so every card in the row gets the
            // same height.
            int itemWidth = computeItemWidth(category);
            vh.horizontalList.setTemplates(templates, templates.size(), new TemplatizerRecyclerView.ItemBinder() {
                @Override
                public View bind(int viewType, int position, RecyclerView.ViewHolder viewHolder) {
                    // Binds against whatever category the row's tag holds when the binder runs.
                    final TemplateCategory tagCategory = (TemplateCategory) vh.itemView.getTag();
                    final Template template = tagCategory.getTemplates().get(position);
                    if (viewHolder instanceof FilterItemViewHolder) {
                        FilterItemViewHolder holder = (FilterItemViewHolder) viewHolder;
                        if (position < tagCategory.getTemplates().size()) {
                            viewHolder.itemView.setTag(position);
                            holder.imageView.setVisibility(View.VISIBLE);
                            GlideApp
                                    .withFragment(activity)
                                    .load(template.getThumbUrl())
                                    .apply(new RequestOptions()
                                            .transform(
                                                    new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.dp12))))
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(R.drawable.rounded_corner_selected_12dp)
                                    .into(holder.imageView);

                            // Keyed tags carry the category and position to onItemClicked.
                            viewHolder.itemView.setTag(R.id.id_stickers, category);
                            viewHolder.itemView.setTag(R.id.id_position, position);
                            viewHolder.itemView.setOnClickListener(TemplateCategoryAdapter.this);
                            // Visibility is set on both branches, so a recycled card never keeps a
                            // border from an earlier template.
                            if (template.getProductImageId() == 72423) {
                                ((FilterItemViewHolder) viewHolder).frameBorder.setVisibility(View.VISIBLE);
                            } else {
                                ((FilterItemViewHolder) viewHolder).frameBorder.setVisibility(View.GONE);
                            }
                            // With itemWidth 300 and aspect 1.5, the card is 300 tall and 200
                            // wide.
                            holder.imageView.getLayoutParams().height = itemWidth;
                            holder.imageView.getLayoutParams().width = (int) (itemWidth / template.getAspect());
                        } else {
                            ((FilterItemViewHolder) viewHolder).imageView.setVisibility(View.GONE);
                        }
                    } else if (viewHolder instanceof CutoutViewHolder) {
                        CutoutViewHolder holder = (CutoutViewHolder) viewHolder;
                        if (position < tagCategory.getTemplates().size()) {
                            viewHolder.itemView.setTag(position);
                            holder.mainImage.setVisibility(View.VISIBLE);
                            final int actualWidth = (int) (itemWidth / template.getAspect());

                            if (template.getProductImageId() == 72423) {
                                ((CutoutViewHolder) viewHolder).frameBorder.setVisibility(View.VISIBLE);
                            } else {
                                ((CutoutViewHolder) viewHolder).frameBorder.setVisibility(View.GONE);
                            }
                            holder.backgroundImage.setAspectRatio(1 / template.getAspect());
                            holder.foregroundImage.setAspectRatio(1 / template.getAspect());
                            holder.cardContainer.getLayoutParams().height = itemWidth;
                            holder.cardContainer.getLayoutParams().width = actualWidth;

                            // applyTemplateLayout only sets the shadow and reflection when meta
                            // has them, so a recycled card would otherwise keep the previous
                            // template's images.
                            holder.cutoutShadow.setImageDrawable(null);
                            holder.cutoutReflection.setImageDrawable(null);
                            // Without a usable coordinate string only mainImage is shown;
                            // otherwise the cutout, background and foreground images are shown.
                            if (!applyTemplateLayout(template,
                                    holder.cutoutImage,
                                    holder.cutoutShadow,
                                    holder.cutoutReflection,
                                    actualWidth,
                                    itemWidth)) {
                                holder.mainImage.setAspectRatio(1 / template.getAspect());
                                holder.cutoutImage.setVisibility(View.GONE);
                                holder.backgroundImage.setVisibility(View.GONE);
                                holder.foregroundImage.setVisibility(View.GONE);
                                holder.mainImage.setVisibility(View.VISIBLE);
                            } else {
                                holder.cutoutImage.setVisibility(View.VISIBLE);
                                holder.backgroundImage.setVisibility(View.VISIBLE);
                                holder.foregroundImage.setVisibility(View.VISIBLE);
                            }

                            // The foreground and background load on every bind, whichever branch
                            // ran; only the background gets rounded corners.
                            GlideApp
                                    .withFragment(activity)
                                    .load(template.getThumbForegroundUrl())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(holder.foregroundImage);

                            GlideApp
                                    .withFragment(activity)
                                    .load(template.getThumbBackgroundUrl())
                                    .apply(new RequestOptions()
                                            .transform(
                                                    new MultiTransformation<>(
                                                            new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.dp12)))))
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(holder.backgroundImage);

                            viewHolder.itemView.setTag(R.id.id_stickers, category);
                            viewHolder.itemView.setTag(R.id.id_position, position);
                            viewHolder.itemView.setOnClickListener(TemplateCategoryAdapter.this);
                        }
                    }

                    return viewHolder.itemView;
                }
            });
        }
    }

    /**
     * The inflateView override ignores the -1 and inflates containerLayoutId without attaching it.
     * The list gets a one-span horizontal StaggeredGridLayoutManager and its adapter, which also
     * replaces innerAdapter.
     */
    public RecyclerView.ViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View view = inflateView(-1, parent);
        CategoryViewHolder categoryVh = new CategoryViewHolder(view);
        innerAdapter = categoryVh.horizontalList.getOrCreateAdapter(categoryVh.itemView.getContext(), 0);
        StaggeredGridLayoutManager horizontalLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        TemplatizerRecyclerView templateListView = categoryVh.horizontalList;
        templateListView.setLayoutManager(horizontalLayoutManager);
        templateListView.setAdapter(innerAdapter);
        categoryVh.priceView.setOnClickListener(this);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_BOLD, categoryVh.priceView, categoryVh.headerText);
        return categoryVh;
    }

    /**
     * Ignores resId, so typeId always records containerLayoutId.
     */
    @Override
    public View inflateView(int resId, ViewGroup viewGroup) {
        return super.inflateView(containerLayoutId, viewGroup);
    }

    /**
     * Price clicks need a store fragment, since instanceof is false for null. Every other click is
     * handled as a card click and needs the keyed tags set in bindCategory.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvPrice) {
            TemplateCategory category = (TemplateCategory) v.getTag();
            if (storeFragment instanceof TemplatizerStoreFragment) {
                openTemplatizer(category);
            }
        } else {
            onItemClicked(v);
        }
    }

    /**
     * Without a processed bitmap, pickImageForTemplatizer gets a config copy carrying the
     * template, and its callback launches the templatizer activity with config. With a processed
     * bitmap, a pro config shows the premium dialog unless PurchaseManager allows it; otherwise
     * runRemoveBgAction runs with the category's GA name, or config's when that is empty.
     */
    private void onItemClicked(View v) {
        TemplateCategory category = (TemplateCategory) v.getTag(R.id.id_stickers);
        // Unboxing throws NullPointerException for a view that has no position tag.
        int index = (int) v.getTag(R.id.id_position);
        Template template = category.getTemplates().get(index);
        template.setCategoryId(category.getProductId());

        if (!LanmeroApplication.getInstance().hasProcessedBitmap()) {
            TemplatizerBuilder configCopy = config.copy();
            configCopy.setTemplate(template);
            TemplatizerHelper.pickImageForTemplatizer(activity, new ActionCallback() {
                @Override
                public void onAction() {
                    TemplatizerHelper.launchTemplatizerActivity(activity, config);
                }
            }, configCopy);
        } else {
            if (index >= 0) {
                if (config.isPro() && !PurchaseManager.getInstance().isAllowed()) {
                    storeFragment.showPremiumDialog();
                    return;
                }

                TemplatizerHelper helper = new TemplatizerHelper();
                helper.setFromRemoveBg(true);
                helper.setForceEdit(config.isForceEdit());
                helper.runRemoveBgAction(TextUtils.isEmpty(category.getGaName()) ? config.getGaName() : category.getGaName(),
                        category.getTagId(), category.getTemplates().get(index), activity);
            }
        }
    }

    @Override
    public void recreateActivity() {
        activity.recreate();
    }

    /**
     * Store mode takes the category id, GA name and placement from the category, and otherwise
     * takes them from config. The title falls back to config's when the display name is empty.
     */
    private void openTemplatizer(TemplateCategory category) {
        int categoryId = config.isStoreMode() ? category.getProductId() : config.getCategoryId();
        String gAName = config.isStoreMode() ? category.getGaName() : config.getGaName();
        String title = TextUtils.isEmpty(category.getDisplayName()) ? config.getTitle() : category.getDisplayName();
        TemplatizerBuilder configCopy = new TemplatizerBuilder()
                .setCategoryId(categoryId)
                .setTagId(category.getTagId())
                .setTitle(title)
                .setGaName(gAName)
                .setPlacement(config.isStoreMode() ? category.getPlacement() : config.getPlacement())
                .setPro(config.isPro())
                .setForceEdit(config.isForceEdit());
        TemplatizerHelper.openCutoutFragment(activity, configCopy.build());
    }

    /**
     * Holds the row's views, looked up once by id.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout containerLayout;
        public TextView priceView;
        public ProgressBar progressBar;
        public TextView headerText;
        public TemplatizerRecyclerView horizontalList;
        public View newBadge;

        public CategoryViewHolder(View view) {
            super(view);
            containerLayout = (RelativeLayout) view.findViewById(R.id.layout_horzontal_scroll_container);
            priceView = (TextView) view.findViewById(R.id.tvPrice);
            progressBar = (ProgressBar) view.findViewById(R.id.seeallPgBar);
            headerText = (TextView) view.findViewById(R.id.header_text);
            horizontalList = (TemplatizerRecyclerView) view.findViewById(R.id.horizontal_list_view);
            newBadge = view.findViewById(R.id.new_badge);
        }
    }
}
