/*
 * Builds a horizontal toolbar of editing-tool buttons and reports the chosen TouchMode to a
 * TouchModeListener. A module string decides which tools appear and in what order. The
 * constructor, changeModule and rebuild all run buildTools and then buildToolbar. That pair fills
 * the tools list, recreates one TextButtonView per entry with the entry's index as its view id,
 * and reapplies the current selection. selectedIndex is the shared state: a tool index, -1 for the
 * zoom button or -2 for pan, and updateSelection turns it into listener calls, zoom resets on the
 * resolved touch view and button selected states.
 */
package com.lanmero.view.customviews;

import editor.PortraitEditFragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import com.lanmero.R;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.BaseToolView;
import com.lanmero.view.CutoutToolView;
import com.lanmero.view.CutoutToolView2;
import com.lanmero.view.CutoutToolView3;
import com.lanmero.view.EraserToolController;
import com.lanmero.view.ReferralBottomSheet;
import com.lanmero.view.TextButtonView;

import java.util.ArrayList;

import com.lanmero.payment.PurchaseManager;


public class UiControlTools extends LinearLayout {
    private Context context = null;
    private LayoutInflater inflater = null;
    private View rootView = null;
    private LinearLayout panel = null;
    // -1 selects the zoom button, -2 stands for pan mode
    private int selectedIndex = -1;
    /**
     * The constructor replaces this default with the styled attribute, which can be null; no
     * branch of buildTools matches null, so the toolbar then gets no tool buttons.
     */
    private String module = "effect";
    /**
     * Filled by buildTools; each button's view id equals its index here, which is how clicks,
     * selectMode and the selection loops map between buttons and tools.
     */
    private ArrayList<ToolItem> tools;
    private TextButtonView itemView;
    /**
     * When false, no button gets a pro badge; only buildToolbar reads it.
     */
    private boolean proEnabled = true;
    private boolean tryNowEnabled;
    private TouchModeListener listener;
    /**
     * Editor view found by resolveTouchView; while null, a zoom tap falls back to
     * CutoutOrOriginalActivity or does nothing.
     */
    private BaseToolView touchView = null;
    public boolean enableZoomView = true;
    /**
     * -1 keeps the layout's own background; any other value is applied to parent_container in
     * buildToolbar.
     */
    private int bgColor = -1;
    /**
     * Compared with R.id.drawer_creative_magic_cutout in buildToolbar to switch pro badges off.
     */
    private int filterId = -1;
    /**
     * Only set when the context is a LanmeroActivity; used to refresh pan and eraser icons when it
     * is a LanmeroFragment.
     */
    private BaseFragment fragment;
    private ReferralBottomSheet.ReferralMarker trialEventListener;

    /**
     * Called from updateSelection with TOUCH_ZOOM for the zoom button or with the selected tool's
     * mode; a pan selection does not call it.
     */
    public interface TouchModeListener {
        void onModeSelected(TouchMode mode, boolean animate);
    }

