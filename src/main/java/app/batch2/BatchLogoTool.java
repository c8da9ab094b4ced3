/*
 * Builds the logo panel of the batch editor, with three tabs: images, position and opacity.
 * createView inflates the main layout once, builds the title list and calls updateView. updateView
 * sets up the horizontal title adapter on its first call and then opens the image tab. Each tab
 * method inflates a fresh binding, puts it into the shared tab container and wires listeners.
 * These listeners write state into the TemplateEditor instance (bitmap, output path, visibility,
 * quality, brush width, default filter) and then ask the activity's BatchTemplateFragment to apply
 * it to the templates. hasLogo is read when the titles are bound; without a logo the position and
 * opacity titles are greyed out.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.Filters;
import com.lanmero.template.models.DesignItem;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.BatchTemplateFragment;

import app.analytics.AnalyticsTracker;
import app.callback.AdapterCallback;
import app.callback.UriTextCallback;
import app.core.BitmapHelper;
import app.core.TemplateEditor;
import app.databinding.BatchMainViewBinding;
import app.databinding.LayoutPositionBatchBinding;
import app.databinding.LogoBatchImageBinding;
import app.databinding.LogoBatchPositionBinding;
import app.tools.FileUtils;
import editor.LoadingIndicator;
import ui.pager.AnimatedAdapter;

import java.io.File;
import java.util.ArrayList;

public class BatchLogoTool extends TemplateListFragment {
    /**
     * Builds the default logo item by parsing the fixed JSON literal with the app's Gson instance
     * and flagging the result as a logo. Gson builds a new DesignItem on each call, so callers
     * never share one instance. If the literal were edited into invalid JSON, fromJson would throw
     * a JsonSyntaxException at this point.
     */
    public static DesignItem createDefaultItem() {
        String logo = " {\n" +
                "      \"shadowColor\": \"#000000\",\n" +
                "      \"itemType\": 0,\n" +
                "      \"aspectOriginal\": 1,\n" +
                "      \"designEntityId\": 1,\n" +
                "      \"yPos\": 0.050,\n" +
                "      \"vFlipped\": false,\n" +
                "      \"yPosOriginal\": 0.42520105838775635,\n" +
                "      \"aspect\": 1,\n" +
                "      \"xPos\": 0.05,\n" +
                "      \"hFlipped\": false,\n" +
                "      \"shadowBlur\": 0.60000002384185791,\n" +
                "      \"angle\": 0,\n" +
                "      \"xPosOriginal\": 0.42520105838775635,\n" +
                "      \"designZOrder\": 1,\n" +
                "      \"widthOriginal\": 0.1495978981256485,\n" +
                "      \"isUserAdded\": true,\n" +
                "      \"isLocked\": false,\n" +
                "      \"addShadow\": false,\n" +
                "      \"addReflection\": false,\n" +
                "      \"isPro\": 0,\n" +
                "      \"width\": 0.14959786832332611,\n" +
                "      \"anchorPoint\": 0,\n" +
                "      \"shadowOpacity\": 0.60000002384185791,\n" +
                "      \"isHidden\": false,\n" +
                "      \"box\": {\n" +
                "        \"aspectRatio\": 1,\n" +
                "        \"isCutout\": false,\n" +
                "        \"assetArray\": [],\n" +
                "        \"borderWidth\": 0,\n" +
                "        \"overlayAdd\": false,\n" +
                "        \"overlayAlpha\": 0,\n" +
                "        \"maskCenterY\": 0,\n" +
                "        \"maskCenterX\": 0,\n" +
                "        \"svgUrl\": \"default_svg_stroke\",\n" +
                "        \"pathReversed\": 0,\n" +
                "        \"replaceAnchor\": 0,\n" +
                "        \"aspectFitMask\": true,\n" +
                "        \"fillFrame\": false,\n" +
                "        \"isBasic\": false,\n" +
                "        \"maintainAspect\": 0,\n" +
                "        \"overlayColor\": \"#ffffff\",\n" +
                "        \"alpha\": 1,\n" +
                "        \"imgArray\": [\n" +
                "          {\n" +
                "            \"imgName\": \"864D7AB6-4C6C-4D18-A441-B77792F2C6F7/L0/001\",\n" +
                "            \"adjustWeb\": {\n" +
                "              \"shadow\": \"0.0\",\n" +
                "              \"hue\": \"0.0\",\n" +
                "              \"exposure\": \"0.0\",\n" +
                "              \"brightness\": \"0.0\",\n" +
                "              \"temperature\": \"0.0\",\n" +
                "              \"highlight\": \"0.0\",\n" +
                "              \"contrast\": \"0.0\",\n" +
                "              \"saturation\": \"0.0\",\n" +
                "              \"gaama\": \"0.0\",\n" +
                "              \"tint\": \"0.0\"\n" +
                "            },\n" +
                "            \"overlayAlpha\": 0,\n" +
                "            \"xPos\": 0.050201054662466049,\n" +
                "            \"filterValue\": \"0.50\",\n" +
                "            \"outlineColor\": \"#ffffff\",\n" +
                "            \"width\": 0.1495978981256485,\n" +
                "            \"overlayColor\": \"#ffffff\",\n" +
                "            \"addOutline\": false,\n" +
                "            \"outlineOpacity\": 1,\n" +
                "            \"yPos\": 0.050201054662466049,\n" +
                "            \"filterName\": \"none\",\n" +
                "            \"overlayAdd\": false,\n" +
                "            \"aspectWH\": 1,\n" +
                "            \"imageUid\": 1,\n" +
                "            \"outlineThickness\": 0.60000002384185791,\n" +
                "            \"filterInitialized\": true,\n" +
                "            \"blurStrength\": 0\n" +
                "          }\n" +
                "        ],\n" +
                "        \"imgAspectRatioHW\": 1,\n" +
                "        \"imageUid\": 0,\n" +
                "        \"maskWidth\": 0,\n" +
                "        \"borderColor\": \"#000000\",\n" +
                "        \"entityType\": 0,\n" +
                "        \"isImgBehind\": 0,\n" +
                "        \"hideBorder\": false\n" +
                "      },\n" +
                "      \"xShadowPos\": 0.75,\n" +
                "      \"yShadowPos\": 0.75,\n" +
                "      \"reflectionGap\": 0,\n" +
                "      \"reflectionLength\": 1,\n" +
                "      \"reflectionOpacity\": 0.80000001192092896\n" +
                "    }";
        DesignItem item = Utils.createGson().fromJson(logo, DesignItem.class);
        // The logo flag is not part of the JSON literal, so it is set on the parsed object here.
        item.setLogo(true);
        return item;
    }

    private BatchMainViewBinding mainBinding;
    /**
     * Holds the string resource id of the selected tab. bindViewHolder compares it with the
     * entries from buildTitles to decide which title is highlighted.
     */
    public int selectedTitle = R.string.string_images;
    /**
     * Replaced with a new list on every buildTitles call. getItemCount reads it, so it is null
     * until buildTitles has run.
     */
    ArrayList<Integer> titles;
    /**
     * Type of the position filter last chosen or loaded from the editor. Position thumbnails whose
     * filter type equals it are drawn as selected.
     */
    private FilterCreater.FilterType filterType;
    private LayoutPositionBatchBinding resizeBinding;
    private LogoBatchPositionBinding opacityBinding;
    private LogoBatchImageBinding logoBinding;
    private ArrayList<Filters.Filter> filters;
    /**
     * Mirrors whether the logo is shown in the editor. When false, the position and opacity titles
     * are greyed out and made non-clickable on their next bind.
     */
    public boolean hasLogo = true;
    /**
     * Root view of whichever tab was inflated last; each tab method swaps it into the tab
     * container.
     */
    private View contentView = null;


    @Override
    public void applyTemplate(String id, String getName, String templateJSON, boolean createTemplate, boolean revert) {

    }

    /**
     * Reuses the same main binding across calls and detaches its root from any earlier parent. A
     * View can have only one parent, so adding it to a new container without this step would throw
     * IllegalStateException.
     */
    @Override
    public View createView(LanmeroBaseActivity appBaseActivity, int offset) {
        this.activity = appBaseActivity;
        if (mainBinding == null) {
            mainBinding = BatchMainViewBinding.inflate(LayoutInflater.from(activity));
        }
        ViewParent parent = mainBinding.getRoot().getParent();
        if (parent != null) {
            ViewGroup vp = (ViewGroup) parent;
            vp.removeView(mainBinding.getRoot());
        }
        // Must run before updateView: getItemCount reads titles, which stays null until
        // buildTitles has filled it.
        buildTitles();
        updateView();

        ViewGroup.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offset);

        return mainBinding.getRoot();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Throws NullPointerException if called before buildTitles has set titles.
     */
    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    protected ProgressBar getLoadingView() {
        return null;
    }

    protected LinearLayout getTabContainer() {
        return mainBinding.container;
    }

    protected RecyclerView getResizeList() {
        return resizeBinding.positionRecycler;
    }

    /**
     * A single header makes getItemViewType return 0 for position 0 and 1 for every later
     * position.
     */
    @Override
    protected int getHeaderCount() {
        return 1;
    }

    protected RecyclerView getTitleList() {
        return mainBinding.recyChangeBgTitle;
    }

    /**
     * Sets up the title tabs (images, position, opacity) and shows the image tab.
     */
    @Override
    public void updateView() {
        // The title adapter is built only on the first call. Later calls just refresh its count,
        // so the click and bind callbacks below are wired once.
        if (primaryCache == null) {
            primaryTask = new LoadingIndicator(activity);
            primaryTask.setSpeed(0.3f);
            primaryCache = new AnimatedAdapter();
            primaryCache.setData(getItemCount(), new AdapterCallback() {

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    AnimatedAdapter.ItemHolder hwBackgroundColorHolder = new AnimatedAdapter.ItemHolder(
                            LayoutInflater.from(activity).inflate(R.layout.view_batch_overlay_title, null, false));

                    // Each title cell is a third of the screen wide, so the three titles fill one
                    // row; for example, a 1080 px wide screen gives 360 px cells.
                    hwBackgroundColorHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
                            Utils.getScreenWidth(getAppContext()) / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
                    logoBinding.imageReplaceLogo.isSelected();
                    hwBackgroundColorHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tag is the adapter position stored by bindViewHolder, so a cell
                            // must be bound before a click on it can be handled.
                            int position = (int) v.getTag();

                            // The title list is rebuilt in the same fixed order on each call, so
                            // position 0, 1 and 2 map to images, position and opacity, matching
                            // the switch cases below.
                            selectedTitle = buildTitles().get(position);
                            switch (position) {

                                case 0:
                                    showImageTab();
                                    break;
                                case 1:
                                    showResizeTab();
                                    break;
                                case 2:
                                    showOpacityTab();
                                    break;
                                default:
                                    break;
                            }
                            // Both adapters are refreshed so that the selected title and any
                            // thumbnails are rebound with the new selection.
                            if (primaryCache != null)
                                primaryCache.notifyDataSetChanged();
                            if (secondaryCache != null)
                                secondaryCache.notifyDataSetChanged();
                        }

                    });

                    return hwBackgroundColorHolder;
                }

                @Override
                public int getItemViewType(int position) {
                    if (getHeaderCount() > position) {
                        return position;
                    }
                    return getHeaderCount();
                }

                @Override
                public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {

                    TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.albumTitle);
                    if (titleTextView != null) {
                        // Because buildTitles returns a new list with the same fixed order on
                        // every call, the text and the selection check always agree with the click
                        // mapping.
                        titleTextView.setText(getAppContext().getString(buildTitles().get(position)));
                        titleTextView.setGravity(Gravity.CENTER);
                        // The Integer from the list is unboxed against the int field, so resource
                        // ids are compared by value.
                        holder.itemView.setSelected(buildTitles().get(position) == selectedTitle);
                        holder.itemView.setTag(position);
                        // With no logo, positions 1 and 2 get grey text and lose clickability, so
                        // their click listener no longer fires. With a logo, every title is white
                        // and clickable again.
                        if (!hasLogo) {
                            if (position == 1 || position == 2) {
                                titleTextView.setTextColor(getAppContext().getResources().getColor(R.color.gray_6));
                                holder.itemView.setClickable(false);
                            }
                        } else {
                            titleTextView.setTextColor(getAppContext().getResources().getColor(R.color.white));
                            holder.itemView.setClickable(true);

                        }
                        // The selected title is drawn in the semibold font and all others in the
                        // regular font.
                        if (holder.itemView.isSelected()) {
                            FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleTextView);
                        } else {
                            FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleTextView);
                        }
                    }
                    onItemRemoved(position);
                }
            });
            getTitleList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getTitleList().setAdapter(primaryCache);
        } else {
            primaryCache.refreshCount(getItemCount());
        }

        // Every updateView call resets the selection to the image tab, whatever tab was open
        // before.
        selectedTitle = R.string.string_images;
        showImageTab();

    }

    /**
     * Returns a new list on each call and also replaces the titles field, which keeps getItemCount
     * in step with it.
     */
    public ArrayList<Integer> buildTitles() {
        titles = new ArrayList<>();
        titles.add(R.string.string_images);
        titles.add(R.string.string_position);
        titles.add(R.string.string_opacity);
        return titles;
    }

    /**
     * With a bitmap, shows it as a rounded, centre-cropped thumbnail together with the replace and
     * none controls, and hides the gallery picker. With null, shows only the picker and clears
     * hasLogo.
     */
    private void showLogo(Bitmap bitmap) {
        if (bitmap != null) {
            logoBinding.logoImage.setImageBitmap(bitmap);
            logoBinding.logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            logoBinding.logoImage.applyRoundedOutline();
            logoBinding.imageReplaceLogo.setVisibility(View.VISIBLE);
            logoBinding.imageNone.setVisibility(View.VISIBLE);
            logoBinding.clOverlayGallery.setVisibility(View.GONE);
            // hasLogo is updated before the adapters are refreshed, so the title rebind grey-outs
            // or re-enables the position and opacity tabs to match the editor.
            hasLogo = TemplateEditor.peekInstance().isVisible();
            logoBinding.bgReplaceView.setVisibility(View.VISIBLE);
            if (secondaryCache != null)
                secondaryCache.notifyDataSetChanged();
            if (primaryCache != null)
                primaryCache.notifyDataSetChanged();
            // If the editor has the logo hidden, the None option is shown as selected and the
            // replace highlight is hidden, even though a bitmap exists.
            if (!TemplateEditor.peekInstance().isVisible()) {
                logoBinding.imageNone.setSelected(true);
                logoBinding.imageReplaceLogo.setSelected(false);
                logoBinding.bgView.setVisibility(View.VISIBLE);
                logoBinding.bgReplaceView.setVisibility(View.GONE);
                logoBinding.replaceLogoSelection.setVisibility(View.GONE);
            }

        } else {
            hasLogo = false;
            logoBinding.clOverlayGallery.setVisibility(View.VISIBLE);
            logoBinding.imageReplaceLogo.setVisibility(View.GONE);
            logoBinding.imageNone.setVisibility(View.GONE);
            logoBinding.bgReplaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a new image-tab binding on every call, so listeners are attached to the new views
     * only. secondaryCache is cleared because this tab has no secondary list, which makes the
     * later refresh calls skip it.
     */
    public void showImageTab() {

        secondaryCache = null;
        logoBinding = LogoBatchImageBinding.inflate(LayoutInflater.from(activity));
        contentView = logoBinding.getRoot();
        // Preselects the replace option when the editor currently shows the logo.
        if (TemplateEditor.peekInstance().isVisible())
            logoBinding.imageReplaceLogo.setSelected(true);

        logoBinding.clOverlayGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the gallery; the chosen image is handled asynchronously in the callback
                // inside pickLogoImage.
                pickLogoImage(activity);
                AnalyticsTracker.getInstance().logTypedEvent(
                        getAppContext().getResources()
                                .getString(R.string.ga_action_batch_logo),
                        getAppContext().getResources()
                                .getString(R.string.ga_logo_added),
                        getAppContext().getResources()
                                .getString(R.string.ga_logo_added));
            }
        });
        logoBinding.imageNone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hides the logo in the editor and switches the UI to the None state. The fragment
                // then refreshes item opacity so that the templates reflect the hidden logo.
                TemplateEditor.peekInstance().setVisible(false);
                logoBinding.imageNone.setSelected(true);
                logoBinding.imageReplaceLogo.setSelected(false);
                if (primaryCache != null) {
                    primaryCache.notifyDataSetChanged();
                }
                if (secondaryCache != null) {
                    secondaryCache.notifyDataSetChanged();
                }
                logoBinding.bgView.setVisibility(View.VISIBLE);
                logoBinding.bgReplaceView.setVisibility(View.GONE);
                logoBinding.replaceLogoSelection.setVisibility(View.GONE);
                hasLogo = false;
                ((BatchTemplateFragment) activity.getFragment()).refreshItemOpacity();


            }
        });
        logoBinding.imageReplaceLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // A second tap on an already selected replace option opens the gallery to pick a
                // new image. Otherwise the existing logo is made visible again, hasLogo is set and
                // the templates are refreshed.
                if (logoBinding.imageReplaceLogo.isSelected()) {
                    pickLogoImage(activity);
                } else {
                    if (secondaryCache != null) {
                        secondaryCache.notifyDataSetChanged();
                    }
                    if (primaryCache != null) {
                        primaryCache.notifyDataSetChanged();
                    }
                    hasLogo = true;
                    TemplateEditor.peekInstance().setVisible(true);
                    logoBinding.imageNone.setSelected(false);
                    logoBinding.bgView.setVisibility(View.GONE);
                    logoBinding.bgReplaceView.setVisibility(View.VISIBLE);
                    logoBinding.imageReplaceLogo.setSelected(true);
                    logoBinding.replaceLogoSelection.setVisibility(View.VISIBLE);

                    ((BatchTemplateFragment) activity.getFragment()).refreshItemOpacity();

                }
            }
        });
        // The container is emptied before the new tab root is added, so only one tab's content is
        // shown at a time.
        if (getTabContainer() != null) {
            getTabContainer().removeAllViews();
            getTabContainer().setVisibility(View.VISIBLE);
            getTabContainer().addView(contentView);
        }

        if (primaryCache != null) {
            primaryCache.notifyDataSetChanged();
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }
        // Runs after the binding and its listeners are set up, because showLogo writes into
        // logoBinding. It syncs the thumbnail with the bitmap currently held by the editor.
        refreshLogo();


    }

    private void pickLogoImage(LanmeroBaseActivity appBaseActivity) {
        // Throws ClassCastException if the activity is not an AppBaseActivity.
        AppBaseActivity appBaseActivitynew = (AppBaseActivity) appBaseActivity;

        appBaseActivitynew.openGalleryWithToolsAndFlag(new UriTextCallback() {

            @Override
            public void onUriSelected(Uri selectedImageUri, String next) {

                if (selectedImageUri != null) {
                    // Clears the application's current bitmap before the new logo is loaded.
                    LanmeroApplication.getInstance().setCurrentBitmap(null);


                    // imagePath may be null. In that case the original content Uri is still used
                    // for decoding, while null is passed on as the output path and to
                    // addImageToAll.
                    String imagePath = FileUtils.getPath(getAppContext(), selectedImageUri);
                    Uri uri = selectedImageUri;
                    if (imagePath != null) {

                        File file = new File(imagePath);
                        // A file Uri is used only when the resolved path exists on disk; otherwise
                        // decoding falls back to the Uri the gallery returned.
                        if (file.exists()) {
                            uri = Uri.fromFile(file);
                        }
                    }
                    TemplateEditor.peekInstance().setOutputPath(imagePath);
                    // Editor state and the templates are updated before decoding, so they are
                    // already changed even if the decode below returns null and no thumbnail is
                    // shown.
                    TemplateEditor.peekInstance().setVisible(true);
                    ((BatchTemplateFragment) appBaseActivity.getFragment()).addImageToAll(imagePath);
                    logoBinding.imageReplaceLogo.setSelected(true);
                    Bitmap bitmap = BitmapHelper.decodeFromUri(uri, appBaseActivitynew);
                    if (bitmap != null) {
                        // Images above 1920*1080 = 2,073,600 pixels are reduced by limitToPixels.
                        // For example, a 4000x3000 photo has 12,000,000 pixels and is scaled down,
                        // while a 1280x720 image (921,600 pixels) is stored as decoded.
                        if (bitmap.getWidth() * bitmap.getHeight() > 1920 * 1080) {
                            Bitmap bitmapResized = BitmapHelper.limitToPixels(bitmap, 1920 * 1080);
                            TemplateEditor.peekInstance().setBitmap(bitmapResized);
                            showLogo(bitmapResized);
                        } else {
                            TemplateEditor.peekInstance().setBitmap(bitmap);
                            showLogo(bitmap);
                        }

                    }
                }
            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }

        }, GalleryActivity.PAGE.GALLERY, FilterCreater.TOOLS.EDITOR,
                FilterCreater.TOOLS.BATCH_LOGO, false);

    }


    /**
     * Shows the opacity tab. Its slider starts at the editor's quality value and writes that value
     * back as the user drags. The templates are updated only when the drag ends.
     */
    public void showOpacityTab() {
        secondaryCache = null;
        opacityBinding = LogoBatchPositionBinding.inflate(LayoutInflater.from(activity));
        contentView = opacityBinding.getRoot();
        ViewGroup.LayoutParams layoutParams = opacityBinding.seekBar.getLayoutParams();
        // The slider is as wide as the screen minus 92 dp. For example, a 1080 px screen at
        // density 3 gives 1080 - 276 = 804 px.
        layoutParams.width = Utils.getScreenWidth(getAppContext()) - Utils.dpToPxValue(92);
        // New FrameLayout params replace the inflated ones so that the slider keeps the computed
        // width and is centred.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        opacityBinding.seekBar.setLayoutParams(params);
        opacityBinding.seekBar.setProgress(TemplateEditor.peekInstance().getQuality());
        opacityBinding.sliderText.setText(String.valueOf(TemplateEditor.peekInstance().getQuality()));
        if (secondaryCache == null) {
            secondaryTask = new LoadingIndicator(activity);
            opacityBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are stored; programmatic progress changes leave the editor
                    // value and the label untouched.
                    if (fromUser) {

                        TemplateEditor.peekInstance().setQuality(progress);
                        opacityBinding.sliderText.setText(String.valueOf(progress));

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ((BatchTemplateFragment) activity.getFragment()).updateTemplateItems();
                    AnalyticsTracker.getInstance().logTypedEvent(
                            getAppContext().getResources()
                                    .getString(R.string.ga_action_batch_logo),
                            getAppContext().getResources()
                                    .getString(R.string.ga_opacity),
                            getAppContext().getResources()
                                    .getString(R.string.ga_logo));
                }
            });


        }

        if (getTabContainer() != null) {
            getTabContainer().removeAllViews();
            getTabContainer().setVisibility(View.VISIBLE);
            getTabContainer().addView(contentView);
        }

        if (primaryCache != null) {
            primaryCache.notifyDataSetChanged();
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }


    }


    /**
     * Shows the position tab, which has a scale slider backed by the editor's brush width and a
     * horizontal list of position presets. Choosing a preset applies that filter through the
     * fragment and stores it as the editor's default.
     */
    public void showResizeTab() {

        // The filter count read here sizes the adapter at setData, so bindViewHolder positions
        // stay within this list.
        filters = FilterCreater.getLogoPositionFilters().getFilters();

        secondaryCache = null;
        resizeBinding = LayoutPositionBatchBinding.inflate(LayoutInflater.from(activity));
        contentView = resizeBinding.getRoot();
        resizeBinding.seekBar.setProgress(TemplateEditor.peekInstance().getBrushWidth());
        // Seeds the selection highlight from the filter the editor stores as default.
        filterType = TemplateEditor.peekInstance().getDefaultFilterType();
        if (secondaryCache == null) {
            secondaryTask = new LoadingIndicator(activity);
            secondaryCache = new AnimatedAdapter();
            resizeBinding.seekBar.setVisibility(View.VISIBLE);
            resizeBinding.sliderText.setVisibility(View.VISIBLE);
            resizeBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Every progress change is written to the editor. The scale is applied to the
                    // items only when the drag ends, in onStopTrackingTouch.
                    TemplateEditor.peekInstance().setBrushWidth(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ((BatchTemplateFragment) activity.getFragment()).applyScaleToItems();

                }
            });
            secondaryCache.setData(filters.size(), new AdapterCallback() {

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    AnimatedAdapter.ItemHolder hwLayerFragmentHolder = new AnimatedAdapter.ItemHolder(
                            LayoutInflater.from(activity).inflate(R.layout.batch_resize_layout, null, false));
                    hwLayerFragmentHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens a processing dialog before the filter is applied.
                            activity.showProcessingDialog(false);
                            // The tag is the Filter object set in bindViewHolder.
                            Filters.Filter filter = (Filters.Filter) v.getTag();
                            AnalyticsTracker.getInstance().logTypedEvent(
                                    getAppContext().getResources()
                                            .getString(R.string.ga_action_batch_logo),
                                    filter.getValue(),
                                    getAppContext().getResources()
                                            .getString(R.string.ga_position));
                            // filterType is updated before the adapters are refreshed, so the
                            // rebind moves the selection highlight to the tapped preset.
                            filterType = filter.getType();
                            ((BatchTemplateFragment) activity.getFragment()).applyFilter(filter);
                            TemplateEditor.peekInstance().setDefaultFilter(filter);

                            if (primaryCache != null) {
                                primaryCache.notifyDataSetChanged();
                            }
                            if (secondaryCache != null) {
                                secondaryCache.notifyDataSetChanged();
                            }

                        }
                    });
                    return hwLayerFragmentHolder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // The filter list is fetched again on each bind, and the Filter at the bound
                    // position becomes the item's tag used by the click handler.
                    filters =FilterCreater.getLogoPositionFilters().getFilters();
                    ImageView thumbview = (ImageView) holder.itemView.findViewById(R.id.logo_overlay_thumb);

                    Filters.Filter filter = filters.get(position);

                    // The layout's other thumbnail and text views are hidden, so only the position
                    // thumbnail shows.
                    holder.itemView.findViewById(R.id.resize_textView).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.resize_image_thumb).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.img_overlay_thumb).setVisibility(View.GONE);

                    // The filter's position value is used as a drawable resource id for the
                    // thumbnail.
                    thumbview.setImageDrawable(getAppContext().getResources().getDrawable(filter.getPosition()));
                    holder.itemView.setTag(filters.get(position));
                    // When no filter type is known, the item's selected state is left as it is.
                    if (filterType != null) {
                        holder.itemView.setSelected(filterType.equals(filters.get(position).getType()));
                    }

                }

                @Override
                public int getItemViewType(int position) {
                    // Each position gets its own view type, so holders are never reused across
                    // positions.
                    return position;
                }
            });

            getResizeList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getResizeList().setAdapter(secondaryCache);
        } else if (selectedCategory != null) {
            secondaryCache.refreshCount(filters.size());
        }


        if (getTabContainer() != null) {
            getTabContainer().removeAllViews();
            getTabContainer().setVisibility(View.VISIBLE);
            getTabContainer().addView(contentView);
        }

        if (primaryCache != null) {
            primaryCache.notifyDataSetChanged();
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }


    }


    /**
     * Syncs the image tab with the editor's bitmap; a null bitmap shows the gallery picker instead
     * of a thumbnail.
     */
    private void refreshLogo() {


        showLogo(TemplateEditor.peekInstance().getBitmap());
    }


}
