/*
 * Serves as the base for fragments that fetch template categories through Volley and display them.
 * A TemplateTags or BatchTemplateData response with a non-empty list replaces the categories,
 * selects the first one and sets searchText to its product id. Subclasses then redraw in
 * updateView and react in onDataLoaded. Request errors and bitmap load errors both hide the
 * loading view, redraw and call onLoadFailed. A picked image uri is applied as a custom template
 * under the current searchText.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.models.BatchTemplateData;
import com.lanmero.models.TemplateTags;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;

import java.util.ArrayList;

import app.callback.BitmapLoadCallback;
import app.callback.UriTextCallback;

import editor.LoadingIndicator;

import ui.pager.AnimatedAdapter;

public abstract class TemplateListFragment extends BaseFragment2
        implements Response.Listener<Object>, Response.ErrorListener,
        UriTextCallback, BitmapLoadCallback {

    /**
     * Passed as the template id when a template comes from a picked uri rather than from a listed
     * template.
     */
    protected static String NO_ID = "-1";
    protected static String NO_TAG = "-3";

    // member variables
    protected FilterCreater.TOOLS filterTool;

    protected boolean isRequesting = false;
    /**
     * Both onTextChanged and onBitmapSelected clear this flag.
     */
    protected boolean isLoading;
    protected boolean isLoaded = false;

    protected AnimatedAdapter primaryCache;
    protected AnimatedAdapter secondaryCache;

    protected LoadingIndicator primaryTask;
    protected LoadingIndicator secondaryTask;

    protected LanmeroBaseActivity activity;

    protected ArrayList<TemplateCategory> categories = new ArrayList<>();
    // loading
    protected int startPage = 0;
    protected int pageStep = 1;

    protected boolean hasData;
    protected int lastIndex = -1;

    protected abstract View getLoadingView();

    protected String selectedTag;
    protected TemplateCategory selectedCategory;

    protected String searchText = "";
    protected String currentTag;

    // position of the template with the given id in the selected category, or -1
    protected int indexOfTemplate(String id) {

        if (selectedCategory != null) {

            for(int index = 0; index < selectedCategory.getTemplates().size(); ++index) {

                Template template = selectedCategory.getTemplates().get(index);
                String ptemplate = String.valueOf(template.getProductImageId());
                if(ptemplate.equalsIgnoreCase(id)) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * A bitmap that failed to load is handled like a failed fetch.
     */
    @Override
    public void onRequestError(VolleyError error) {
        onErrorResponse(error);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // The activity becomes null after onDetach, so late errors are dropped.
        if (!Utils.isActivityValid(activity)) {
            return;
        }

        getLoadingView().setVisibility(View.GONE);
        updateView();

        onLoadFailed();
    }

    @Override
    public void onResponse(Object response) {

        // Responses that arrive after detach, or after the activity is gone, change nothing.
        if (activity == null || !activity.isActivityAlive()) {
            return;
        }

        getLoadingView().setVisibility(View.GONE);
        ArrayList<TemplateCategory> categories = null;

        if(response instanceof TemplateTags) {

            TemplateTags.TemplateTagList body =
                    ((TemplateTags) response).getBody();

            TemplateTags templateData = (TemplateTags)response;
            if (templateData != null && body != null) {
                // An empty list leaves categories null, so the previous data and selection stay.
                if(body.getCategories().size() > 0) {
                    categories = (ArrayList)body.getCategories();
                }
            }

        } else if(response instanceof BatchTemplateData) {

            BatchTemplateData.BatchTemplateBody body =
                    ((BatchTemplateData) response).getBody();

            BatchTemplateData templateData = (BatchTemplateData)response;
            if (templateData != null && body != null) {

                // A null or empty store product list is treated as no data.
                if(body.getStoreProducts() != null &&
                        body.getStoreProducts().size() > 0) {
                    categories = body.getStoreProducts();
                }
            }
        }

        // Only a non-empty list reaches this point, so get(0) always exists. Otherwise only the
        // loading view is hidden, and neither updateView nor onDataLoaded runs.
        if (categories != null) {

            this.categories = categories;
            selectedCategory = categories.get(0);

            // The selected category's product id becomes searchText, which onUriSelected later
            // passes as the template tag.
            searchText = String.valueOf(
                    selectedCategory.getProductId());

            updateView();
            onDataLoaded();
        }
    }

    protected void onLoadFailed() {
    }

    protected void onLoadFailedHelper() {
    }

    @Override
    public void onTextChanged(String text) {
        isLoading = false;
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        isLoading = false;
    }

    public abstract void onDataLoaded();
    public abstract void updateView();

    protected void onItemRemoved(int index){ }

    /**
     * With 2 header rows and 5 categories, the count is 7. With null categories, it is the header
     * count alone.
     */
    public int getItemCount() {
        return categories != null ?
                getHeaderCount() + categories.size() : getHeaderCount();
    }

    protected int getHeaderCount() { return 0; }

    public abstract void applyTemplate(
            String uri, final String tag, final String id,
            boolean isCustom, boolean isImport);

    @Override
    public void onUriSelected(Uri uri, String text) {
        // A cancelled pick delivers a null uri and is ignored.
        if (uri == null) {
            return;
        }

        String path = uri.getPath();
        // The file path is applied as a custom, non-imported template, using NO_ID as its id.
        applyTemplate(path, searchText, NO_ID, true, false);
    }

    @Override
    public void onDetach() {
        // Clearing the reference makes later Volley callbacks return early.
        activity = null;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }
}
