/*
 * Builds one fixed-height TextView per font inside a vertical LinearLayout held by the ScrollView,
 * with offset empty rows before and after the fonts. Nothing shows until setFontClass fills the
 * rows, and setOffset takes effect only at the next rebuild. The chosen font is bold and opaque,
 * and the other rows are at half alpha. This styling appears only while the view itself is in the
 * selected state, so setSelected restyles the rows.
 */
package com.lanmero.template.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.util.Utils;

import java.util.List;

/**
 * A vertical wheel of the fonts of one font class. offset blank rows pad the top and bottom so the
 * first and last font can sit in the middle row. Tapping a font selects it, scrolls it to the
 * middle and tells the listener.
 */
public class FontsWheelView extends ScrollView {

    public interface FontsWheelListener {
        void onFontSelected(FontClass fc, FontList fl, int position);
    }

    private final LinearLayout container;
    private final int rowHeight;
    /**
     * refreshRows indexes the rows by this value, so it has to match the count used when the rows
     * were built.
     */
    private int offset = 1;
    private int selectedIndex;
    private FontClass fontClass;
    private FontsWheelListener listener;

    public FontsWheelView(Context context) {
        this(context, null);
    }

    public FontsWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // One height serves both the row layout and the scroll distance in setSelection.
        rowHeight = Utils.dpToPx(40);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnWheelViewListener(FontsWheelListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the rows for the class's fonts with the given font selected.
     */
    public void setFontClass(FontClass fontClass, int selectedIndex) {
        this.fontClass = fontClass;
        this.selectedIndex = selectedIndex;
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        // A null class or font list leaves only the blank padding rows.
        List<FontList> fonts = fontClass != null ? fontClass.getFontList() : null;
        if (fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                // A final copy of i, so each row's listener reports its own font position.
                final int index = i;
                TextView row = createRow(fonts.get(i).getDisplayName());
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelection(index);
                        if (listener != null) {
                            listener.onFontSelected(FontsWheelView.this.fontClass, FontsWheelView.this.fontClass.getFontList().get(index), index);
                        }
                    }
                });
                container.addView(row);
            }
        }
        // The trailing blank rows give the last font room to scroll up as far as the first font
        // sits at scroll 0.
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        refreshRows();
    }

    /**
     * Marks the font at index and scrolls it to the middle row.
     */
    public void setSelection(final int index) {
        selectedIndex = index;
        refreshRows();
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling by index times rowHeight brings that font to the place the first font
                // holds at scroll 0, offset rows down. With rows of 40 px, index 4 scrolls to 160.
                // The scroll is posted so it runs after rows that were just added are laid out.
                smoothScrollTo(0, index * rowHeight);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        return row;
    }

    private void refreshRows() {
        // Skips the blank rows at both ends. With offset 1 and five fonts there are seven
        // children, and i runs from 1 to 5.
        for (int i = offset; i < container.getChildCount() - offset; i++) {
            TextView row = (TextView) container.getChildAt(i);
            // isSelected is the view's own selected state, so no row is bold while the wheel is
            // not selected.
            boolean selected = isSelected() && i - offset == selectedIndex;
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            row.setAlpha(selected ? 1.0f : 0.5f);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshRows();
    }
}
