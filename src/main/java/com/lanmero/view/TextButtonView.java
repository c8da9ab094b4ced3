/*
 * Builds a selectable text button by inflating a title, an icon, a bottom dot and a pro label into
 * itself. Their values come from XML attributes when the button is created. The setters later
 * update single parts, and selection switches the title's font, appearance and colour together.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;


import com.lanmero.R;
import com.lanmero.util.FontUtils;

public class TextButtonView
        extends ScalingFrameLayout {


    private Drawable icon;
    private String text;
    private boolean bottomDotEnabled;
    private boolean proEnabled;

    /**
     * Every constructor chains to the three-argument form, so inflation and attribute reading
     * always happen once.
     */
    public TextButtonView(
            Context ctx
    ) {
        this(
                ctx, null
        );
    }

    public TextButtonView(
            Context ctx,
            AttributeSet attrs
    ) {
        this(
                ctx,
                attrs,
                0
        );
    }

    public TextButtonView(
            Context ctx,
            AttributeSet attrs,
            int defStyle
    ) {
        super(
                ctx,
                attrs,
                defStyle
        );
        init(
                ctx,
                attrs,
                defStyle
        );
    }

    public void init(
            Context ctx,
            AttributeSet attrs,
            int defStyle
    ) {
        LayoutInflater.from(
                ctx
        ).inflate(
                R.layout.view_text_button_select_layout,
                this
        );

        // Values are read by position from the TextButtonView styleable array. The array is
        // recycled once all three are read.
        TypedArray ta = ctx.obtainStyledAttributes(
                attrs,
                R.styleable.TextButtonView
        );

        text = ta.getString(
                2
        );

        icon = ta.getDrawable(
                1
        );

        bottomDotEnabled = ta.getBoolean(
                0,
                false
        );
        ta.recycle();


        TextView title = this.findViewById(
                R.id.title
        );
        title.setText(
                text
        );

        // Without an icon attribute, the layout's own icon is left unchanged.
        if (icon != null) {
            ImageView i = this.findViewById(
                    R.id.icon
            );
            i.setImageDrawable(
                    icon
            );
        }
        findViewById(R.id.bottomdot).setVisibility(
                bottomDotEnabled ? View.VISIBLE : View.GONE
        );
        // proEnabled is still false at this point, so the pro label starts hidden until
        // setProEnable shows it.
        findViewById(R.id.textPro).setVisibility(
                proEnabled ? View.VISIBLE : View.GONE
        );
    }
    public void setBottomdotEnable(boolean enabled) {
        bottomDotEnabled = enabled;
        findViewById(R.id.bottomdot).setVisibility(
                bottomDotEnabled ? View.VISIBLE : View.GONE
        );
    }
    /**
     * Loads the drawable from resources and replaces both the stored icon and the displayed one.
     */
    public void setImageResource(int resId) {
        this.icon = getContext().getResources().getDrawable(resId);
        ImageView i = this.findViewById(
                R.id.icon
        );
        i.setImageDrawable(
                icon
        );


    }
    public void setProEnable(boolean proEnabled) {
        this.proEnabled = proEnabled;

        findViewById(R.id.textPro).setVisibility(
                this.proEnabled ? View.VISIBLE : View.GONE
        );
    }

    /**
     * The text appearance is applied first. The font and colour set after it take precedence over
     * anything the style sets. The title and icon also get the selected state for their own
     * state-based drawables.
     */
    @Override
    public void setSelected(
            boolean selected
    ) {
        super.setSelected(selected);
        ((AppCompatTextView) findViewById(R.id.title)).setTextAppearance(getContext(), selected ? R.style.latoSemiBold :
                R.style.latoRegular);
        if (selected) {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                    (AppCompatTextView) findViewById(R.id.title));
        } else {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    (AppCompatTextView) findViewById(R.id.title));
        }
        (findViewById(R.id.title)).setSelected(selected);
        ((AppCompatTextView) findViewById(R.id.title)).setTextColor(getResources().getColor(selected ? R.color.app_theme_color : R.color.color_default));
        (findViewById(R.id.icon)).setSelected(selected);

    }

    /**
     * Keeps the field and the displayed title in step.
     */
    public void setText(
            String text
    ) {
        this.text = text;
        ((AppCompatTextView) findViewById(R.id.title)).setText(text);
    }


}
