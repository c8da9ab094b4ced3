/*
 * Hosts the app's shared activity plumbing: it launches the gallery, editor, cutout, store, pro
 * and pop-up screens, then routes each returning result by request code to a stored callback or to
 * a fragment. Gallery-opening methods store the caller's UriTextCallback as mediaPickCallback, and
 * openCutoutActivity stores templatizerCallback; handleActivityResult later reads these when the
 * matching result arrives. Fragments are swapped into R.id.content_frame through
 * onFragmentChanged, and currentFragment2 tracks the fragment that gets forwarded results and type
 * checks. Startup runs in order: checkStartupNotifications, then the referral callback, then
 * fetchInAppNotifications and checkAppUpdate, then showNextStartupDialog, which shows either the
 * in-app pop-up or the pro page.
 */
package com.lanmero.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.BitmapCallback;
import app.callback.BitmapLoadCallback;
import app.callback.UriTextCallback;
import app.convert.TemplateFiles;
import app.core.BitmapHelper;
import app.core.HomeSettings;
import app.core.ReferralManager;
import app.history.TemplatizerHelper;
import app.screens.HomeFragment2;
import app.tools.FileUtils;
import app.tools.ToolRegistry.ToolItem;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.managers.DeeplinkManager;
import com.lanmero.managers.InAppUpdateManager;
import com.lanmero.models.Categories;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.models.InAppNotificationData;
import com.lanmero.models.Metadata;
import com.lanmero.models.StickerMetadata;
import com.lanmero.models.Stickers;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.view.BatchTemplateFragment;
import com.lanmero.view.stickers.Sticker;

import editor.PortraitEditFragment;

import java.io.File;
import java.io.IOException;

import app.request.StickerLoader;

import ui.dialog.CutoutDialog;

public abstract class AppBaseActivity extends LanmeroBaseActivity {

    private InAppUpdateManager inAppUpdateManager;
    private boolean appUpdateChecked = false;
    /**
     * Fragment that receives forwarded results for code 1004 and is type-checked by
     * applyFragmentFilter, isLanmeroFragmentShown and the gallery result. In this class it is only
     * assigned through setCurrentFragment.
     */
    protected ActivityFragment currentFragment2;

