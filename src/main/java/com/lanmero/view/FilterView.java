/*
 * Editing tool that shows filter groups in a horizontal list, builds GPUImage filters for the
 * chosen FilterType and applies them to a GPUImageView. filterType holds the group,
 * selectedFilterType holds the specific filter, and filterParams holds up to four slider values
 * from 0 to 1. Full-size light-leak, paper-texture and vintage filters are cached in fields so
 * that slider and overlay changes update them in place and only need a redraw. Clearing these
 * caches forces a rebuild, and a non-null cache also tells refreshFilter, resetFilter and
 * onPointDrag which overlay handling applies. Heavy rebuilds run through createFilterAsync or
 * completeAction and finish on the main thread.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.customfilter.BnwFilter;
import com.lanmero.customfilter.DailyKelvinFilter;
import com.lanmero.customfilter.DramaFilter;
import com.lanmero.customfilter.GlowFilter;
import com.lanmero.customfilter.LightAdjusmentFilter;
import com.lanmero.customfilter.VintageFilter;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.Filters;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FilterPresets;
import com.lanmero.util.SliderViewFactory;
import com.lanmero.util.Utils;

import app.adapters.FilterAdapter;
import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ActionPairCallback;
import app.callback.FilterCallback;
import app.callback.FilterProvider;
import app.callback.PointDragCallback;
import app.callback.ReadyCallback;
import app.callback.SliderCallback;
import app.core.BitmapHelper;
import app.filter2.ContrastSaturationGroup;
import effects.LockedItem;
import app.filter2.LookupFilterGroup;
import app.filter2.OverlayWarmGroup;
import effects.PaperTextureFilter;
import app.filter2.SoftGlowGroup;
import app.filter2.SoftLightToneGroup;
import app.filter2.VignetteFilterGroup;
import app.filter2.VignetteToneGroup;
import app.filter2.VintageToneGroup;
import app.filter2.WarmFadeGroup;

import java.util.ArrayList;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import insta.AmaroFilter;
import insta.BrannanFilter;
import insta.EarlybirdFilter;
import insta.HefeFilter;
import insta.HudsonFilter;
import insta.InkwellFilter;
import insta.Insta1977Filter;
import insta.InstaNormalFilter;
import insta.LomoFilter;
import insta.LordKelvinFilter;
import insta.NashvilleFilter;
import insta.RiseFilter;
import insta.SierraFilter;
import insta.SutroFilter;
import insta.ToasterFilter;
import insta.ValenciaFilter;
import insta.WaldenFilter;
import insta.XProIIFilter;

import panels.MagicBrushPanel;

public class FilterView extends BaseToolView implements SliderCallback, PointDragCallback, FilterProvider{
    /**
     * Rebuilt on every getSliderInformation call; set to null for groups that have no sliders.
     */
    private ArrayList<View> sliderViews;
    /**
     * Small copy of workingBitmap that is handed to FilterAdapter in getPopulatedView.
     */
    private Bitmap thumbnailBitmap;
    private RecyclerView recyclerView;
    private FilterAdapter filterAdapter;
    /**
     * Full-resolution source, kept package-visible so FilterRefreshDone can reset the GPU view to
     * it before saving.
     */
    Bitmap originalBitmap;
    /**
     * Copy of originalBitmap limited to one megapixel; createFilter uses it as the texture source
     * and scales it down again for thumbnails.
     */
    private Bitmap workingBitmap;
    /**
     * Preset list of the active group, read by isSupported, analytics logging and setDefaultPage.
     */
    private Filters currentFilters;
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.daily;
    /**
     * Meaning depends on the group. For retro the slots are strength, wash, leak and scratch. For
     * vintage they are strength and vignette. For grunge they are strength, style and grunge.
     * Paper textures use slot 0 as opacity, slot 1 as tint hue (times 360) and slot 2 as tint
     * amount.
     */
    private float[] filterParams = new float[4];
    /**
     * Width divided by height of the original bitmap; 0 means no bitmap is set yet, and onMeasure
     * then passes the specs through unchanged.
     */
    private float aspectRatio = 0.0f;
    private MagicBrushPanel sliderPanel = null;
    /**
     * Starts true, so onSliderRange ignores slider events until applyFilter has built the sliders
     * once. It is raised again while sliders are rebuilt so their initial values cause no refresh.
     */
    private boolean sliderSetup = true;

    /**
     * Package-visible for FilterRefreshDone; assigned by setGPUImageView.
     */
    GPUImageView gpuImageView;
    private GPUImageFilter currentFilter;

    /**
     * Cached full-size vintage filter; null means no vintage filter is active, and refreshFilter,
     * resetFilter and onPointDrag test it for that reason.
     */
    private VintageFilter vintageFilter;
    /**
     * Supplies the vignette centre and radii; it is created in getOverlappingView and added as a
     * child only for the vintage and grunge groups.
     */
    private CircleOverlayView overlayView;
    private ArrayList<Filters> filterGroups;

    FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.DAILY_CLARITY;

    // -- Filters -- //
    LookupFilterGroup lightLeakFilter;
    /**
     * Like lightLeakFilter just above it, this is a cached full-size filter whose non-null value
     * marks it as active; FilterRefreshTask rebuilds it in place and refreshFilter clears it.
     */
    VignetteFilterGroup paperTextureFilter;

    /**
     * ---------------- Constructor and methods specific to FilterView --------------------------------
     */

    public FilterView(Context context, BaseFragment fragment) {
        super(context,fragment);
    }

    // -------------- Filter Create implementation -------------- //

    final VignetteFilterGroup createPaperTexture(FilterCreater.FilterType type) {
        // Stays 0 for any type that has no case below.
        int textureResourceId = 0;

        switch (type) {
            case PAPER_TEXTURE1:
                textureResourceId = R.drawable.old_001;
                break;
            case PAPER_TEXTURE2:
                textureResourceId = R.drawable.old_002;
                break;
            case PAPER_TEXTURE3:
                textureResourceId = R.drawable.old_003;
                break;
            case PAPER_TEXTURE4:
                textureResourceId = R.drawable.old_004;
                break;
            case PAPER_TEXTURE5:
                textureResourceId = R.drawable.old_005;
                break;
            case PAPER_TEXTURE6:
                textureResourceId = R.drawable.old_006;
                break;
            case PAPER_TEXTURE7:
                textureResourceId = R.drawable.old_007;
                break;
            case PAPER_TEXTURE8:
                textureResourceId = R.drawable.old_008;
                break;
            case PAPER_TEXTURE9:
                textureResourceId = R.drawable.old_009;
                break;
        }

        // The same filterParams[0] is later set again through updateOpacity in createFilter, which
        // also applies the vignette and the tint.
        VignetteFilterGroup paperTextureFilter = new VignetteFilterGroup(hostActivity, textureResourceId, filterParams[0]);
        return paperTextureFilter;
    }

    /**
     * Maps each RETRO type to a light-leak texture, a scratch mask and a tint hue, then turns the
     * tint into normalized RGBA for LookupFilterGroup.
     */
    final LookupFilterGroup createLightLeak(FilterCreater.FilterType type) {
        int textureResourceId = 0;
        // RETRO4 and RETRO8 set no mask, so they keep this default.
        int maskResourceId = R.drawable.scratch5;
        // Saturation is fixed at 0.6 and value at 1.0; only the hue in hsv[0] changes per case.
        float[] hsv = new float[3];
        hsv[1] = 0.6f;
        hsv[2] = 1.0f;

        switch (type) {
            case RETRO1:
                textureResourceId = R.drawable.lightleak_001;
                maskResourceId = R.drawable.scratch2;
                hsv[0] = 50.0f;
                break;
            case RETRO2:
                textureResourceId = R.drawable.lightleak_002;
                maskResourceId = R.drawable.scratch3;
                hsv[0] = 100.0f;
                break;
            case RETRO3:
                textureResourceId = R.drawable.lightleak_003;
                maskResourceId = R.drawable.scratch4;
                hsv[0] = 150.0f;
                break;
            case RETRO4:
                textureResourceId = R.drawable.lightleak_004;
                hsv[0] = 200.0f;
                break;
            case RETRO5:
                textureResourceId = R.drawable.lightleak_005;
                maskResourceId = R.drawable.scratch2;
                hsv[0] = 250.0f;
                break;
            case RETRO6:
                textureResourceId = R.drawable.lightleak_006;
                maskResourceId = R.drawable.scratch3;
                hsv[0] = 300.0f;
                break;
            case RETRO7:
                textureResourceId = R.drawable.lightleak_007;
                maskResourceId = R.drawable.scratch4;
                hsv[0] = 350.0f;
                break;
            case RETRO8:
                textureResourceId = R.drawable.lightleak_008;
                hsv[0] = 50.0f;
                break;
            case RETRO10:
                textureResourceId = R.drawable.lightleak_010;
                maskResourceId = R.drawable.scratch3;
                hsv[0] = 150.0f;
                break;
            default:
                // For a non-retro type the texture, mask and hue all stay 0.
                maskResourceId = 0;
                break;
        }

        // For example, RETRO4's hue of 200 with saturation 0.6 and value 1.0 gives about (102,
        // 204, 255), which normalizes to roughly (0.4, 0.8, 1.0, 1.0).
        int rgb = Color.HSVToColor(255, hsv);

        float[] rgbFloat = new float[4];
        rgbFloat[0] = (float) Color.red(rgb) / 255.0f;
        rgbFloat[1] = (float) Color.green(rgb) / 255.0f;
        rgbFloat[2] = (float) Color.blue(rgb) / 255.0f;
        rgbFloat[3] = 1.0f;

        LookupFilterGroup lightLeakFilter = new LookupFilterGroup(hostActivity, textureResourceId, maskResourceId, rgbFloat);
        return lightLeakFilter;
    }


    /**
     * Thumbnails get a new instance with a fixed curve of 0.5 so previews never touch the cache.
     * The full-size path creates this.vintageFilter once and then only updates its curve from
     * filterParams[0] and its vignette from filterParams[1]. The cache keeps the mode it was built
     * with until refreshFilter(true, ...) clears it.
     */
    private GPUImageFilter createVintageFilter(boolean thumbnail, VintageFilter.Mode mode) {
        GPUImageFilter oneTimefilter = vintageFilter;
        // This local shadows the field, so the cache is always reached through this.vintageFilter.
        VintageFilter vintageFilter = null;

        if(thumbnail){
            vintageFilter = new VintageFilter(hostActivity, mode);
            vintageFilter.updateCurves(0.5f);
            vintageFilter.applyVignette(overlayView.getNormalizedCenterPoint(), overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius(), filterParams[1]);
            oneTimefilter = vintageFilter;
        } else{
            if (this.vintageFilter == null) {
                initVintageFilter(mode);
            }

            this.vintageFilter.updateCurves(filterParams[0]);
            this.vintageFilter.applyVignette(overlayView.getNormalizedCenterPoint(), overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius(), filterParams[1]);
            oneTimefilter = this.vintageFilter;
        }
            return oneTimefilter;
    }

    // Helper methods

    private void refreshFilter(boolean recreate, boolean useThread) {
        // Clearing the caches makes createFilter build fresh ones for selectedFilterType, which
        // matters when switching between filters of the same family. For example, a cached RETRO1
        // leak would otherwise keep its texture after RETRO2 is chosen. This branch always runs
        // off the main thread, whatever useThread says.
        if (recreate) {
            lightLeakFilter = null;
            paperTextureFilter = null;
            vintageFilter = null;

            createFilterAsync(selectedFilterType, false, new FilterCallback() {
                @Override
                public void onFilterReady(GPUImageFilter filter) {

                    // This is checked after creation because createFilter, run on the worker, has
                    // just filled the cache for paper or vintage types.
                    if (paperTextureFilter != null || vintageFilter != null) {
                        overlayView.showOverlay();
                    }
                    currentFilter = filter;
                    gpuImageView.setFilter(currentFilter);
                }
            });

        } else {
            if (useThread) {
                createFilterAsync(selectedFilterType, false, new FilterCallback() {
                    @Override
                    public void onFilterReady(GPUImageFilter filter) {
                        currentFilter = filter;
                        // With no cache in use, the filter is a new object and must be set on the
                        // view. Otherwise the cached instance the view already holds was changed
                        // in place, so a redraw is enough.
                        if (lightLeakFilter == null && paperTextureFilter == null && vintageFilter == null) {
                            gpuImageView.setFilter(currentFilter);
                        } else {
                            gpuImageView.requestRender();
                            overlayView.showOverlay();
                        }
                    }
                });
            } else {
                // Runs on the caller's thread; slider and overlay changes use this path.
                currentFilter = createFilter(selectedFilterType, false);

                if (lightLeakFilter != null || paperTextureFilter != null || vintageFilter != null) {
                    gpuImageView.requestRender();
                    overlayView.showOverlay();
                } else {
                    gpuImageView.setFilter(currentFilter);
                }
            }
        }
    }

    /**
     * removeAllViews detaches the overlay each time, and only the vintage and grunge groups add it
     * back. Retro, vintage and grunge override filterParams with their own defaults. For example,
     * vintage after applyFilter's reset gives [0.5, 0.5, 0.6, 0.6]. Any other group keeps the
     * current values. A group not listed in the switch leaves currentFilters null.
     */
    private void selectFilterGroup(FilterCreater.FilterType selectedGroup, FilterCreater.FilterType selectedFilter) {
        removeAllViews();

        Filters selectedFilters = null;

        switch (selectedGroup) {
            case bnw:
                selectedFilters = FilterPresets.getBlackWhiteFilters(hostActivity);
                filterType = FilterCreater.FilterType.bnw;
                break;

            case insta:
                selectedFilters = FilterPresets.getInstagramFilters(hostActivity);
                filterType = FilterCreater.FilterType.insta;
                break;


            case daily:
                selectedFilters = FilterPresets.getDailyFilters(hostActivity);
                filterType = FilterCreater.FilterType.daily;
                break;

            case retro:
                filterParams[0] = 0.6f;
                filterParams[1] = 0.3f;
                filterParams[2] = 0.6f;
                filterParams[3] = 0.4f;

                selectedFilters = FilterPresets.getRetroFilters(hostActivity);
                filterType = FilterCreater.FilterType.retro;
                break;

            case vintage:
                filterParams[0] = 0.5f;
                filterParams[1] = 0.5f;

                selectedFilters = FilterPresets.getVintageFilters(hostActivity);
                filterType = FilterCreater.FilterType.vintage;

                addView(overlayView);
                break;


            case grunge:
                filterParams[0] = 0.7f;
                filterParams[1] = 0.4f;
                filterParams[2] = 0.25f;
                filterParams[3] = 0.25f;

                selectedFilters = FilterPresets.getGrungeFilters(hostActivity);
                filterType = FilterCreater.FilterType.grunge;

                addView(overlayView);
                break;

            case drama:
                selectedFilters = FilterPresets.getDramaFilters(hostActivity);
                filterType = FilterCreater.FilterType.drama;
                break;

            case glow:
                selectedFilters = FilterPresets.getGlowFilters(hostActivity);
                filterType = FilterCreater.FilterType.glow;
                break;
        }

        selectedFilterType = selectedFilter;
        currentFilters = selectedFilters;
    }

    /**
     * Takes the first entry of filterGroups whose type equals filterType; with no match, or with
     * either value null, currentFilters is left unchanged.
     */
    private void findFiltersForType() {
        if (filterType != null && filterGroups != null) {
            for (Filters f : filterGroups) {
                if (f.getFilterType() == filterType) {
                    currentFilters = f;
                    break;
                }
            }
        }
    }

    /**
     * Builds the sliders for the current group. Each slider id is the filterParams index that
     * onSliderRange writes, and each starts at that value times 100 (0.6 shows as 60). Grunge
     * strength uses id 10 instead of 0 so that its changes rebuild the filter on a thread. Groups
     * without sliders return before any toolbar change.
     */
    private void getSliderInformation() {
        String selectedType = "";
        Resources resources = hostActivity.getResources();

        sliderViews = new ArrayList<>();

        switch (filterType) {
            case vintage:
                selectedType = hostActivity.getString(R.string.string_filter_vintage);
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 0, this, resources.getString(R.string.string_strength), (int) (filterParams[0] * 100.0f)));
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 1, this, resources.getString(R.string.string_vignette), (int) (filterParams[1] * 100.0f)));
                break;

            case glow:
                selectedType = hostActivity.getString(R.string.string_filter_glow);
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL_TOUCHUP, 0, this, resources.getString(R.string.string_strength), (int) (filterParams[0] * 100.0f)));
                break;


            case drama:
                selectedType = hostActivity.getString(R.string.string_filter_drama);
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL_TOUCHUP, 0, this, resources.getString(R.string.string_strength), (int) (filterParams[0] * 100.0f)));
                break;

            case retro:
                selectedType = hostActivity.getString(R.string.ga_filter_retro);
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 0, this, resources.getString(R.string.string_strength), (int) (filterParams[0] * 100.0f)));
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 1, this, resources.getString(R.string.string_wash), (int) (filterParams[1] * 100.0f)));
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 2, this, resources.getString(R.string.string_leak), (int) (filterParams[2] * 100.0f)));
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 3, this, resources.getString(R.string.string_scratch), (int) (filterParams[3] * 100.0f)));
                break;

            case grunge:
                selectedType = hostActivity.getString(R.string.string_grunge);
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL_TOUCHUP, 10, this, resources.getString(R.string.string_strength), (int) (filterParams[0] * 100.0f)));
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 1, this, resources.getString(R.string.string_style), (int) (filterParams[1] * 100.0f)));
                sliderViews.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 2, this, resources.getString(R.string.string_grunge), (int) (filterParams[2] * 100.0f)));
                break;

            default:
                sliderViews = null;
                break;
        }

        if (sliderViews == null) {
            return;
        }

        // The toolbar is cleared before a new panel is built, and a new panel is made on each
        // call.
        fragment.getTopToolbar().removeAllViews();

        sliderPanel = new MagicBrushPanel(hostActivity, fragment);
        sliderPanel.prepare();
        sliderPanel.bindSliders(selectedType, sliderViews, new ActionPairCallback() {
            @Override
            public void onFirstAction() {

            }

            @Override
            public void onSecondAction() {
               // The panel's second action closes the slider area; the first action does nothing.
               hideSliderMenu();
            }
        });

        View customSeekbar = sliderPanel.getSliderView();

        // The toolbar is replaced and expanded only if the panel produced a slider view.
        if (customSeekbar != null) {
            fragment.getTopToolbar().removeAllViews();
            fragment.getTopToolbar().addView(customSeekbar);
            ViewTransitions.showMainViewAndExpand(fragment);
        }
    }

    /**
     * Callbacks for SliderCallback, PointDragCallback and FilterProvider interfaces
     */

    @Override
    public void onPointDrag(PointF p, float width, float height) {

        // When the overlay is dragged, the new centre and radii go into the active cached filter,
        // with paper texture checked before vintage. A synchronous refresh then redraws it;
        // light-leak filters ignore the overlay.
        if (paperTextureFilter != null) {
            paperTextureFilter.updateVignette(overlayView.getNormalizedCenterPoint(), overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius());
            refreshFilter(false, false);
        } else if (vintageFilter != null) {
            vintageFilter.applyVignette(overlayView.getNormalizedCenterPoint(), overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius(), filterParams[1]);
            refreshFilter(false, false);
        }
    }

    /**
     * Creates a new filter based on parameters
     *
     * @param filterType FilterCreater.FilterType object representing filter being created
     * @param isThumb    if thumb, size is scaled down to preserve memory
     * @return the created filter
     */
    public GPUImageFilter createFilter(FilterCreater.FilterType filterType, boolean isThumb) {
        GPUImageFilter filter = null;
        // Full-size filters draw from workingBitmap.
        Bitmap filterBitmap = workingBitmap;

        // For example, a 1000×750 working bitmap with 60dp at 180px gives scale 1.333 and a height
        // of 135, which is lowered to 134, so the result is 180×134. Both sides are made even by
        // dropping one pixel when they are odd.
        if (isThumb) {
            float scale = (float) workingBitmap.getWidth() / workingBitmap.getHeight();
            int dimen = Utils.dpToPxFor(hostActivity, 60);
            int width = dimen;
            int height = (int) (width / scale);
            width = (width % 2 == 0 ? width : width - 1);
            height = (height % 2 == 0 ? height : height - 1);
            filterBitmap = Bitmap.createScaledBitmap(workingBitmap, width, height, true);
        }

        switch (filterType) {
            case RETRO1:
            case RETRO2:
            case RETRO3:
            case RETRO4:
            case RETRO5:
            case RETRO6:
            case RETRO7:
            case RETRO8:
            case RETRO10:

                // Thumbnails get their own instance so that list previews never change the cached
                // filter shown in the main view.
                if (isThumb) {
                    LookupFilterGroup thumbnailLeak = createLightLeak(filterType);
                    thumbnailLeak.setParameters(filterParams[0], filterParams[1], filterParams[2], filterParams[3]);
                    filter = thumbnailLeak;
                } else {
                    // Reusing the cache lets slider changes update the filter the view already
                    // holds.
                    if (lightLeakFilter == null) {
                        lightLeakFilter = createLightLeak(filterType);
                    }

                    lightLeakFilter.setParameters(filterParams[0], filterParams[1], filterParams[2], filterParams[3]);
                    filter = lightLeakFilter;
                }

                break;

            case DAILY_CLARITY:
                filter = new SoftGlowGroup(filterBitmap);
                break;

            case DAILY_DARKEN:
                filter = new LightAdjusmentFilter(LightAdjusmentFilter.Mode.DARKEN);
                break;

            case DAILY_LIGHT:
                filter = new LightAdjusmentFilter(LightAdjusmentFilter.Mode.LIGHTEN);
                break;

            case DAILY_PLUTO:
                filter = new DailyKelvinFilter(DailyKelvinFilter.Mode.COLD);
                break;

            case DAILY_MARS:
                filter = new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM);
                break;

            case DAILY_XPRO:
                GPUImageToneCurveFilter xprofilter = new GPUImageToneCurveFilter();
                // The blue curve maps 0 to 0.15 and 1 to 0.85, squeezing blue into that range. The
                // red and composite curves keep both ends fixed, sit below the diagonal at 0.2 and
                // above it at 0.65.
                xprofilter.setBlueControlPoints(new PointF[]{
                        new PointF(0.0f, 0.15f),
                        new PointF(1.0f, 0.85f)
                });
                xprofilter.setRedControlPoints(new PointF[]{
                        new PointF(0.0f, 0.0f),
                        new PointF(0.2f, 0.1f),
                        new PointF(0.65f, 0.75f),
                        new PointF(1.0f, 1.0f)
                });
                xprofilter.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0.0f, 0.0f),
                        new PointF(0.2f, 0.15f),
                        new PointF(0.65f, 0.7f),
                        new PointF(1.0f, 1.0f)});

                filter = xprofilter;
                break;

            case DAILY_LOMO:
                filter = new VignetteToneGroup();
                break;

            case DAILY_MEMORY:
                filter = new VintageToneGroup(filterBitmap);
                break;

            case DAILY_GRUNGE:
                app.filter2.OpacityBlendFilter grungeFilter = new app.filter2.OpacityBlendFilter();
                grungeFilter.setOpacity(0.75f);
                grungeFilter.setBitmap(filterBitmap);
                filter = grungeFilter;
                break;

            case DAILY_POSTCARD:
                filter = new SoftLightToneGroup(filterBitmap);
                break;
            case DAILY_DREAMY:
                filter = new LockedItem(filterBitmap);

                break;

            case DAILY_BLEACH:
                filter = new ContrastSaturationGroup();
                break;

            case DAILY_COLD:
                filter = new OverlayWarmGroup(filterBitmap);
                break;

            case DAILY_MORNING:
                filter = new WarmFadeGroup(filterBitmap);
                break;

            case PAPER_TEXTURE1:
            case PAPER_TEXTURE2:
            case PAPER_TEXTURE3:
            case PAPER_TEXTURE4:
            case PAPER_TEXTURE5:
            case PAPER_TEXTURE6:
            case PAPER_TEXTURE7:
            case PAPER_TEXTURE8:
            case PAPER_TEXTURE9:
            case PAPER_TEXTURE10:
            case PAPER_TEXTURE11:
            case PAPER_TEXTURE12:
            case PAPER_TEXTURE13:

                // Thumbnails use a fixed opacity of 0.5, and the overlay is optional because list
                // previews can be built before one exists.
                if (isThumb) {
                    VignetteFilterGroup thumbnailFilter = createPaperTexture(filterType);
                    thumbnailFilter.updateOpacity(0.5f);

                    if (overlayView != null) {
                        thumbnailFilter.updateVignette(overlayView.getNormalizedCenterPoint(),
                                overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius());
                    }

                    thumbnailFilter.setTint(filterParams[1] * 360.0f, filterParams[2]);
                    filter = thumbnailFilter;
                } else {
                    if (paperTextureFilter == null) {
                        paperTextureFilter = createPaperTexture(filterType);
                        // Happens only when the cache is first built. The seed is 1 to 10, so
                        // filterParams[1] becomes 0.1 to 1.0 and the hue becomes 36° to 360° (seed
                        // 3 gives 108°). Reusing the cache keeps the same tint.
                        int seed = new Random().nextInt(10) + 1;
                        filterParams[1] = ((float) seed) / 10.0f;
                    }

                    paperTextureFilter.updateOpacity(filterParams[0]);

                    if (overlayView != null) {
                        paperTextureFilter.updateVignette(overlayView.getNormalizedCenterPoint(),
                                overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius());
                    }

                    paperTextureFilter.setTint(filterParams[1] * 360.0f, filterParams[2]);
                    filter = paperTextureFilter;
                }

                break;

            case PAPER_RANDOM:
                // Always uses the old_003 texture, with filterParams[0] as the third argument.
                filter = new PaperTextureFilter(hostActivity, R.drawable.old_003, filterParams[0]);
                break;

            case VINTAGE1:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE1);
                break;
            case VINTAGE2:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE2);
                break;
            case VINTAGE3:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE3);
                break;
            case VINTAGE4:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE4);
                break;
            case VINTAGE5:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE5);
                break;
            case VINTAGE6:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE6);
                break;
            case VINTAGE7:
                filter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE7);
                break;

            case BNW_NORMAL:
                filter = new BnwFilter(BnwFilter.Mode.NORMAL);
                break;
            case BNW_DRAMA:
                filter = new BnwFilter(BnwFilter.Mode.DRAMA);
                break;
            case BNW_NOIR:
                filter = new BnwFilter(BnwFilter.Mode.NOIR);
                break;
            case BNW_VINTAGE:
                filter = new BnwFilter(BnwFilter.Mode.VINTAGE);
                break;
            case BNW_WASH:
                filter = new BnwFilter(BnwFilter.Mode.WASH);
                break;
            case BNW_VENUS:
                filter = new BnwFilter(BnwFilter.Mode.VENUS);
                break;
            case BNW_MARS:
                filter = new BnwFilter(BnwFilter.Mode.MARS);
                break;
            case BNW_POP:
                filter = new BnwFilter(BnwFilter.Mode.POP);
                break;

            case GLOW_GLAMOUR:
                filter = new GlowFilter(GlowFilter.Mode.GLAMOUR, filterParams[0]);
                break;
            case GLOW_HOT:
                filter = new GlowFilter(GlowFilter.Mode.HOT, filterParams[0]);
                break;
            case GLOW_COLD:
                filter = new GlowFilter(GlowFilter.Mode.COLD, filterParams[0]);
                break;

            case DRAMA_NORMAL:
                filter = new DramaFilter(DramaFilter.Mode.NORMAL, filterParams[0]);
                break;
            case DRAMA_BRIGHT:
                filter = new DramaFilter(DramaFilter.Mode.BRIGHT, filterParams[0]);
                break;
            case DRAMA_DARK:
                filter = new DramaFilter(DramaFilter.Mode.DARK, filterParams[0]);
                break;

            case INSTA_NORMAL:
                filter = new InstaNormalFilter(hostActivity);
                break;
            case INSTA_AMARO:
                filter = new AmaroFilter(hostActivity);
                break;
            case INSTA_RISE:
                filter = new RiseFilter(hostActivity);
                break;
            case INSTA_HUDSON:
                filter = new HudsonFilter(hostActivity);
                break;
            case INSTA_XPROII:
                filter = new XProIIFilter(hostActivity);
                break;
            case INSTA_SIERRA:
                filter = new SierraFilter(hostActivity);
                break;
            case INSTA_LOMO:
                filter = new LomoFilter(hostActivity);
                break;
            case INSTA_EARLYBIRD:
                filter = new EarlybirdFilter(hostActivity);
                break;
            case INSTA_SUTRO:
                filter = new SutroFilter(hostActivity);
                break;
            case INSTA_TOASTER:
                filter = new ToasterFilter(hostActivity);
                break;
            case INSTA_BRANNAN:
                filter = new BrannanFilter(hostActivity);
                break;
            case INSTA_INKWELL:
                filter = new InkwellFilter(hostActivity);
                break;
            case INSTA_WALDEN:
                filter = new WaldenFilter(hostActivity);
                break;
            case INSTA_HEFE:
                filter = new HefeFilter(hostActivity);
                break;
            case INSTA_VALENCIA:
                filter = new ValenciaFilter(hostActivity);
                break;
            case INSTA_NASHVILLE:
                filter = new NashvilleFilter(hostActivity);
                break;
            case INSTA_1977:
                filter = new Insta1977Filter(hostActivity);
                break;
            case INSTA_LORDKELVIN:
                filter = new LordKelvinFilter(hostActivity);
                break;

            default:
                // Any type not listed, including the group-level values, gets a pass-through
                // filter.
                filter = new GPUImageFilter();
                break;
        }

        return filter;
    }

    /**
     * Each call starts its own thread. The dialog shown here is hidden by FilterApplyTask just
     * before the callback runs.
     */
    public void createFilterAsync(FilterCreater.FilterType filterType, boolean isThumb, FilterCallback callback) {
        hostActivity.showProcessingDialog(false);
        new Thread(new FilterCreateTask(this, filterType, isThumb, callback)).start();
    }



    private void initVintageFilter(VintageFilter.Mode mode) {
        vintageFilter = new VintageFilter(hostActivity, mode);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The insta group is rebuilt synchronously on entry; other groups reapply the filter
        // already held.
        if (filterType == FilterCreater.FilterType.insta) {
            currentFilter = createFilter(selectedFilterType, false);
        }
        gpuImageView.setFilter(currentFilter);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Cancelling also launches the filter tutorial.
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.FILTER);
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        // Shows the image with a pass-through filter, and hides the overlay only when a
        // vignette-based filter is cached.
        gpuImageView.setFilter(new GPUImageFilter());
        if (paperTextureFilter != null || vintageFilter != null) {
            overlayView.hideOverlay();
        }
    }

    @Override
    public View getOverlappingView() {
        // A new overlay is made on each call, using workingBitmap, so setBitmap has to run first.
        // This view receives its drag events through onPointDrag and is returned because it hosts
        // the overlay as a child.
        overlayView  = new CircleOverlayView(hostActivity, null);
        overlayView.setBitmap(workingBitmap);
        overlayView.setOverlayChangeListener(this);

        return this;
    }

    @Override
    public View getPopulatedView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView = inflater.inflate(R.layout.view_filter_menu, null);
        contentView.setLayoutParams(layoutParams);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        // Loads available filters from Presets
        filterGroups = FilterPresets.getInstantFilterGroup(hostActivity).getFilters();
        // The list previews draw from thumbnailBitmap, which setBitmap prepares.
        filterAdapter = new FilterAdapter(hostActivity, this, thumbnailBitmap, filterGroups);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(hostActivity);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(filterAdapter);

        // Starts on the daily group with clarity selected; the recreate refresh below then builds
        // it off the main thread.
        selectFilterGroup(FilterCreater.FilterType.daily, FilterCreater.FilterType.DAILY_CLARITY);

        refreshFilter(true, false);

        AnalyticsTracker.getInstance().logSimpleEvent(hostActivity.getResources().getString(R.string.ga_action_tools_photo),
                hostActivity.getResources().getString(R.string.ga_cutout_filter));
        return contentView;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Fits the view to the image inside the given bounds. With 1080×1500 and a ratio of 4:3, w
        // is 810, which is below 1500, so the size becomes 1080×810. With 1080×600, w is 810, not
        // below 600, so the width becomes round(1.333 × 600), which is 800.
        if (aspectRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float w = (float) width / aspectRatio;
            float h = (float) height;

            if (w < h) {
                height = Math.round(w);
            } else {
                width = Math.round(aspectRatio * h);
            }

            width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            super.onMeasure(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        workingBitmap = BitmapHelper.limitToOneMegapixel(originalBitmap);
        thumbnailBitmap = BitmapHelper.createThumbnail(workingBitmap);

        // The ratio comes from the original bitmap, not the one-megapixel copy.
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
    }

    @Override
    public void setDefaultPage(String defaultPageName) {
        // An empty or null name leaves everything unchanged.
        if (TextUtils.isEmpty(defaultPageName)) {
            return;
        }

        // Group names match case-insensitively; an unknown name keeps the current filterType but
        // still reselects its first filter below.
        if (FilterCreater.FilterType.daily.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.daily;
        } else if (FilterCreater.FilterType.insta.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.insta;
        } else if (FilterCreater.FilterType.grunge.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.grunge;
        } else if (FilterCreater.FilterType.vintage.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.vintage;
        } else if (FilterCreater.FilterType.retro.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.retro;
        } else if (FilterCreater.FilterType.glow.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.glow;
        } else if (FilterCreater.FilterType.drama.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.drama;
        } else if (FilterCreater.FilterType.bnw.name().equalsIgnoreCase(defaultPageName)) {
            filterType = FilterCreater.FilterType.bnw;
        }

        // This depends on filterGroups, currentFilters and filterAdapter, which are all set up by
        // getPopulatedView.
        findFiltersForType();

        FilterCreater.FilterType selectedFilter = currentFilters.getFilters().get(0).getType();
        // Slots are reset to 0.6 before selectFilterGroup, which may override them with its group
        // defaults.
        filterParams[0] = 0.6f;
        filterParams[1] = 0.6f;
        filterParams[2] = 0.6f;
        filterParams[3] = 0.6f;

        selectFilterGroup(filterType, selectedFilter);
        refreshFilter(true, false);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int value) {
    }

    @Override
    public void onSliderRange(Enums.SliderType sliderType, int id, int value) {
        // Only the grunge strength slider (id 10) rebuilds the filter on a worker thread
        boolean threaded = true;
        switch (id) {
            case 0:
                // Values are scaled to 0..1; for example, 45 on slider 2 stores 0.45 and triggers
                // a synchronous refresh.
                filterParams[id] = (float) (value) / 100.0f;
                threaded = false;
                break;

            case 1:
                filterParams[1] = (float) (value) / 100.0f;
                threaded = false;
                break;

            case 2:
                filterParams[2] = (float) (value) / 100.0f;
                threaded = false;
                break;

            case 3:
                filterParams[3] = (float) (value) / 100.0f;
                threaded = false;
                break;
            case 10:
                filterParams[0] = (float) (value) / 100.0f;
                threaded = true;
                break;
            default:
                threaded = false;
                break;
        }

        // Ignored while getSliderInformation is setting the initial slider values.
        if (!sliderSetup) {
            refreshFilter(false, threaded);
        }
    }

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int id) {

    }

    @Override
    public void applyFilter(Filters f, int index, boolean isFirstTime) {
        Filters.Filter clickedRecord = f.getFilters().get(index);
        FilterCreater.FilterType selectedType = f.getFilterType();

        filterType = selectedType;
        // A first tap in a group resets the parameters and switches the group, which also resets
        // selectedFilterType to the tapped filter.
        if (isFirstTime) {
            filterParams[0] = 0.6f;
            filterParams[1] = 0.6f;
            filterParams[2] = 0.6f;
            filterParams[3] = 0.6f;

            selectFilterGroup(f.getFilterType(), clickedRecord.getType());
        }

        // Tapping the filter that is already selected, in a group that has sliders, opens its
        // sliders instead of rebuilding the filter. sliderSetup is raised around the build so the
        // sliders' initial values don't refresh the filter.
        if (clickedRecord.getType() == selectedFilterType && !isFirstTime && hasSliders(filterType)) {
            sliderSetup = true;
            getSliderInformation();
            sliderSetup = false;
        } else {
            // Any other tap selects the filter and rebuilds it from fresh caches.
            selectedFilterType = clickedRecord.getType();
            refreshFilter(true, false);
            AnalyticsTracker.getInstance().logTypedEvent(getScreenName(), currentFilters.getSubtitle(), clickedRecord.getValue() + " - Selected");
        }

        fragment.onPrepareAction();

    }

    private void hideSliderMenu() {
        ViewTransitions.hideMainViewAndCollapse(fragment);
    }

    public boolean hasSliders(FilterCreater.FilterType type) {
        boolean support = false;

        if (type != null) {
            if (type == FilterCreater.FilterType.grunge || type == FilterCreater.FilterType.vintage
                    || type == FilterCreater.FilterType.glow || type == FilterCreater.FilterType.drama
                    || type == FilterCreater.FilterType.retro) {
                support = true;
            }
        }

        return support;
    }

    @Override
    public boolean isSupported() {
        // Allowed when the purchase check passes, or when the current group is not marked as
        // expanded.
        return PurchaseManager.getInstance().isAllowed() || !currentFilters.isExpanded();
    }

    @Override
    public boolean isFilterApplicable(Filters f) {
        return hasSliders(f.getFilterType());
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_instant_filter);
    }

    @Override
    public void completeAction(boolean showProcessDialog, ReadyCallback callback) {
        // showProcessDialog doubles as FilterRefreshTask's recreate flag, so only then are the
        // caches rebuilt and a full-size save filter prepared.
        executor.submit(new FilterRefreshTask(this, showProcessDialog, callback));
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType filterType) {
        // This form always builds a thumbnail-sized, uncached filter.
        return createFilter(filterType, true);
    }

}
