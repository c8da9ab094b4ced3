/*
 * Shows a full-screen dialog listing font names, each drawn in its own typeface, with a tick
 * marker pointing at an anchor on screen. Callers set the font class, selected index, anchor and
 * click listener before the view is created. onCreateView measures the longest name to fix one
 * shared item width, then a posted pass after layout keeps the popup and tick on screen. Picking
 * an item stores its index, forwards the click to the listener and dismisses the dialog.
 */
package app.template.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.util.List;

import app.callback.AdapterCallback;
import app.databinding.TextToolPopupBinding;
import app.databinding.ViewPopupTemplateTextToolBinding;
import ui.pager.AnimatedAdapter;

public class FontPickerDialog extends DialogFragment {

    /**
     * Index into fontLists of the highlighted font, and also the position scrolled to when the
     * list opens.
     */
    private int selectedIndex;
    private View.OnClickListener itemClickListener;
    private FontClass fontClass;
    private List<FontList> fontLists;

    /**
     * anchorX becomes the root's left padding and popupLeft the tick's left margin; both are
     * adjusted after layout to keep the popup on screen.
     */
    private int anchorX = 0;
    private int anchorWidth = 0;
    private int popupLeft = 0;
    private int itemWidth = 0;

    private TextToolPopupBinding binding;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * state comes from the setters.
     */
    public FontPickerDialog() {
    }

    private void setupFontList() {
        binding.recyclerFontType.setLayoutManager(new LinearLayoutManager(getContext()));
        fontLists = fontClass.getFontList();
        AnimatedAdapter adapter = new AnimatedAdapter();
        binding.recyclerFontType.scrollToPosition(selectedIndex);
        adapter.setData(fontLists.size(), new AdapterCallback() {

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                AnimatedAdapter.ItemHolder itemHolder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(getContext()).inflate(R
                                .layout.view_popup_template_text_tool,
                        null,
                        false));
                // A row inflated with no parent has no layout params until the RecyclerView
                // attaches it, so the shared width is set in a posted runnable.
                itemHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemHolder.itemView.getLayoutParams().width = itemWidth;
                    }
                });
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the bind position set in bindViewHolder, so it identifies the
                        // row that was clicked.
                        selectedIndex = (Integer) view.getTag();
                        adapter.notifyDataSetChanged();
                        if (itemClickListener != null) {
                            itemClickListener.onClick(view);
                        }
                        dismiss();
                    }
                });
                return itemHolder;
            }

            @Override
            public void bindViewHolder(int bindPosition, RecyclerView.ViewHolder viewHolder) {
                TextView textView = viewHolder.itemView.findViewById(R.id.tv_font_type);
                textView.setText(fontLists.get(bindPosition).getDisplayName());
                String displayName = fontLists.get(bindPosition).getDisplayName();
                // Tries an asset typeface first, then loadTypeface; if both return null, the text
                // keeps its default typeface.
                Typeface tf = FontUtils.loadAssetTypeface(displayName);

                if (tf == null) {
                    tf = FontUtils.loadTypeface(displayName);
                }
                if (tf != null) {
                    textView.setTypeface(tf);
                }

                // Compares FontList references, and selectedIndex must be a valid index into
                // fontLists or get throws.
                viewHolder.itemView.setSelected(fontLists.get(selectedIndex) == fontLists.get(bindPosition));
                viewHolder.itemView.setTag(bindPosition);
            }

            @Override
            public int getItemViewType(int viewType) {
                return 0;
            }
        });
        binding.recyclerFontType.setAdapter(adapter);
    }

    public void setAnchor(int anchorX, int anchorWidth) {
        this.anchorX = anchorX;
        this.anchorWidth = anchorWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog_popup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TextToolPopupBinding.inflate(inflater, container, false);
        int screenWidth = Utils.getScreenWidth(getContext());

        // Starts the tick at the anchor's centre, measured from anchorX.
        popupLeft = (anchorWidth / 2);
        int maxLength = 0;
        String maxString = null;

        // Picks the longest display name by character count; on a tie the first one wins, and an
        // empty list leaves maxString null.
        for (FontList list : fontClass.getFontList()) {
            if (maxLength < list.getDisplayName().length()) {
                maxString = list.getDisplayName();
                maxLength = list.getDisplayName().length();
            }
        }

        // Measure the longest font name to size every item to the same width
        ViewPopupTemplateTextToolBinding layoutInflater =
                ViewPopupTemplateTextToolBinding.inflate(inflater);
        layoutInflater.fontTypeText.setText(maxString);
        Typeface tf = FontUtils.loadAssetTypeface(maxString);

        if (tf == null) {
            tf = FontUtils.loadTypeface(maxString);
        }

        if (tf != null) {
            layoutInflater.fontTypeText.setTypeface(tf);
        }

        View view = layoutInflater.getRoot();
        // UNSPECIFIED lets the row take its natural width for the longest text, and 16dp is added
        // to that width for every item.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        itemWidth = view.getMeasuredWidth() +  getContext().getResources().getDimensionPixelSize(R.dimen.dimen_16dp);

        // Posted so it runs after layout, when the tick width and the popup height are known.
        binding.popupRoot.post(new Runnable() {
            @Override
            public void run() {
                // Centres the tick on the anchor: with anchorWidth 100 and tick width 20,
                // popupLeft is 50 - 10 = 40.
                popupLeft = popupLeft - (binding.tick.getWidth() / 2);

                // An anchor that starts left of the screen pins the popup to the left edge and
                // places the tick 12dp in.
                if (anchorX < 0) {
                    popupLeft = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                    anchorX = 0;
                } else if (anchorX + anchorWidth/2 < 0) {
                    popupLeft = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                    anchorX = 0;
                }

                // If the rows would run past the right edge, the popup shifts left to end at the
                // screen edge and the tick moves right by the same amount. With screen 1080,
                // itemWidth 300, anchorX 900, anchorWidth 100 and tick 20, newAnchorX is 780 and
                // popupLeft is 900 - 780 + 50 - 10 = 160, so the tick centre stays at 950.
                if (anchorX + itemWidth >= screenWidth) {
                    int newAnchorX = screenWidth - itemWidth;
                    popupLeft = anchorX - newAnchorX + (anchorWidth / 2) - (binding.tick.getWidth() / 2);
                    anchorX = newAnchorX;
                }

                // Keeps the tick inside the screen with a 12dp margin on the right.
                if (popupLeft +
                        binding.tick.getWidth() > screenWidth) {
                    popupLeft = screenWidth - binding.tick.getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                }

                int popupMaxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_396dp);

                // Caps the list height at 396dp; shorter lists keep their own height.
                if (binding.popupRoot.getHeight() > popupMaxHeight) {
                    binding.popupRoot.getLayoutParams().height = popupMaxHeight;
                }

                FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams) binding.tick.getLayoutParams();
                layoutParams.setMargins(popupLeft ,0,0,0);

                // The root fills the window, so its left padding places the popup at anchorX.
                binding.getRoot().setPadding(anchorX, 0, 0, 0);
            }
        });

        setupFontList();
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        // A full-screen window lets the root's padding and the tick margin measure from the
        // screen's left edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
    }

    /**
     * Must be set before onCreateView, which reads the font list.
     */
    public void setFontClass(FontClass fontClass) {
        this.fontClass = fontClass;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