    static {
        // Runs once when the class loads, before any subclass instance exists. It lets AppCompat
        // resolve vector drawables from resources in every activity built on this base.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected LayoutInflater layoutInflater;

    /**
     * Maps a portrait tool menu id to its FilterCreater tool. Any id that is not one of the six
     * portrait ids falls back to TOOLS.EDITOR, so an unknown id still yields a usable tool rather
     * than null.
     */
    private FilterCreater.TOOLS getPortraitTool(int id) {
        if (id == R.id.portrait_tools_double_exposure) {
            return FilterCreater.TOOLS.P_DOUBLE_EXP;
        } else if (id == R.id.portrait_tools_remove_bg) {
            return FilterCreater.TOOLS.P_REMOVE_BG;
        } else if (id == R.id.portrait_tools_blur) {
            return FilterCreater.TOOLS.P_BLUR;
        } else if (id == R.id.portrait_tools_blend) {
            return FilterCreater.TOOLS.P_BLEND;
        } else if (id == R.id.portrait_tools_silhouette) {
            return FilterCreater.TOOLS.P_SILLHOUETTE;
        } else if (id == R.id.portrait_tools_video_bg) {
            return FilterCreater.TOOLS.P_VIDEO_BG;
        } else {
            return FilterCreater.TOOLS.EDITOR;
        }
    }

    /**
     * Milliseconds, because it is compared with a System.currentTimeMillis difference: 172800000
     * ms is 48 hours.
     */
    private final static long NEW_UPDATE_CHECK_TIME = 172800000;

    /**
     * A stored time of 0 is the default when nothing has been saved, so a first run always counts
     * as due. Otherwise the check is due only once more than 48 hours have passed; for example, a
     * time stored 50 hours ago gives a diff of 180000000, which is greater than 172800000, so the
     * result is true.
     */
    private boolean isUpdateCheckDue() {
        long lastIssueTime = HomeSettings.getLong(this, "APP_UPDATE_ISSUED_TIME", 0L);
        if (lastIssueTime == 0) {
            return true;
        }
        long diff = System.currentTimeMillis() - lastIssueTime;

        return diff > NEW_UPDATE_CHECK_TIME;
    }

    /**
     * Builds the update manager and decides whether this check may trigger an update prompt. It
     * may trigger when Constants.lastSyncTime exceeds 133 or when isUpdateCheckDue reports that
     * the interval has passed. It is reached only from the referral callback in
     * checkStartupNotifications.
     */
    private void checkAppUpdate() {

        inAppUpdateManager = InAppUpdateManager.getInstance(AppBaseActivity.this, 1033).setAutoResume(true);
        inAppUpdateManager.setSnackbarDismissible(true);
        boolean canTrigger = Constants.lastSyncTime > 133 || isUpdateCheckDue();
        inAppUpdateManager.checkForUpdate(canTrigger);
    }

    /**
     * Called from network callbacks that can arrive after the activity is gone, so it returns
     * early when the activity is no longer valid. The flag set by fetchInAppNotifications picks
     * the branch: when it is true the in-app pop-up is shown, otherwise the pro page is opened.
     */
    private void showNextStartupDialog() {
        if (!Utils.isActivityValid(this))
            return;

        if (LanmeroApplication.debugEnabled) {
            showInAppPopUp();
        } else {
            openProPage(true);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // in-app purchase flow
            case 10001: {
                // Purchase results go straight to PurchaseManager, whatever the result code is.
                PurchaseManager.getInstance().onActivityResultHandled(requestCode, resultCode, data);
                break;
            }
            // result of the in-app pop-up
            case 1232: {
                // The flag is cleared on any return from the pop-up, before the result is checked,
                // so a cancelled pop-up also leaves it false.
                LanmeroApplication.debugEnabled = false;
                // Only an OK result whose param2 extra equals "inapp", ignoring case, is acted on.
                // The returned URI is stored as pending and the intent is handed to
                // DeeplinkManager, so the getEditId calls below read the edit id from this result.
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("param2") != null && data.getStringExtra("param2").equalsIgnoreCase("inapp")) {
                    LanmeroApplication.getInstance().setPendingUri(data.getData());
                    DeeplinkManager.getInstance().handleIntent(data);
                    int editId = DeeplinkManager.getInstance().getEditId(AppBaseActivity.this);
                    if (editId == R.id.ProPage) {
                        openProPage();
                    } else if (editId == R.id.drawer_portrait) {
                        openPortraitFragment(DeeplinkManager.getInstance().getEditId(AppBaseActivity.this));
                    } else if (editId == R.id.drawer_template) {
                        AppBaseActivity.this.openTemplatesPage();
                    } else if (editId == R.id.drawer_batch) {
                        AppBaseActivity.this.openBatchGallery();
                    } else {
                        // Any edit id other than the pro, portrait, template and batch ids opens
                        // the gallery. The picked image then goes to the editor with that id,
                        // through the path route or the bitmap route.
                        openGalleryForResult(new UriTextCallback() {
                            @Override
                            public void onUriSelected(Uri uri, String fileName) {
                                if (uri != null) {
                                    String path = FileUtils.getPath(AppBaseActivity.this, uri);
                                    // The path may be null or empty when the URI cannot be
                                    // resolved; openEditorWithPath then shows a loading error
                                    // instead of opening the editor.
                                    openEditorWithPath(path, editId);
                                }
                            }

                            @Override
                            public void onTextChanged(String text) {

                            }

                            @Override
                            public void onBitmapSelected(Bitmap bitmap) {
                                openEditorWithBitmap(bitmap, DeeplinkManager.getInstance().getEditId(AppBaseActivity.this));
                            }
                        }, GalleryActivity.PAGE.GALLERY);
                    }
                }

                break;
            }
            case 1255: {
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // When the pop-up says its content came from the cache, showInAppPopUp
                    // launches it again under code 1232. Its next result then arrives in the case
                    // above.
                    boolean fromCache = (boolean) data.getExtras().get("inAppFromCache");
                    if (fromCache) {
                        showInAppPopUp();
                    }
                }
            }
            break;

            case 1018: {
                // Opens the editor only when an IMAGE_URI extra is present. The deeplink URL and
                // the filter id are passed along, and the filter id defaults to -1 when FILTER_ID
                // is absent.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("IMAGE_URI") != null) {

                    LanmeroFragment lanmeroFragment = new LanmeroFragment();
                    lanmeroFragment.setArguments(LanmeroFragment.createDeeplinkArgs((Uri) data.getExtras().get("IMAGE_URI"), data.getStringExtra("DEEPLINK_URL"), data.getIntExtra("FILTER_ID", -1)));
                    showFragment(lanmeroFragment);
                }
                break;
            }

