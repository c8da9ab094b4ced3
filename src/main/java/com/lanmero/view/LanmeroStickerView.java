/*
 * Sticker container that inflates lanmero_sticker_view, keeps its ZoomLayout child, and sizes and
 * places that child from XML attributes or the application's processed bitmap. The constructor
 * reads the attributes, then gives the imgPush handle a ZoomRotateTouchListener built with the
 * resolved imageType. The first measure pass with layout params calls layoutSticker, which sets
 * the child's size once and sets margins that centre it or apply the offsets. setForcedSize
 * re-arms that measure step, and prepareContent detaches the handle and returns the ZoomLayout.
 * Clicks on the child are re-sent with this view as source.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;


import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;

public class LanmeroStickerView extends LinearLayout implements View.OnClickListener
{
	private 	ZoomLayout 								zoomLayout;
	private 	View.OnClickListener 					clickListener;
	private		boolean									centered = true;
	private		float									width;
	private		float									height;
	private		int										leftOffset = 0;
	private		int										topOffset = 0;
	private		String									imageType = "";
	private 	int 									forcedHeight = -1;
	private		int										forcedWidth = -1;
	private 	boolean 								sizeApplied = false;
	private 	boolean									measured = false;
	private 	float									density;

	private		float									handleWidth;
	private		float									handleHeight;
	private		float									baseWidth, baseHeight;
	private 	boolean									useBaseSize;

	public LanmeroStickerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LanmeroStickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Pixels per dp, used to scale the default dimensions.
		density = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1.f, context.getResources().getDisplayMetrics() );

		View view = inflate(context, R.layout.lanmero_sticker_view, null);

		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		zoomLayout = (ZoomLayout)view.findViewById(R.id.llFrameLayout);
		readAttributes(context, attrs);

		View imgPush = zoomLayout.findViewById(R.id.imgPush);
		// readAttributes must run first, because the listener receives imageType at construction.
		imgPush.setOnTouchListener(new ZoomRotateTouchListener(zoomLayout, imageType));

		zoomLayout.setOnClickListener(this);
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		if(attrs == null)
		{
			return;
		}

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LanmeroStickerView);

		if(arr != null)
		{
			int count = arr.getIndexCount() ;
			for(int i = 0; i < count; i++)
			{
				int index = arr.getIndex(i) ;

				// Indexes are compared as raw numbers, so they depend on the entry order of the
				// LanmeroStickerView styleable. No branch reads indexes 1 or 5.
				if(index == 0)
				{
					centered = arr.getBoolean(index, true);
				}
				else if(index == 2)
				{
					height = arr.getDimension(index, 150.f* density);
				}
				else if(index == 3)
				{
					width = arr.getDimension(index, 150.f* density);
				}
				else if(index == 7)
				{
					handleHeight = arr.getDimension(index, 30.f* density);
				}
				else if(index == 6)
				{
					handleWidth = arr.getDimension(index, 30.f* density);
				}
				else if(index == 4)
				{
					leftOffset = (int)arr.getDimension(index, 0.f* density);
				}
				else if(index == 8)
				{
					topOffset = (int)arr.getDimension(index, 0.f* density);
				}
				else if(index == 9)
				{
					imageType = arr.getString(index);
				}
			}
			arr.recycle();
		}

		// For image stickers, the bitmap's shape replaces the width and height attributes.
		if (!TextUtils.isEmpty(imageType) && imageType.equals("image"))
		{
			Bitmap bitmap = LanmeroApplication.getInstance().getProcessedBitmap2();
			if (bitmap != null)
			{
				// bw holds the bitmap height and bh its width. Example: 400 wide by 800 high gives
				// ratio 2, so width is 400 and height 800, the bitmap's own pixel size.
				int bw = bitmap.getHeight();
				int  bh = bitmap.getWidth();

				float aspectRatio = (float)bw/(float)bh;
				if(aspectRatio > 1.f)
				{
					width = (float) bh;
					height = (float) bh * aspectRatio;
				}
				else
				{
					height = (float) bw;
					width = (float) bw / aspectRatio;
				}
			}
			else
			{
				// With the ratio fixed at 1, the else branch runs, giving a square of
				// stickers_default_height per side.
				float aspectRatio = 1.f;
				if(aspectRatio > 1.f)
				{
					height = (width = getResources().getDimension(R.dimen.stickers_default_height)) * aspectRatio;
				}
				else
				{
					width =(height = getResources().getDimension(R.dimen.stickers_default_height))  / aspectRatio;
				}
			}
		}
	}

	private void applyBitmapSize()
	{
		Bitmap bitmap = LanmeroApplication.getInstance().getProcessedBitmap2();
		if (bitmap != null)
		{
			int bw = bitmap.getHeight();
			int bh = bitmap.getWidth();

			float aspectRatio = (float)bw/(float)bh;

			// Keeps the bitmap's ratio but takes size from the base values. Example: a bitmap 800
			// wide by 400 high has ratio 0.5, so baseHeight 200 gives height 200 and width 400. A
			// taller bitmap takes baseWidth as width instead.
			if(useBaseSize)
			{
				bh = (int) baseWidth;
				bw = (int) baseHeight;
			}

			if(aspectRatio > 1.f)
			{
				height = (width = bh) * aspectRatio;
			}
			else
			{
				width =(height = bw)  / aspectRatio;
			}
		}
	}

	private void updateFromMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Runs once until setForcedSize clears measured.
		if(getLayoutParams() == null  || measured)
			return;

		measured = true;

		// MATCH_PARENT takes the spec size; any other value is used as given.
		int width = getLayoutParams().width == LayoutParams.MATCH_PARENT?
						MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
		int height = getLayoutParams().height == LayoutParams.MATCH_PARENT?
						MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;

		layoutSticker(width, height);


	}

	private void layoutSticker(int parentWidth, int parentHeight)
	{
		if(useBaseSize)
			applyBitmapSize();

		FrameLayout.LayoutParams fp =  ((FrameLayout.LayoutParams)zoomLayout.getLayoutParams());

		// sizeApplied is never reset, so the child's size is set only on the first call; later
		// calls only move it.
		if(!sizeApplied)
		{
			sizeApplied = true;

			fp.width = (int) width;
			fp.height = (int) height;
		}

		int sizeY = forcedHeight;
		int sizeX = forcedWidth;

		// Without both forced values, the area is the parent's width and its height minus twice
		// abc_action_button_min_width.
		if(sizeY == -1 || sizeX == -1)
		{
			sizeY = parentHeight - ( 2 * getContext().getResources().getDimensionPixelOffset(R.dimen.abc_action_button_min_width));
			sizeX = parentWidth;
		}

		int left;
		int top;

		if(centered)
		{
			// Example: a 400-pixel-wide sticker in a 1080-pixel area gets a left margin of 340.
			left = (sizeX / 2) - (fp.width / 2);
			top = (sizeY / 2) - (fp.height / 2);
		}
		else
		{
			// Negative offsets are clamped to 0.
			left = leftOffset > 0? leftOffset : 0;
			top = topOffset > 0? topOffset : 0;
		}

		fp.leftMargin = left;
		fp.topMargin = top;

		zoomLayout.setParams(fp);
	}

	public View prepareContent()
	{
		View imgView;

		if (!TextUtils.isEmpty(imageType) && imageType.equals("image"))
		{
			imgView = zoomLayout.findViewById(R.id.imgView);
		}
		else
		{
			imgView = zoomLayout.findViewById(R.id.txtView);
		}
		// The background is cleared on imgView or txtView, chosen by imageType as in
		// setControlsVisibility.
		imgView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		View imgPush = zoomLayout.findViewById(R.id.imgPush);

		// The handle is removed from its parent, so later lookups for imgPush may no longer find
		// it.
		if(imgPush.getParent() != null)
			((ViewGroup)imgPush.getParent()).removeView(imgPush);

		return zoomLayout;
	}

	public void setBaseSize(boolean useBase, float width, float height)
	{
		// Read only by layoutSticker, which runs again only after setForcedSize clears measured.
		baseWidth = width;
		baseHeight = height;
		useBaseSize = useBase;
		invalidate();
	}

	public void setForcedSize(int w, int h)
	{
		// Both values must be other than -1 to be used; if either is -1, layoutSticker falls back
		// to the parent-derived area.
		forcedWidth = w;
		forcedHeight = h;
		measured = false;

		invalidate();
	}

	@Override
	public void onClick(View view)
	{
		// Re-sends the click with this view as source, not the inner child.
		if(clickListener != null)
			clickListener.onClick(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateFromMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setOnClickListener(OnClickListener h)
	{
		// Stores the listener instead of registering it on this view, so it fires only for clicks
		// on zoomLayout.
		clickListener = h;
	}

	public void setControlsVisibility(int mode)
	{
		View view;

		if (!TextUtils.isEmpty(imageType) && imageType.equals("image"))
		{
			view = zoomLayout.findViewById(R.id.imgView);
		}
		else
		{
			view = zoomLayout.findViewById(R.id.txtView);
		}

		if (mode == View.VISIBLE)
			view.setBackgroundResource(R.drawable.image_bg);
		else
			view.setBackgroundColor(getResources().getColor(android.R.color.transparent));


		View imgPush = zoomLayout.findViewById(R.id.imgPush);

		// The handle may already be detached by prepareContent.
		if(imgPush == null)
			return;

		imgPush.setVisibility(mode);

	}

	public ImageView getImageView()
	{
		return ((ImageView)findViewById(R.id.imgView));
	}

	public void setScale(float scale)
	{
		FrameLayout.LayoutParams fp = ((FrameLayout.LayoutParams)zoomLayout.getLayoutParams());
		// Multiplies the child's current drawn size, so repeated calls compound; 200 pixels at
		// scale 1.5 becomes 300. Before the first layout the width is 0.
		fp.width = (int)(zoomLayout.getWidth()*scale);
		fp.height = (int)(zoomLayout.getHeight()*scale);

		zoomLayout.setLayoutParams(fp);
	}

	public ViewGroup.LayoutParams getViewLayoutParams()
	{
		return zoomLayout.getLayoutParams();
	}

}
