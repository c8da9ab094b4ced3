/*
 * Static and instance helpers that move a picked image or a chosen template through the
 * templatizer screens, the template editor and image export. Starting a template fetches its
 * content JSON, downloads its assets and missing fonts, then builds the editor and either opens it
 * or hands control to a batch callback; the export path instead loads the project and offers a
 * resolution sheet that renders it to a file or a share. The instance flags busy and
 * loadingTemplateId are set when the processing dialog appears and cleared on its cancel or
 * dismiss or on a fetch error, so callbacks that arrive late drop out. Static state counts cutout
 * uses in preferences and keeps the last fetched font store.
 */
package app.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.TemplatizerActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.TemplatizerStoreFragment;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.template.models.FontStoreData;
import com.lanmero.template.models.FontsList;
import com.lanmero.template.models.Template;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.template.view.ResolutionShareSheet;
import com.lanmero.template.view.TemplateActivity;

import app.analytics.AnalyticsTracker;
import app.convert.TemplateFeed;
import app.convert.TemplateFiles;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.FontManager;
import app.core.HomeSettings;
import app.core.ShareHelper;
import app.filter.ui.TemplateStoreBaseFragment;
import app.filter.ui.TemplatizerViewAllFragment;
import app.math.TemplateEditor;
import app.tools.FileUtils;

import app.callback.BitmapCallback;
import app.callback.BooleanCallback;
import app.callback.ActionCallback;
import app.callback.SimpleActionCallback;
import app.callback.StringListCallback;
import app.callback.TaskDoneCallback;
import app.callback.UriTextCallback;
import app.callback.ValueChangeCallback;

