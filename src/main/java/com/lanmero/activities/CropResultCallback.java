/*
 * Receives the cropped bitmap after the crop screen returns, and closes the selection screen with
 * an OK result. It takes the tool, URI and mode from the ImageLoadCallback that created it, stores
 * the bitmap application-wide, starts the editor when a tool is set, and returns the source path.
 */
package com.lanmero.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanmero.application.BaseApplication;
import com.lanmero.crop.Crop;
import com.lanmero.crop.CropView;
import com.lanmero.crop.TrimInfo;
import com.lanmero.util.FilterCreater;

class CropResultCallback implements CropView.CropCallback
{
	final ImageLoadCallback imageLoadCallback;

	@Override
	public void onCropReady(Crop crop, Bitmap croppedBitmap, TrimInfo trimInfo)
	{
		// handleActivityResult passes a null bitmap when the crop result is not OK. In that case
		// nothing happens and the selection screen stays open.
		if (croppedBitmap != null)
		{
			BaseApplication.getBaseApplication().setCurrentBitmap(croppedBitmap);
			if (imageLoadCallback.tool != null)
			{
				BaseApplication.getBaseApplication().startEditor(imageLoadCallback.tool, crop, imageLoadCallback.uri, imageLoadCallback.mode, trimInfo);
			}
			Intent intent = new Intent();
			intent.putExtra("param", imageLoadCallback.uri.getPath());
			intent.putExtra("param1", "image/jpeg");
			if (imageLoadCallback.tool == FilterCreater.TOOLS.DARKROOM)
			{
				imageLoadCallback.activity.showProcessingDialog(false);
			}
			imageLoadCallback.activity.setResult(Activity.RESULT_OK,intent);
			imageLoadCallback.activity.finish();
		}
	}

	CropResultCallback(ImageLoadCallback imageLoadCallback)
	{
		this.imageLoadCallback = imageLoadCallback;
	}
}
