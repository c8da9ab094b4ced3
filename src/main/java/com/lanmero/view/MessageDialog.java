/*
 * Builds a title-less dialog from a caller-chosen layout. When the layout has a title view and the
 * message is non-empty, it shows that view with the custom regular font and the text. The first
 * constructor uses the DialogTheme style and a caller-given title id. The second uses the default
 * theme and the fixed title id, and also sets the font on a progress text view when the layout has
 * one.
 */
package com.lanmero.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.util.FontUtils;

public class MessageDialog extends Dialog{

    private Context context=null;
    private View titleBar=null, footerBar=null;
    private String title=null;
	
	public MessageDialog(Context context,String titleMsg, int layout, int titleId) {
		super(context, R.style.DialogTheme);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		if(findViewById(titleId) != null){
			if(!TextUtils.isEmpty(titleMsg)){
				TextView titleText=(TextView)findViewById(titleId);
				FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR,titleText);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(titleMsg);}
			}
	}

	public MessageDialog(Context context, String title,  int resId) {
		super(context);
		this.context=context;
		this.title=title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resId);
		if(findViewById(R.id.title) != null){
			if(!TextUtils.isEmpty(title)){
				TextView titleText=(TextView)findViewById(R.id.title);
				FontUtils.applyFont(this.context, FontUtils.Fonts.CUSTOM_FONT_REGULAR,titleText);
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(title);}
			}
		if(findViewById(R.id.tvProgress) != null)
			FontUtils.applyFont(this.context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView)findViewById(R.id.tvProgress));}
	}
