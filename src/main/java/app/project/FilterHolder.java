/*
 * Maps a FilterCreater.TOOLS option to one of six concrete MaskFilterPanel subclasses and, when
 * properties are given, loads that panel's settings from a JSON string. createProcessor later
 * turns the panel into a ConfigurableFilter renderer picked by the panel's own option type, not by
 * the option passed in here. toJsonParams goes the other way: it serializes the panel's base
 * properties with Gson and re-parses them as an org.json object. The data-binding base class lets
 * bound views observe the holder.
 */
package app.project;

import app.filters.BlendFilterPanel;
import app.filters.BlurFilterPanel;
import app.filters.DoubleExposurePanel;
import app.filters.MaskFilterPanel;
import app.filters.RemoveBgFilterPanel;
import app.filters.SilhouetteFilterPanel;
import app.filters.VideoBgFilterPanel;
import app.perspective.BaseFilter;
import app.blur.ConfigurableFilter;
import app.perspective.CenterCropFilter;
import app.perspective.MaskRenderer;
import app.perspective.PerspectiveBlendFilter;
import app.perspective.PerspectiveBlurFilter;
import app.perspective.PerspectiveMaskFilter;

import com.google.gson.Gson;
import com.lanmero.util.FilterCreater;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterHolder extends androidx.databinding.BaseObservable {

    /**
     * The panel built by the constructor. It stays null when the option matches none of the six
     * cases, because the switch has no default.
     */
    protected MaskFilterPanel tool;

    /**
     * @param properties   json for tool properties
     */

    public FilterHolder(FilterCreater.TOOLS filterOption, String properties) {

        // A null filterOption makes this enum switch throw NullPointerException before any panel
        // exists.
        switch (filterOption) {

            case P_BLEND:
                tool = new BlendFilterPanel();
                break;

            case P_REMOVE_BG:
                tool = new RemoveBgFilterPanel();
                break;

            case P_BLUR:
                tool = new BlurFilterPanel();
                break;

            case P_SILLHOUETTE:
                tool = new SilhouetteFilterPanel();
                break;

            case P_DOUBLE_EXP:
                tool = new DoubleExposurePanel();
                break;

            case P_VIDEO_BG:
                tool = new VideoBgFilterPanel();
                break;
        }

        // Properties are applied only when a panel was created, so for an unlisted option the JSON
        // string is ignored.
        if (tool != null) {
            tool.loadFromJson(properties);
        }
    }

    /**
     * Builds the same panel as the two-argument constructor but never calls loadFromJson, so the
     * panel keeps whatever state its own constructor gives it.
     */
    public FilterHolder(FilterCreater.TOOLS filterOption) {

        switch (filterOption) {

            case P_BLEND:
                tool = new BlendFilterPanel();
                break;

            case P_REMOVE_BG:
                tool = new RemoveBgFilterPanel();
                break;

            case P_BLUR:
                tool = new BlurFilterPanel();
                break;

            case P_SILLHOUETTE:
                tool = new SilhouetteFilterPanel();
                break;

            case P_DOUBLE_EXP:
                tool = new DoubleExposurePanel();
                break;

            case P_VIDEO_BG:
                tool = new VideoBgFilterPanel();
                break;
        }
    }

    public static FilterHolder create(FilterCreater.TOOLS filterOption) {

        // Thin factory over the one-argument constructor; createWithParams is the loading variant.
        return new FilterHolder(filterOption);
    }

    /**
     * Creates a filter holder with parameters
     */

    public static FilterHolder createWithParams(FilterCreater.TOOLS filterOption, String properties) {

        return new FilterHolder(filterOption, properties);
    }

    public MaskFilterPanel getTool() {
        return tool;
    }

    /**
     * Converts the base props of a tool to json object
     */

    public JSONObject toJsonParams() {

        // The base object becomes JSON text through Gson and is parsed back with org.json. On a
        // JSONException the trace is printed and null is returned, so callers must handle a null
        // result. The tool must be non-null here.
        JSONObject object = null;
        try {
            String jobject;
            jobject = new Gson().toJson(tool.getBase());
            object = new JSONObject(jobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Creates a renderer from holder properties
     */

    public ConfigurableFilter createProcessor() {

        // The renderer follows the panel's own option type. Each cast assumes the panel class
        // matches that type. Unlisted types get a plain ConfigurableFilter, and a null tool is not
        // allowed.
        switch (tool.getOptionType()) {

            case P_SILLHOUETTE:

                return new PerspectiveMaskFilter((SilhouetteFilterPanel) tool);

            case P_BLUR:

                return new PerspectiveBlurFilter((BlurFilterPanel) tool);

            case P_BLEND:

                return new MaskRenderer((BlendFilterPanel) tool);

            case P_DOUBLE_EXP:

                return new PerspectiveBlendFilter((DoubleExposurePanel) tool);

            case P_VIDEO_BG:
                return new CenterCropFilter((VideoBgFilterPanel) tool);

            case P_REMOVE_BG:
                return new BaseFilter((RemoveBgFilterPanel)tool);

            default:

                return new ConfigurableFilter();
        }
    }
}
