package app.tools;

import androidx.databinding.Observable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.models.HomePageTemplateProductsModel;
import com.lanmero.models.HomePageTemplateProductsModel.Section;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.observables.LightxObservableInt;

import java.util.ArrayList;
import java.util.List;

import app.convert.TemplateFeed;
import app.core.AppInitializer;
import app.tools.ToolRegistry.ToolItem;

/**
 * Rows of the home list: the editing tools row, the portrait tools strip, the sections of the home
 * page feed and, for users without a purchase while referrals are on, the referral card. The row
 * count is observable; HomeFragment rebuilds its list when it changes.
 */
public class HomeToolRepository {
    private static HomeToolRepository instance;

    private final LightxObservableInt countObservable = new LightxObservableInt(null);
    private final ArrayList<Section> items = new ArrayList<>();
    private ArrayList<Section> feedSections = new ArrayList<>();
    private ArrayList<ToolItem> portraitTools;
    private boolean purchased;

    private HomeToolRepository() {
        purchased = PurchaseManager.getInstance().refreshPurchases();
        buildItems();
        refresh();
        // The remote settings arrive after the start; the referral card follows them.
        AppInitializer.getInstance().getListener().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                buildItems();
            }
        });
    }

    public static HomeToolRepository getInstance() {
        if (instance == null) {
            instance = new HomeToolRepository();
        }
        return instance;
    }

    public LightxObservableInt getCountObservable() {
        return countObservable;
    }

    public int getCount() {
        return items.size();
    }

    public Section getItem(int position) {
        return items.get(position);
    }

    public List<ToolItem> getTools() {
        return ToolRegistry.getItems(LanmeroApplication.getInstance());
    }

    public List<ToolItem> getPortraitTools() {
        if (portraitTools == null) {
            portraitTools = new ArrayList<>();
            portraitTools.add(portraitTool(R.id.portrait_tools_blur, R.string.background_blur, R.drawable.ic_template_blur, R.string.ga_background_blur, "blur"));
            portraitTools.add(portraitTool(R.id.portrait_tools_silhouette, R.string.silhouette, R.drawable.drawer_cutout_lasso_hometool, R.string.ga_silhouette, "silhouette"));
            portraitTools.add(portraitTool(R.id.portrait_tools_remove_bg, R.string.string_portrait_remove_bg, R.drawable.drawer_eraser_hometool, R.string.ga_action_remove_bg, "removebg"));
            portraitTools.add(portraitTool(R.id.portrait_tools_video_bg, R.string.string_portrait_video_bg, R.drawable.ic_video_28dp, R.string.ga_video_background, "videobg"));
            portraitTools.add(portraitTool(R.id.portrait_tools_blend, R.string.string_creative_blend, R.drawable.drawer_filters_hometool, R.string.ga_blend, "blend"));
            portraitTools.add(portraitTool(R.id.portrait_tools_double_exposure, R.string.double_exposure, R.drawable.ic_exposure_template, R.string.ga_double_exposure, "doubleexposure"));
        }
        return portraitTools;
    }

    /**
     * The portrait tool a deeplink payload names (its tag, ignoring case); without a match, the
     * plain portrait entry, which opens the editor without a tool.
     */
    public ToolItem findTool(String name) {
        for (ToolItem tool : getPortraitTools()) {
            if (tool.tag.equalsIgnoreCase(name)) {
                return tool;
            }
        }
        return new ToolItem(R.id.drawer_portrait, R.string.ga_portrait, R.drawable.ic_template_blur, R.string.ga_portrait);
    }

    /**
     * Loads the home page feed again; the rows are rebuilt when it answers, and a failed load
     * still reports the count so a pending pull-to-refresh ends.
     */
    public void refresh() {
        TemplateFeed.fetchHomePageTemplatesVersioned(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof HomePageTemplateProductsModel && ((HomePageTemplateProductsModel) response).isSuccess()
                        && ((HomePageTemplateProductsModel) response).getSections() != null) {
                    feedSections = ((HomePageTemplateProductsModel) response).getSections();
                }
                buildItems();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                buildItems();
            }
        });
    }

    /**
     * The referral card is only for users without a purchase.
     */
    public void updatePurchaseState(boolean purchased) {
        if (this.purchased != purchased) {
            this.purchased = purchased;
            buildItems();
        }
    }

    private void buildItems() {
        items.clear();
        items.add(localSection("tools"));
        items.add(localSection("portrait"));
        items.addAll(feedSections);
        if (!purchased && Constants.analyticsEnabled) {
            items.add(localSection("referral"));
        }
        // Observers also hear of a rebuild that keeps the count.
        if (countObservable.getValue() == items.size()) {
            countObservable.notifyChange();
        } else {
            countObservable.setValue(items.size());
        }
    }

    private static Section localSection(String type) {
        return new Gson().fromJson("{\"type\":\"" + type + "\"}", Section.class);
    }

    private static ToolItem portraitTool(int id, int titleRes, int iconRes, int gaLabelRes, String tag) {
        ToolItem item = new ToolItem(id, titleRes, iconRes, gaLabelRes);
        item.tag = tag;
        return item;
    }
}