            // cutout picked for the templatizer
            case 2117: {
                if (resultCode == RESULT_OK) {
                    // The cutout screen may return no data URI; in that case a file URI is built
                    // from the path in the "param" extra.
                    Uri dataUri = data.getData();
                    if (dataUri == null) {
                        dataUri = Uri.fromFile(new File(data.getStringExtra("param")));
                    }
                    String modeParam = data.getStringExtra("param3");
                    String nameParam = data.getStringExtra("param1");
                    String text = data.getStringExtra("param2");
                    debugMode = data.getBooleanExtra("param_cutout", false);
                    // There are three routes. Empty text copies the image into the template
                    // directory and reports a URI. Non-empty text goes to onTextChanged. With no
                    // templatizer callback set, the image is handled as a plain pick through
                    // onImageUriReady.
                    if (templatizerCallback != null) {
                        if (TextUtils.isEmpty(text)) {
                            try {
                                // If the copy throws, the stack trace is printed and the callback
                                // is never invoked, so the caller gets no result at all.
                                TemplateFiles.copyToTemplateDir(dataUri.getPath());
                                // A non-empty param3 replaces the cutout URI reported to the
                                // callback. Both branches use the same "templatizer_cutout" name.
                                if (TextUtils.isEmpty(modeParam)) {
                                    templatizerCallback.onUriSelected(dataUri, "templatizer_cutout");
                                } else {
                                    templatizerCallback.onUriSelected(Uri.parse(modeParam), "templatizer_cutout");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            templatizerCallback.onTextChanged(text);
                        }
                    } else {
                        onImageUriReady(dataUri, "image");
                    }
                }
                break;
            }
            // image picked from search
            case 1007: {
                if (resultCode == RESULT_OK) {
                    Categories.Category category = (Categories.Category) data.getSerializableExtra("SEARCH_IMAGE_RESPONSE");
                    if (category != null) {
                        // The search result only carries a category; its large image is downloaded
                        // here. Both the success path and the error path hide the progress
                        // indicator, so it is cleared whichever way the load ends.
                        loadFrameWithCallback(category.getLargeImageUrl(), new BitmapLoadCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                hideProgress();
                                if (mediaPickCallback != null) {
                                    mediaPickCallback.onBitmapSelected(bitmap);
                                }
                            }

                            @Override
                            public void onRequestError(VolleyError error) {
                                hideProgress();
                            }
                        });

                    }
                }
                break;
            }
            // camera capture
            case 1010: {
                if (resultCode == RESULT_OK && mediaPickCallback != null) {
                    // A camera result that carries a URI is reported as a URI. Without one, the
                    // bitmap held by the application is reported instead.
                    if (data != null && data.getData() != null) {
                        mediaPickCallback.onUriSelected(data.getData(), null);
                    } else {
                        mediaPickCallback.onBitmapSelected(LanmeroApplication.getInstance().getCurrentBitmap());
                    }
                }

                break;
            }
            // gallery pick
            case 1016: {
                if (resultCode == RESULT_OK && data != null) {
                    // A gallery result has one of three shapes. A multi-selection is reported as a
                    // null URI and a null name. An empty "param" opens the editor with edit args
                    // and the deeplink edit id. Otherwise "param" holds a file path.
                    if (data.getBooleanExtra("is_for_multi_selection", false)) {
                        mediaPickCallback.onUriSelected(null, null);
                    } else if (TextUtils.isEmpty(data.getStringExtra("param"))) {

                        LanmeroFragment lanmeroFragment = new LanmeroFragment();
                        final Bundle bundle = LanmeroFragment.createEditedArgs(false);
                        bundle.putBoolean("param", true);
                        bundle.putInt("FILTER_ID", DeeplinkManager.getInstance().getEditId(AppBaseActivity.this));
                        lanmeroFragment.setArguments(bundle);

                        showFragment(lanmeroFragment);
                    } else {
                        Uri uri = Uri.fromFile(new File(data.getStringExtra("param")));
                        String fileName = data.getStringExtra("param1");
                        // The decoded bitmap is stored as the processed bitmap unless a batch
                        // template screen is current, so batch picks leave that shared bitmap
                        // untouched.
                        Bitmap bitmap = BitmapHelper.decodeFromUri(uri, this);
                        if (bitmap != null) {
                            if (!(currentFragment2 instanceof BatchTemplateFragment)) {
                                LanmeroApplication.getInstance().setProcessedBitmap2(bitmap);
                            }
                        }
                        // A waiting media-pick callback takes priority; onImageUriReady runs only
                        // when no callback is stored.
                        if (mediaPickCallback != null) {
                            mediaPickCallback.onUriSelected(uri, fileName);
                        } else {
                            onImageUriReady(uri, fileName);
                        }
                    }
                }
                break;
            }