    public UiControlTools(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiControlTools(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Index 1 of the styleable array is read as the module name and index 0 as the zoom flag,
        // which defaults to true.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UiControlTools, 0, 0);
        module = a.getString(1);
        enableZoomView = a.getBoolean(0, true);
        a.recycle();
        // No listener exists yet, so the updateSelection at the end of buildToolbar notifies
        // nobody and only sets tool button states.
        resolveTouchView();
        buildTools();
        buildToolbar();
    }

    /**
     * Only stores the name; the toolbar changes at the next rebuild, while changeModule also
     * re-resolves the touch view.
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Takes effect at the next buildToolbar, which shows or hides btnZoom.
     */
    public void setEnableZoomView(boolean enableZoomView) {
        this.enableZoomView = enableZoomView;
    }

    public ReferralBottomSheet.ReferralMarker getOnTrialEventListener() {
        return trialEventListener;
    }

    public void setOnTrialEventListener(ReferralBottomSheet.ReferralMarker trialEventListener) {
        this.trialEventListener = trialEventListener;
    }

    public void setTryNowEnabled(boolean tryNowEnabled) {
        this.tryNowEnabled = tryNowEnabled;
    }

    /**
     * Replaces the list, so each rebuild starts fresh. Order matters: selectMode picks the first
     * entry with a matching mode, and restoreSelection falls back to index 0.
     */
    private void buildTools() {
        tools = new ArrayList<>();
        if ("effect".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush, TouchMode.TOUCH_MAGIC_BRUSH));
            tools.add(new ToolItem(context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase, TouchMode.TOUCH_MAGIC_ERASE));
        } else if ("brushonly".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.TOUCH_ERASE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.TOUCH_BRUSH));
        } else if ("smartselect".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
            tools.add(new ToolItem(context.getString(R.string.tool_smarterase), R.drawable.selector_cutout_smarterase, TouchMode.BG_MODE));
            tools.add(new ToolItem(context.getString(R.string.tool_smartselect), R.drawable.selector_cutout_smartselect, TouchMode.FG_MODE));
        } else if ("creative".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.tool_smartselect), R.drawable.selector_cutout_smartselect, TouchMode.FG_MODE));
            tools.add(new ToolItem(context.getString(R.string.tool_smarterase), R.drawable.selector_cutout_smarterase, TouchMode.BG_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush, TouchMode.TOUCH_MAGIC_BRUSH));
            tools.add(new ToolItem(context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase, TouchMode.TOUCH_MAGIC_ERASE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
        } else if ("eraser".equalsIgnoreCase(module)
                || "layers".equalsIgnoreCase(module)
                || "magiccutout".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase, TouchMode.TOUCH_MAGIC_ERASE));
            tools.add(new ToolItem(context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush, TouchMode.TOUCH_MAGIC_BRUSH));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
        } else if ("portraitmagiccutout".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase, TouchMode.TOUCH_MAGIC_ERASE));
            tools.add(new ToolItem(context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush, TouchMode.TOUCH_MAGIC_BRUSH));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
        } else if ("stickers".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase, TouchMode.TOUCH_MAGIC_ERASE));
            tools.add(new ToolItem(context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush, TouchMode.TOUCH_MAGIC_BRUSH));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
        } else if ("maskmode".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.color_fill), R.drawable.selector_mask_none, TouchMode.TOUCH_MASKMODE_FILL));
            // The four-argument form marks tools as pro-only. Here every tool except colour fill
            // has that flag, so a non-pro user with proEnabled true and filterId -1 sees five
            // badges out of six.
            tools.add(new ToolItem(context.getString(R.string.string_focus_circle), R.drawable.selector_mask_lens, TouchMode.TOUCH_MASKMODE_LENS, true));
            tools.add(new ToolItem(context.getString(R.string.string_linear), R.drawable.selector_mask_linear, TouchMode.TOUCH_MASKMODE_LINEAR, true));
            tools.add(new ToolItem(context.getString(R.string.string_radial), R.drawable.selector_mask_radial, TouchMode.TOUCH_MASKMODE_RADIAL, true));
            tools.add(new ToolItem(context.getString(R.string.string_mirror), R.drawable.selector_mask_mirror, TouchMode.TOUCH_MASKMODE_MIRROR, true));
            tools.add(new ToolItem(context.getString(R.string.string_doodle_rectangle), R.drawable.selector_mask_rectangle, TouchMode.TOUCH_MASKMODE_RECTANGLE, true));
        } else if ("backdrop".equalsIgnoreCase(module)) {
            tools.add(new ToolItem(context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush, TouchMode.TOUCH_MAGIC_ERASE));
            tools.add(new ToolItem(context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase, TouchMode.TOUCH_MAGIC_BRUSH));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select, TouchMode.MANUAL_ERASE_MODE));
            tools.add(new ToolItem(context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase, TouchMode.MANUAL_SELECT_MODE));
        }
    }

    /**
     * The scroll layout is inflated into this view only once; later calls reuse rootView and empty
     * parentPanel, so buttons do not pile up across rebuilds.
     */
    private void buildToolbar() {
        int toolbarItemWidth = Utils.dpToPx(100);
        int framesPerPage = Utils.getScreenWidth(context) / toolbarItemWidth;
        Utils.dpToPx(8);
        if (context.getResources().getDimensionPixelSize(R.dimen.ui_control_width) >= toolbarItemWidth) {
            context.getResources().getDimensionPixelSize(R.dimen.ui_control_width);
        }
        LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.view_horizontal_scroll, UiControlTools.this, true);
        if (bgColor != -1)
            rootView.findViewById(R.id.parent_container).setBackgroundColor(bgColor);

        panel = (LinearLayout) rootView.findViewById(R.id.parentPanel);
        panel.removeAllViews();

        if (enableZoomView) {
            rootView.findViewById(R.id.btnZoom).setVisibility(VISIBLE);
            setZoomView(rootView.findViewById(R.id.btnZoom));
        } else {
            rootView.findViewById(R.id.btnZoom).setVisibility(GONE);
        }
        // Read once per build, so a later purchase changes the badges only at the next rebuild.
        boolean isProUser = PurchaseManager.getInstance().isProUser();
        for (int i = 0; i < tools.size(); i++) {
            itemView = new TextButtonView(context);

            linearParams.setMargins(0, 0, 0, 0);
            itemView.setLayoutParams(linearParams);

            itemView.setText(tools.get(i).title);
            itemView.setImageResource(tools.get(i).iconRes);

            if (isProUser) {
                itemView.setProEnable(false);
            } else if (filterId != R.id.drawer_creative_magic_cutout && !module.equalsIgnoreCase("portraitmagiccutout")) {
                if (proEnabled && (tools.get(i).touchMode == TouchMode.TOUCH_MAGIC_BRUSH || tools.get(i).touchMode == TouchMode.TOUCH_MAGIC_ERASE || tools.get(i).proOnly)) {
                    itemView.setProEnable(true);
                } else {
                    itemView.setProEnable(false);
                }
            } else {
                itemView.setProEnable(false);
            }
            // The index doubles as the id, and the click handler below reads it back as
            // selectedIndex.
            itemView.setId(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = view.getId();
                    updateSelection(true);
                }
            });
            panel.addView(itemView);
        }
        // Example: index 5 chosen in creative (six tools) and then a change to eraser (four tools)
        // gives 5 >= 4. Pan's -2 is left as it is.
        if (selectedIndex >= tools.size()) {
            selectedIndex = -1;
        }
        // Not animated; with a listener set, this re-sends the current mode to it after every
        // rebuild.
        updateSelection(false);
    }

    /**
     * Fills the layout's btnZoom view with the zoom title and icon and hides its pro image. It is
     * not put in tools, so it has no index and stands for selectedIndex -1.
     */
    private void setZoomView(View view) {
        ToolItem item = new ToolItem(context.getString(R.string.string_cutout_zoom), R.drawable.selector_zoom_pan, TouchMode.TOUCH_ZOOM);
        int buttonSize = Utils.dpToPxFor(context, 85);
        LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(linearParams);
        view.setElevation(Utils.dpToPxFor(context, 24));
        TextView title = (TextView) view.findViewById(R.id.toolTitle);
        ImageView image = (ImageView) view.findViewById(R.id.toolImage);
        ((ImageView) view.findViewById(R.id.imgPro)).setVisibility(GONE);
        title.setText(item.title);
        title.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_primary_text));
        image.setImageDrawable(ContextCompat.getDrawable(context, item.iconRes));
        FontUtils.applyFontRecursively(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
        // A zoom tap toggles zoom on the editor and resets or refreshes its cutout state by
        // concrete type, where the first matching instanceof wins. It then re-syncs this toolbar
        // to the editor's current mode without animation.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchView != null) {
                    touchView.toggleZoom();
                    if (touchView instanceof CutoutToolView3) {
                        ((CutoutToolView3) touchView).resetCutoutView();
                    } else if (touchView instanceof CutoutToolView) {
                        ((CutoutToolView) touchView).clearCutout();
                    } else if (touchView instanceof EraserToolController) {
                        ((EraserToolController) touchView).refreshTouchMode();
                    } else if (touchView instanceof CutoutToolView2) {
                        ((CutoutToolView2) touchView).clearCutoutMask();
                    }
                    // If the editor's mode is not among this module's tools, selectMode falls back
                    // to -1 and marks the zoom button.
                    selectModeQuietly(touchView.getTouchMode());
                } else if (context instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) context).onEditorReset();
                    // With no touch view, a CutoutOrOriginalActivity resets its editor and
                    // supplies the mode instead; other contexts do nothing on a zoom tap.
                    selectModeQuietly(((CutoutOrOriginalActivity) context).getCurrentTouchMode());
                }
            }
        });
    }

    /**
     * Unmarks the zoom button and every tool button but keeps selectedIndex, so restoreSelection
     * can mark it again; the listener is not told.
     */
    public void clearSelection() {
        if (rootView != null) {
            if (rootView.findViewById(R.id.btnZoom) != null)
                rootView.findViewById(R.id.btnZoom).setSelected(false);
        }
        for (int i = 0; i < tools.size(); i++) {
            rootView.findViewById(i).setSelected(false);
        }
    }

    /**
     * Acts only when btnZoom exists. A zoom selection (-1) becomes the first tool, while pan (-2)
     * leaves every tool unmarked. Unlike updateSelection, it neither notifies the listener nor
     * touches the bottom dots.
     */
    public void restoreSelection() {
        if (rootView != null) {
            if (rootView.findViewById(R.id.btnZoom) != null) {
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                rootView.findViewById(R.id.btnZoom).setSelected(false);
                for (int i = 0; i < tools.size(); i++) {
                    rootView.findViewById(i).setSelected(i == selectedIndex);
                }
            }
        }

    }

    /**
     * Also re-resolves the touch view, which setModule followed by rebuild does not.
     */
    public void changeModule(String module) {
        this.module = module;
        resolveTouchView();
        buildTools();
        buildToolbar();
    }

    public void rebuild() {
        buildTools();
        buildToolbar();
    }

    /**
     * Applied at the next buildToolbar.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * proOnly stays false when the three-argument constructor is used.
     */
    public static class ToolItem {
        public int iconRes;
        public String title;
        private TouchMode touchMode;
        private boolean proOnly;

        public ToolItem(String title, int icon, TouchMode touchMode) {
            this.title = title;
            this.iconRes = icon;
            this.touchMode = touchMode;
        }

        public ToolItem(String title, int icon, TouchMode touchMode, boolean proOnly) {
            this.title = title;
            this.iconRes = icon;
            this.touchMode = touchMode;
            this.proOnly = proOnly;
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public UiControlTools setTouchModeListener(TouchModeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only buildToolbar reads it, so badges change after a rebuild.
     */
    public void setProEnabled(boolean proEnabled) {
        this.proEnabled = proEnabled;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getFilterId() {
        return filterId;
    }

    /**
     * Runs before every zoom or tool selection that has a listener; also refreshes the pan icon of
     * a LanmeroFragment host.
     */
    public void resetZoom() {
        if (touchView != null)
            touchView.setIsBgZoom(false);
        if (fragment instanceof LanmeroFragment) {
            ((LanmeroFragment) fragment).updatePanIcon();
        }
    }

    /**
     * Used when a tool rather than zoom is selected.
     */
    public void disableZoom() {
        if (touchView != null)
            touchView.setIsZoom(false);
    }

    /**
     * Same as selectMode without animation; the listener is still notified.
     */
    public UiControlTools selectModeQuietly(TouchMode mode) {
        return selectMode(mode, false);
    }

    /**
     * Maps a mode to the first tool that has it. A mode missing from this module falls back to -1,
     * so with a listener set it sends TOUCH_ZOOM and marks the zoom button; FG_MODE in the eraser
     * module is one such case. TOUCH_PAN sets -2.
     */
    public UiControlTools selectMode(TouchMode mode, boolean animate) {
        if (mode != TouchMode.TOUCH_PAN) {
            selectedIndex = -1;
            // Find the index to be selected
            for (int i = 0; i < tools.size(); i++) {
                if (mode == tools.get(i).touchMode) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            selectedIndex = -2;
        }
        updateSelection(animate);
        return this;
    }

    /**
     * For LanmeroActivity, fragment becomes the activity's active fragment, and the touch view
     * changes only when that is a PortraitEditFragment or LanmeroFragment.
     */
    public void resolveTouchView() {
        if (context instanceof LanmeroActivity) {
            // If the active fragment is not a BaseFragment, the checks below use the fragment kept
            // from an earlier call.
            if (((LanmeroActivity) context).getActiveFragment() instanceof BaseFragment)
                fragment = (BaseFragment) ((LanmeroActivity) context).getActiveFragment();
            if (fragment != null && fragment instanceof PortraitEditFragment)
                touchView = ((PortraitEditFragment) fragment).getEditorView();
            else if (fragment != null && fragment instanceof LanmeroFragment) {
                fragment = (LanmeroFragment) ((LanmeroActivity) context).getActiveFragment();
                if (fragment != null) {
                    touchView = fragment.getEditorView();
                }
            }
        } else if (context instanceof CutoutOrOriginalActivity) {
            // These hosts leave fragment as it was; if the context matches no branch, touchView
            // keeps its previous value.
            touchView = ((CutoutOrOriginalActivity) context).getEditorView();
        } else if (context instanceof PortraitCutoutActivity) {
            touchView = ((PortraitCutoutActivity) context).getPresenter();
        }
    }

    /**
     * With a listener, -1 and tool indexes first reset background zoom, and a tool index also
     * turns zoom off before notifying. Pan (-2) notifies nobody, unmarks the zoom and eraser
     * buttons, and asks a LanmeroFragment to refresh its pan and eraser icons. Without a listener,
     * only the tool buttons and dots change.
     */
    private void updateSelection(boolean animate) {
        if (listener != null) {
            if (selectedIndex > -2) {
                resetZoom();
                if (selectedIndex == -1) {
                    listener.onModeSelected(TouchMode.TOUCH_ZOOM, animate);
                    if (rootView != null) {
                        if (rootView.findViewById(R.id.btnZoom) != null)
                            rootView.findViewById(R.id.btnZoom).setSelected(true);
                    }
                } else {
                    disableZoom();
                    // Requires selectedIndex below tools.size(). buildToolbar turns an index kept
                    // from a larger module into the zoom selection before calling this.
                    listener.onModeSelected(tools.get(selectedIndex).touchMode, animate);
                    if (rootView != null) {
                        if (rootView.findViewById(R.id.btnZoom) != null)
                            rootView.findViewById(R.id.btnZoom).setSelected(false);
                    }
                }


            } else {
                if (rootView != null) {
                    if (rootView.findViewById(R.id.btnZoom) != null)
                        rootView.findViewById(R.id.btnZoom).setSelected(false);
                }
                if (fragment instanceof LanmeroFragment) {
                    ((LanmeroFragment) fragment).updatePanIcon();
                }

                if (rootView != null) {
                    if (rootView.findViewById(R.id.eraseButton) != null)
                        rootView.findViewById(R.id.eraseButton).setSelected(false);
                }
                if (fragment instanceof LanmeroFragment) {
                    ((LanmeroFragment) fragment).updateEraserIcon();
                }
            }
        }
        // Marks only the button whose id equals selectedIndex; for -1 and -2 every tool button
        // ends unselected.
        for (int i = 0; i < tools.size(); i++) {
            rootView.findViewById(i).setSelected(i == selectedIndex);
        }
        // Dots are always refreshed here without animation.
        updateBottomDots(false);
    }

    /**
     * Clears the dot on every button except the selected one, which gets the caller's flag when
     * isDotAllowed agrees.
     */
    public void updateBottomDots(boolean animate) {
        for (int i = 0; i < tools.size(); i++) {
            if (i == selectedIndex && isDotAllowed()) {
                ((TextButtonView) rootView.findViewById(i)).setBottomdotEnable(animate);
            } else
                ((TextButtonView) rootView.findViewById(i)).setBottomdotEnable(false);
        }
    }

    /**
     * Reached only with i equal to selectedIndex, so the index names a real tool; zoom, FG and BG
     * modes get no dot. Example: in smartselect, smart erase at index 2 (BG_MODE) shows none,
     * while brush at index 1 does.
     */
    private boolean isDotAllowed() {
        return tools.size() <= selectedIndex || (tools.get(selectedIndex).touchMode != TouchMode.TOUCH_ZOOM
                && tools.get(selectedIndex).touchMode != TouchMode.FG_MODE
                && tools.get(selectedIndex).touchMode != TouchMode.BG_MODE);
    }
}
