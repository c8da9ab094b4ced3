/*
 * Builds and switches the editing panels for whichever template item is selected. There are three
 * panels: a top strip of option buttons, a middle panel with sub-option tabs above an editing
 * area, and a bottom panel that holds the option list for background items. A selection callback
 * registered in the constructor calls showPanel. A tap on an option runs toolClickListener, which
 * either acts at once through the TemplateEditor singleton or calls showOptions; showOptions
 * builds the tabs and hands the chosen entry to showSubPanel or showPanelFor, which fill
 * panelBinding.editOptions with sliders, palettes or pickers. Slider changes come back through
 * onProgressChanged, which picks an editor setter from selectedOption and then subOption.
 * Listeners read the shared fields selectedItem, panelType, selectedOption, subOption, options and
 * subOptions when they fire, and the slider methods need the seekBarBinding that showPanel
 * creates.
 */
package editor.options;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.colorpicker.BaseSliderView;
import com.lanmero.colorpicker.TwoWayTemplateSlider;
import com.lanmero.template.draw.BackgroundDrawItem;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.FilteredDrawItem;
import com.lanmero.template.draw.GroupDrawItem;
import com.lanmero.template.draw.GroupDrawItem2;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.utils.UniqueColorList;
import com.lanmero.template.view.FontCategoryView;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.template.view.TemplateColorPanel;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.BatchTemplateFragment;
import com.lanmero.view.TemplatePickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.template.TemplateActions;
import ui.pager.AnimatedAdapter;
import adjust.AdjustmentItemView;
import app.animation.ViewTransitions;
import app.convert.TemplateFiles;
import app.callback.AdapterCallback;
import app.callback.BooleanCallback;
import app.callback.SimpleActionCallback;
import app.callback.ViewCallback;
import app.core.FileStorage;
import app.core.FontManager;
import app.databinding.BackgroundOptionsBinding;
import app.databinding.DividerViewBinding;
import app.databinding.MenuOptionsBinding;
import app.databinding.ShadowDirectionBinding;
import app.databinding.TabToolsBinding;
import app.databinding.TemplateOptionsBinding;
import app.databinding.TemplateSliderBinding;
import app.databinding.TemplateTabLayoutBinding;
import app.databinding.TextSpacingBinding;
import app.math.TemplateEditor;
import app.filter.ui.FilterPanel;
import app.filter.ui.OptionViewFactory;

/**
 * One instance serves as the click listener, the seek bar listener and the two-way slider
 * callback. It is passed as both listeners to OptionViewFactory and registered on the shared seek
 * bar, so every slider routes into the same onProgressChanged.
 */
public class TemplateOptionsPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ViewCallback {
    /**
     * The category last passed to showPanel. The REPLACE, REFINE and CUTOUT actions and
     * pickerCallback read it to decide between image, background and template-store flows.
     */
    private FilterCreater.OptionType panelType;
    /**
     * Holds optionsBinding's root while an option list is shown. clearPanels empties and hides it.
     */
    private ViewGroup topPanel;
    /**
     * Receives panelBinding's root when an option is opened. The middle panel is emptied by the
     * drawer and drop-down buttons in onClick.
     */
    private ViewGroup middlePanel;
    /**
     * Used only for background types, where it holds fontBinding's root.
     */
    private ViewGroup bottomPanel;
    /**
     * Set from the editor's selection observable and null when nothing is selected. Almost every
     * handler dereferences it without a check, so they only work while a selection exists.
     */
    private DrawItem selectedItem;
    private TemplateActivity activity;
    /**
     * The top strip: title, tick button and the horizontal option RecyclerView.
     */
    private MenuOptionsBinding optionsBinding;
    /**
     * The background option list shown in the bottom panel for TEMPLATE_BG_IMAGE and
     * TEMPLATE_BG_COLOR.
     */
    private BackgroundOptionsBinding fontBinding;
    /**
     * The middle panel. tabLayout lists the sub-options, editOptions holds the current editing
     * view, and the drawer buttons close it.
     */
    private TabToolsBinding panelBinding;
    /**
     * Inflated once in showPanel and then reused by the slider methods. Because one view can have
     * only one parent, each user first detaches it from where it was last added.
     */
    private TemplateSliderBinding seekBarBinding;
    /**
     * Builds option-specific views for showSubPanel. It was given this instance as its click and
     * slider listener.
     */
    private OptionViewFactory menuHelper;
    /**
     * Wraps a label and data string as a plain, unflagged TemplateKey; color lists use it for
     * single entries such as the black fallback.
     */
    public static TemplateKey createModel(String label, String data) {
        return new TemplateKey(label, data);
    }

    /**
     * Same as createModel but passes the flag to the TemplateKey constructor.
     */
    public static TemplateKey createFlaggedModel(String label, String data, boolean flag) {
        return new TemplateKey(label, data, flag);
    }
    /**
     * Only mode 0 (setItemLetterSpacing) and mode 1 (setItemLineSpacing) are acted on in
     * onProgressChanged.
     */
    private int scaleMode = 0;
    /**
     * 0 selects the first spacing mode and 1 the second. It is written by the spacing view's
     * buttons and read by bindSpacingSeek and by the OPACITY case of onProgressChanged at each
     * change. updateSpacingMode turns -1 into 0.
     */
    private int spacingMode = 0;
    /**
     * The list behind the top option strip. showOptionList and setupFontList both overwrite it,
     * and the adapters read it by position, so it always reflects whichever list was built last.
     */
    private List<FilterOption> options;
    /**
     * Starts as the first enabled entry of options and becomes the option last tapped. It is the
     * first key onProgressChanged switches on, and showSubPanel checks it for the adjustment and
     * outline flows.
     */
    private FilterCreater.OptionType selectedOption;
    /**
     * The active tab in the middle panel: the first sub-option when tabs exist, NONE otherwise.
     * onProgressChanged falls back to it for any selectedOption without its own case.
     */
    private FilterCreater.OptionType subOption;
    /**
     * Rebuilt by showOptions for currentOption. The tab holders read it for their width and
     * labels, and the tab click listeners read it to map a position back to an option.
     */
    private List<FilterOption> subOptions;
    /**
     * The adapters are created on first use only. Later calls just change their count and rely on
     * the callbacks reading the options and subOptions fields afresh.
     */
    private AnimatedAdapter optionAdapter;
    private AnimatedAdapter fontAdapter;
    private AnimatedAdapter colorAdapter;
    /**
     * The label that onProgressChanged writes the final progress into. It points at the shared
     * slider's label or at the label inside a view from menuHelper.
     */
    private TextView valueText;
    /**
     * Created once and reused across showTemplatePicker calls.
     */
    private TemplatePickerView templatePicker;
    /**
     * The adjustment row whose sub-option is active. bindViewHolder records it so that ADJUSTMENT
     * slider moves can show the value live in that row.
     */
    private AdjustmentItemView activeColorItem;
    /**
     * The option showOptions is displaying. The colorAdapter's view-type callback reads it, so it
     * must be set before the adapter binds.
     */
    FilterCreater.OptionType currentOption = null;
    /**
     * Distance moved per nudge-button press, passed to moveItemBy.
     */
    private float nudgeStep = 5.0F;
    /**
     * Returns a TemplateKey carrying the given index.
     *
     * @param label value label (e.g., hex color)
     * @param value display text
     * @param colorInt index stored on the key
     */

    public static TemplateKey createColorModel(String label, String value, int colorInt) {
        // The two-string constructor takes no index, so the index field is assigned afterwards.
        TemplateKey result = new TemplateKey(label, value);
        result.index = colorInt;
        return result;
    }

    /**
     * Returns a flagged TemplateKey carrying the given index.
     *
     * @param primary primary label
     * @param secondary secondary label
     * @param hue index stored on the key
     */
    public static TemplateKey createSelectedModel(String primary, String secondary, int hue) {
        // Flagged keys are the ones showColorPalette's comparator moves ahead of unflagged ones.
        TemplateKey result = new TemplateKey(primary, secondary);
        result.flagged = true;
        result.index = hue;
        return result;
    }
    /**
     * Shared by the holders of both optionAdapter and fontAdapter. It reads the option from the
     * view's tag, which bindViewHolder sets to the row's option type.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        /**
         * Handles the option toolbar actions and opens the matching option panel.
         *
         * @param v the clicked option button
         */

