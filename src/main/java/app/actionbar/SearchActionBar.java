/*
 * Builds an action bar that shows a tag text in bold next to a cancel button. A caller may pass
 * its own click listener for cancel. With null, the bar handles cancel itself by ending the
 * activity with a cancelled result.
 */
package app.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.util.FontUtils;

/**
 * @desc Action bar with a tag title and a cancel button
 */
public class SearchActionBar extends LinearLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private OnClickListener clickListener;

    public SearchActionBar(Context context, String tagText, OnClickListener listener) {
        super(context);
        init(context, tagText, listener);
    }

    private void init(Context context, String tagText, OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.actionbar_search, this);

        // A null listener falls back to this bar's onClick, and that path needs the context to be
        // an Activity.
        if (clickListener == null) {
            this.clickListener = this;
        }
        final ImageView iv = findViewById(R.id.btnCancel);
        iv.setOnClickListener(this.clickListener);

        TextView currentViewTag = findViewById(R.id.tvCurrentViewTag);
        currentViewTag.setText(tagText);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_BOLD, currentViewTag);
    }

    /**
     * Sets RESULT_CANCELED before finish so the starting activity sees a cancellation. A context
     * that is not an Activity throws ClassCastException here.
     */
    @Override
    public void onClick(View v) {
        ((Activity) context).setResult(Activity.RESULT_CANCELED);
        ((Activity) context).finish();
    }


}
