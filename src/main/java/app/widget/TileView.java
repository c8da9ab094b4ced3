package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

/**
 * One tile of the gallery's page strip: an icon over its title. The tile carries its own layout
 * params so the strip can set its width when binding.
 */
public class TileView extends LinearLayout {
    private final ImageView imageView;
    private final TextView titleView;

    public TileView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // the chosen page's title in the theme colour, the others plain
        titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_primary_text));
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * The icon and title take the selected state (their drawables and colours follow it); the
     * title shows only on pages that have a header.
     */
    public void setSelectedState(boolean selected, boolean showHeader) {
        imageView.setSelected(selected);
        titleView.setSelected(selected);
        titleView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the icon and title take the state; the tile itself stays clickable.
     */
    public void setItemEnabled(boolean enabled) {
        imageView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }
}