            // sticker picked
            case 1015: {

                if (resultCode == RESULT_OK) {
                    if (editorCallback != null) {
                        // The sticker position defaults to 0 when the extra is missing.
                        int position = data.getIntExtra("SELECTED_STICKER_POSITION", 0);
                        Stickers stickers = (Stickers) data.getSerializableExtra("SELECTED_PARENT_STICKER");
                        Metadata metadata = editorCallback.metadata;
                        // A null metadata is replaced by a new StickerMetadata, and an existing
                        // StickerMetadata is updated in place. Any other Metadata type is passed
                        // back to setMetadata unchanged.
                        if (metadata == null) {
                            metadata = new StickerMetadata(position, stickers);
                        } else if (metadata instanceof StickerMetadata) {
                            StickerMetadata sticker = (StickerMetadata) metadata;
                            sticker.setIndex(position);
                            sticker.setStickers(stickers);
                        }
                        editorCallback.setMetadata(metadata);
                    }

                }
                break;
            }

            // forwarded to the current fragment
            case 1004: {
                // Only OK and CANCELED results are forwarded to the current fragment, and only
                // when one is set; any other result code is dropped here.
                if (resultCode == RESULT_OK) {
                    if (currentFragment2 != null) {
                        currentFragment2.onActivityResultReceived(requestCode, resultCode, data);
                    }
                } else {
                    if (resultCode == RESULT_CANCELED && currentFragment2 != null) {
                        currentFragment2.onActivityResultReceived(requestCode, resultCode, data);
                    }
                }
                break;
            }
            default: {
                super.handleActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Starts the tool only when the current fragment is a LanmeroFragment; with any other
     * fragment, or none, the call does nothing.
     */
    public void applyFragmentFilter(ToolItem toolItem) {
        if (currentFragment2 instanceof LanmeroFragment) {

            LanmeroFragment fragment = (LanmeroFragment) currentFragment2;
            fragment.startToolFromItem(toolItem);
        }
    }


    /**
     * Opens a gallery set up for batch work: no video, camera allowed and no header. Any URI
     * callback, even a null one, opens the batch template screen with the current deeplink
     * payload, and the picked URI itself is not put into the bundle. The back stack is kept
     * because hasBackPress is false.
     */
    public void openBatchGallery() {
        UriTextCallback callback = new UriTextCallback() {
            @Override
            public void onUriSelected(Uri uri, String fileName) {

                BatchTemplateFragment batchFragment = new BatchTemplateFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param", DeeplinkManager.getInstance().getPayload());
                bundle.putInt("param4", 101);
                batchFragment.setArguments(bundle);
                onFragmentChanged(batchFragment, null, false);
            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }
        };
        GalleryBuilder builder = new GalleryBuilder().setTool(FilterCreater.TOOLS.BATCH).setSecondaryTool(FilterCreater.TOOLS.BATCH).setAllowVideo(false).setAllowCamera(true).setShowHeader(false);
        startGalleryActivity(callback, builder.build());

    }

    /**
     * Returns early when the activity is invalid or there is no network. The view type is the
     * first notification's type when a promo notification with entries exists, 0 when a promo
     * notification exists but is empty, and 1 when there is none. The pop-up is launched under
     * code 1232, so its result lands in the matching case of handleActivityResult.
     */
    public void showInAppPopUp() {
        if (!Utils.isActivityValid(this) || !Utils.isNetworkConnected())
            return;
        int viewType = 0;

        if (LanmeroApplication.getInstance().getPromoNotification() != null) {

            if (LanmeroApplication.getInstance().getPromoNotification().hasNotifications()) {
                viewType = LanmeroApplication.getInstance().getPromoNotification().getBody().getNotifications().get(0).getViewType();
            }
        } else {
            viewType = 1;
        }

        Intent newInappIntent = new Intent(AppBaseActivity.this, InappPopUpActivity.class);
        newInappIntent.putExtra("bundle_key_view_type", viewType);
        launchActivityForResult(newInappIntent, 1232);
    }

    /**
     * Without a network connection only an error is shown and nothing is launched.
     */
    public void openProPage() {
        if (Utils.isNetworkConnected()) {
            Intent intent = new Intent(this, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            launchActivityForResult(intent, 1011);
        } else {
            showNetworkError();
        }
    }

    /**
     * The result listener is set before the dialog is shown, so the callback is already in place
     * when the dialog reports back.
     */
    public void showRemoveBgFragment(BitmapCallback callback, String payload) {
        CutoutDialog cutoutFragment = new CutoutDialog();
        Bundle bundle = new Bundle();
        bundle.putString("param", payload);
        cutoutFragment.setResultListener(callback);
        cutoutFragment.setArguments(bundle);
        cutoutFragment.show(getSupportFragmentManager(), "RemoveBGFragment");
    }

    /**
     * Builds the same edit args as the bitmap editor route, but shows HomeFragment2 instead of
     * LanmeroFragment.
     */
    public void openPortraitFragment(int editID) {
        HomeFragment2 portraitFragment = new HomeFragment2();
        final Bundle bundle = LanmeroFragment.createEditedArgs(false);
        bundle.putBoolean("param", true);
        bundle.putInt("FILTER_ID", editID);
        portraitFragment.setArguments(bundle);
        showFragment(portraitFragment);
    }

    /**
     * A null bitmap is ignored. The bitmap travels through the application object rather than the
     * bundle, and the "param" flag set to true marks that.
     */
    public void openEditorWithBitmap(Bitmap bitmap, int editid) {
        if (bitmap == null) {
            return;
        }
        LanmeroFragment lanmeroFragment = new LanmeroFragment();
        LanmeroApplication.getInstance().setCurrentBitmap(bitmap);
        final Bundle bundle = LanmeroFragment.createEditedArgs(false);
        bundle.putBoolean("param", true);
        bundle.putInt("FILTER_ID", editid);
        lanmeroFragment.setArguments(bundle);

        showFragment(lanmeroFragment);
    }

    /**
     * Clears the shared bitmap that openEditorWithBitmap sets, so that only the URI in the bundle
     * carries the image.
     */
    public void openEditorWithUri(Uri uri, int editId) {

        LanmeroFragment lanmeroFragment = new LanmeroFragment();
        LanmeroApplication.getInstance().setCurrentBitmap(null);
        final Bundle bundle = LanmeroFragment.createEditedArgs(false);
        bundle.putParcelable("IMAGE_URI", uri);
        bundle.putInt("FILTER_ID", editId);
        lanmeroFragment.setArguments(bundle);

        showFragment(lanmeroFragment);
    }

    @Override
    public void onMediaPicked(UriTextCallback callback, boolean hideActionBar, boolean showBottomBar) {
        GalleryBuilder builder = new GalleryBuilder().setHideActionBar(hideActionBar).setShowBottomBar(showBottomBar);
        startGalleryActivity(callback, builder.build());
    }

    /**
     * An empty or null path shows a loading error. After the editor opens, a deeplink aimed at the
     * store home also opens the store on top of it. The deeplink is then cleared so that it acts
     * only once.
     */
    public void openEditorWithPath(String imagePath, int editId) {

        if (TextUtils.isEmpty(imagePath)) {
            showErrorResId(R.string.error_loading_media);
        } else {
            Uri uri = Uri.fromFile(new File(imagePath));
            if (uri != null) {
                openEditorWithUri(uri, editId);
                if (DeeplinkManager.getInstance().isStorehome()) {
                    openStore();
                    DeeplinkManager.getInstance().clear();
                }
            }
        }

    }

    public void openStore() {
        Intent intent = new Intent(this, LanmeroFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.Store);
        launchActivityForResult(intent, 1013);
    }

    /**
     * When the launch intent carries a deeplink, the referral history is loaded with no listener,
     * so the notification fetch and the update check are skipped on that start. Otherwise both run
     * only after the referral response arrives, while the activity is still valid and no
     * subscription is active.
     */
    public void checkStartupNotifications() {
        boolean isDeeplinkPresent = DeeplinkManager.getInstance().handleIntent(getIntent());

        loadReferralHistory(isDeeplinkPresent ? null : new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (!Utils.isActivityValid(AppBaseActivity.this))
                    return;

                if (!ReferralManager.getInstance().getSubscriptionObservable().getValue()) {
                    fetchInAppNotifications();
                    checkAppUpdate();
                }
            }
        });

    }