import ui.dialog.UpgradeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TemplatizerHelper implements ValueChangeCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Number of cutouts allowed before the paywall; remainingFreeCutouts subtracts the stored use
     * count from it. It is public, static and mutable, so a change applies to every caller in the
     * process.
     */
    public static int freeCutoutLimit = 5;

    /**
     * Set by countCutoutUsage so that only the first counted export adds to the stored total.
     * While it is true, isCutoutPaywalled answers false and remainingCutoutsBeforeUse no longer
     * reserves one use.
     */
    public static boolean cutoutCounted = false;
    /**
     * Product image id of the template whose processing dialog is open, or -1 for none.
     * verifyMediaThenLoad compares it with the loaded template so that an answer for an earlier
     * template is ignored.
     */
    private int loadingTemplateId = -1;
    private String pendingTag = "";
    /**
     * Once true, startTemplateAction skips the pro gate and logs an empty value,
     * finishTemplateSetup saves images on a background thread, and the editor intent is marked as
     * a cutout. Only the shown setters set it, and runRemoveBgAction sets it to true without
     * resetting it afterwards.
     */
    private boolean fromRemoveBg = false;
    /**
     * When true, the editor's template copy is made unsavable and the flag is passed to
     * TemplateActivity under "param".
     */
    private boolean forceEdit = false;

    /**
     * Set by runBatchAction. openTemplateEditor calls it once in place of launching the editor and
     * then clears it.
     */
    private SimpleActionCallback pendingCallback;
    private boolean initialized = false;
    /**
     * True from showProcessingDialog until the dialog is cancelled or dismissed or a fetch fails.
     * Every later step checks it and stops when it is false.
     */
    private boolean busy;
    /**
     * The font store list from the last successful fetchFontsForNames call, shared by all
     * instances. It stays null until that first fetch, and applyCachedFonts does nothing while it
     * is null.
     */
    private static List<FontsList> cachedFonts;

    /**
     * Hook for subclasses. The base value -1 lets openTemplateEditor always submit the template's
     * product id, and only a mode of 324 suppresses that submit.
     */
    protected int getTemplateMode() {
        return -1;
    }

    /**
     * Required by SwipeRefreshLayout.OnRefreshListener and deliberately a no-op here.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Required by ValueChangeCallback and deliberately a no-op here.
     */
    @Override
    public void onValueChanged(int value) {
    }

    /**
     * Shows the templatizer store fragment without arguments. The fragment tag is the
     * TemplatizerStore name when imageData is null or empty and the TemplatizerCustom name
     * otherwise.
     */
    public static void openTemplatizerFragment(String imageData, final AppBaseActivity parentActivity) {
        UrlTypes.TYPE sticker = UrlTypes.TYPE.sticker;
        TemplatizerStoreFragment templatizerStoreFragment = new TemplatizerStoreFragment();
        parentActivity.onFragmentChanged(templatizerStoreFragment, (TextUtils.isEmpty(imageData) ? TemplatizerStoreFragment.Templatizer.TemplatizerStore : TemplatizerStoreFragment.Templatizer.TemplatizerCustom).name(), false);
    }

    /**
     * The builder travels in the intent under "param". FLAG_ACTIVITY_SINGLE_TOP makes Android
     * reuse a TemplatizerActivity already on top of the stack instead of stacking a second one.
     */
    public static void launchTemplatizerActivity(final LanmeroBaseActivity parentActivity, final TemplatizerBuilder builder) {
        Intent intent = new Intent(parentActivity, TemplatizerActivity.class);
        intent.putExtra("param", builder);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        parentActivity.startActivity(intent);
    }

    /**
     * Opens the gallery without a header. The chosen file's path goes to the remove-background
     * fragment, and only after that fragment returns a bitmap does control pass on. The returned
     * bitmap itself is not used here.
     */
    public static void pickImageForTemplatizer(final AppBaseActivity parentActivity, final ActionCallback onDoneCallback, TemplatizerBuilder builder) {
        parentActivity.startGalleryActivity(new UriTextCallback() {
            @Override
            public void onUriSelected(final Uri uri, String imageUrlSmall) {
                parentActivity.showRemoveBgFragment(new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        // A caller-supplied callback takes over the next step. Without one, the
                        // default next step is the templatizer store.
                        if (onDoneCallback != null) {
                            onDoneCallback.onAction();
                        } else {
                            openTemplatizerStore(parentActivity, builder);
                        }
                    }
                }, uri.getPath());

            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }
        }, new GalleryBuilder().setShowHeader(false).build());
    }

    /**
     * Hands the builder's template straight to the fragment and nulls it in the builder before the
     * builder is serialised into the bundle. The locked state reflects the cutout paywall at the
     * moment of the call.
     */
    public static void openTemplatizerStore(LanmeroBaseActivity parentActivity, TemplatizerBuilder builder) {
        TemplatizerStoreFragment fragment = new TemplatizerStoreFragment();
        LanmeroApplication application = LanmeroApplication.getInstance();
        fragment.setTemplate(builder.getTemplate());
        builder.setTemplate(null);
        builder.setLocked(isCutoutPaywalled());
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", builder);
        fragment.setArguments(bundle);
        // The tag is TemplatizerCustom when the application already holds a processed bitmap and
        // TemplatizerStore otherwise.
        parentActivity.onFragmentChanged(fragment, application.hasProcessedBitmap() ? TemplatizerStoreFragment.Templatizer.TemplatizerCustom.name() : TemplatizerStoreFragment.Templatizer.TemplatizerStore.name(), false);
    }

    public static void openCutoutFragment(LanmeroBaseActivity parentActivity, TemplatizerBuilder builder) {
        TemplatizerViewAllFragment fragment = new TemplatizerViewAllFragment();
        // Any index of 0 or above counts as a selection; the value -1 gives false.
        builder.setHasSelection(builder.getSelectedIndex() > -1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", builder);
        fragment.setArguments(bundle);
        parentActivity.onFragmentChanged(fragment, null, false);
    }

    /**
     * Default entry point: a gallery-pick builder and no callback, so the flow ends in
     * openTemplatizerStore.
     */
    public static void pickAndOpenTemplatizerStore(AppBaseActivity parentActivity) {
        pickImageForTemplatizer(parentActivity, null, new TemplatizerBuilder().setPickFromGallery(true).build());
    }

    /**
     * Final step after the JSON, assets and fonts are ready. It returns early when the activity is
     * gone or the work was cancelled (busy false), which also covers a dismissed processing
     * dialog.
     */
    protected void finishTemplateSetup(final String eventAction, final Template template, final LanmeroBaseActivity parentActivity, final String eventLabel) {
        if (parentActivity == null || !parentActivity.isActivityAlive() || !busy) {
            return;
        }

        // The editor works on a copy, so changes made in the editor do not reach the template
        // object held by the caller.
        Template copyTemplate = template.copy();
        copyTemplate.setSavable(!forceEdit);

        TemplateEditor.create(copyTemplate, fromRemoveBg);
        TemplateEditor.getInstance().setNames(eventAction, eventLabel);

        if (fromRemoveBg) {
            // save the images off the main thread, then open the editor
            ExecutorService thread = ExecutorFactory.newSingleThreadExecutor();
            Runnable toRun = new Runnable() {
                @Override
                public void run() {
                    if (parentActivity != null && parentActivity.isActivityAlive() && busy) {
                        TemplateEditor.getInstance().saveImages(fromRemoveBg);
                        // openTemplateEditor posts its UI work to the main looper, so it is safe
                        // to call it from this executor thread.
                        openTemplateEditor(parentActivity, template);
                    }
                }
            };
            thread.submit(toRun);
        } else {
            openTemplateEditor(parentActivity, template);
        }
    }

    /**
     * Called from the main thread or from the executor in finishTemplateSetup. A batch run ends
     * here through its callback; otherwise the launch is posted to the main looper and repeats the
     * busy check there.
     */
    public void openTemplateEditor(final LanmeroBaseActivity parentActivity, final Template template) {
        if (pendingCallback != null) {
            pendingCallback.onSimpleAction();
            pendingCallback = null;
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!busy) {
                    return;
                }

                parentActivity.hideProgress();
                LanmeroApplication application = LanmeroApplication.getInstance();
                // The application-wide resultReady flag lets only one editor launch through until
                // some other code resets it. A second posted launch does nothing while the flag is
                // already true.
                if (!application.isResultReady()) {
                    application.setResultReady(true);
                    Intent intent = new Intent(parentActivity, TemplateActivity.class);
                    // A template counts as a cutout one when its project holds a cutout photo box.
                    if (fromRemoveBg || TemplateEditor.getInstance().getProject().findPhotoItem() != null) {
                        intent.putExtra("is_from_templatizer_cutout", true);
                    }
                    intent.putExtra("param", forceEdit);
                    parentActivity.startActivity(intent);

                    if (template != null && getTemplateMode() != 324) {
                        TemplateFeed.submitImageIdListSecondary(template.getProductImageId());
                    }
                }
            }
        });
    }

    /**
     * Export-only path: it builds the editor from the template itself rather than a copy, loads
     * every bitmap of the project, scales it to a preview size and then, for a cutout, puts the
     * processed photo into the template before offering the resolution sheet.
     */
    private void prepareProject(final String eventAction, final int eventValue, final Template template, final LanmeroBaseActivity parentActivity, final boolean forRemoveBg) {
        TemplateEditor.create(template, forRemoveBg);
        TemplateEditor.getInstance().setNames(eventAction + "-" + eventValue, parentActivity.getString(R.string.ga_templatizer));

        final TemplateProject project = TemplateEditor.getInstance().getProject();
        project.loadAllBitmaps(new BooleanCallback() {
            @Override
            public void onBoolean(boolean changed) {
                parentActivity.hideProgress();
                float currentTemplateAspect = template.getAspect();
                // preview of about 8 megapixels at the template's aspect
                int previewWidth = (int) Math.sqrt(7990272 / currentTemplateAspect);
                // For example, an aspect of 2.0 gives 7990272 / 2 = 3995136, square root about
                // 1998.8, so the width is 1998 and the height is 3996. The aspect is therefore
                // height over width.
                int previewHeight = (int) (previewWidth * currentTemplateAspect);
                AspectRatio aspectRatio = new AspectRatio();
                aspectRatio.width = previewWidth;
                aspectRatio.height = previewHeight;

                project.updateScale(aspectRatio, true);
                DrawItem photoItem = project.findPhotoItem();
                // The sheet opens only on this branch: a remove-background run on a project that
                // is not from a template, whose photo item is an SvgImageItem with at least one
                // asset, where the first asset starts with "http" and a second processed bitmap
                // exists. In any other case only the progress is hidden.
                if (forRemoveBg && !TemplateEditor.getInstance().getProject().isFromTemplate() && photoItem != null && photoItem instanceof SvgImageItem) {
                    SvgImageItem svgImageItem = (SvgImageItem) photoItem;
                    if (svgImageItem.getItem().getBox() != null && svgImageItem.getItem().getBox().getAssetArray() != null && svgImageItem.getItem().getBox().getAssetArray().size() > 0) {
                        String name = svgImageItem.getItem().getBox().getAssetArray().get(0);
                        if (name.startsWith("http") && LanmeroApplication.getInstance().getProcessedBitmap2() != null) {
                            // Putting the processed bitmap into the cache under the asset's own
                            // name, and clearing the item's bitmap, makes the re-added item draw
                            // the cutout in place of the remote image.
                            project.getBitmapCache().put(name, LanmeroApplication.getInstance().getProcessedBitmap2());
                            svgImageItem.clearBitmap();
                            TemplateEditor.getInstance().addItemWithCallback(false, name, svgImageItem, true, true, new TaskDoneCallback() {
                                @Override
                                public void onTaskDone() {
                                    // The task-done callback may arrive off the main thread, and
                                    // the sheet is a UI element, so it is posted to the main
                                    // looper.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ResolutionShareSheet(parentActivity, new ResolutionShareSheet.ShareCallback() {
                                                @Override
                                                public void onExport(boolean exportToGallery, boolean share, int WIDTH, int HEIGHT) {
                                                    parentActivity.showProgressWithTitle(false, parentActivity.getResources().getString(share ? R.string.string_sharing : R.string.string_saving));
                                                    // The sheet's first flag, exportToGallery, is passed
                                                    // into exportTemplate's isPng parameter.
                                                    exportTemplate(parentActivity, exportToGallery, share, WIDTH, HEIGHT, forRemoveBg);
                                                    AnalyticsTracker.getInstance().logShareEvent(parentActivity.getResources().getString(R.string.ga_action_export_template), TemplateEditor.getInstance().getProjectName(), TemplateEditor.getInstance().getTemplateName(), share, exportToGallery);
                                                }
                                            }, previewWidth, previewHeight).show();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Renders the current editor project at WIDTH x HEIGHT on a new thread, then either shares the
     * bitmap or writes it to the Pictures folder and scans it. Only the share branch uses
     * runOnUiThread for its UI steps; in both branches the cutout use is counted when forRemoveBg
     * is set.
     */
    public static void exportTemplate(final LanmeroBaseActivity parentActivity, final boolean isPng, final boolean shareIt, int width, int height, final boolean forRemoveBg) {
        final int WIDTH = width;
        final int HEIGHT = height;
        final AspectRatio aspectRatio = new AspectRatio();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TemplateProject project = TemplateEditor.getInstance().getProject();
                // The copy's items read their images from the editor's cache, which closing a tool
                // empties (resetToolState); those it no longer holds are read back first, as an undo
                // or resize does, so a photo put in under an asset's address stays.
                List<String> missing = new ArrayList<>(project.getTemplate().getAssetUrls());
                // missing ends up holding only the asset addresses that the cache does not already
                // have, so cached entries, including the swapped-in cutout bitmap, are neither
                // reloaded nor overwritten.
                missing.removeAll(project.getBitmapCache().keySet());
                project.getBitmapCache().putAll(TemplateFiles.loadBitmaps(missing));
                Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Drawing uses a copy that is fitted to the output size, so the editor's own
                // project keeps its preview scale.
                TemplateProject finalProject = project.copy();

                aspectRatio.width = bitmap.getWidth();
                aspectRatio.height = bitmap.getHeight();
                finalProject.applyCanvasInfo(aspectRatio);
                finalProject.drawItems(canvas);
                final Template template = project.getTemplate();
                // Each export, whether shared or saved, submits the template's product id through
                // the primary list.
                TemplateFeed.submitImageIdListPrimary(template.getProductImageId());

                if (shareIt) {
                    parentActivity.hideProgress();
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The background is cleared only after the share has been prepared
                            // from the bitmap.
                            ShareHelper.getInstance().prepareAndShare(parentActivity, bitmap, isPng, WIDTH, HEIGHT);
                            TemplateEditor.getInstance().setBackground(null);
                            if (forRemoveBg) {
                                countCutoutUsage();
                            }
                        }
                    });
                } else {
                    // Saved file names come from the current time in milliseconds under
                    // Pictures/Lanmero.
                    File file = createOutputFile(isPng);
                    try {

                        // Try-with-resources closes the stream before the scan starts, so the
                        // scanner sees a complete file. The quality of 100 affects only JPEG,
                        // because PNG is lossless.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        MediaScannerConnection.scanFile(parentActivity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                if (forRemoveBg) {
                                    countCutoutUsage();
                                }
                                TemplateEditor.getInstance().setBackground(null);
                                parentActivity.hideProgress();
                                parentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The scan returns a null Uri when the file could not be
                                        // indexed, and that case shows the error message instead
                                        // of the saved message.
                                        Toast.makeText(parentActivity, parentActivity.getResources().getString(uri != null ? R.string.image_saved : R.string.error_loading_media), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        // A write failure only hides the progress and logs the exception; no
                        // message is shown and no use is counted.
                        parentActivity.hideProgress();
                        e.printStackTrace();
                    }
                }

            }
        });

        thread.start();
    }

    /**
     * Batch renderer: it replaces the editor with one built from the template, draws a watermarked
     * copy at the given size and saves it. The callback runs on the UI thread only after the media
     * scan completes. The higher parameter is not read here.
     */
    public static void renderTemplate(final Template template, final LanmeroBaseActivity parentActivity, final boolean isPng, final boolean higher, final int width, final int height, final int watermarkLevel, final SimpleActionCallback callback) {
        final int WIDTH = width;
        final int HEIGHT = height;
        final AspectRatio aspectRatio = new AspectRatio();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread and replaces the shared TemplateEditor instance
                // that any open editor is using.
                TemplateEditor.createForTemplate(template);
                TemplateProject project = TemplateEditor.getInstance().getProject();
                Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                TemplateProject finalProject = project.copy();
                // The watermark is set only on the drawn copy, so the editor's project keeps its
                // own level.
                finalProject.setWatermarkLevel(watermarkLevel);

                aspectRatio.width = bitmap.getWidth();
                aspectRatio.height = bitmap.getHeight();
                finalProject.applyCanvasInfo(aspectRatio);
                finalProject.drawItems(canvas);
                File file = createOutputFile(isPng);
                try {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // Tell the media scanner about the new file so that it is immediately available to the user.
                    MediaScannerConnection.scanFile(parentActivity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {
                            TemplateEditor.getInstance().setBackground(null);
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSimpleAction();
                                    }
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing was written, so the callback, which goes on to the next export,
                    // is not called: the export's loader closes and the error shows instead.
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LanmeroApplication.getInstance().dismissLoader();
                            Toast.makeText(parentActivity, R.string.error_loading_media, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Both listeners reset the same two fields, so cancelling or dismissing the dialog in either
     * way makes every pending step drop out at its busy or id check.
     */
    private void showProcessingDialog(final LanmeroBaseActivity parentActivity, Template template) {
        parentActivity.showProgressDialog(true, parentActivity.getResources().getString(R.string.string_processing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                busy = false;
                loadingTemplateId = -1;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                busy = false;
                loadingTemplateId = -1;
            }
        });
        // These are set after the dialog is shown; they are the values that the
        // verifyMediaThenLoad and finishTemplateSetup checks expect.
        loadingTemplateId = template.getProductImageId();
        busy = true;
    }

    /**
     * Marks each named font as coming from the cached font store, takes its category from the
     * group's display name, and saves and caches it.
     */
    private void applyCachedFonts(List<String> names) {
        if (cachedFonts != null) {
            // each name is applied to its first matching font only
            nameLoop:
            for (String name : names) {
                for (FontsList groups : cachedFonts) {
                    for (FontClass font : groups.getFontClass()) {
                        // Name matching is exact and case-sensitive.
                        if (font.getName().equals(name)) {
                            font.setFromCache(true);
                            font.setCategoryName(groups.getDisplayName());
                            FontManager.getInstance().saveFont(font);
                            TemplateStoreBaseFragment.cacheDownloadedFont(font);
                            continue nameLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * The first call while cutoutCounted is false adds one to the stored count; later calls do
     * nothing until the flag is cleared. For example, a stored 2 becomes 3 once, however many
     * exports follow.
     */
    public static void countCutoutUsage() {
        if (!cutoutCounted) {
            cutoutCounted = true;
            int usedCount = HomeSettings.getInt(LanmeroApplication.getInstance(), "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", 0);
            HomeSettings.putInt(LanmeroApplication.getInstance(), "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", usedCount + 1);
        }
    }

    /**
     * With the callback stored, the run goes through the normal fetch and setup, but
     * openTemplateEditor calls the callback instead of opening the editor.
     */
    public void runBatchAction(Template template, final LanmeroBaseActivity parentActivity, SimpleActionCallback callback) {
        pendingCallback = callback;
        startTemplateAction("ActionTemplate", parentActivity.getString(R.string.ga_batch), template, parentActivity, parentActivity.getString(R.string.ga_batch));
    }

    /**
     * tag and value are joined as "tag-value" for the event action, for example "home-3".
     */
    public void runRemoveBgAction(String tag, int value, Template template, final LanmeroBaseActivity parentActivity) {
        fromRemoveBg = true;
        startTemplateAction("ActionRemoveBG", tag + "-" + value, template, parentActivity, parentActivity.getString(R.string.ga_templatizer));
    }

    /**
     * Opens the cutout activity for the picked file. Its result is rotated upright using the
     * output file's EXIF orientation, limited to 2073600 pixels, saved as a PNG in the cache and
     * stored as the application's second Uri.
     */
    public static void cutoutPickedImage(final AppBaseActivity parentActivityReference, final Uri inputUri, final ActionCallback callback) {
        parentActivityReference.openCutoutActivity(new UriTextCallback() {
            @Override
            public void onUriSelected(final Uri processedUri, String imageUrlSmall) {
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(FileUtils.getPath(parentActivityReference, processedUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
                int angle = 0;

                // Only the three plain rotations change the angle. ORIENTATION_NORMAL, the
                // mirrored orientations and unknown values all keep 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:

                    default:
                        break;
                }

                Matrix mat = new Matrix();
                mat.postRotate(angle);

                Bitmap originalBitmap = LanmeroApplication.getInstance().getProcessedBitmap();
                // The application's processed bitmap is rotated, not a bitmap decoded from
                // processedUri; the Uri is used only to read the EXIF data.
                Bitmap correctBmp = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), mat, true);
                Bitmap finalBitmap = BitmapHelper.limitToPixels(correctBmp, 2073600);
                Uri imageUri = BitmapHelper.saveToCache(parentActivityReference, "cutoutBitmap.png", finalBitmap, Bitmap.CompressFormat.PNG, finalBitmap != originalBitmap);
                // createBitmap may hand back the source bitmap itself, for example when the angle
                // is 0. The check stops the application's processed bitmap from being recycled in
                // that case.
                if (originalBitmap != correctBmp) {
                    correctBmp.recycle();
                }

                LanmeroApplication.getInstance().setSecondUri(imageUri);
                if (callback != null) {
                    callback.onAction();
                } else {
                    // Without a callback, the cached file's path picks the TemplatizerCustom tag,
                    // because a non-empty path is passed.
                    openTemplatizerFragment(imageUri.getPath(), parentActivityReference);
                }
            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }
        }, inputUri.getPath(), false, null, true);
    }

    /**
     * fetchJson chooses only the analytics category. Both values go through the same
     * startTemplateAction path with the template label.
     */
    public void startHomeTemplate(String actionTag, Template template, final LanmeroBaseActivity parentActivity, boolean fetchJson) {
        startTemplateAction(fetchJson ? "ActionHomeTemplate" : "ActionTemplate", actionTag, template, parentActivity, parentActivity.getString(R.string.ga_template));
    }

    public void startTemplateAction(final String eventCategory, final String eventAction, final Template template, final LanmeroBaseActivity parentActivity, final String eventLabel) {

        // A pro template is gated unless the purchase is allowed or the run comes from
        // remove-background. The gated case shows the upgrade dialog with the thumbnail and aspect
        // and starts no loading.
        if (template.isPro() && !PurchaseManager.getInstance().isAllowed() && !fromRemoveBg && !PurchaseManager.getInstance().isAllowed() && template.isPro()) {
            UpgradeDialog upgradeDialog = new UpgradeDialog();
            Bundle args = new Bundle();
            args.putString("param1", template.getThumbUrl());
            args.putFloat("param", template.getAspect());
            upgradeDialog.setArguments(args);
            upgradeDialog.show(parentActivity.getSupportFragmentManager(), "TemplateProPopupDialogFragment");

        } else {
            // Every ungated start is logged, including one whose content URL is empty.
            AnalyticsTracker.getInstance().logValuedEvent(
                    eventCategory,
                    eventAction,
                    eventLabel, fromRemoveBg ? "" : parentActivity.getString(R.string.ga_static)
            );

            final String imageJsonUrl = template.getContentUrl();
            // An empty content URL stops here: no dialog, no fetch and no editor.
            if (!TextUtils.isEmpty(imageJsonUrl)) {
                showProcessingDialog(parentActivity, template);
                TemplateFeed.fetchCachedString(imageJsonUrl, new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is typed as Object, so the cast assumes that
                        // fetchCachedString returns the content as a String.
                        String json = (String) response;
                        template.setImageJson(json);
                        // The lambda is the OnTemplateReadyListener, reached only once the
                        // template's assets and fonts are downloaded and the busy and id checks
                        // pass.
                        loadTemplateFonts(loadedTemplate -> finishTemplateSetup(eventAction, loadedTemplate, parentActivity, eventLabel), parentActivity, template);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        busy = false;
                        loadingTemplateId = -1;
                        parentActivity.hideProgress();
                        parentActivity.showErrorResId(R.string.something_went_wrong_please_try_again);
                    }
                });
            }
        }
    }

    /**
     * Export counterpart of startTemplateAction. It has no pro gate and no analytics, and it ends
     * in prepareProject with the current fromRemoveBg instead of in the editor.
     */
    public void prepareTemplateForExport(final LanmeroBaseActivity parentActivity, Template template, final String eventAction, final int eventValue) {
        final String imageJsonUrl = template.getContentUrl();
        if (!TextUtils.isEmpty(imageJsonUrl)) {
            showProcessingDialog(parentActivity, template);
            TemplateFeed.fetchCachedString(imageJsonUrl, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    String json = (String) response;
                    template.setImageJson(json);
                    loadTemplateFonts(loadedTemplate -> prepareProject(eventAction, eventValue, loadedTemplate, parentActivity, fromRemoveBg), parentActivity, template);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    busy = false;
                    loadingTemplateId = -1;
                    parentActivity.hideProgress();
                    parentActivity.showErrorResId(R.string.something_went_wrong_please_try_again);
                }
            });
        }
    }

    /**
     * With missing font names, it first fetches the font store to find their file URLs and then
     * downloads those together with the assets; with none (null), it skips the store and downloads
     * the assets alone. Nothing happens if the activity is gone or the template has no image data.
     */
    private void loadTemplateFonts(final TemplateStoreBaseFragment.OnTemplateReadyListener listener, final LanmeroBaseActivity parentActivity, final Template template) {
        List<String> names = template.getAssetUrls();
        final List<String> mediaNames = template.getMissingFontNames();
        if (parentActivity.isActivityAlive() && template.getImageData() != null) {
            if (mediaNames != null) {
                fetchFontsForNames(mediaNames, new StringListCallback() {
                    @Override
                    public void onStringList(List<String> urls) {
                        verifyMediaThenLoad(listener, parentActivity, template, names, urls, mediaNames);
                    }
                });
            } else {
                verifyMediaThenLoad(listener, parentActivity, template, names, null, mediaNames);
            }
        }
    }

    /**
     * Collects the file URLs of every font whose name is in mediaNames, without duplicates. The
     * callback always gets the list, so loading continues after an empty store or a failed
     * request, with fewer or no font URLs in those cases.
     */
    private void fetchFontsForNames(final List<String> mediaNames, final StringListCallback fontListCallback) {
        final List<String> urls = new ArrayList<>();
        TemplateFeed.fetchFontStore(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                FontStoreData fontStoreData = (FontStoreData) response;
                if (fontStoreData != null && fontStoreData.body.getFontsList().size() > 0) {
                    final List<FontsList> lists = fontStoreData.body.getFontsList();
                    // Kept even when none of the requested names match, so that applyCachedFonts
                    // can later look up names in this store.
                    cachedFonts = lists;
                    for (String name : mediaNames) {
                        for (int i = 0; i < lists.size(); i++) {
                            for (FontsList group : lists) {
                                for (FontClass font : group.getFontClass()) {
                                    if (font.getName().equals(name)) {
                                        for (FontList list : font.getFontList()) {
                                            if (!urls.contains(list.getUrl())) {
                                                urls.add(list.getUrl());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (fontListCallback != null) {
                    fontListCallback.onStringList(urls);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (fontListCallback != null) {
                    fontListCallback.onStringList(urls);
                }
            }
        });
    }

    /**
     * Downloads the asset and font URLs, then reports to the listener only when the activity is
     * alive and this helper is still busy with the same product id. A failed download shows an
     * error and hides the progress.
     */
    public void verifyMediaThenLoad(final TemplateStoreBaseFragment.OnTemplateReadyListener listener, final LanmeroBaseActivity parentActivity, final Template template, List<String> names, final List<String> urls, final List<String> mediaNames) {
        if (parentActivity.isActivityAlive()) {
            TemplateFiles.downloadTemplateAssets(names, urls, new BooleanCallback() {
                @Override
                public void onBoolean(boolean assetsDownloaded) {
                    if (parentActivity.isActivityAlive()) {
                        if (loadingTemplateId == template.getProductImageId() && busy) {
                            if (assetsDownloaded) {
                                listener.onTemplateReady(template);
                            } else {
                                parentActivity.showErrorResId(R.string.error_loading_media);
                                parentActivity.hideProgress();
                            }
                        }
                        // The fonts are registered as cached after any successful download,
                        // including one whose template is no longer the one being loaded.
                        if (assetsDownloaded) {
                            applyCachedFonts(mediaNames);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds Pictures/Lanmero/<current millis>.png or .jpg. Only the folder is created here; the
     * file itself is created when the caller opens a stream to it.
     */
    public static File createOutputFile(boolean isPng) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(storageDir, "Lanmero/" + timeStamp + (isPng ? ".png" : ".jpg"));

        // The Lanmero subfolder is created if it is missing.
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * Clamped at zero. With a limit of 5, a stored count of 3 gives 2, while 5 or 7 give 0.
     */
    public static int remainingFreeCutouts() {
        int usedCount = HomeSettings.getInt(LanmeroApplication.getInstance(), "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", 0);
        return usedCount <= freeCutoutLimit ? freeCutoutLimit - usedCount : 0;
    }

    /**
     * Reserves one use for the export still to come while it has not been counted. For example, 2
     * free gives 1, and 0 free gives -1, so the result can be negative.
     */
    public static int remainingCutoutsBeforeUse() {
        int free = remainingFreeCutouts();
        return cutoutCounted ? free : free - 1;
    }

    /**
     * Once the current cutout is counted, it is never paywalled. Otherwise it is paywalled only
     * when no free uses remain and the purchase is not allowed.
     */
    static public boolean isCutoutPaywalled() {
        return cutoutCounted ? false : !(remainingFreeCutouts() > 0 || PurchaseManager.getInstance().isAllowed());
    }

    public void setFromRemoveBg(boolean fromRemoveBg) {
        this.fromRemoveBg = fromRemoveBg;
    }

    public void setForceEdit(boolean forceEdit) {
        this.forceEdit = forceEdit;
    }

    /**
     * Public way to set or clear the flag that every asynchronous step checks before it goes on.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

}
