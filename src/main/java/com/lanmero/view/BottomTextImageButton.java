/*
 * A compound button with an icon above a title, inflated into a scaling frame layout. Its text and
 * icon come from styleable attributes at construction and can be replaced later. Selection changes
 * the title's text style and passes the selected state to both child views.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;


import com.lanmero.R;

public class BottomTextImageButton extends ScalingFrameLayout {

	private Drawable icon;
	private String text;
	
	/**
	 * Passes a defStyle of 0 to the three-argument constructor, which runs initView.
	 */
	public BottomTextImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initView(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater.from(context).inflate(R.layout.bottom_text_image_button, this, true);

		// Reads the attributes by raw index 2 for text and 1 for icon, so the order of the
		// styleable declaration decides which values are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomTextImageButton);
		text = typedArray.getString(2);
		icon = typedArray.getDrawable(1);
		typedArray.recycle();
		
		((TextView) findViewById(R.id.title)).setText(text);
		// Without an icon attribute, the image view keeps whatever the layout gives it.
		if (icon != null) {
			((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
		}
	}
	
	/**
	 * Also stores the drawable in the icon field.
	 */
	public void setImageResource(int drawable) {
		icon = getContext().getResources().getDrawable(drawable);
		((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
	}
	
	@Override
	public void setSelected(boolean selected) {
		AppCompatTextView titleTextView = findViewById(R.id.title);
		titleTextView.setTextAppearance(getContext(), selected ? R.style.latoSemiBold : R.style.latoRegular);

		findViewById(R.id.title).setSelected(selected);
		findViewById(R.id.icon).setSelected(selected);
	}
	
	public void setText(String text) {
		this.text = text;
		((AppCompatTextView) findViewById(R.id.title)).setText(text);
	}
	
	/**
	 * Installs the theme color state list, so the selected flag set next picks the color from it.
	 */
	public void setTextSelectedWithThemeColor(boolean selected) {
		((TextView) findViewById(R.id.title)).setTextColor(getResources().getColorStateList(R.color.theme_text_color));
		findViewById(R.id.title).setSelected(selected);
	}

	public BottomTextImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

}