    /**
     * The same mapped tool is used for the gallery and for the portrait fragment. The fragment
     * receives the tool enum as a serializable value with PORTRAIT_CUTOUT_USED set, and the picked
     * URI is not placed in its bundle. A null URI opens nothing.
     */
    public void openPortraitGallery(final ToolItem toolItem) {

        UriTextCallback callback = new UriTextCallback() {
            @Override
            public void onUriSelected(Uri uri, String fileName) {
                if (uri != null) {
                    PortraitEditFragment portraitEditFragment = new PortraitEditFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("FILTER_ID", getPortraitTool(toolItem.id));
                    bundle.putSerializable("PORTRAIT_CUTOUT_USED", true);
                    portraitEditFragment.setArguments(bundle);

                    showFragment(portraitEditFragment);
                }
            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }
        };
        openGalleryWithTool(callback, GalleryActivity.PAGE.GALLERY, getPortraitTool(toolItem.id));
    }

    /**
     * The preference is written only when a purchase allows it; otherwise any stored value stays
     * as it is.
     */
    public void applyHighResolutionOption() {
        if (PurchaseManager.getInstance().isAllowed()) {
            HomeSettings.putInt(this, "pref_key_high_resolution_options", 1);
        }
    }

    @Override
    public void onFragmentChanged(ActivityFragment fragment, String tag, boolean hasBackPress) {

        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getName();
        }