        @Override
        public void onClick(View v) {
            // The lock button is turned off while an option runs. The drawer and drop-down
            // handlers in onClick turn it back on when the panel closes.
            activity.updateLockButton(selectedItem, false);
            FilterCreater.OptionType option = (FilterCreater.OptionType) v.getTag();
            // Cases that return perform their action and leave the middle panel as it is.
            // IMAGE_OUTLINE and the default case break out, so they fall through to the shared
            // code at the end that opens the middle panel for the option.
            switch (option) {
                case DUPLICATE:
                    if (selectedItem != null) {
                        TemplateEditor.getInstance().selectItem(selectedItem);
                    }
                    return;
                case LOCK:
                    if (selectedItem != null) {
                        TemplateEditor.getInstance().resetItemState(selectedItem);
                        selectedOption = option;
                        activity.updateLockButton(selectedItem, true);
                        // These positions are counted from the end of options and must match the
                        // list OptionMenus builds; refreshLockOptions updates the same two rows.
                        // Example: with 12 options and a clippable item, rows 6 and 9 are redrawn,
                        // and without clipping rows 7 and 9.
                        optionAdapter.notifyItemChanged(selectedItem.isClippable() ? options.size() - 6 : options.size() - 5);
                        optionAdapter.notifyItemChanged(options.size() - 3);
                    }
                    return;
                case DELETE:
                    if (selectedItem != null) {
                        TemplateEditor.getInstance().removeItem(selectedItem);
                    }
                    return;
                case UNGROUP:
                    if (selectedItem != null) {
                        TemplateEditor.getInstance().regroupItems(selectedItem, selectedItem.getHitChild());
                    }
                    return;
                case EDIT:
                    activity.showImageBox(selectedItem);
                    return;
                case IMAGE_OUTLINE:
                    // For a box item whose first image reports itself visible, the image is marked
                    // hidden. The editor then receives setItemFlipped(true) and that image's
                    // outline opacity.
                    if (((DesignItem) selectedItem.getItem()).isBoxItem()) {
                        if (((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).isVisible()) {
                            ((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).setHidden(true);
                            TemplateEditor.getInstance().setItemFlipped(selectedItem, true);
                            TemplateEditor.getInstance().setItemOutlineOpacity(selectedItem, ((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).getOutlineOpacityPercent());
                        }
                    } else if (((DesignItem) selectedItem.getItem()).isCanvasItem()) {
                        // For a canvas item the same check reads the metadata of the first shape
                        // in the first global canvas. Only the outline opacity is pushed to the
                        // editor.
                        if (((DesignItem) selectedItem.getItem()).getCanvas().getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().isVisible()) {
                            ((DesignItem) selectedItem.getItem()).getCanvas().getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().setHidden(true);
                            TemplateEditor.getInstance().setItemOutlineOpacity(selectedItem, ((DesignItem) selectedItem.getItem()).getCanvas().getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().getOutlineOpacityPercent());
                        }
                    }
                    // Unlike the other actions this breaks rather than returns, so the outline
                    // sub-panel opens after the item has been adjusted.
                    break;
                case REPLACE:
                    // Image and background types go through the gallery. Text, shape, illustration
                    // and sticker types open the template store for that type. Any other panel
                    // type leaves the tap with no effect.
                    if (panelType == FilterCreater.OptionType.TEMPLATE_IMAGE
                            || panelType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE
                            || panelType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
                        openBackgroundPicker();
                    } else if (panelType == FilterCreater.OptionType.TEMPLATE_TEXT
                            || panelType == FilterCreater.OptionType.TEMPLATE_SHAPE
                            || panelType == FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS
                            || panelType == FilterCreater.OptionType.TEMPLATE_STICKER) {
                        openPicker(panelType);
                    }
                    return;
                case REFINE:
                    ((TemplateActivity) v.getContext()).showProcessingDialog(false);
                    if (panelType == FilterCreater.OptionType.TEMPLATE_IMAGE) {
                        final Image image = ((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0);
                        // A remote image name is looked up first in the typed asset storage. If no
                        // local copy exists, the old source file is deleted and the asset is
                        // downloaded before the cutout editor opens.
                        if (image.getImageName().startsWith("http")) {
                            File file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.teplateAssets, image.getImageName());
                            if (file.exists()) {
                                replaceImage(file.getPath());
                            } else {
                                if (image.getSourcePath() != null) {
                                    new File(image.getSourcePath()).delete();
                                }
                                ArrayList<String> keys = new ArrayList<>();
                                keys.add(image.getImageName());
                                // The callback ignores the success flag and instead checks whether
                                // the file exists, so a failed download opens nothing.
                                TemplateFiles.downloadTemplateAssets(keys, new ArrayList<>(), new BooleanCallback() {
                                    /**
                                     * Opens the downloaded asset once the download finished.
                                     *
                                     * @param success true if download succeeded
                                     */

                                    @Override
                                    public void onBoolean(boolean success) {
                                        File downloaded = TemplateFiles.getTemplateFile(image.getImageName());
                                        if (downloaded.exists()) {
                                            replaceImage(downloaded.getPath());
                                        }
                                    }
                                });
                            }

                        } else {
                            // A local image goes to the cutout editor with its source path and its
                            // uid as the key; replaceImageWithKey also passes true to the editor.
                            replaceImageWithKey(image.getSourcePath(), image.getUid() + "");

                        }
                    }
                    return;
                case CUTOUT:
                    if (panelType == FilterCreater.OptionType.TEMPLATE_IMAGE) {
                        // With no source path, the image name serves as the key. If it contains
                        // the cutout prefix, split keeps the part after the first occurrence of
                        // that prefix; split reads its argument as a regular expression, and the
                        // kept part ends at any second occurrence.
                        if (TextUtils.isEmpty(((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).getSourcePath())) {
                            String key = ((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).getImageName();
                            if (key.contains(BatchTemplateFragment.cutoutKeyPrefix)) {
                                key = key.split(BatchTemplateFragment.cutoutKeyPrefix)[1];
                            }
                            // A final copy is made so the anonymous download callback can capture
                            // the key.
                            final String resultKey = key;
                            if (key.startsWith("http")) {
                                File file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.teplateAssets, resultKey);
                                if (file.exists()) {
                                    replaceImage(file.getPath());
                                } else {
                                    ArrayList<String> keys = new ArrayList<>();
                                    keys.add(resultKey);
                                    TemplateFiles.downloadTemplateAssets(keys, new ArrayList<>(), new BooleanCallback() {
                                        /**
                                         * Opens the downloaded asset once the download finished.
                                         *
                                         * @param success true if download succeeded
                                         */

                                        @Override
                                        public void onBoolean(boolean success) {
                                            final File file = TemplateFiles.getTemplateFile(resultKey);
                                            if (file.exists()) {
                                                replaceImage(file.getPath());
                                            }
                                        }
                                    });
                                }

                            } else {
                                // A key that is not remote is treated as a local path and opened
                                // directly.
                                replaceImage(key);
                            }
                        } else {
                            // With a source path present, that path is opened as is.
                            replaceImage(((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).getSourcePath());
                        }
                    }
                    return;
                default:
                    break;
            }
            // Every other option is remembered as the selection, and both lists are redrawn so
            // their highlighted rows follow.
            selectedOption = option;
            if (optionAdapter != null) {
                optionAdapter.notifyDataSetChanged();
            }
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
            // The back-style drawer button replaces the drop-down only when the item can be
            // cropped.
            showOptions(panelType, selectedOption, selectedItem != null && selectedItem.isCroppable());
            // The root is detached before being added to the middle panel, since a view cannot
            // have two parents. removeAllViews clears everything else in that old parent as well.
            if (panelBinding.getRoot().getParent() != null) {
                ((ViewGroup) panelBinding.getRoot().getParent()).removeAllViews();
            }
            middlePanel.addView(panelBinding.getRoot());
            // These heights match the 160dp and 192dp that showOptions gives the panel root for
            // OPACITY and for every other option.
            if (selectedOption == FilterCreater.OptionType.OPACITY) {
                ViewTransitions.animateSlideIn(middlePanel, 160, false, 200);

            } else {
                ViewTransitions.animateSlideIn(middlePanel, 192, false, 300);

            }
        }
    };
    /**
     * One callback object is handed to the gallery, the template store and the cutout editor. It
     * reads panelType and selectedItem only when it is called, so results apply to whatever is
     * selected at that moment.
     */
    private TemplateActions pickerCallback = new TemplateActions() {
        /**
         * Applies a picked background layer.
         *
         * @param status the picked layer value
         */

        @Override
        public void onStatus(String status) {
            super.onStatus(status);
            // Only background panels act on a status: the editor clears the named layer and moves
            // to the next pending selection.
            if (panelType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE
                    || panelType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {

                TemplateEditor.getInstance().clearLayer(status);
                TemplateEditor.getInstance().selectNextPending();
            }
        }

        /**
         * Loads the picked image into the selected item or the background.
         *
         * @param uri the picked image; remote addresses are passed whole, local ones as a path
         * @param isNew flag passed on to the editor
         */

        @Override
        public void openUri(Uri uri, boolean isNew) {
            boolean online;
            if (uri.toString().contains("http") && !uri.toString().startsWith("file:")) {
                online = true;
            } else {
                online = false;
            }
            if (panelType == FilterCreater.OptionType.TEMPLATE_IMAGE) {
                if (online) {
                    // TEMPLATE_IMAGE assumes the selection is an SvgImageItem; the cast fails for
                    // other item kinds.
                    TemplateEditor.getInstance().addLayer(uri.toString(), (SvgImageItem) selectedItem, isNew);
                } else {
                    TemplateEditor.getInstance().addLayer(uri.getPath(), (SvgImageItem) selectedItem, isNew);
                }
                // The canvas is redrawn here. The background branch below does not call
                // invalidate.
                activity.getCanvasView().invalidate();
            } else if (panelType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE
                    || panelType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
                if (online) {
                    TemplateEditor.getInstance().loadLayer(uri.toString());
                } else {
                    TemplateEditor.getInstance().loadLayer(uri.getPath());
                }
            }
        }

        /**
         * Loads the sticker's asset and then adds the sticker to the selected group.
         *
         * @param activity the calling activity
         * @param model the picked sticker template
         */

        @Override
        public void openTemplate(LanmeroBaseActivity activity, BaseModel model) {
            final Template photo = (Template) model;
            final ArrayList<String> paths = new ArrayList<>();
            paths.add(photo.getImgUrl());
            // The sticker is added from the completion callback, after the project has loaded the
            // image for its single path.
            TemplateEditor.getInstance().getProject().loadBitmaps(paths, success -> addStickerTemplate(photo, success));
        }

        /**
         * Adds the sticker template to the selected group after its asset is loaded.
         *
         * @param photo the loaded sticker template
         * @param success true if the asset loaded
         */

        private void addStickerTemplate(Template photo, boolean success) {
            // The success flag is not consulted, and the selection must be a GroupDrawItem for the
            // cast to hold.
            TemplateEditor.getInstance().addOptionItem(photo, (GroupDrawItem) selectedItem, FilterCreater.OptionType.TEMPLATE_STICKER);
        }

        @Override
        public void addTemplate(BaseModel model) {
            // Adds the picked model through addOptionItem with the illustrations type.
            TemplateEditor.getInstance().addOptionItem((Template) model, (GroupDrawItem) selectedItem, FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS);
        }

        @Override
        public void deleteTemplate(BaseModel model) {
            // Adds the picked model to the selected group as a shape, through addTemplateItem.
            TemplateEditor.getInstance().addTemplateItem((Template) model, (GroupDrawItem) selectedItem, FilterCreater.OptionType.TEMPLATE_SHAPE);
        }

        @Override
        public void hideTemplate(BaseModel model) {
            // Adds the picked model to the selected group as text, through addTemplateItem.
            TemplateEditor.getInstance().addTemplateItem((Template) model, (GroupDrawItem) selectedItem, FilterCreater.OptionType.TEMPLATE_TEXT);
        }

        @Override
        public void onReset() {

        }


    };


    /**
     * The middle and bottom panels start hidden, and the three main bindings are inflated once and
     * reused for the panel's lifetime.
     */
    public TemplateOptionsPanel(TemplateActivity templateActivity, ViewGroup topPanel, ViewGroup middlePanel, ViewGroup bottomPanel) {
        activity = templateActivity;
        this.topPanel = topPanel;
        this.middlePanel = middlePanel;
        this.bottomPanel = bottomPanel;
        middlePanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        optionsBinding = MenuOptionsBinding.inflate(LayoutInflater.from(templateActivity));
        fontBinding = BackgroundOptionsBinding.inflate(LayoutInflater.from(templateActivity));
        panelBinding = TabToolsBinding.inflate(LayoutInflater.from(templateActivity));
        menuHelper = new OptionViewFactory(templateActivity, this, this);
        // The selection observer is registered only if the editor and its selection observable
        // already exist. A panel created before them never reacts to selection changes.
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getSelectedItem() != null) {
            TemplateEditor.getInstance().getSelectedItem().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                /**
                 * Shows the panel for the newly selected item, or clears the panels when nothing is selected.
                 */
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // The activity's controls are shown on every change, including when the
                    // selection becomes empty.
                    activity.showControls();
                    selectedItem = TemplateEditor.getInstance().getSelectedItem().getValue();
                    if (selectedItem != null) {
                        // The editor is prepared before showPanel builds the lists for the item's
                        // option type.
                        TemplateEditor.getInstance().prepareEdit();

                    } else {
                        clearPanels();
                        return;
                    }
                    showPanel(selectedItem.getOptionType());
                }
            });
        }
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getLayoutRevision() != null) {
            // Layout revisions, which arrive for instance after the item is moved or resized on
            // the canvas, re-sync the scale and rotate sliders through refreshSelectedValue.
            // Nothing happens when no item is selected.
            TemplateEditor.getInstance().getLayoutRevision().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (selectedItem != null) {
                        refreshSelectedValue();
                    }
                }
            });
        }
        // Consume clicks so they don't reach the views underneath the panels.
        topPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        middlePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * showPanelFor passes true when the item does not support blur, which yields the single-mode
     * view. The wrapper fills editOptions, where showSizePanel's wrapper only wraps its content.
     */
    private void showSpacingPanel(boolean onlyGlow) {
        if (seekBarBinding.getRoot().getParent() != null) {
            ((ViewGroup) seekBarBinding.getRoot().getParent()).removeAllViews();
        }
        panelBinding.editOptions.removeAllViews();
        FrameLayout tabToolsBinding = new FrameLayout(activity);
        tabToolsBinding.addView(createSpacingView(onlyGlow));
        tabToolsBinding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panelBinding.editOptions.addView(tabToolsBinding);

    }

    /**
     * Shows the slider with a maximum derived from the item's primary scale.
     *
     * @param value the current seek bar value
     * @param withButton whether the reset button and value label are shown
     */

    private void showSeekBarPanel(int value, boolean withButton) {
        // Example: a primary scale of 2.5 gives a maximum of 250. Unlike showSeekBar, this does
        // not clear editOptions, so the caller is expected to have done so.
        float primaryScale = selectedItem.getPrimaryScale();
        if (seekBarBinding.getRoot().getParent() != null) {
            ((ViewGroup) seekBarBinding.getRoot().getParent()).removeAllViews();
        }
        panelBinding.editOptions.addView(seekBarBinding.getRoot());
        valueText = seekBarBinding.tvProgress;
        seekBarBinding.twoWaySlider.setVisibility(View.GONE);
        seekBarBinding.twoWaySliderProtool.setVisibility(View.GONE);
        seekBarBinding.seekBar.setVisibility(View.VISIBLE);

        // The listener is removed during setMax because setMax may clamp the current progress and
        // report the change. That report would otherwise reach onProgressChanged and be applied to
        // the item.
        seekBarBinding.seekBar.setOnSeekBarChangeListener(null);
        seekBarBinding.seekBar.setMax((int) (primaryScale * 100.0F));
        seekBarBinding.seekBar.setOnSeekBarChangeListener(this);
        seekBarBinding.seekBar.setProgress(value);
        seekBarBinding.noneSlider.setVisibility(withButton ? View.VISIBLE : View.GONE);
        seekBarBinding.tvProgress.setVisibility(withButton ? View.VISIBLE : View.GONE);
        // Resetting to 0 goes through setProgress, so onProgressChanged runs with fromUser false
        // and only options that ignore that flag apply the 0.
        seekBarBinding.noneSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBarBinding.seekBar.setProgress(0);
            }
        });
        // The spacer follows the tab strip, staying visible while tabs show and gone while they
        // are hidden.
        seekBarBinding.dummyView.setVisibility(panelBinding.tabLayout.getVisibility());

    }

    /**
     * Shows the panel for size editing.
     *
     * <p>Inflates a frame layout containing the size view and replaces the current editable options.
     * If the seek bar binding's root view has a parent, that parent view is cleared first.</p>
     */

    private void showSizePanel() {
        // Detaching the slider root first keeps it free to be added elsewhere. The size view wraps
        // its content height rather than filling the panel.
        if (seekBarBinding.getRoot().getParent() != null) {
            ((ViewGroup) seekBarBinding.getRoot().getParent()).removeAllViews();
        }
        panelBinding.editOptions.removeAllViews();
        FrameLayout tabToolsBinding = new FrameLayout(activity);
        tabToolsBinding.addView(createSizeView());
        tabToolsBinding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelBinding.editOptions.addView(tabToolsBinding);
    }

    /**
     * Shows and configures the seek bar for various options.
     *
     * <p>The seek bar is updated based on the provided {@code value}, {@code option}, and
     * whether a button should be displayed ({@code showButton}). The behavior of the seek bar
     * and associated view elements (such as text views) changes based on the option type.
     *
     * @param value The initial progress value for the seek bar.
     * @param option The selected option type, used to configure the seek bar.
     * @param showButton Whether a button should be shown alongside the seek bar.
     */

    private void showSeekBar(int value, final FilterCreater.OptionType option, boolean showButton) {

        // showSeekBar wraps the slider root in a new FrameLayout on each call. Clearing the
        // grandparent as well removes the previous wrapper from editOptions, so repeated calls
        // leave only one slider.
        if (seekBarBinding.getRoot().getParent() != null) {
            ViewGroup parent = (ViewGroup) seekBarBinding.getRoot().getParent();
            parent.removeAllViews();
            if (parent.getParent() != null) {
                ((ViewGroup) parent.getParent()).removeAllViews();
            }
        }

        FrameLayout parent = new FrameLayout(activity);
        parent.addView(seekBarBinding.getRoot());
        parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelBinding.editOptions.addView(parent);

        valueText = seekBarBinding.tvProgress;
        seekBarBinding.seekBar.setVisibility(View.VISIBLE);
        // The numeric label appears only for blur, outline opacity, reflection opacity, shadow
        // blur and shadow opacity; the other branches may still set its text while it is hidden.
        seekBarBinding.tvProgress.setVisibility(option == FilterCreater.OptionType.BLUR || option == FilterCreater.OptionType.OUTLINE_OPACITY
                || option == FilterCreater.OptionType.REFLECTION_OPACITY || option == FilterCreater.OptionType.SHADOW_BLUR
                || option == FilterCreater.OptionType.SHADOW_OPACITY ? View.VISIBLE : View.GONE);
        seekBarBinding.twoWaySlider.setVisibility(View.GONE);
        // Adjustment uses the two-way slider and hides the plain one. The value label is seeded
        // with the starting value.
        if (option == FilterCreater.OptionType.ADJUSTMENT) {
            seekBarBinding.twoWaySlider.setOnSeekBarChangeListener(null);
            seekBarBinding.twoWaySlider.setVisibility(View.VISIBLE);
            seekBarBinding.seekBar.setVisibility(View.GONE);
            seekBarBinding.twoWaySlider.setOnSeekBarChangeListener(this);
            seekBarBinding.twoWaySlider.setProgress(value);
            seekBarBinding.tvProgress.setText(String.valueOf(value));
            seekBarBinding.twoWaySlider.setEnabled(true);
        } else if (option == FilterCreater.OptionType.THICKNESS) {
            seekBarBinding.seekBar.setOnSeekBarChangeListener(null);
            if (selectedItem.canDraw()) {
                seekBarBinding.seekBar.setMax(10);
            } else {
                seekBarBinding.seekBar.setMax(9);
            }
            seekBarBinding.seekBar.setOnSeekBarChangeListener(this);
            seekBarBinding.seekBar.setProgress(value);
            if (selectedItem.canDraw()) {
                seekBarBinding.tvProgress.setText(String.valueOf(value));

            } else {
                seekBarBinding.tvProgress.setText(String.valueOf(value + 1));

            }
        } else if (subOption == FilterCreater.OptionType.BORDER_THICKNESS) {
            seekBarBinding.seekBar.setOnSeekBarChangeListener(null);
            seekBarBinding.seekBar.setMax(100);
            seekBarBinding.seekBar.setOnSeekBarChangeListener(this);
            seekBarBinding.seekBar.setProgress(value);
            seekBarBinding.tvProgress.setText(String.valueOf(value));
        } else {
            seekBarBinding.seekBar.setOnSeekBarChangeListener(null);
            // Scale uses a range of 0..195 because onProgressChanged adds 5 before dividing by
            // 100. The slider therefore spans scale 0.05 to 2.00, and progress 95 gives 1.00.
            seekBarBinding.seekBar.setMax(option == FilterCreater.OptionType.SCALE ? 195 : 100);
            seekBarBinding.seekBar.setOnSeekBarChangeListener(this);
            seekBarBinding.seekBar.setProgress(value);
        }
        seekBarBinding.noneSlider.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // toggleOption returns the effect's new enabled state. The none button is selected when
        // the effect is off, and the thumb and track switch to the disabled drawables at the same
        // time.
        seekBarBinding.noneSlider.setOnClickListener(new View.OnClickListener() {
            /**
             * Toggles the option on the selected item and greys the slider out when it is off.
             */

            @Override
            public void onClick(View view) {
                boolean selected = TemplateEditor.getInstance().toggleOption(selectedItem, option);
                seekBarBinding.noneSlider.setSelected(!selected);
                seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
            }
        });
        // Each branch reads the current enabled state from the part of the item that the option
        // edits. For an image's border the flag is isHideBorder, so it is used directly: a hidden
        // border selects the button and greys out the slider.
        if (showButton) {
            boolean selected;
            if (selectedItem instanceof SvgImageItem
                    && subOption == FilterCreater.OptionType.BORDER_THICKNESS) {
                selected = ((SvgImageItem) selectedItem).getItem().getBox().isHideBorder();
                seekBarBinding.noneSlider.setSelected(selected);
                seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(!selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(!selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));

            } else if (selectedItem.getHitChild() != null) {
                // For a group's hit child, reflection gap reads the item's reflection flag. Type-2
                // canvas items read the first child shape's outline flag, and other group children
                // read its SVG fill flag.
                if (selectedItem.getHitChild() instanceof GroupDrawItem2) {
                    if (subOption == FilterCreater.OptionType.REFLECTION_GAP) {
                        selected = ((DesignItem) selectedItem.getItem()).isAddReflection();
                    } else if (((DesignItem) selectedItem.getItem()).isCanvasItemType2()) {
                        selected = ((Shape) ((GroupDrawItem2) selectedItem.getHitChild()).getChildren().get(0).getItem()).getMetadata().isOutlineEnabled();

                    } else {
                        selected = ((Shape) ((GroupDrawItem2) selectedItem.getHitChild()).getChildren().get(0).getItem()).getMetadata().isSvgFill();
                    }
                } else {
                    // Any other hit child is enabled when it is flagged in its group.
                    selected = selectedItem.getHitChild().isFlaggedInGroup();
                }
                seekBarBinding.noneSlider.setSelected(!selected);
                seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
            } else if (subOption == FilterCreater.OptionType.THICKNESS) {
                selected = ((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).isOutlineEnabled();
                seekBarBinding.noneSlider.setSelected(!selected);
                seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
            } else if (subOption == FilterCreater.OptionType.REFLECTION_GAP) {
                selected = ((DesignItem) selectedItem.getItem()).isAddReflection();
                seekBarBinding.noneSlider.setSelected(!selected);
                seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
            } else {
                // With no hit child and no specific sub-option, the item's own group flag decides.
                selected = selectedItem.isFlaggedInGroup();
                seekBarBinding.noneSlider.setSelected(!selected);
                seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));

            }
        } else if (subOption == FilterCreater.OptionType.THICKNESS || subOption == FilterCreater.OptionType.OUTLINE_OPACITY || subOption == FilterCreater.OptionType.BOUNDARY_THICKENESS) {
            boolean selected;
            if (selectedItem.getHitChild() instanceof GroupDrawItem2) {
                if (((DesignItem) selectedItem.getItem()).isCanvasItemType2()) {
                    selected = ((Shape) ((GroupDrawItem2) selectedItem.getHitChild()).getChildren().get(0).getItem()).getMetadata().isOutlineEnabled();
                } else {
                    selected = ((Shape) ((GroupDrawItem2) selectedItem.getHitChild()).getChildren().get(0).getItem()).getMetadata().isSvgFill();
                }
            } else if (selectedItem instanceof SvgImageItem) {
                // An image item without a box counts as having no outline enabled.
                selected = ((DesignItem) selectedItem.getItem()).getBox() != null ? ((DesignItem) selectedItem.getItem()).getBox().getImgArray().get(0).isOutlineEnabled() : false;
            } else {
                selected = selectedItem.getHitChild().isFlaggedInGroup();
            }

            seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
            seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
        } else if (subOption == FilterCreater.OptionType.REFLECTION_GAP || subOption == FilterCreater.OptionType.REFLECTION_LENGTH || subOption == FilterCreater.OptionType.REFLECTION_OPACITY) {
            boolean selected = ((DesignItem) selectedItem.getItem()).isAddReflection();
            seekBarBinding.noneSlider.setSelected(!selected);
            seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
            seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
        } else if (subOption == FilterCreater.OptionType.SHADOW_OPACITY || subOption == FilterCreater.OptionType.SHADOW_BLUR) {
            boolean selected = ((DesignItem) selectedItem.getItem()).isAddShadow();
            seekBarBinding.noneSlider.setSelected(!selected);
            seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
            seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
        } else {
            // The binding is shared, so the normal look is reapplied explicitly. Otherwise a grey
            // thumb left by an earlier option would persist.
            seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(R.drawable.ic_thumb_seekbar));
            seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.rounded_bg_normal_seekbar));
        }
        seekBarBinding.dummyView.setVisibility(panelBinding.tabLayout.getVisibility());
    }

    /**
     * Updates the alignment state of the UI components based on the item's step count.
     * Sets the selection and background resources for alignment options to indicate the current step.
     *
     * Step count:
     *  - 0: Left alignment
     *  - 1: Center alignment
     *  - 2: Right alignment
     *
     * @param view The root view containing alignment UI elements to be updated.
     */

    private void updateAlignState(View view) {
        // Steps 0, 1 and 2 are left, center and right, matching the values that createAlignView
        // passes to setItemAlignment. Any other step leaves the icons and backgrounds as they were.
        int step = selectedItem.getStepCount();
        view.findViewById(R.id.tv_left).setSelected(step == 0);
        view.findViewById(R.id.tv_center).setSelected(step == 1);
        view.findViewById(R.id.tv_right).setSelected(step == 2);
        if (step == 0) {
            view.findViewById(R.id.leftSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rightSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.centerSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.itemIconLeft).setBackgroundResource(R.drawable.ic_left_align);
            view.findViewById(R.id.itemIconCenter).setBackgroundResource(R.drawable.ic_center_align_disabled);
            view.findViewById(R.id.itemIconRight).setBackgroundResource(R.drawable.ic_right_align_disabled);
            view.findViewById(R.id.leftSelection).setBackgroundResource(R.drawable.font_item_bg);
            view.findViewById(R.id.rightSelection).setBackgroundResource(R.drawable.font_item_default);
            view.findViewById(R.id.centerSelection).setBackgroundResource(R.drawable.font_item_default);
        } else if (step == 1) {
            view.findViewById(R.id.leftSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rightSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.centerSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.itemIconLeft).setBackgroundResource(R.drawable.ic_left_align_disabled);
            view.findViewById(R.id.itemIconCenter).setBackgroundResource(R.drawable.ic_center_align);
            view.findViewById(R.id.itemIconRight).setBackgroundResource(R.drawable.ic_right_align_disabled);
            view.findViewById(R.id.centerSelection).setBackgroundResource(R.drawable.font_item_bg);
            view.findViewById(R.id.leftSelection).setBackgroundResource(R.drawable.font_item_default);
            view.findViewById(R.id.rightSelection).setBackgroundResource(R.drawable.font_item_default);
        } else if (step == 2) {
            view.findViewById(R.id.leftSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rightSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.centerSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.itemIconLeft).setBackgroundResource(R.drawable.ic_left_align_disabled);
            view.findViewById(R.id.itemIconCenter).setBackgroundResource(R.drawable.ic_center_align_disabled);
            view.findViewById(R.id.itemIconRight).setBackgroundResource(R.drawable.ic_right_align);
            view.findViewById(R.id.rightSelection).setBackgroundResource(R.drawable.font_item_bg);
            view.findViewById(R.id.leftSelection).setBackgroundResource(R.drawable.font_item_default);
            view.findViewById(R.id.centerSelection).setBackgroundResource(R.drawable.font_item_default);
        }
    }

    /**
     * Updates the spacing mode UI for horizontal or vertical spacing selection.
     *
     * @param view The root view containing spacing mode UI controls.
     */

    private void updateSpacingMode(View view) {
        // A spacingMode of -1 is treated as the first mode and stored as 0.
        if (spacingMode == -1) {
            spacingMode = 0;
        }
        // Only the selection markers change. The seek bar's value is rebound by the button
        // handlers in createSpacingView.
        if (spacingMode == 0) {
            view.findViewById(R.id.horizontalSelection).setVisibility(View.VISIBLE);
            view.findViewById(R.id.verticalSelection).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.horizontalSelection).setVisibility(View.GONE);
            view.findViewById(R.id.verticalSelection).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes values in the UI based on the current selected item's option values.
     *
     * - For SCALE option, updates the SeekBar progress.
     * - For ROTATE option, updates the two-way slider progress and the text view with the current rotation.
     */

    private void refreshSelectedValue() {
        int value;
        // Only scale and rotate follow layout changes; any other subOption, or null, leaves the
        // panel untouched.
        if (subOption != null) {
            switch (subOption) {
                case SCALE:
                    if (seekBarBinding != null && seekBarBinding.seekBar != null) {
                        // The stored option value is written straight to the slider. setProgress
                        // reports to onProgressChanged with fromUser false, and the scale case
                        // applies only for user changes.
                        seekBarBinding.seekBar.setProgress(selectedItem.getOptionValue(subOption));
                    }
                    break;
                case ROTATE:
                    value = selectedItem.getOptionValue(subOption);
                    // The rotation slider is looked up inside editOptions and is absent unless the
                    // rotate view is showing. In that case nothing is updated.
                    BaseSliderView seekbar = (TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider);
                    if (seekbar != null) {
                        float angle = value;
                        // Example: a stored 270 degrees shows as -90.
                        seekbar.setProgress(normalizeAngle(angle));
                        ((TextView) panelBinding.editOptions.findViewById(R.id.tvProgress))
                                .setText("" + (int) normalizeAngle(angle));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets up the background panel by attaching a click listener to the drawer icon and setting up its option list.
     *
     * @param option The selected option type, which determines the listed options.
     */

    private void setupFontPanel(FilterCreater.OptionType option) {
        // The drawer icon closes the bottom panel through the ic_singleDrawer case of onClick.
        fontBinding.icSingleDrawer.setOnClickListener(this);
        // Margin mode 2 is also used for middle panels other than opacity; onClick passes 0 when a
        // panel closes.
        activity.applyBottomMargin(2);
        setupFontList(fontBinding.recyBacgrounditems, option);

    }

    /**
     * Displays a list of options based on the given OptionType and updates the UI with the corresponding option items.
     *
     * @param type The OptionType that defines the category of options to be displayed.
     */

    private void showOptionList(FilterCreater.OptionType type) {
        // Loads the option list for the type and preselects its first enabled entry. If no entry
        // is enabled, selectedOption keeps its previous value.
        optionsBinding.toolTitle.setText(OptionMenus.getCategoryTitle(type));
        options = OptionMenus.optionsFor(type, selectedItem);
        optionsBinding.singleTickIcon.setOnClickListener(this);
        int count = options != null ? options.size() : 0;
        if (count > 0) {
            for (FilterOption option : options) {
                if (option.enabled) {
                    selectedOption = option.getType();
                    break;
                }
            }
        }

        // The adapter and its layout manager are attached only once. Later lists just change the
        // count, and the callbacks read the current options field.
        if (optionAdapter == null) {
            optionAdapter = new AnimatedAdapter();
            optionAdapter.setData(count, new AdapterCallback() {
                /**
                 * Creates a divider holder for view type 1 and an option holder otherwise.
                 */

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // View type 1 comes from getItemViewType for divider entries. Every other
                    // entry gets an option holder wired to toolClickListener.
                    if (viewType == 1) {
                        return new DividerHolder(DividerViewBinding.inflate(LayoutInflater.from(activity)));
                    }
                    OptionHolder optionHolder = new OptionHolder(TemplateOptionsBinding.inflate(LayoutInflater.from(activity)));
                    optionHolder.itemView.setOnClickListener(toolClickListener);
                    return optionHolder;
                }

                /**
                 * Binds a view holder at the specified position to display the corresponding
                 * filter option view.
                 *
                 * @param position index of the item to bind
                 * @param holder view holder containing the filter option view
                 */

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // Divider holders have nothing to bind.
                    if (holder instanceof OptionHolder) {
                        OptionHolder option = (OptionHolder) holder;
                        FilterOption filterOption = options.get(position);
                        option.binding.imgOptions.setImageResource(filterOption.iconRes);
                        option.binding.txtOptions.setText(filterOption.label);
                        option.binding.txtOptions.setText(filterOption.label);
                        option.itemView.setClickable(true);
                        // Transform is greyed and made unclickable while the item reports
                        // isPrimaryDesign. Lock switches to semibold white text reading unlock in
                        // that same state.
                        if (filterOption.type == FilterCreater.OptionType.TRANSFORM) {
                            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, option.binding.txtOptions);
                            option.itemView.setSelected(selectedItem.isPrimaryDesign());
                            option.binding.txtOptions.setTextColor(selectedItem.isPrimaryDesign()
                                    ? activity.getResources().getColor(R.color.color_inactive)
                                    : activity.getResources().getColor(R.color.color_default));
                            option.itemView.setClickable(!selectedItem.isPrimaryDesign());
                        } else if (filterOption.type == FilterCreater.OptionType.LOCK) {
                            FontUtils.applyFont(activity, selectedItem.isPrimaryDesign() ? FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD
                                    : FontUtils.Fonts.CUSTOM_FONT_REGULAR, option.binding.txtOptions);
                            option.itemView.setSelected(selectedItem.isPrimaryDesign());
                            option.binding.txtOptions.setTextColor(selectedItem.isPrimaryDesign()
                                    ? activity.getResources().getColor(R.color.pure_white)
                                    : activity.getResources().getColor(R.color.color_default));
                            option.binding.txtOptions.setText(selectedItem.isPrimaryDesign()
                                    ? activity.getResources().getString(R.string.unlock)
                                    : activity.getResources().getString(R.string.lock));
                        } else {
                            // Holders are recycled, so every other row resets its selected state,
                            // font and color.
                            option.itemView.setSelected(false);
                            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, option.binding.txtOptions);
                            option.binding.txtOptions.setTextColor(activity.getResources().getColor(R.color.color_default));
                        }
                        // The tag is the option type that toolClickListener switches on.
                        option.itemView.setTag(filterOption.type);
                    }
                }

                /**
                 * Returns the view type of the item at the given position.
                 *
                 * @param position the position of the item in the adapter
                 * @return 1 for dividers, 2 for options
                 */

                @Override
                public int getItemViewType(int position) {
                    return options.get(position).type == FilterCreater.OptionType.DIVIDER_VIEW ? 1 : 2;
                }
            });

            this.optionsBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            this.optionsBinding.recyclerView.setAdapter(optionAdapter);

        } else {
            optionAdapter.updateCount(count);
        }

    }

    /**
     * Handles options that have no sub-option tabs and fills editOptions with a single view.
     * Because the switch uses ordinals, it depends on the enum's declaration order, and inserting
     * a constant ahead of these shifts every case.
     */
    private void showPanelFor(FilterCreater.OptionType option) {
        panelBinding.editOptions.removeAllViews();
        // Cases are FilterCreater.OptionType ordinals.
        switch (option.ordinal()) {
            case 51:
            case 45: {
                showSeekBar(selectedItem.getOptionValue(option), option, false);
                break;
            }
            case 35:
                // Transparent colors are offered only when the selection is a background item.
                showColorPalette(selectedItem != null && selectedItem instanceof BackgroundDrawItem);

                break;
            case 6:
            case 2: {
                // Blur-capable items get the two-mode spacing view. Others get the single mode, in
                // which the slider always sets opacity.
                if (selectedItem.supportsBlur()) {
                    showSpacingPanel(false);
                } else {
                    showSpacingPanel(true);
                }

                break;
            }
            case 42:
                showTextPanel();
                break;
            case 36:
                showBackgroundColors();
                break;
            default:
                break;
        }
    }

    /**
     * Fills editOptions for the tapped sub-option. The adjustment flow returns early. The outline
     * flows do not, so the ordinal switch below also runs for the same option and may add a second
     * view.
     */
    private void showSubPanel(FilterCreater.OptionType option) {
        panelBinding.editOptions.removeAllViews();
        if (selectedOption == FilterCreater.OptionType.ADJUSTMENT) {
            ((FilteredDrawItem) selectedItem).setFilterOption(option);
            // selectedOption rather than the sub-option is passed, so showSeekBar takes its
            // two-way adjustment branch.
            showSeekBar(selectedItem.getOptionDefault(option), selectedOption, false);
            return;
        } else if (selectedOption == FilterCreater.OptionType.TEXT_OUTLINE || selectedOption == FilterCreater.OptionType.SHAPE_OUTLINE
                || selectedOption == FilterCreater.OptionType.IMAGE_OUTLINE) {
            switch (option) {
                case OUTLINE_COLOR:
                    // Text outlines offer the item's overlay colors. Image outlines offer the
                    // current outline color alone. Shape outlines offer the overlay colors with a
                    // black fallback.
                    if (selectedOption == FilterCreater.OptionType.TEXT_OUTLINE) {
                        showAllOutlineColors();
                    } else if (selectedOption == FilterCreater.OptionType.IMAGE_OUTLINE) {
                        showOutlineColors(selectedItem);
                    } else {
                        showFillColors();
                    }

                    break;
                case THICKNESS:
                    // Thickness gets the on/off button; outline opacity does not.
                    showSeekBar(selectedItem.getOptionValue(option), option, true);
                    break;
                case OUTLINE_OPACITY:
                    showSeekBar(selectedItem.getOptionValue(option), option, false);
                    break;
                default:
                    break;
            }


        }
        // Cases are FilterCreater.OptionType ordinals.
        switch (option.ordinal()) {
            // Like showPanelFor, these cases are ordinals and depend on the enum's declaration
            // order.
            case 54: {
                panelBinding.editOptions.addView(menuHelper.createView(option));
                break;
            }
            case 33: {
                // The option becomes the selection before the picker opens, so later taps and
                // slider events see it.
                selectedOption = option;
                showTemplatePicker();
                break;
            }
            case 56: {
                // The helper builds a slider view preset to the item's value, and that view's own
                // label becomes valueText so onProgressChanged updates it.
                View parent = menuHelper.createOptionView(option, selectedItem.getOptionValue(option));
                valueText = (TextView) parent.findViewById(R.id.tvProgress);
                FrameLayout tabToolsBinding = new FrameLayout(activity);
                tabToolsBinding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tabToolsBinding.addView(parent);
                panelBinding.editOptions.addView(tabToolsBinding);
                break;
            }
            case 45:
            case 46: {
                showSeekBarPanel(selectedItem.getOptionValue(option), false);
                break;
            }
            case 156: {
                showOutlineColors(selectedItem);
                break;
            }
            case 57: {
                // The toggle view acts on the selection when it is a FilteredDrawItem, and on its
                // hit child otherwise.
                panelBinding.editOptions.addView(menuHelper.createToggleView((FilteredDrawItem) (!(selectedItem instanceof FilteredDrawItem) ? selectedItem.getHitChild() : selectedItem)));
                break;
            }
            case 50:
            case 145: {
                showSeekBar(selectedItem.getOptionValue(option), option, true);
                break;
            }
            case 35: {
                showShadowColors();
                break;
            }
            case 55:
            case 150:
            case 157:
            case 153:
            case 147: {
                showSeekBar(selectedItem.getOptionValue(option), option, false);
                break;
            }
            case 158: {
                // The shadow view wraps its content height inside a fresh frame.
                FrameLayout parentViewSub = new FrameLayout(activity);
                parentViewSub.addView(createShadowView());
                parentViewSub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panelBinding.editOptions.addView(parentViewSub);
                break;
            }

            case 49: {
                showReplacePanel();
                break;
            }
            case 47: {
                showAlignPanel();
                break;
            }
            case 48: {
                showSizePanel();
                break;
            }
            default:
                break;
        }
    }

    private void showOptions(FilterCreater.OptionType parent, FilterCreater.OptionType optionType, boolean useBackButton) {
        // Recorded first because the colorAdapter callbacks below read currentOption.
        currentOption = optionType;
        // Opacity uses the shorter 160dp panel and margin mode 1; every other option uses 192dp
        // and mode 2.
        boolean showAlign = optionType == FilterCreater.OptionType.OPACITY;
        activity.applyBottomMargin(showAlign ? 1 : 2);
        // Existing layout params are changed in place; new FrameLayout params are created only the
        // first time.
        if (panelBinding.getRoot().getLayoutParams() != null) {
            ((FrameLayout.LayoutParams) panelBinding.getRoot().getLayoutParams())
                    .height = activity.getResources().getDimensionPixelSize(showAlign ? R.dimen.dimen_160dp : R.dimen.dimen_192dp);
        } else {
            panelBinding.getRoot().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(showAlign ? R.dimen.dimen_160dp : R.dimen.dimen_192dp)));
        }
        // Only one of the two close buttons shows. Both close the middle panel in onClick, but
        // only the drop-down also resets the bottom margin.
        panelBinding.imgDoubleDrawer.setVisibility(useBackButton ? View.VISIBLE : View.GONE);
        panelBinding.imgDropDown.setVisibility(useBackButton ? View.GONE : View.VISIBLE);
        panelBinding.imgDropDown.setOnClickListener(this);
        panelBinding.imgDoubleDrawer.setOnClickListener(this);
        // The title shows the enum constant's name() and is hidden for the types hasValueLabel
        // rejects.
        panelBinding.bottomTitle.setVisibility(hasValueLabel(optionType) ? View.VISIBLE : View.GONE);
        panelBinding.bottomTitle.setText(currentOption.name());
        subOptions = OptionMenus.buildSubOptions(selectedItem, currentOption);
        int count = subOptions != null ? subOptions.size() : 0;
        if (count > 0) {
            panelBinding.tabLayout.setVisibility(View.VISIBLE);
            // The first sub-option starts active, and showSubPanel opens it once the tabs are set
            // up.
            subOption = subOptions.get(0).getType();
            if (colorAdapter == null) {
                colorAdapter = new AnimatedAdapter();
                colorAdapter.setData(count, new AdapterCallback() {
                    /**
                     * Adjustment sub-options use slider items (type 2), all others use tabs (type 0).
                     */

                    @Override
                    public int getItemViewType(int position) {
                        // All rows share one type per list. Adjustment options get slider rows
                        // (type 2) and everything else gets text tabs.
                        return currentOption == FilterCreater.OptionType.ADJUSTMENT ? 2 : 0;
                    }
                    // Builds an adjustment row whose click follows the same steps as a tab click:
                    // set subOption, redraw, scroll to the row and open its panel.
                    private AnimatedAdapter.ItemHolder createTemplateItemHolder(ViewGroup parent) {
                        AdjustmentItemView view = new AdjustmentItemView(parent.getContext());
                        view.setEnabled(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position comes from the tag that bindViewHolder sets, so it
                                // indexes subOptions as they stood at the last bind.
                                int position = (Integer) v.getTag();
                                FilterOption filterOption = subOptions.get(position);
                                subOption = filterOption.getType();
                                colorAdapter.notifyDataSetChanged();
                                panelBinding.tabLayout.scrollToPosition(position);
                                showSubPanel(subOption);
                            }
                        });
                        return new AnimatedAdapter.ItemHolder(view);
                    }

                    /**
                     * Binds a sub-option tab or an adjustment slider item.
                     *
                     * @param position The position of the item in the adapter.
                     * @param holder The view holder to bind.
                     */

                    @Override
                    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                        if (holder instanceof ColorHolder) {
                            final ColorHolder option = (ColorHolder) holder;
                            // The count can lag behind a shorter subOptions list, so out-of-range
                            // positions are skipped.
                            if (position >= subOptions.size()) {
                                return;
                            }
                            FilterOption filterOption = subOptions.get(position);
                            option.binding.txtOptions.setText(filterOption.label);
                            if (filterOption.getType() == subOption) {
                                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, option.binding.txtOptions);
                            } else {
                                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, option.binding.txtOptions);
                            }
                            int count = subOptions != null ? subOptions.size() : 0;
                            // The selected tab uses the plain tab background, while unselected
                            // first and last tabs get end-cap drawables. Example: with three tabs
                            // and the middle one selected, positions 0 and 2 get the first and
                            // last caps.
                            option.itemView.setBackgroundResource(filterOption.getType() != subOption ? position == 0 ? R.drawable.background_album_item_first : position == count - 1 ? R.drawable.background_album_item_last : R.drawable.bg_tab_item : R.drawable.bg_tab_item);
                            option.itemView.setSelected(filterOption.getType() == subOption);
                            option.itemView.setTag(Integer.valueOf(position));
                        } else {
                            final FilterOption filterOption = subOptions.get(position);
                            AdjustmentItemView view = (AdjustmentItemView) holder.itemView;
                            view.setTitle(filterOption.getLabel());
                            if (filterOption.getType() == subOption) {
                                // Each bind of the active row re-points activeColorItem at it, so
                                // ADJUSTMENT progress is mirrored into the row currently on
                                // screen.
                                activeColorItem = view;
                            }
                            view.setActive(filterOption.getType() == subOption, false);
                            view.setImageResource(filterOption.getIconRes());
                            // Rows show each adjustment's default value from the item, and only
                            // the active row has its progress enabled.
                            view.setValue(selectedItem.getOptionDefault(filterOption.getType()));
                            view.setEnableProgress(filterOption.getType() == subOption);
                            view.setTag(Integer.valueOf(position));
                        }

                    }

                    /**
                     * Creates a slider item holder for view type 2 and a tab holder otherwise.
                     *
                     * @param parent The ViewGroup into which the view holder's view will be added.
                     * @param viewType The type of view that will be created.
                     * @return A new view holder instance.
                     */

                    @Override
                    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        if (viewType == 2) {
                            return createTemplateItemHolder(parent);
                        }
                        // Tab width is computed when the holder is created, using the subOptions
                        // size at that moment.
                        ColorHolder templateView = new ColorHolder(TemplateTabLayoutBinding.inflate(LayoutInflater.from(activity)));
                        templateView.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (Integer) v.getTag();
                                FilterOption filterOption = subOptions.get(position);
                                subOption = filterOption.getType();
                                colorAdapter.notifyDataSetChanged();
                                panelBinding.tabLayout.scrollToPosition(position);
                                showSubPanel(subOption);
                            }
                        });
                        return templateView;
                    }


                });
                panelBinding.tabLayout.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                panelBinding.tabLayout.setAdapter(colorAdapter);
            } else {
                colorAdapter.updateCount(count);
            }
            // The first tab's panel is shown immediately.
            showSubPanel(subOption);
        } else {
            if (colorAdapter != null) {
                // Setting the count to zero empties a tab list that earlier options may have
                // filled.
                colorAdapter.updateCount(count);
            }
            panelBinding.tabLayout.setVisibility(View.GONE);
            // NONE means onProgressChanged's fallback switch matches no sub-option case.
            subOption = FilterCreater.OptionType.NONE;
            showPanelFor(currentOption);

        }


    }

    /**
     * Creates and returns the view for the alignment panel.
     *
     * <p>This method inflates the alignment layout from the XML resource and attaches click listeners
     * for the left, right, center and fit alignment options. The selected alignment is updated
     * accordingly.</p>
     *
     * @return The view containing the alignment options.
     */

    private View createAlignView() {
        // The layout is inflated without a parent; the caller adds it to editOptions.
        View tabToolsBinding = LayoutInflater.from(activity).inflate(R.layout.template_font_item_alignment, null, false);
        updateAlignState(tabToolsBinding);
        tabToolsBinding.findViewById(R.id.leftAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alignment values are 0 for left, 1 for center and 2 for right, the same
                // steps updateAlignState reads back.
                TemplateEditor.getInstance().setItemAlignment(selectedItem, 0);
                updateAlignState(tabToolsBinding);
            }
        });
        tabToolsBinding.findViewById(R.id.rightAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateEditor.getInstance().setItemAlignment(selectedItem, 2);
                updateAlignState(tabToolsBinding);
            }
        });
        tabToolsBinding.findViewById(R.id.centerAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateEditor.getInstance().setItemAlignment(selectedItem, 1);
                updateAlignState(tabToolsBinding);
            }
        });
        tabToolsBinding.findViewById(R.id.fitAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fit only refreshes the markers and sends nothing to the editor.
                updateAlignState(tabToolsBinding);
            }
        });
        return tabToolsBinding;
    }


    /**
     * Displays the colour picker panel for the item's palette options.
     *
     * @param transparent whether transparent colors should be included
     */

    private void showColorPalette(boolean transparent) {
        TemplateColorPanel view = new TemplateColorPanel(activity);
        List<TemplateKey> items = new UniqueColorList();
        // The item is unlocked before its effect and text colors are collected.
        selectedItem.setLocked(false);
        selectedItem.collectEffects(items);
        // pinIndex records how many effect colors were collected, so a later size check can tell
        // whether any text colors were appended.
        int pinIndex = items.size();
        // The pinned index is the last effect color's position, taken before sorting.
        view.setPinnedIndex(items.size() - 1);
        view.setTransparentMode(transparent);
        Collections.sort(items, new Comparator<TemplateKey>() {
            /**
             * Moves flagged keys towards the front.
             */

            @Override
            public int compare(TemplateKey item1, TemplateKey item2) {
                // Reversed arguments put flagged keys first. Collections.sort is stable, so keys
                // keep their collected order within each group.
                return Boolean.compare(item2.flagged, item1.flagged);
            }
        });
        selectedItem.collectTexts(items);
        // If collectTexts added nothing, the pin is cleared. Example: 3 effect colors give pin 2,
        // and with no text colors it becomes -1.
        if (pinIndex == items.size()) {
            view.setPinnedIndex(-1);
        }
        view.setDrawController(selectedItem);
        view.setColors(items, TemplateEditor.getInstance().getProject().getTemplate().getRecentColors());

        panelBinding.editOptions.addView(view.createView(new TemplateColorPanel.TemplateSelectionListener() {

            @Override
            public void onTemplateSelected(TemplateKey item) {

                // The picked key is applied through setItemStroke, as in showBackgroundColors.
                TemplateEditor.getInstance().setItemStroke(selectedItem, item);
            }
        }));
    }

    /**
     * Displays the filter panel.
     */

    private void showTextPanel() {
        // A fresh filter panel is built and appended on each call.
        FilterPanel view = new FilterPanel(activity);
        panelBinding.editOptions.addView(view.createView());

    }

    /**
     * Displays a color picker for the outline of the specified image item or group item.
     * For shadow editing of an editable item, the item's shadow color is offered instead.
     * The color selection changes either the item's shadow or the outline fill color.
     *
     * @param imageItem The image or group item that is selected and being modified.
     */

    private void showOutlineColors(DrawItem imageItem) {
        TemplateColorPanel view = new TemplateColorPanel(activity);
        List<TemplateKey> items = new UniqueColorList();
        // Only one color is listed. It is the shadow color when shadow editing is open and the
        // shadow is on, otherwise the current outline color of the first image or of the first
        // shape.
        if (imageItem instanceof SvgImageItem) {
            String value = ((DesignItem) imageItem.getItem()).getBox().getImgArray().get(0).getOutlineColor();
            if (imageItem.isShadowEnabled() && selectedOption == FilterCreater.OptionType.SHADOW) {
                // For the shadow entry the stored shadow color is the label and the effective
                // shadow color is the value.
                items.add(createModel(((DesignItem) imageItem.getItem()).getShadowColor(), ((DesignItem) imageItem.getItem()).getEffectiveShadowColor()));
            } else
            items.add(createModel(value, value));
        } else if (imageItem instanceof GroupDrawItem) {
            String value = ((DesignItem) imageItem.getItem()).getCanvas().getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().getColor();
            if (imageItem.isShadowEnabled() && selectedOption == FilterCreater.OptionType.SHADOW) {
                items.add(createModel(((DesignItem) imageItem.getItem()).getShadowColor(), ((DesignItem) imageItem.getItem()).getEffectiveShadowColor()));
            } else
            items.add(createModel(value, value));
        }
        // Recent colors from the project template are shown next to the listed ones.
        view.setColors(items, TemplateEditor.getInstance().getProject().getTemplate().getRecentColors());
        view.setShowTemplates(false);

        panelBinding.editOptions.addView(view.createView(new TemplateColorPanel.TemplateSelectionListener() {
            @Override
            public void onTemplateSelected(TemplateKey item) {
                // In shadow editing only the label string is sent, as the shadow color. Otherwise
                // the whole key is applied as the outline color.
                if (selectedOption == FilterCreater.OptionType.SHADOW)
                    TemplateEditor.getInstance().setItemShadowColor(selectedItem, item.label);
                else
                TemplateEditor.getInstance().setItemOutlineColor(selectedItem, item);
            }
        }));
    }

    /**
     * The picker instance survives between calls, and its templates are reloaded each time before
     * the view is shown.
     */
    private void showTemplatePicker() {

        if (templatePicker == null) {
            templatePicker = new TemplatePickerView(activity);
        }
        templatePicker.loadTemplates(new BooleanCallback() {
            /**
             * Shows the picker once its templates are loaded, or an error otherwise.
             *
             * @param success true if loading succeeded
             */

            @Override
            public void onBoolean(boolean success) {
                if (success) {
                    // The picker is built for an SvgImageItem, so the selection must be an image
                    // item.
                    View view = templatePicker.createView((SvgImageItem) selectedItem, new TemplatePickerView.OnTemplatePickedListener() {
                        /**
                         * Replaces the selected item with the picked template.
                         *
                         * @param model The picked template.
                         */

                        @Override
                        public void onTemplatePicked(Template model) {
                            // The processing dialog stays up until saveThumbnail reports
                            // completion.
                            activity.showProcessingDialog(false);
                            TemplateEditor.getInstance().saveThumbnail(selectedItem, model, new SimpleActionCallback() {
                                /**
                                 * Hides the currently displayed progress indicator.
                                 */

                                @Override
                                public void onSimpleAction() {
                                    activity.hideProgress();
                                }
                            });
                        }
                    });
                    // The picker view may still sit in an earlier panel, so it is detached before
                    // being added.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    panelBinding.editOptions.addView(view);
                } else {
                    activity.showErrorResId(R.string.something_went_wrong_please_try_again);
                }
            }
        });
    }

    /**
     * Displays the shape color palette for the current selected item.
     */

    private void showShadowColors() {
        TemplateColorPanel view = new TemplateColorPanel(activity);
        List<TemplateKey> items = new UniqueColorList();
        // The item's shape colors are listed, with black as the only entry when it has none. A
        // pick is applied as the border color.
        selectedItem.collectShapes(items);
        if (items.size() == 0) {
            items.add(createModel("#000000", "#000000"));
        }
        view.setColors(items, TemplateEditor.getInstance().getProject().getTemplate().getRecentColors());
        view.setShowTemplates(false);

        panelBinding.editOptions.addView(view.createView(new TemplateColorPanel.TemplateSelectionListener() {

            @Override
            public void onTemplateSelected(TemplateKey item) {
                TemplateEditor.getInstance().setItemBorderColor(selectedItem, item);

            }
        }));
    }

    /**
     * Creates and returns a view for spacing adjustments.
     *
     * @param hasBlur Whether only the single (horizontal) mode is offered.
     * @return The view for spacing adjustments.
     */

    private View createSpacingView(boolean hasBlur) {
        // The icons in the inflated layout are swapped for the outline and opacity images.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_template_item_spacing, null, false);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.itemIconLeft);
        ImageView centerIcon = (ImageView) view.findViewById(R.id.itemIconCenter);
        leftIcon.setImageResource(R.drawable.ic_text_outline);
        centerIcon.setImageResource(R.drawable.ic_complete_opacity);
        ((LinearLayout) view).setGravity(Gravity.CENTER_VERTICAL);
        // The single mode hides both mode buttons and forces spacingMode to 0, so the slider
        // always drives setItemOpacity here.
        if (hasBlur) {
            view.findViewById(R.id.horizontalSpacing).setVisibility(View.GONE);
            view.findViewById(R.id.verticalSpacing).setVisibility(View.GONE);
            spacingMode = 0;
            // Both modes start from the item's current opacity, truncated to int.
            bindSpacingSeek((int) selectedItem.getCurrentOpacity(), view);
        } else {
            view.findViewById(R.id.horizontalSpacing).setVisibility(View.VISIBLE);
            view.findViewById(R.id.verticalSpacing).setVisibility(View.VISIBLE);
            bindSpacingSeek((int) selectedItem.getCurrentOpacity(), view);
            updateSpacingMode(view);
            view.findViewById(R.id.horizontalSpacing).setOnClickListener(new View.OnClickListener() {
                /**
                 * Switches to the horizontal mode.
                 *
                 * @param v the view that was clicked.
                 */

                @Override
                public void onClick(View v) {
                    spacingMode = 0;
                    updateSpacingMode(view);
                    // Returning to the first mode re-seeds the slider with the item's opacity.
                    bindSpacingSeek((int) selectedItem.getCurrentOpacity(), view);
                }
            });
            view.findViewById(R.id.verticalSpacing).setOnClickListener(new View.OnClickListener() {
                /**
                 * Switches to the vertical mode.
                 *
                 * @param v the view that was clicked.
                 */

                @Override
                public void onClick(View v) {
                    spacingMode = 1;
                    updateSpacingMode(view);
                    // The second mode re-seeds the slider from the group's maximum alpha. For any
                    // other item the slider keeps its old value.
                    if (selectedItem != null && selectedItem instanceof GroupDrawItem) {
                        bindSpacingSeek(((GroupDrawItem) selectedItem).getMaxAlpha(), view);
                    }

                }
            });
        }
        return view;
    }


    /**
     * Creates and returns a view for controlling the shadow properties.
     *
     * @return The view for controlling the shadow properties.
     */

    private View createShadowView() {
        // The shadow view reads the item from the editor's selection observable rather than from
        // selectedItem, so it always acts on the editor's current selection.
        ShadowDirectionBinding binding = ShadowDirectionBinding.inflate(LayoutInflater.from(activity));
        binding.noneDirectionIcon.setOnClickListener(new View.OnClickListener() {
            /**
             * Toggles the shadow and updates the sliders' enabled state.
             *
             * @param v the view that was clicked.
             */

            @Override
            public void onClick(View v) {
                // Toggles the state that isShadowEnabled() reports. The icon and both sliders are then
                // refreshed from the re-read state.
                TemplateEditor.getInstance().duplicateItem(TemplateEditor.getInstance().getSelectedItem().getValue());
                boolean selected = TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled();
                binding.noneDirectionIcon.setSelected(!selected);
                binding.horizSlider.setEnabled(selected);
                binding.vertSlider.setEnabled(selected);
            }
        });
        // The sliders are seeded from the item's shadow offsets before their listeners are
        // attached, so seeding does not write back to the item.
        binding.noneDirectionIcon.setSelected(!TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled());

        binding.horizSlider.setProgress(((DesignItem) TemplateEditor.getInstance().getSelectedItem().getValue().getItem()).getXShadowPos());
        binding.vertSlider.setProgress(((DesignItem) TemplateEditor.getInstance().getSelectedItem().getValue().getItem()).getYShadowPos());
        binding.horizSlider.setOnSeekBarChangeListener(new ViewCallback() {
            @Override
            public void onViewStateChanged(View seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the offset; the progress value is sent as the X
                    // offset.
                    TemplateEditor.getInstance().setItemShadowOffsetX(TemplateEditor.getInstance().getSelectedItem().getValue(), progress);
                }
            }

            /**
             * Turns the shadow on when the user starts dragging while it is off.
             */

            @Override
            public void onViewBound(View seekBar) {
                // The horizontal slider posts its enable step to the main looper so it runs after
                // the touch event. The vertical slider below runs the same step at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled()) {
                            TemplateEditor.getInstance().duplicateItem(TemplateEditor.getInstance().getSelectedItem().getValue());
                            boolean selected = TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled();
                            binding.noneDirectionIcon.setSelected(!selected);
                            binding.horizSlider.setEnabled(selected);
                            binding.vertSlider.setEnabled(selected);
                        }
                    }
                });
            }

            @Override
            public void onViewSelected(View seekBar) {

            }
        });

        binding.vertSlider.setOnSeekBarChangeListener(new ViewCallback() {
            /**
             * Turns the shadow on when the user starts dragging while it is off.
             */

            @Override
            public void onViewBound(View seekBar) {
                if (!TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled()) {
                    TemplateEditor.getInstance().duplicateItem(TemplateEditor.getInstance().getSelectedItem().getValue());
                    boolean selected = TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled();
                    binding.noneDirectionIcon.setSelected(!selected);
                    binding.horizSlider.setEnabled(selected);
                    binding.vertSlider.setEnabled(selected);
                }
            }

            @Override
            public void onViewStateChanged(View seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    TemplateEditor.getInstance().setItemShadowOffsetY(TemplateEditor.getInstance().getSelectedItem().getValue(), progress);
                }
            }

            @Override
            public void onViewSelected(View seekBar) {

            }
        });


        // Final sync: both sliders are disabled and the none icon selected while the shadow is
        // off.
        boolean selected = TemplateEditor.getInstance().getSelectedItem().getValue().isShadowEnabled();
        binding.noneDirectionIcon.setSelected(!selected);

        binding.horizSlider.setEnabled(selected);
        binding.vertSlider.setEnabled(selected);
        return binding.getRoot();
    }

    /**
     * Shows a color palette for filling an item and applies the selected color.
     */

    private void showFillColors() {
        TemplateColorPanel view = new TemplateColorPanel(activity);
        List<TemplateKey> items = new UniqueColorList();
        // The item's overlay colors are listed, with black as a single fallback when there are
        // none.
        selectedItem.collectOverlays(items);
        if (items.size() == 0) {
            items.add(createModel("#000000", "#000000"));
        }
        view.setColors(items, TemplateEditor.getInstance().getProject().getTemplate().getRecentColors());
        view.setShowTemplates(false);


        panelBinding.editOptions.addView(view.createView(new TemplateColorPanel.TemplateSelectionListener() {
            @Override
            public void onTemplateSelected(TemplateKey item) {
                TemplateEditor.getInstance().setItemOutlineColor(selectedItem, item);
            }
        }));
    }

    /**
     * Shows the item's text color palette and applies the selected color.
     */

    private void showBackgroundColors() {
        TemplateColorPanel view = new TemplateColorPanel(activity);
        UniqueColorList items = new UniqueColorList();
        // The item is unlocked before its text colors are collected, and a pick is applied through
        // setItemStroke.
        selectedItem.setLocked(false);
        selectedItem.collectTexts(items);

        view.setColors(items, TemplateEditor.getInstance().getProject().getTemplate().getRecentColors());

        panelBinding.editOptions.addView(view.createView(new TemplateColorPanel.TemplateSelectionListener() {

            @Override
            public void onTemplateSelected(TemplateKey item) {
                TemplateEditor.getInstance().setItemStroke(selectedItem, item);
            }
        }));
    }

    /**
     * Binds the spacing seek bar to the given progress value.
     *
     * @param progress the initial progress value.
     * @param view the view containing the seek bar.
     */

    private void bindSpacingSeek(int progress, final View view) {
        // Each call replaces the listener, so the mode that applies is whatever spacingMode holds
        // when the user drags.
        final SeekBar seek = (SeekBar) view.findViewById(R.id.seekBar);
        final TextView label = (TextView) view.findViewById(R.id.tvProgress);
        // The range is fixed at 0..100. The value goes to setItemOpacity in mode 0 and to
        // setItemAlign in mode 1, with spacingMode read at each change.
        seek.setMax(100);
        seek.setProgress(progress);
        label.setText(String.valueOf(progress));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress1, boolean fromUser) {
                if (fromUser) {
                    if (spacingMode == 0) {
                        TemplateEditor.getInstance().setItemOpacity(selectedItem, progress1);
                    } else if (spacingMode == 1) {
                        TemplateEditor.getInstance().setItemAlign(selectedItem, progress1);
                    }
                    label.setText(String.valueOf(progress1));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Unlike showFillColors, no fallback color is added, so an item without overlay colors gets an
     * empty list.
     */
    private void showAllOutlineColors() {
        TemplateColorPanel view = new TemplateColorPanel(activity);
        UniqueColorList items = new UniqueColorList();
        selectedItem.collectOverlays(items);
        view.setShowTemplates(false);

        view.setColors(items, TemplateEditor.getInstance().getProject().getTemplate().getRecentColors());
        panelBinding.editOptions.addView(view.createView(new TemplateColorPanel.TemplateSelectionListener() {

            @Override
            public void onTemplateSelected(TemplateKey item) {
                TemplateEditor.getInstance().setItemOutlineColor(selectedItem, item);
            }
        }));
    }


    /**
     * Binds one of the two size seek bars.
     *
     * @param bar The seek bar to bind.
     * @param mode 0 for the first scale, 1 for the second.
     */

    private void bindSizeSeekBar(final SeekBar bar, final int mode) {
        int progress;
        // Example: a spacing scale of 1.2 with a primary ratio of 3 gives progress 120 and a
        // maximum of 300. The maximum is set before the progress because setProgress clamps to it.
        if (mode == 0) {
            progress = (int) (selectedItem.getSpacingScale() * 100.0);
            bar.setMax((int) (selectedItem.getPrimaryRatio() * 100.0F));
        } else {
            // The second mode's maximum of 500 caps line scale at 5.0.
            progress = (int) (selectedItem.getLineScale() * 100.0);
            bar.setMax(500);
        }
        bar.setProgress(progress);
        // The listener is attached after the progress is set, so the initial value is not written
        // back to the item.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mode == 0) {
                        // The slider works in hundredths. Example: progress 150 sets letter
                        // spacing 1.5, and in mode 1 sets line spacing 1.5.
                        TemplateEditor.getInstance().setItemLetterSpacing(selectedItem, progress / 100.0F);
                    } else if (mode == 1) {
                        TemplateEditor.getInstance().setItemLineSpacing(selectedItem, progress / 100.0F);
                    }
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });
    }

    /**
     * Creates and returns a view containing spacing and line height seek bars.
     *
     * @return The view containing the seek bars for spacing and line height adjustments.
     */

    private View createSizeView() {
        // Both bars belong to one inflated layout: the first gets mode 0 and the second mode 1.
        TextSpacingBinding tabToolsBinding = TextSpacingBinding.inflate(LayoutInflater.from(activity));
        this.bindSizeSeekBar(tabToolsBinding.letterSpacingSeekBar, 0);
        this.bindSizeSeekBar(tabToolsBinding.lineHeightSeekBar, 1);
        return tabToolsBinding.getRoot();
    }

    /**
     * Fills the given list with the options for the given type and initializes its adapter.
     *
     * Loads available options via {@link OptionMenus#optionsFor(FilterCreater.OptionType, DrawItem)}, sets
     * the layout manager and adapter on the given list.
     *
     */

    private void setupFontList(RecyclerView recyclerView, FilterCreater.OptionType optionType) {
        // This overwrites the same options field used by the top strip's adapter and picks its
        // first enabled entry as selectedOption.
        options = OptionMenus.optionsFor(optionType, selectedItem);
        int countFonts = options != null ? options.size() : 0;
        if (countFonts > 0) {
            for (FilterOption option : options) {
                if (option.enabled) {
                    selectedOption = option.getType();
                    break;
                }
            }
        }
        if (fontAdapter == null) {
            fontAdapter = new AnimatedAdapter();
            // Every row here is a plain option holder; this list has no divider handling.
            fontAdapter.setData(countFonts, new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    OptionHolder view = new OptionHolder(TemplateOptionsBinding.inflate(LayoutInflater.from(activity)));
                    view.itemView.setOnClickListener(toolClickListener);
                    return view;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    OptionHolder option = (OptionHolder) holder;
                    FilterOption filterOption = options.get(position);
                    option.binding.imgOptions.setImageResource(filterOption.iconRes);
                    option.binding.txtOptions.setText(filterOption.label);
                    option.binding.txtOptions.setText(filterOption.label);
                    // The tag carries the option type for toolClickListener.
                    option.itemView.setTag(filterOption.type);

                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(fontAdapter);
        } else {
            fontAdapter.updateCount(countFonts);
        }

    }
    /**
     * The slider is detached and editOptions cleared, so the alignment view is the only content.
     */
    private void showAlignPanel() {
        if (seekBarBinding.getRoot().getParent() != null) {
            ((ViewGroup) seekBarBinding.getRoot().getParent()).removeAllViews();
        }
        panelBinding.editOptions.removeAllViews();


        panelBinding.editOptions.addView(createAlignView());

    }


    private void showReplacePanel() {
        if (seekBarBinding.getRoot().getParent() != null) {
            ((ViewGroup) seekBarBinding.getRoot().getParent()).removeAllViews();
        }
        // A new font category view is built on each call. Item clicks replace editOptions through
        // showCustomView.
        FontCategoryView panel = new FontCategoryView(activity);
        panel.attach(selectedItem, new FontManager.FontItemListener() {
            @Override
            public void onItemClick(View item) {

                showCustomView(item);
            }

            @Override
            public void onDismiss() {
                // Dismissing opens the font store. When the store resets, the panel is rebuilt so
                // newly added fonts appear.
                activity.openTemplateStore(FilterCreater.OptionType.FONT_STORE, new TemplateActions() {
                    @Override
                    public void onReset() {
                        showReplacePanel();
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

        });
    }


    public void showPanel(FilterCreater.OptionType option) {
        // The top panel is cleared and hidden first, so no stale option strip survives a new
        // selection.
        clearPanels();
        optionsBinding.menuOptionsGroup.setVisibility(View.VISIBLE);

        panelType = option;

        // The shared slider is created on first use. Every slider method assumes this has already
        // run.
        if (seekBarBinding == null) {
            seekBarBinding = TemplateSliderBinding.inflate(LayoutInflater.from(activity));
            seekBarBinding.seekBar.setOnSeekBarChangeListener(this);
        }
        // Background items get their option list in the bottom panel and the middle panel slides
        // away. Every other type gets the top strip, and both lower panels slide away.
        if (option == FilterCreater.OptionType.TEMPLATE_BG_IMAGE || option == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
            setupFontPanel(option);
            if (panelBinding.getRoot().getParent() != null) {
                ((ViewGroup) panelBinding.getRoot().getParent()).removeAllViews();
            }
            ViewTransitions.slideOutWithDuration(middlePanel, 192, false, 300);
            if (fontBinding.getRoot().getParent() != null) {
                ((ViewGroup) fontBinding.getRoot().getParent()).removeAllViews();
            }
            // The bottom list is fixed at 192dp, the height its slide-in animation uses.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.dimen_192dp));
            fontBinding.getRoot().setLayoutParams(params);
            bottomPanel.addView(fontBinding.getRoot());
            ViewTransitions.animateSlideIn(bottomPanel, 192, false, 300);

        } else {

            showOptionList(option);
            if (panelBinding.getRoot().getParent() != null) {
                ((ViewGroup) panelBinding.getRoot().getParent()).removeAllViews();
            }
            ViewTransitions.slideOutWithDuration(middlePanel, 192, false, 300);
            if (fontBinding.getRoot().getParent() != null) {
                ((ViewGroup) fontBinding.getRoot().getParent()).removeAllViews();
            }
            ViewTransitions.slideOutWithDuration(bottomPanel, 192, false, 300);
            if (optionsBinding.getRoot().getParent() != null) {
                ((ViewGroup) optionsBinding.getRoot().getParent()).removeAllViews();
            }
            topPanel.addView(optionsBinding.getRoot());
            // The top strip uses 144 with a 200 duration, and closing it with the tick button uses
            // the same values.
            ViewTransitions.animateSlideIn(topPanel, 144, false, 200);

        }
    }


    /**
     * Replaces everything in the editing area with the given view.
     */
    public void showCustomView(View view) {
        panelBinding.editOptions.removeAllViews();
        panelBinding.editOptions.addView(view);
    }

    @Override
    public void onClick(View view) {
        // Handles the fixed buttons across all panels by view id. Views passed here with other ids
        // are ignored.
        switch (view.getId()) {
            case R.id.ic_singleDrawer: {
                // Closing the bottom panel restores the base margin and the lock button and resets
                // the activity's tool state.
                activity.applyBottomMargin(0);
                bottomPanel.removeAllViews();
                ViewTransitions.slideOutWithDuration(bottomPanel, 192, false, 300);
                activity.updateLockButton(selectedItem, true);
                activity.resetToolState();
                break;
            }
            case R.id.ic_single_tick: {
                ViewTransitions.slideOutWithDuration(topPanel, 144, false, 200);
                activity.resetToolState();
                break;
            }
            case R.id.imgHFlip: {
                // Flips the selection when it is a FilteredDrawItem and otherwise its hit child.
                // The button's selected state then reflects the resulting horizontal flip.
                FilteredDrawItem drawItem = (FilteredDrawItem) (!(selectedItem instanceof FilteredDrawItem) ? selectedItem.getHitChild() : selectedItem);
                TemplateEditor.getInstance().flipItemHorizontally(drawItem);
                view.setSelected(drawItem.isFlippedX());
                break;
            }
            case R.id.imgNudgeBottom: {
                // Down and right add nudgeStep, while up and left subtract it.
                TemplateEditor.getInstance().moveItemBy(selectedItem, 0.0F, nudgeStep);
                break;
            }
            case R.id.imgNudgeLeft: {
                TemplateEditor.getInstance().moveItemBy(selectedItem, -nudgeStep, 0.0F);
                break;
            }
            case R.id.imgNudgeRight: {
                TemplateEditor.getInstance().moveItemBy(selectedItem, nudgeStep, 0.0F);
                break;
            }
            case R.id.imgNudgeTop: {
                TemplateEditor.getInstance().moveItemBy(selectedItem, 0.0F, -nudgeStep);
                break;
            }
            case R.id.imgRotateClock: {
                // The rotation is converted from radians to whole degrees, turned 90 more and
                // wrapped. Example: 135 becomes 225, which wraps to -135 and is sent back in
                // radians.
                float angle = normalizeAngle((int) (selectedItem.getRotation() * 180.0 / Math.PI) + 90);
                TemplateEditor.getInstance().setItemAngle(selectedItem, angle * Math.PI / 180.0);
                // When the rotate slider is showing, it and its label are refreshed from the
                // item's new rotation.
                if ((TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider) != null) {
                    ((TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider))
                            .setProgress(selectedItem.getRotation() * 180.0 / Math.PI);
                    ((TextView) panelBinding.editOptions.findViewById(R.id.tvProgress))
                            .setText("" + (int) (selectedItem.getRotation() * 180.0 / Math.PI));
                }
                break;
            }
            case R.id.imgRotateCounterClock: {
                // Turns 90 the other way. Example: -135 becomes -225, which wraps to 135.
                float angle = normalizeAngle((int) (selectedItem.getRotation() * 180.0 / Math.PI) - 90);

                TemplateEditor.getInstance().setItemAngle(selectedItem, (float) (angle * Math.PI / 180.0));
                if ((TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider) != null) {
                    ((TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider))
                            .setProgress(selectedItem.getRotation() * 180.0 / Math.PI);
                    ((TextView) panelBinding.editOptions.findViewById(R.id.tvProgress))
                            .setText("" + (int) (selectedItem.getRotation() * 180.0 / Math.PI));
                }
                break;
            }
            case R.id.imgVFlip: {
                FilteredDrawItem drawItem = (FilteredDrawItem) (!(selectedItem instanceof FilteredDrawItem) ? selectedItem.getHitChild() : selectedItem);
                TemplateEditor.getInstance().flipItemVertically(drawItem);
                view.setSelected(drawItem.isFlippedY());
                break;
            }
            case R.id.img_double_drawer: {
                // Closes the middle panel without touching the bottom margin, unlike the drop-down
                // case.
                middlePanel.removeAllViews();
                ViewTransitions.slideOutWithDuration(middlePanel, 192, false, 300);
                activity.updateLockButton(selectedItem, true);
                break;
            }
            case R.id.img_drop_down: {
                activity.applyBottomMargin(0);
                middlePanel.removeAllViews();
                ViewTransitions.slideOutWithDuration(middlePanel, 192, false, 300);
                activity.updateLockButton(selectedItem, true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies the slider value: first by the selected option, otherwise by the selected sub-option.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Switches first on selectedOption and only falls back to subOption in the default branch,
        // so a sub-option with the same name as a handled top-level option never reaches its own
        // case. Both fields must be non-null here, because switching on a null enum throws
        // NullPointerException. BLUR, OPACITY, INTENSITY and ADJUSTMENT apply even when fromUser
        // is false, so a programmatic setProgress pushes the value into the item for those
        // options.
        switch (selectedOption) {
            case THICKNESS: {
                if (fromUser) {
                    // Progress is raised by one before it is applied, so the 0..9 slider sets
                    // thickness 1..10. The label shows the raised value.
                    progress++;
                    TemplateEditor.getInstance().setItemOutlineThickness(selectedItem, progress);
                }
                break;
            }

            case BLUR: {
                // The blur and intensity cases cast the selection to FilteredDrawItem.
                TemplateEditor.getInstance().setItemBlurRadius((FilteredDrawItem) selectedItem, progress);
                break;
            }
            case OPACITY: {
                // Both spacing modes set opacity here, and any other mode value does nothing.
                switch (spacingMode) {
                    case 0: {
                        TemplateEditor.getInstance().setItemOpacity(selectedItem, progress);
                        break;
                    }
                    case 1: {
                        TemplateEditor.getInstance().setItemOpacity(selectedItem, progress);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case INTENSITY: {
                TemplateEditor.getInstance().setItemIntensity((FilteredDrawItem) selectedItem, progress);

                break;
            }
            case ADJUSTMENT: {
                // The active adjustment row is updated to show the same value as the slider.
                if (activeColorItem != null) {
                    activeColorItem.setValue(progress);
                }
                TemplateEditor.getInstance().setItemAdjustValue((FilteredDrawItem) selectedItem, progress);
                break;
            }
            default: {
                switch (subOption) {
                    case FONT_SPACING: {
                        if (fromUser) {
                            // scaleMode chooses letter spacing (0) or line spacing (1); the slider
                            // works in hundredths.
                            if (scaleMode == 0) {
                                TemplateEditor.getInstance().setItemLetterSpacing(selectedItem, progress / 100.0F);
                            } else if (scaleMode == 1) {
                                TemplateEditor.getInstance().setItemLineSpacing(selectedItem, progress / 100.0F);
                            }
                        }
                        break;
                    }
                    case OPACITY: {
                        TemplateEditor.getInstance().setItemOpacity(selectedItem, progress);

                        break;
                    }
                    case SCALE: {
                        // The offset is added before the fromUser check, so the label also shows
                        // it. Example: progress 95 becomes 100 and sets scale 1.0.
                        progress += 5;
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemScale(selectedItem, progress / 100.0F);
                        }
                        break;
                    }
                    case ROTATE: {
                        if (fromUser) {
                            // Degrees are converted to radians; for example, 90 becomes about
                            // 1.571.
                            TemplateEditor.getInstance().setItemAngle(selectedItem, (float) (progress * Math.PI / 180.0));
                        }
                        break;
                    }
                    case THICKNESS: {

                        // The thickness sub-option sends the raw progress both as outline
                        // thickness and as border width.
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemOutlineThickness(selectedItem, progress);
                        }
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemBorderWidth(selectedItem, progress);
                        }
                        break;
                    }
                    case OUTLINE_OPACITY: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemOutlineOpacity(selectedItem, progress);
                        }
                        break;
                    }
                    case BORDER_THICKNESS: {
                        if (fromUser) {
                            // A border width of 0 is never sent. The label shows 1 instead while
                            // the item keeps its last width.
                            if (progress > 0) {
                                TemplateEditor.getInstance().setItemBorderWidth(selectedItem, progress);
                            } else {
                                progress = 1;
                            }
                        }
                        break;
                    }
                    case BOUNDARY_THICKENESS: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemBorderWidth(selectedItem, progress);
                        }
                        break;
                    }
                    case REFLECTION_GAP: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemReflectionGap(selectedItem, progress);
                        }
                        break;
                    }
                    case REFLECTION_OPACITY: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemReflectionOpacity(selectedItem, progress);
                        }
                        break;
                    }
                    case SHADOW_OPACITY: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemShadowOpacity(selectedItem, progress);
                        }
                        break;
                    }
                    case SHADOW_BLUR: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemShadowBlur(selectedItem, progress);
                        }
                        break;
                    }
                    case REFLECTION_LENGTH: {
                        if (fromUser) {
                            TemplateEditor.getInstance().setItemReflectionLength(selectedItem, progress);
                        }
                        break;
                    }
                    default:
                        break;

                }
                break;
            }
        }

        // The label shows the progress after any offset, so thickness and scale display the values
        // actually applied.
        if (valueText != null) {
            valueText.setText(String.valueOf(progress));
        }
    }

    /**
     * Called when the user starts touching the seek bar.
     *
     * This method deselects the none slider when the user starts touching the seek bar.
     * It also sets the thumb and progress drawable to indicate that the seek bar is no longer
     * in the disabled state.
     *
     * @param seekBar The seek bar that is being touched.
     */

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging only restores the enabled look and clears the none button. The item's own
        // enabled flag is left alone.
        if (seekBarBinding.noneSlider != null) {
            seekBarBinding.noneSlider.setSelected(false);
            seekBarBinding.seekBar.setThumb(activity.getResources().getDrawable(R.drawable.ic_thumb_seekbar));
            seekBarBinding.seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.rounded_bg_normal_seekbar));
        }

    }

    /**
     * Called when the user stops touching the seek bar.
     *
     * This method does nothing.
     *
     * @param seekBar The seek bar that has stopped being touched.
     */

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The two-way slider reports through ViewCallback: touch start, value change and touch end are
     * handled as for the seek bar.
     */
    @Override
    public void onViewBound(View view) {
        // The two-way slider has no SeekBar to pass, so null is used; none of the forwarded
        // handlers reads that parameter.
        onStartTrackingTouch(null);
    }

    @Override
    public void onViewStateChanged(View view, int progress, boolean fromUser) {
        onProgressChanged(null, progress, fromUser);
    }

    @Override
    public void onViewSelected(View view) {
        onStopTrackingTouch(null);
    }

    /**
     * Only the top panel is hidden here. The middle and bottom panels are emptied only by their
     * own close buttons or by showPanel's slide-outs, and the adapters are kept for reuse.
     */
    public void clearPanels() {
        topPanel.removeAllViews();
        topPanel.setVisibility(View.GONE);
        optionsBinding.recyclerView.removeAllViews();
        panelBinding.editOptions.removeAllViews();
        panelBinding.tabLayout.removeAllViews();
    }

    /**
     * Redraws the option items that depend on the lock state.
     */
    public void refreshLockOptions() {
        // These rows use the same end-relative positions as the LOCK action. Example: with 12
        // options, row 9 is redrawn, then row 6 for a clippable item or row 7 otherwise.
        RecyclerView.Adapter adapter = optionAdapter;
        if (adapter != null) {
            adapter.notifyItemChanged(options.size() - 3);
        }
        optionAdapter.notifyItemChanged(selectedItem.isClippable() ? options.size() - 6 : options.size() - 5);
    }

    /**
     * Wraps an angle in degrees into the range -180..180.
     */
    private float normalizeAngle(float angle) {
        // A single 360 step is applied. Example: -200 becomes 160 and 200 becomes -160, but 600
        // becomes 240 and stays out of range.
        if (angle < -180.0F) {
            angle += 360.0F;
        } else if (angle > 180.0F) {
            angle -= 360.0F;
        }
        return angle;
    }

    private void replaceImage(String path) {
        // Opens the cutout editor for a path with no key; the editor's results return through
        // pickerCallback.
        activity.openCutoutEditor(pickerCallback, path, false, null);
    }

    private void replaceImageWithKey(String path, String key) {
        // Opens the cutout editor for an existing image, passing true and its key.
        activity.openCutoutEditor(pickerCallback, path, true, key);
    }

    private void openBackgroundPicker() {
        // The flag is true for the two background types and false for TEMPLATE_IMAGE, the only
        // other type that reaches here.
        activity.openGallery(pickerCallback, panelType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE || panelType == FilterCreater.OptionType.TEMPLATE_BG_COLOR,
                false);
    }

    private void openPicker(FilterCreater.OptionType type) {
        // The picked template returns through one of pickerCallback's add methods.
        activity.openTemplateStore(type, pickerCallback);
    }

    /**
     * Returns whether the option's name is shown as the panel title.
     * Cases are FilterCreater.OptionType ordinals.
     */
    private boolean hasValueLabel(FilterCreater.OptionType type) {
        // These ordinals also depend on the enum's declaration order. Matching types hide the
        // title in showOptions, and all others show it.
        switch (type.ordinal()) {
            case 164:
            case 6:
            case 44:
            case 40:
            case 37:
            case 38:
            case 20:
            case 163:
                return false;
            default:
                return true;
        }
    }

    /**
     * Dividers get a fixed 60dp height and wrap their width.
     */
    private class DividerHolder extends RecyclerView.ViewHolder {
        DividerViewBinding binding;
        public DividerHolder(DividerViewBinding binding) {
            super(binding.getRoot());
            LinearLayout.LayoutParams params = new   LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_60dp));
            binding.getRoot().setLayoutParams(params);
            this.binding = binding;
        }
    }
    /**
     * Tabs share the screen width evenly. Padding is 36dp on each side with fewer than four tabs
     * and 8dp otherwise. Example: a 1080px screen, three tabs and 36dp equal to 108px give (1080 -
     * 216) / 3 = 288px per tab.
     */
    public class ColorHolder extends RecyclerView.ViewHolder {
        private TemplateTabLayoutBinding binding;
        public ColorHolder(TemplateTabLayoutBinding binding) {
            super(binding.getRoot());
            Resources resources = LanmeroApplication.getInstance().getResources();
            // With no sub-options the layout keeps its inflated size.
            if (subOptions != null && subOptions.size() > 0) {
                int padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp);
                if (subOptions.size() < 4)
                    padding = resources.getDimensionPixelSize(R.dimen.dimen_36dp);
                int width = (Utils.getScreenWidth(activity) - (padding * 2)) / subOptions.size();
                LinearLayout.LayoutParams params = new   LinearLayout.LayoutParams(
                        width,
                        resources.getDimensionPixelSize(R.dimen.dimen_30dp));
                binding.getRoot().setLayoutParams(params);
            }
            this.binding = binding;

        }
    }


    /**
     * Four option buttons fit across the screen less 52dp. Example: a 1080px screen with 52dp
     * equal to 156px gives 231px per button, and further buttons scroll.
     */
    public class OptionHolder extends RecyclerView.ViewHolder {
        private TemplateOptionsBinding binding;
        public OptionHolder(TemplateOptionsBinding binding) {
            super(binding.getRoot());
            Resources resources = LanmeroApplication.getInstance().getResources();
            int width = (Utils.getScreenWidth(activity) - resources.getDimensionPixelSize(R.dimen.dimen_52dp)) / 4;
            LinearLayout.LayoutParams params = new   LinearLayout.LayoutParams(
                    width,
                    resources.getDimensionPixelSize(R.dimen.dimen_62dp));
            binding.getRoot().setLayoutParams(params);
            this.binding = binding;
        }
    }
}
