/*
 * Drives the sticker editing panel, a LayerEditorView whose four tabs set mode: 0 sticker mode, 1
 * mask editing, 2 sticker selected and 3 shape. Each tab switch chooses whether the tool strip or
 * the option panel is visible and stores the tab index in mode. It then resets zoom, updates the
 * fragment controls and redraws, and the overridden is...() checks report mode back.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.util.FontUtils;
import com.lanmero.view.customviews.UiControlButtons;
import com.lanmero.view.customviews.UiControlTools;

public class StickerFilterMenu extends LayerEditorView {

    /**
     * Tab index 0 to 3 from uiButtons; any other id leaves every is...() check false.
     */
    private int mode = 0;

    public StickerFilterMenu(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    // Keeps the shape tab selected, otherwise returns to the first tab
    @Override
    public void onFirstLayerAdded() {
        if (isShapeSelected()) {
            onNoLayers();
            uiButtons.setSelectedIndex(mode);
        } else {
            mode = 0;
            uiButtons.setSelectedIndex(0);
            showToolsOrPanel();
        }
    }

    @Override
    public void initFragmentViews() {
        contentView = inflater.inflate(R.layout.view_sticker_filter_menu, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView addLayout = (TextView) contentView.findViewById(R.id.addLayout);
        FontUtils.applyFont(hostActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, addLayout);

        // Tapping add layout only makes the canvas non-interactive; after wiring it, the method
        // turns off panning and hides transform, undo and redo on the host fragment.
        contentView.findViewById(R.id.addLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCanvasInteractive(false);
            }
        });

        ((LanmeroFragment) fragment).setPanEnabled(false);
        ((LanmeroFragment) fragment).setTransformVisible(false);
        ((LanmeroFragment) fragment).setUndoVisible(false);
        ((LanmeroFragment) fragment).setRedoVisible(false);

        uiButtons = (UiControlButtons) contentView.findViewById(R.id.controlButtons);
        uiTools = (UiControlTools) contentView.findViewById(R.id.controlTools);

        toolPanel = (LinearLayout) contentView.findViewById(R.id.blendOptions);
        toolPanel.setBackgroundColor(hostActivity.getResources().getColor(R.color.content_background));

        uiButtons.setOnCheckedChangeListener(new UiControlButtons.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(int id) {
                switch (id) {
                    case 0:
                        showToolsOrPanel();
                        break;

                    case 1:
                        // Mask tab: the pan touch mode is reset and the mask tools replace the
                        // option panel.
                        resetPanTouchMode();

                        toolPanel.setVisibility(View.GONE);
                        uiTools.setVisibility(View.VISIBLE);

                        break;

                    case 2:
                        // The sticker-selected tab gets the same layout as the shape tab in
                        // onNoLayers.
                        showLayerButtons();
                        toolPanel.setVisibility(View.VISIBLE);
                        uiTools.setVisibility(View.GONE);
                        break;

                    case 3:
                        onNoLayers();
                        break;

                    default:
                        break;
                }

                // mode is stored before resetZoom, so isMaskEditing already reflects the new tab:
                // zoom is reset with false only for tab 1 and with true for the others.
                mode = id;
                resetZoom(!isMaskEditing());
                updateFragmentControls();
                invalidate();
            }
        });

        mode = 0;
        uiButtons.setSelectedIndex(0);

        // Pro modes are enabled and the tools rebuilt before the listener is set and the current
        // touch mode is selected in the strip.
        uiTools.setProEnabled(true);

        uiTools.rebuild();
        uiTools.setTouchModeListener(this);
        uiTools.selectModeQuietly(getTouchMode());
    }

    /**
     * Shape tab: the panel shows the blend and shape options of the selected layer in place of
     * the mask tools.
     */
    private void onNoLayers() {
        showLayerButtons();
        toolPanel.setVisibility(View.VISIBLE);
        uiTools.setVisibility(View.GONE);
    }

    /**
     * Each check matches one tab, so at most one is true at a time.
     */
    @Override
    public boolean isStickerSelected() {
        return mode == 2;
    }

    @Override
    public boolean isShapeSelected() {
        return mode == 3;
    }

    @Override
    public boolean isMaskEditing() {
        return mode == 1;
    }

    @Override
    public boolean isStickerMode() {
        return mode == 0;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
