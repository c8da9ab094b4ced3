/*
 * Handles taps on template thumbnails. The view tag is the product id string set by
 * TemplateAdapterCallback, and it becomes the fragment's selectedTemplateId. The NO_ID tag toggles
 * the editor's option value instead of applying a template. Any other id is looked up in the
 * selected category, recorded in the editor as ready and as the current revision, logged as an
 * analytics event, and handed to TemplatizerHelper.runBatchAction with an ApplyTemplateCallback.
 * That callback leads on to SaveDesignCallback. Both adapters are refreshed at the end so the
 * highlight moves.
 */
package app.batch2;

import android.view.View;

import com.lanmero.R;
import com.lanmero.template.models.Template;

import app.analytics.AnalyticsTracker;
import app.core.TemplateEditor;
import app.history.TemplatizerHelper;
import editor.ImageEditor;

class ThumbClickListener implements View.OnClickListener {

    final TemplateAdapterCallback adapterCallback;

    ThumbClickListener(TemplateAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    @Override
    public void onClick(View view) {
        adapterCallback.fragment.activity.showProcessingDialog(false);
        String selectedTemplateTag = (String) view.getTag();
        adapterCallback.fragment.selectedTemplateId = selectedTemplateTag;
        if (selectedTemplateTag.equalsIgnoreCase(TemplateListFragment.NO_ID)) {
            Integer colorMode = ImageEditor.getInstance().getOptionValue().getValue();
            // Any value other than 1, including null, becomes 1; a value of 1 clears the option.
            if ((colorMode == null || colorMode != 1)) {
                ImageEditor.getInstance().getOptionValue().setValue(1);
            } else {
                ImageEditor.getInstance().getOptionValue().setValue(null);
            }
        } else {
            adapterCallback.fragment.currentTag = selectedTemplateTag;
            // The index is used directly, so the tag must belong to a template in the selected
            // category.
            int index = adapterCallback.fragment.indexOfTemplate(selectedTemplateTag);
            Template template = adapterCallback.fragment.selectedCategory.getTemplates().get(index);
            template.setCategoryId(template.getCategoryId());
            // Marking the editor ready and storing the revision lets updateView and onDataLoaded
            // restore this category and highlight later.
            TemplateEditor.peekInstance().setReady(true);
            TemplateEditor.peekInstance().setRevision(template.getProductImageId());
            // The second argument joins the category display text and id with "_". For example,
            // text Summer and id 12 give Summer_12.
            AnalyticsTracker.getInstance().logValuedEvent(
                    adapterCallback.fragment.getAppContext().getResources().getString(R.string.ga_action_batch_design),
                    adapterCallback.fragment.selectedCategory.getTagDisplayText() + "_" + adapterCallback.fragment.selectedCategory.getTagId(),
                    adapterCallback.fragment.getAppContext().getResources().getString(R.string.ga_template),
                    String.valueOf(template.getProductImageId()));
            TemplatizerHelper helper = new TemplatizerHelper();
            helper.runBatchAction(template, adapterCallback.fragment.activity, new ApplyTemplateCallback(ThumbClickListener.this, template));
        }
        // Runs for both branches, so tab and thumbnail highlights are redrawn after every tap.
        if (adapterCallback.fragment.primaryCache != null) {
            adapterCallback.fragment.primaryCache.notifyDataSetChanged();
        }
        if (adapterCallback.fragment.secondaryCache != null) {
            adapterCallback.fragment.secondaryCache.notifyDataSetChanged();
        }

    }
}
