/*
 * Loads store templates with their fonts and drives the store's error panel. loadTemplate finds
 * the download URLs of a template's missing fonts through fetchFontList. downloadTemplateAssets
 * then shows the processing dialog, downloads assets and fonts, hands the template to the
 * listener, and records the fonts through markFontsDownloaded and cacheDownloadedFont. The static
 * pendingTemplateId and templateLoading decide whether a finished download still reports back. The
 * static cachedFonts carries the font catalog from fetchFontList to markFontsDownloaded.
 * Subclasses fill binding, override retryLoad and report outcomes through updateErrorState.
 */
package app.filter.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.template.models.DownloadedFontJsonData;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.template.models.FontStoreData;
import com.lanmero.template.models.FontsList;
import com.lanmero.template.models.Template;
import com.lanmero.util.Utils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.databinding.TemplateListingBinding;

import app.callback.BooleanCallback;
import app.callback.StringListCallback;
import app.callback.ValueChangeCallback;

import app.convert.TemplateFeed;
import app.convert.TemplateFiles;

import app.core.FontManager;
import app.core.HomeSettings;

public abstract class TemplateStoreBaseFragment extends BaseFragment implements
        ValueChangeCallback,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Product image id of the template whose processing dialog was shown last. A download that
     * finishes for any other id neither calls its listener nor hides progress.
     */
    private static int pendingTemplateId = -1;
    private static boolean templateLoading = false;
    /**
     * Font catalog from the last non-empty font-store response. It is null until then, and while
     * it is null markFontsDownloaded does nothing.
     */
    private static List<FontsList> cachedFonts = null;

    public interface OnTemplateReadyListener{
        void onTemplateReady(Template template);
    }

    /**
     * Bound by the subclass when it creates its view, and used by updateErrorState and onClick.
     */
    protected TemplateListingBinding binding;
    protected boolean loadRequested = false;


    /**
     * Nothing happens, and the listener is never called, when the activity is no longer alive or
     * the template has no image data. A null list of missing fonts skips the font-store request
     * and downloads the assets with no font files.
     */
    public static void loadTemplate(OnTemplateReadyListener l, AppBaseActivity activity, final Template template) {
        List<String> assets = template.getAssetUrls();
        List<String> missingFontNames = template.getMissingFontNames();
        if (activity.isActivityAlive()) {
            if (template.getImageData() != null) {
                if (missingFontNames != null) {
                    fetchFontList(missingFontNames, new StringListCallback() {
                        @Override
                        public void onStringList(List<String> stringList) {
                            downloadTemplateAssets(l, activity, template, assets,stringList, missingFontNames);
                        }
                    });
                } else {
                    downloadTemplateAssets(l, activity, template, assets, null, missingFontNames);
                }
            }
        }
    }



    public static void downloadTemplateAssets(final OnTemplateReadyListener l,final AppBaseActivity activity, final Template template, List<String> assetUrls,List<String> fontFiles,final List<String> missingFontNames ) {

        if (activity.isActivityAlive()) {
            // Showing the dialog also records this template as the pending one, which the callback
            // below checks.
            showProcessingDialog(activity, template);
            TemplateFiles.downloadTemplateAssets(assetUrls,fontFiles, new BooleanCallback() {
                @Override
                public void onBoolean(boolean result) {
                    if (activity.isActivityAlive()) {
                        // Only the most recently started template reports back. An older download
                        // that finishes later still records its fonts but leaves the listener and
                        // the dialog alone.
                        if (pendingTemplateId == template.getProductImageId() && templateLoading) {
                            if (result) {
                                l.onTemplateReady(template);
                            } else {
                                activity.showErrorResId(R.string.error_loading_media);
                            }
                            activity.hideProgress();
                        }
                        // Fonts are recorded after any successful download, whether or not this
                        // template is still the pending one.
                        if (result) {
                            markFontsDownloaded(missingFontNames,activity);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves font names to download URLs. The callback runs on success and on error alike. On an
     * error, a null response or an empty catalog it receives an empty list, so the caller moves on
     * to the download step either way.
     */
    private static void fetchFontList(final List<String> fontsName,final StringListCallback srcCallback   ) {
        final List<String> fontPathList = new ArrayList<>();
        TemplateFeed.fetchFontStore(new Response.Listener<FontStoreData>() {
            @Override
            public void onResponse(FontStoreData response) {
                if(response!=null) {
                    // For each requested name, every font class in every category is scanned, and
                    // a class with that name adds all of its file URLs. The contains check keeps
                    // each URL only once, even when names share files.
                    if (response.body.getFontsList().size() > 0) {
                        List<FontsList> list = response.body.getFontsList();
                        // Replaces the shared catalog that markFontsDownloaded searches later.
                        cachedFonts = list;
                        for (String fonts : fontsName) {
                            for (int i = 0; i < list.size(); i++) {
                                Iterator<FontsList> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    for (FontClass fontClass : iterator.next().getFontClass()) {
                                        if(fontClass.getName().equals(fonts)){
                                            for(FontList fontList:fontClass.getFontList()){
                                                if(!fontPathList.contains(fontList.getUrl())){
                                                    fontPathList.add(fontList.getUrl());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (srcCallback != null) srcCallback.onStringList(fontPathList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (srcCallback != null) srcCallback.onStringList(fontPathList);
            }
        });
    }

    public static void showProcessingDialog(AppBaseActivity activity, Template template) {
        activity.showCancellableDialog(false,true, activity.getResources().getString(R.string.string_processing), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Records which template the dialog belongs to; downloadTemplateAssets compares against
        // this when its download ends.
        pendingTemplateId = template.getProductImageId();
        templateLoading = true;
    }

    public static void markFontsDownloaded(List<String> fontList,Context context){
        // For each name, the first matching font class is marked as cached, given its category's
        // display name, saved to FontManager and added to the stored list. The labelled continue
        // then moves on to the next name, so a name found in two categories is saved once.
        if(cachedFonts!=null){
            nextName:
            for(String s:fontList){
                for (FontsList fontsList:cachedFonts){
                    for(FontClass fc:fontsList.getFontClass()){
                        if(fc.getName().equals(s)){
                            fc.setFromCache(true);
                            fc.setCategoryName(fontsList.getDisplayName());
                            FontManager.getInstance().saveFont(fc);
                            cacheDownloadedFont(fc);
                            continue nextName;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps a JSON list of downloaded fonts in HomeSettings. An empty or absent value starts a new
     * empty list. The font is added only when no stored entry has the same name, so adding B to
     * [A, B] leaves the list unchanged, though the JSON is still written back.
     */
    public static void cacheDownloadedFont(FontClass fontClass){
        Context context = LanmeroApplication.getInstance();
        String downloadedFontConfig = HomeSettings.getString(context, "PREFERENCE_FONT_DOWNLOADED_CONFIG");

        DownloadedFontJsonData downloadedFontJsonData;
        if(!TextUtils.isEmpty(downloadedFontConfig)){
            downloadedFontJsonData = new Gson().fromJson(downloadedFontConfig,DownloadedFontJsonData.class);
        }else{
            downloadedFontJsonData = new DownloadedFontJsonData();
            downloadedFontJsonData.setFontClasses(new ArrayList<FontClass>());
        }

        int count = 0;
        if (downloadedFontJsonData.getFontClasses() != null) {

            for (FontClass font : downloadedFontJsonData.getFontClasses()) {
                if (font.getName().equals(fontClass.getName())) {
                    count++;
                }
            }
        }
        if (count == 0) {
            if (downloadedFontJsonData.getFontClasses() != null) {
                downloadedFontJsonData.getFontClasses().add(fontClass);
            }
        }

        // Static and protected fields are left out of the stored JSON.
        String jsonStr = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(downloadedFontJsonData);
        HomeSettings.putString(context, "PREFERENCE_FONT_DOWNLOADED_CONFIG", jsonStr);
    }

    protected void updateErrorState(boolean error) {
        // On error, the header, message and icon depend on connectivity: a generic try-again
        // message when a network is present and a no-connection message otherwise. The action
        // button is wired to onClick only on this path.
        if (error) {
            if(Utils.isNetworkConnected()){
                binding.tvErrorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_error));
                binding.tvErrorMessage.setText(lanmeroActivity.getResources().getString(R.string.something_went_wrong_please_try_again));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_error);
            }else{
                binding.tvErrorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_internet_issue));
                binding.tvErrorMessage.setText(lanmeroActivity.getResources().getString(R.string.no_connection_found));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_no_internet);
            }
            binding.btnAction.setOnClickListener(this);
        }
        binding.noContentContainer.setVisibility(error?View.VISIBLE:View.GONE);
    }

    /**
     * This version only hides the error panel. Subclasses call it first and then start their own
     * request.
     */
    protected void retryLoad() {
        updateErrorState(false);
    }

    @Override
    public void onClick(View v) {
        // Retry shows the progress bar before reloading, and the subclass's request handlers hide
        // it again.
        if(v.getId() == R.id.btnAction){
            binding.progressBar.setVisibility(View.VISIBLE);
            retryLoad();
        }
    }
}
