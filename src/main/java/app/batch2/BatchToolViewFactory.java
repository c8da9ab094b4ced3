/*
 * Creates the content view for a chosen batch tool. createToolView builds a new tool object for
 * the given type, keeps it in the tool field and returns the view that tool creates from the
 * stored activity and offset. Background and resize tools are built from templateData, which stays
 * null until setTemplateData has been called.
 */
package app.batch2;

import android.content.Context;
import android.view.View;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.models.BatchTemplateData;
import com.lanmero.models.Filters;
import com.lanmero.models.TemplateTags;
import com.lanmero.util.FilterCreater;

import java.util.ArrayList;

public class BatchToolViewFactory {
   private Filters filters;
   private  FilterCreater.FilterType filterType = FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;

    private BatchTemplateData templateData;
    private LanmeroBaseActivity activity;
    private ArrayList items;
    private TemplateTags tags;
    private TemplateListFragment tool;
   private int offset = 0;

    /**
     * The Context must be a LanmeroBaseActivity, or the cast throws ClassCastException.
     */
    public BatchToolViewFactory(Context activity, TemplateTags tags) {
        this.activity = (LanmeroBaseActivity) activity;
        this.tags = tags;
    }

    /**
     * Each call drops the previous tool and builds a new one. For tool types not listed, it
     * returns an empty View and leaves tool null.
     */
    public View createToolView(FilterCreater.TOOLS tool) {
      this.tool = null;
        switch (tool) {
            case BATCH_TEMPLATE:
                this.tool = new TemplateOverlayFragment(tags, tool);
                break;
            case BATCH_BACKGROUND:
                this.tool = new BatchBackgroundFragment(templateData, tool);
                break;
            case BATCH_RESIZE:
                this.tool = new BatchResizeFragment(templateData);
                break;
            case BATCH_POSITION:
                this.tool = new BatchPositionFragment();
                break;  case BATCH_LOGO:
                this.tool = new BatchLogoTool();
                break;
            default:
                return new View(activity);
        }

      return this.tool .createView(activity, offset);



    }

    /**
     * Also replaces the stored activity, so the activity passed here is the one used for later
     * tool views.
     */
    public void setTemplateData(Context activity, BatchTemplateData data) {
        this.activity = (LanmeroBaseActivity) activity;
        this.templateData = data;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }
}
