/*
 * Reaches the template, thumb listener and fragment through the chain ApplyTemplateCallback, then
 * ThumbClickListener, then TemplateAdapterCallback, then TemplateOverlayFragment. The complete
 * flag is not read. The editor's filter type stays ORIGINAL while cutouts are persisted and the
 * selected item is attached, and it is switched to TEMPLATE before the fragment resizes and
 * reloads.
 */
package app.batch2;

import com.lanmero.util.FilterCreater;
import com.lanmero.view.BatchTemplateFragment;

import app.callback.BooleanCallback;
import app.core.TemplateEditor;

import java.lang.reflect.Modifier;

/**
 * Runs when the project's bitmaps have loaded. It stores the template JSON, attaches the editor's
 * selected item and reloads the template in BatchTemplateFragment.
 */
class SaveDesignCallback implements BooleanCallback {
    final ApplyTemplateCallback applyCallback;

    SaveDesignCallback(ApplyTemplateCallback applyTemplateCallback) {
        applyCallback = applyTemplateCallback;
    }

    @Override
    public void onBoolean(boolean complete) {
        // Gson skips static and protected fields. The JSON is taken before attachSelectedItem
        // runs, so it does not contain the item added below.
        String json = new com.google.gson.GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create()
                .toJson(applyCallback.template);
        applyCallback.template.setImageJson(json);
        TemplateEditor.peekInstance().setFilterType(FilterCreater.FilterType.ORIGINAL);
        // Only a category titled "classic", in any case, gets the ORIGINAL active filter and
        // selected images. Every other category gets TEMPLATE.
        boolean equalsIgnoreCase = applyCallback.thumbListener.adapterCallback.fragment.getCurrentCategoryName().equalsIgnoreCase("classic");
        if(equalsIgnoreCase) {
            TemplateEditor.peekInstance().setActiveFilterType(FilterCreater.FilterType.ORIGINAL);
        } else {
            TemplateEditor.peekInstance().setActiveFilterType(FilterCreater.FilterType.TEMPLATE);
        }
        // Cutouts are persisted before the selected item is added to the template.
        TemplateEditor.peekInstance().persistCutouts();
        applyCallback.thumbListener.adapterCallback.fragment.attachSelectedItem(applyCallback.template);
        // The resize item is cleared before the fragment applies the template's resize.
        TemplateEditor.peekInstance().setResizeItem(null);
        TemplateEditor.peekInstance().setFilterType(FilterCreater.FilterType.TEMPLATE);
        ((BatchTemplateFragment) applyCallback.thumbListener.adapterCallback.fragment.activity.getFragment()).setUseSelectedImages(equalsIgnoreCase);
        // Labels are cleared before applyResizeForTemplate and loadTemplateWithFilter run on the
        // template.
        TemplateEditor.peekInstance().labels.clear();
        ((BatchTemplateFragment) applyCallback.thumbListener.adapterCallback.fragment.activity.getFragment()).applyResizeForTemplate(false,applyCallback.template);
        ((BatchTemplateFragment) applyCallback.thumbListener.adapterCallback.fragment.activity.getFragment()).loadTemplateWithFilter(applyCallback.template, equalsIgnoreCase);
    }
}
