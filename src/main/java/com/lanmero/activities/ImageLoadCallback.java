/*
 * Carries the tool, URI and mode chosen on the photo selection screen into a bitmap load. When a
 * non-null bitmap arrives, it hands the bitmap to the activity's crop flow, with a
 * CropResultCallback that reads these same fields.
 */
package com.lanmero.activities;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.lanmero.util.FilterCreater;

import app.callback.BitmapLoadCallback;

class ImageLoadCallback implements BitmapLoadCallback
{
	final PhotoSelectionActivity activity;
	final FilterCreater.TOOLS tool;
	final Uri uri;
	final int mode;
	ImageLoadCallback(PhotoSelectionActivity activity, FilterCreater.TOOLS tool, Uri uri, int mode)
	{
		this.activity = activity;
		this.tool = tool;
		this.uri = uri;
		this.mode = mode;
	}

	@Override
	public void onRequestError(VolleyError error)
	{

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			activity.startCropWithBitmap(bitmap, new CropResultCallback(this), mode);
		}
	}
}
