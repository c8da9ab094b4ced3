/*
 * Maps editor drawer items to tutorial types and builds a TutorialInfo for each supported type
 * from a raw resource, a screenshot drawable, a localized title and an id string.
 * typeForDrawerItem turns a drawer id into a Type, getTutorialFor turns that Type into data, and
 * launchTutorial opens VideoPlayerActivity with the result. hasTutorialForDrawerItem chains the
 * first two. The manager holds no state besides its shared instance, and every call builds new
 * TutorialInfo objects.
 */
package com.lanmero.tutorials;

import android.content.Context;
import android.content.Intent;

import com.lanmero.R;
import com.lanmero.activities.VideoPlayerActivity;
import com.lanmero.models.TutorialInfo;

import java.util.ArrayList;

public class TutorialsManager {

    /**
     * Twelve types exist, but only seven have tutorial data; TRANSFORM, TEXT, DUO, FOCUS and SHAPE
     * give null from getTutorialFor.
     */
    public enum Type {STICKERS, FILTER, CUTOUT, OBJECT, TRANSFORM, ERASER, BACKDROP, TEXT, ADJUSTMENT, DUO, FOCUS, SHAPE}

    /**
     * Created lazily by getInstance on its first call.
     */
    private static TutorialsManager instance;

    public static TutorialsManager getInstance() {
        if (instance == null) {
            instance = new TutorialsManager();
        }

        return instance;
    }

    /**
     * Returns a new list of seven entries in a fixed order, holding the same data getTutorialFor
     * gives for CUTOUT, OBJECT, ERASER, BACKDROP, FILTER, STICKERS and ADJUSTMENT. A change to one
     * table needs the same change in the other.
     */
    public ArrayList<TutorialInfo> getTutorialList(Context context) {

        ArrayList<TutorialInfo> infoArray = new ArrayList<TutorialInfo>();

        infoArray.add(new TutorialInfo(R.raw.coachmark_cutout, R.drawable.screen_cutout, context.getString(R.string.string_cutout), "9BocOfoLrSE"));
        infoArray.add(new TutorialInfo(R.raw.coachmark_select, R.drawable.screen_select, context.getString(R.string.tool_select), "DzFq4hKLySE"));
        infoArray.add(new TutorialInfo(R.raw.coachmark_eraser, R.drawable.screen_eraser, context.getString(R.string.string_creative_eraser), "f7Ecu5hRbxs"));
        infoArray.add(new TutorialInfo(R.raw.coachmark_backdrop, R.drawable.screen_backdrop, context.getString(R.string.string_social_backdrop), "1tHPx8RcfMI"));
        infoArray.add(new TutorialInfo(R.raw.coachmark_filter, R.drawable.screen_filter, context.getString(R.string.string_instant_filter), "X-qBWa4mAgw"));
        // The stickers and adjustment entries reuse the select animation, the cutout screenshot
        // and the cutout id string.
        infoArray.add(new TutorialInfo(R.raw.coachmark_select, R.drawable.screen_cutout, context.getString(R.string.string_instant_stickers), "9BocOfoLrSE"));
        infoArray.add(new TutorialInfo(R.raw.coachmark_select, R.drawable.screen_cutout, context.getString(R.string.string_adjustment), "9BocOfoLrSE"));

        return infoArray;

    }

    /**
     * Returns null for types without data. A null type throws NullPointerException at the switch,
     * which is why both callers check for null first.
     */
    public TutorialInfo getTutorialFor(Context context, TutorialsManager.Type type) {
        TutorialInfo tutorialInfo = null;
        switch (type) {
            case CUTOUT:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_cutout, R.drawable.screen_cutout, context.getString(R.string.string_cutout), "9BocOfoLrSE");
                break;
            case OBJECT:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_select, R.drawable.screen_select, context.getString(R.string.tool_select), "DzFq4hKLySE");
                break;
            case ERASER:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_eraser, R.drawable.screen_eraser, context.getString(R.string.string_creative_eraser), "f7Ecu5hRbxs");
                break;
            case BACKDROP:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_backdrop, R.drawable.screen_backdrop, context.getString(R.string.string_social_backdrop), "1tHPx8RcfMI");
                break;
            case FILTER:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_filter, R.drawable.screen_filter, context.getString(R.string.string_instant_filter), "X-qBWa4mAgw");
                break;
            case STICKERS:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_select, R.drawable.screen_cutout, context.getString(R.string.string_instant_stickers), "9BocOfoLrSE");
                break;
            case ADJUSTMENT:
                tutorialInfo = new TutorialInfo(R.raw.coachmark_select, R.drawable.screen_cutout, context.getString(R.string.string_adjustment), "9BocOfoLrSE");
                break;
        }

        return tutorialInfo;
    }

    /**
     * Returns null for any drawer id not listed below.
     */
    public Type typeForDrawerItem(Context context, int drawerItemId) {
        Type type = null;

        switch (drawerItemId) {
            case R.id.drawer_creative_cutout_lasso: //Tool_Cutout
                type = Type.CUTOUT;
                break;
            case R.id.drawer_creative_cutout: //Tool_select
                type = Type.OBJECT;
                break;
            case R.id.drawer_creative_eraser: //Tool_eraser
                type = Type.ERASER;
                break;
            case R.id.drawer_social_backdrop: //Tool_backdrop
                type = Type.BACKDROP;
                break;
            case R.id.drawer_instant_filter: //Tool_filter
                type = Type.FILTER;
                break;
            case R.id.drawer_instant_stickers: //Tool_stickers
                type = Type.STICKERS;
                break;
            case R.id.drawer_tools_adjustment: //Tool_Adjustment
                type = Type.ADJUSTMENT;
                break;
        }

        return type;
    }

    /**
     * True exactly for the seven drawer ids in typeForDrawerItem, since each maps to a type that
     * getTutorialFor handles. A TutorialInfo is built here only to test it against null.
     */
    public boolean hasTutorialForDrawerItem(Context context, int drawerItemId) {
        Type type = typeForDrawerItem(context, drawerItemId);
        return type != null && this.getTutorialFor(context, type) != null;
    }

    /**
     * Does nothing for a null type or for a type without data. No new-task flag is set, so the
     * context should be an Activity for startActivity to work.
     */
    public void launchTutorial(Context context, Type type) {
        if (type != null) {
            TutorialInfo info = TutorialsManager.getInstance().getTutorialFor(context, type);
            if (info != null) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("tutorial_info", info);
                context.startActivity(intent);
            }
        }
    }
}
