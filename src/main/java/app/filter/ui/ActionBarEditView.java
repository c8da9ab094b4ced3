/*
 * Builds an action bar from an inflated layout and routes the next, sub-text and back buttons to
 * one caller-supplied listener, which tells them apart by view id. The title is set and given the
 * bold font, then cleared to an empty string and made visible, so the title passed in is not what
 * stays on screen.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.util.FontUtils;

public class ActionBarEditView extends LinearLayout {

    public ActionBarEditView(Context context, String title, OnClickListener onClickListener) {
        super(context);
        bindViews(context, title, onClickListener);
    }


    private void bindViews(Context context, String title, OnClickListener onClickListener) {
        LayoutInflater.from(context).inflate(R.layout.actionbar_template_edit_text, this);
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(title);
        TextView txtTitle = findViewById(R.id.tvCurrentViewTag);
        findViewById(R.id.btnNext).setOnClickListener(onClickListener);
        findViewById(R.id.btnSubText).setOnClickListener(onClickListener);
        findViewById(R.id.btnBack).setOnClickListener(onClickListener);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_BOLD, txtTitle);

        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText("");
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setVisibility(View.VISIBLE);
    }
}