        try {
            if (hasBackPress) {
                // 1: pop inclusive
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Stores the callback that the 2117 result reads, and hides any progress before the cutout
     * screen is launched under that code.
     */
    public void openCutoutActivity(UriTextCallback callback, String path, boolean isSubjectOnly, String maskPath, boolean forTemplatizer) {
        this.templatizerCallback = callback;
        hideProgress();
        Intent intent = new Intent(this, CutoutOrOriginalActivity.class);
        intent.putExtra("param", path);
        intent.putExtra("param4", isSubjectOnly);
        intent.putExtra("is_for_templatizor", forTemplatizer);
        intent.putExtra("param_cutout_mask_path", maskPath);
        launchActivityForResult(intent, 2117);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Passes the last argument to the gallery as its maximum selection count.
     */
    public void openGalleryWithToolsAndIndex(UriTextCallback callback, GalleryActivity.PAGE page, FilterCreater.TOOLS tool, FilterCreater.TOOLS sectool, int maxCount) {
        this.mediaPickCallback = callback;
        GalleryBuilder builder = new GalleryBuilder().setPage(page).setTool(tool).setSecondaryTool(sectool).setMaxSelection(maxCount);
        startGalleryActivity(callback, builder.build());
    }

    public void openGalleryWithToolsAndFlag(UriTextCallback callback, GalleryActivity.PAGE page, FilterCreater.TOOLS tool, FilterCreater.TOOLS sectool, boolean showWaterMark) {
        this.mediaPickCallback = callback;
        GalleryBuilder builder = new GalleryBuilder().setPage(page).setTool(tool).setSecondaryTool(sectool).setShowWatermark(showWaterMark);
        startGalleryActivity(callback, builder.build());
    }

    @Override
    public void setContentView(int layoutId) {

        super.setContentView(R.layout.activity_app_base);

        // Inflated against the coordinator, so the layout_ attributes on the given layout's root
        // apply.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activityLayout);
        View v = LayoutInflater.from(this).inflate(layoutId, coordinatorLayout, false);
        coordinatorLayout.addView(v);
    }

    /**
     * The callback is stored in every case. Only a builder that allows preview launches the
     * gallery under code 1016; otherwise it is started plainly, and no result for it reaches
     * handleActivityResult.
     */
    public void startGalleryActivity(UriTextCallback callback, GalleryBuilder builder) {
        this.mediaPickCallback = callback;

        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("param", builder);

        if (builder.isAllowPreview()) {
            launchActivityForResult(intent, 1016);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color));

    }

    public void openTemplatesPage() {
        TemplatizerHelper.pickAndOpenTemplatizerStore(this);
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
    }

    /**
     * Hands the builder on with a null second argument.
     */
    public void openTemplatizer(TemplatizerBuilder builder) {
        TemplatizerHelper.pickImageForTemplatizer(this, null, builder);
    }

    public void goBack(boolean fromToolbar) {
        onBackPressed();
    }

    public void openGalleryDefault(UriTextCallback callback) {

        onMediaPicked(callback, false, true);
    }

    public void openGalleryWithFlag(UriTextCallback callback, boolean hideActionBar) {

        onMediaPicked(callback, hideActionBar, true);
    }


    /**
     * This accessor and getHeaderView, getToolbar, getCompactToolbar and getSearchToolbar all
     * return null in this class, so callers must handle the null result.
     */
    public Toolbar getActionToolbar() {
        return null;
    }

    public View getHeaderView() {
        return null;
    }


    /**
     * Set only by openCutoutActivity and read when the 2117 result returns; when it is null, the
     * cutout result goes to onImageUriReady.
     */
    private UriTextCallback templatizerCallback;

    /**
     * A URI pick normally opens the editor with the given edit id. For trending_tools_new, the
     * edit id is taken from the current deeplink instead. A bitmap pick always uses the given edit
     * id, and editId is also passed as the gallery's selection limit.
     */
    public void openTrendingGallery(int editId) {
        UriTextCallback callback = new UriTextCallback() {
            @Override
            public void onUriSelected(Uri uri, String fileName) {
                if (uri != null) {
                    String path = FileUtils.getPath(AppBaseActivity.this, uri);
                    if (editId == R.id.trending_tools_new) {
                        openEditorWithPath(path, DeeplinkManager.getInstance().getEditId(AppBaseActivity.this));
                    } else
                        openEditorWithPath(path, editId);
                }
            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

                openEditorWithBitmap(bitmap, editId);
            }
        };
        openGalleryWithToolsAndIndex(callback, GalleryActivity.PAGE.GALLERY, FilterCreater.TOOLS.EDITOR, FilterCreater.TOOLS.EDITOR, editId);
    }

    public void openGalleryForItem(ToolItem item) {
        openTrendingGallery(item.id);
    }

    /**
     * Prefers a file URI when the picked URI resolves to an existing file, and otherwise keeps the
     * original URI. Stickers whose primary category is the backdrop type get a backdrop path and
     * drawer id; all others get the sticker ones. Both paths are built from the product id and the
     * image id.
     */
    public void openStickerEditor(final Sticker sticker, final int index) {
        UriTextCallback callback = new UriTextCallback() {
            @Override
            public void onUriSelected(Uri uri, String fileName) {
                if (uri != null) {

                    LanmeroApplication.getInstance().setCurrentBitmap(null);
                    String path = FileUtils.getPath(AppBaseActivity.this, uri);
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            uri = Uri.fromFile(file);
                        }
                    }

                    boolean isBackDrop = (sticker.getPrimaryCategoryId() == UrlTypes.TYPE.backdrop.getType());
                    String url = isBackDrop ? "studio.example/backdrop/" + sticker.getProductId() + "/" + sticker.getProductImageId() : "studio.example/sticker/" + sticker.getProductId() + "/" + sticker.getProductImageId();
                    LanmeroFragment fragment = new LanmeroFragment();
                    fragment.setArguments(LanmeroFragment.createDeeplinkArgs(uri, url, isBackDrop ? R.id.drawer_social_backdrop : R.id.drawer_instant_stickers));
                    showFragment(fragment);
                }
            }

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }
        };
        openGalleryForResult(callback, GalleryActivity.PAGE.GALLERY);
    }

    /**
     * The only setter for currentFragment2 in this class; it takes a BaseFragment.
     */
    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment2 = currentFragment;
    }

    public boolean isLanmeroFragmentShown() {
        return currentFragment2 instanceof LanmeroFragment;
    }

    public void showPurchaseLayout(Constants.PurchaseIntentType type, LinearLayout relativeLayout) {

    }

    public void onBannerAction(String action, String payload, int type) {

    }

    /**
     * Passes an empty tag so onFragmentChanged uses the class name, and keeps the existing back
     * stack.
     */
    public void showFragment(ActivityFragment fragment) {
        onFragmentChanged(fragment, "", false);
    }

    /**
     * A null response returns without calling showNextStartupDialog, so no startup dialog appears
     * in that case. Otherwise the flag takes the value of hasNotifications. The first
     * notification's view type decides storage: type 1 is kept as pending and its JSON is saved to
     * preferences, and type 2 becomes the promo notification that showInAppPopUp reads.
     */
    public void fetchInAppNotifications() {

        StickerLoader.fetchNotifications(new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                if (response == null)
                    return;

                InAppNotificationData notificationData = (InAppNotificationData) response;

                LanmeroApplication.debugEnabled = notificationData.hasNotifications();
                // The response is serialized before the branch, but the JSON is only saved for the
                // view-type-1 case.
                String result = new Gson().toJson(response);
                if (LanmeroApplication.debugEnabled) {
                    if (notificationData.getBody().getNotifications().get(0).viewType == 1) {
                        LanmeroApplication.getInstance().setPendingNotification(notificationData);
                        HomeSettings.putString(AppBaseActivity.this, "PREFERENCE_WHATS_NEW_JSON", result);
                    } else if (notificationData.getBody().getNotifications().get(0).viewType == 2) {
                        LanmeroApplication.getInstance().setPromoNotification(notificationData);
                    }
                }
                showNextStartupDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the flag is cleared, so showNextStartupDialog opens the pro
                // page.
                LanmeroApplication.debugEnabled = false;
                showNextStartupDialog();
            }
        }, false);
    }

    public void onBatchRequested() {
        openBatchGallery();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the editor tool, with the watermark shown, through openGalleryWithTool.
     */
    public void openGalleryForResult(UriTextCallback callback, GalleryActivity.PAGE page) {
        openGalleryWithTool(callback, page, FilterCreater.TOOLS.EDITOR);

    }

    /**
     * Fixes the secondary tool to EDITOR and turns the watermark on.
     */
    public void openGalleryWithTool(UriTextCallback callback, GalleryActivity.PAGE page, FilterCreater.TOOLS tool) {
        openGalleryWithToolsAndFlag(callback, page, tool, FilterCreater.TOOLS.EDITOR, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    public androidx.appcompat.widget.Toolbar getToolbar() {
        return null;
    }

    public androidx.appcompat.widget.Toolbar getCompactToolbar() {
        return null;
    }

    public androidx.appcompat.widget.Toolbar getSearchToolbar() {
        return null;
    }

    @Override
    public BaseFragment getFragment() {
        return (BaseFragment) currentFragment2;
    }
}
