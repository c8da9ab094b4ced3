/*
 * Turns a content kind (fonts, illustrations, shapes, stickers or text) into a
 * FilterCreater.OptionType and passes it, together with the caller's TemplateActions, to the
 * activity's store screen.
 */
package editor.options;

import app.template.TemplateActions;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.util.FilterCreater;

/**
 * Static shortcuts into TemplateActivity. Every method casts the activity, so passing any other
 * LanmeroBaseActivity throws ClassCastException.
 */
public class TemplateLauncher {

    public static void openFontStore(LanmeroBaseActivity activity, TemplateActions options) {
        ((TemplateActivity) activity).openTemplateStore(FilterCreater.OptionType.FONT_STORE, options);
    }

    public static void openIllustrations(LanmeroBaseActivity activity, TemplateActions options) {
        ((TemplateActivity) activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS, options);
    }

    /**
     * Unlike the other shortcuts this opens the gallery instead of a store, forwarding both flags
     * as given.
     */
    public static void openTemplate(LanmeroBaseActivity activity, TemplateActions options, boolean clearEnabled, boolean openSingle) {
        ((TemplateActivity) activity).openGallery(options, clearEnabled, openSingle);
    }

    public static void openShapes(LanmeroBaseActivity activity, TemplateActions options) {
        ((TemplateActivity) activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_SHAPE, options);
    }

    public static void openStickers(LanmeroBaseActivity activity, TemplateActions options) {
        ((TemplateActivity) activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_STICKER, options);
    }

    public static void openText(LanmeroBaseActivity activity, TemplateActions options) {
        ((TemplateActivity) activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_TEXT, options);
    }
}
