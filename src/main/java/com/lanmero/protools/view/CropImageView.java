/*
 * Shows a CropBox over a view sized to the bitmap's aspect ratio, and offers static helpers that
 * apply a saved crop to a bitmap. setBitmap feeds onMeasure; the first onDraw builds the box from
 * the canvas size with the stored listener, image size, crop and ratio. Touches reach the box only
 * once a bitmap is set and crop touch mode is enabled. cropBitmap rotates, crops and flips a
 * bitmap using rotateBitmap, which relies on the two fit-scale methods.
 */
package com.lanmero.protools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.protools.models.Crop;
import com.lanmero.util.Utils;

public class CropImageView extends View implements View.OnTouchListener {
	private LanmeroBaseActivity activity;
	private int bitmapWidth;
	private int bitmapHeight;
	private double bitmapRatio;
	private int viewWidth;
	private int viewHeight;
	private boolean cropTouchEnabled;
	private boolean bitmapSet;
	private CropBox cropBox;
	private double ratio;
	private CropBox.OnBoxChangeListener boxChangeListener;
	private Crop crop;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a bitmap the ratio is 0 and the default measure applies; otherwise the largest
		// box of that ratio inside the parent is forced: a 1080 × 1920 parent gives 1080 × 720 at
		// ratio 1.5 and 960 × 1920 at ratio 0.5.
		if (bitmapRatio != 0) {
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

			int width;
			int height;

			if (parentWidth / bitmapRatio < parentHeight) {
				width = parentWidth;
				height = (int) (Math.round(width / bitmapRatio));
			} else {
				height = parentHeight;
				width = (int) Math.round(height * bitmapRatio);
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		// The box is built once, with the first canvas size; the image size is set before setRatio
		// because setRatio reports the new rectangle in image pixels.
		if (null == cropBox) {
			cropBox = new CropBox(activity, viewHeight, viewWidth, boxChangeListener);
			cropBox.setImageWidth(bitmapWidth);
			cropBox.setImageHeight(bitmapHeight);
			cropBox.setCrop(crop);
			if (ratio != 0) {
				cropBox.setRatio(ratio);
			}
		}
		if (bitmapSet) {
			cropBox.draw(canvas);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the event pass on; otherwise it is consumed and the view is
		// redrawn.
		if (cropBox == null || !bitmapSet || !cropTouchEnabled)
			return false;
		cropBox.onTouchEvent(event);
		invalidate();
		return true;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		// For example, 4000 × 3000 gives 1.333.
		this.bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		this.bitmapSet = true;

	}

	/**
	 * The ratio is forwarded now if the box already exists, otherwise when the box is created.
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
		if (cropBox != null) {
			cropBox.setRatio(ratio);
		}
	}

	public double getBitmapRatio() {
		return bitmapRatio;
	}

	public void setCrop(Crop crop) {
		this.crop = crop;
	}

	public void setEnableCropTouchMode(boolean enable) {
		this.cropTouchEnabled = enable;
	}

	public void setOnBoxChangeListener(CropBox.OnBoxChangeListener boxChangeListener) {
		this.boxChangeListener = boxChangeListener;
	}

	/**
	 * Returns a factor of at least 1 for a rotation in degrees. Two corners are rotated back about
	 * the centre, and the length where the rotated left edge crosses the axes is measured. A
	 * multiple of 90 degrees returns exactly 1.
	 */
	public static float getFitScaleWidth(Bitmap bm, float angledeg) {
		float resWidth;
		float srcW = bm.getWidth();
		float srcH = bm.getHeight();
		// This is a float remainder, so 0, 90, -180 and 270 all return 1.
		if (angledeg % 90 == 0) {
			return 1;
		}
		// At 45 degrees |sin| × |cos| × 2 is 1, so the factor becomes (resWidth + srcW) / srcW.
		float angle = (float) (angledeg * Math.PI / 180);
		float sinAngle = (float) Math.sin(angle);
		float cosAngle = (float) Math.cos(angle);
		float sw = -srcW / 2;
		float sh = -srcH / 2;
		// corners are rotated back by the angle around the image center
		double backAngle = -angle;
		float cosBack = (float) Math.cos(backAngle);
		float sinBack = (float) Math.sin(backAngle);
		float halfW = srcW / 2;
		float halfH = srcH / 2;
		// top-left corner
		float x1 = cosBack * sw + sinBack * sh + halfW;
		// Rotates the offset from the centre and adds the half size back; the bottom-left corner
		// uses +halfH as its y offset.
		float y1 = sinBack * -sw + sh * cosBack + halfH;
		// bottom-left corner
		float x2 = sw * cosBack + sinBack * halfH + halfW;
		float y2 = -sw * sinBack + cosBack * halfH + halfH;

		if (angle > 0) {
			float dx = x1 - x2;
			float dy = y1 - y2;
			// intersections of the rotated left edge with the image axes
			float ix = x1 - dx / dy * y1;
			float iy = y1 - dy / dx * x1;
			resWidth = (float) Math.sqrt(ix * ix + iy * iy);
		} else {
			resWidth = 0;
		}

		if (angle < 0) {
			float dx = x1 - x2;
			float dy = y1 - y2;
			// For negative angles the crossings are taken against the bottom edge: ix is x at y =
			// srcH, and iy is the height above the bottom at x = 0.
			float ix = dx / dy * (srcH - y1) + x1;
			float iy = srcH - (y1 - dy / dx * x1);
			resWidth = (float) Math.sqrt(ix * ix + iy * iy);
		}

		// Every term is non-negative, so the result is never below 1. Multiples of 90 degrees
		// return 1 before this point.
		return (resWidth * Math.abs(sinAngle) * Math.abs(cosAngle) * 2 + srcW) / srcW;
	}

	/**
	 * Uses the same method as getFitScaleWidth, but with the top edge through the top-left and
	 * top-right corners, relative to the height, and with no split on the angle's sign.
	 */
	public static float getFitScaleHeight(Bitmap bm, float angledeg) {
		float srcW = bm.getWidth();
		float srcH = bm.getHeight();
		if (angledeg % 90 == 0) {
			return 1;
		}
		float angle = (float) (angledeg * Math.PI / 180);
		float sinAngle = (float) Math.sin(angle);
		float cosAngle = (float) Math.cos(angle);
		float sw = -srcW / 2;
		float sh = -srcH / 2;
		// corners are rotated back by the angle around the image center
		double backAngle = -angle;
		float cosBack = (float) Math.cos(backAngle);
		float sinBack = (float) Math.sin(backAngle);
		float halfW = srcW / 2;
		float halfH = srcH / 2;
		// top-left corner
		float x1 = cosBack * sw + sinBack * sh + halfW;
		float y1 = -sw * sinBack + cosBack * sh + halfH;
		// top-right corner
		float x2 = cosBack * halfW + sinBack * sh + halfW;
		float y2 = -halfW * sinBack + sh * cosBack + halfH;

		float dx = x1 - x2;
		float dy = y1 - y2;
		// intersections of the rotated top edge with the image bounds
		float ix = y1 + dy / dx * (srcW - x1);
		float iy = srcW - (x1 - dx / dy * y1);
		float resHeight = (float) Math.sqrt(ix * ix + iy * iy);

		return (resHeight * Math.abs(sinAngle) * Math.abs(cosAngle) * 2 + srcH) / srcH;
	}

	/**
	 * A null crop returns the input; without both points only the flip is applied. With both
	 * points, the bitmap is rotated freely, then by the canvas rotation, then cut and flipped; a
	 * recycled bitmap gives null.
	 */
	public static Bitmap cropBitmap(Bitmap bmpTemp, com.lanmero.crop.Crop crop) {
		Bitmap bmpResult = bmpTemp;
		if (crop != null) {
			if ((crop.getStart() != null) && (crop.getEnd() != null)) {
				Bitmap bmp = bmpTemp;
				if (crop.getRotation() != 0) {
					Matrix m = new Matrix();
					m.postRotate(crop.getRotation());
					bmp = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), m, true);
				}
				int degree = crop.getCanvasRotation();
				bmp = rotateBitmap(bmp, degree);
				int bmpHeight = bmp.getHeight();
				int bmpWidth = bmp.getWidth();
				// The start point scales by bitmap size over device size, and the crop size by
				// bitmap size over image size: 500 of 1000 image pixels on a 4000-pixel bitmap
				// gives 2000.
				float devWidthScaleFactor = (float) (bmpWidth / crop.getDevWidth());
				float devHeightScaleFactor = (float) (bmpHeight / crop.getDevHeight());
				float xCorner = devWidthScaleFactor * crop.getStart().x;
				float yCorner = devHeightScaleFactor * crop.getStart().y;
				int cropHeight = (int) Math.abs(crop.getEnd().y - crop.getStart().y);
				int cropWidth = (int) Math.abs(crop.getEnd().x - crop.getStart().x);
				int imageWidth = crop.getImageWidth();
				int imageHeight = crop.getImageHeight();
				int newCropWidth = (int) (((float) (cropWidth * bmpWidth) / imageWidth));
				int newCropHeight = (int) (((float) (cropHeight * bmpHeight) / imageHeight));

				// Odd sizes drop to the even value below; a size of 1 stays 1.
				if (newCropWidth % 2 != 0 && newCropWidth > 1) {
					newCropWidth--;
				}
				if (newCropHeight % 2 != 0 && newCropHeight > 1) {
					newCropHeight--;
				}

				// The size is cut to what remains of the bitmap: height 1000, corner 900 and size
				// 200 give 100.
				int yCornerInt = (int) yCorner;
				if ((bmpHeight) > (yCornerInt + newCropHeight)) {
					cropHeight = newCropHeight;
				} else {
					cropHeight = bmpHeight - yCornerInt;
				}
				int xCornerInt = (int) xCorner;
				if ((bmpWidth) > (xCornerInt + newCropWidth)) {
					cropWidth = newCropWidth;
				} else {
					cropWidth = bmpWidth - xCornerInt;
				}

				if (!bmp.isRecycled()) {
					Matrix m = new Matrix();
					m.preScale(crop.getHFlip(), crop.getVFlip());
					bmpResult = Bitmap.createBitmap(bmp, xCornerInt, yCornerInt, cropWidth, cropHeight, m, true);

					int width = bmpResult.getWidth();
					int height = bmpResult.getHeight();

					// The clamp can leave an odd size, so each odd dimension above 1 is shrunk by
					// one pixel: 1001 × 750 becomes 1000 × 750.
					if ((width % 2 == 1) || (height % 2 == 1)) {
						if (width % 2 == 1 && width > 1) {
							width--;
						}

						if (height % 2 == 1 && height > 1) {
							height--;
						}
						bmpResult = Bitmap.createScaledBitmap(bmpResult, width, height, true);
					}
				} else {
					bmpResult = null;
				}
			} else {
				Matrix m = new Matrix();
				m.preScale(crop.getHFlip(), crop.getVFlip());
				bmpResult = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), m, true);
			}
		}
		return bmpResult;
	}

	/**
	 * An angle of 0 returns the same bitmap. Otherwise it draws into a new bitmap, swapping width
	 * and height only for 90 and 270; the matrix moves the source centre to the origin, rotates,
	 * scales, and moves it to the output centre.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int degree) {
		if (degree == 0) {
			return bmp;
		}
		int inWidth = bmp.getWidth();
		int inHeight = bmp.getHeight();
		int outWidth = inWidth;
		int outHeight = inHeight;
		if (degree == 90 || degree == 270) {
			outWidth = inHeight;
			outHeight = inWidth;
		}

		Bitmap imageOut = Bitmap.createBitmap(outWidth, outHeight, Utils.getConfigOrDefault(bmp));
		Canvas canvas = new Canvas(imageOut);

		Rect destRect = new Rect(0, 0, outWidth, outHeight);
		Matrix matrix = new Matrix();
		float inCenterX = destRect.exactCenterX();
		float inCenterY = destRect.exactCenterY();
		matrix.postTranslate(-inWidth / 2, -inHeight / 2);
		matrix.postRotate(degree);

		float scale = getFitScaleWidth(bmp, degree);

		float scaleHeight = getFitScaleHeight(bmp, degree);

		// Landscape sources use the height factor; at multiples of 90 both factors are 1, so
		// right-angle turns are not scaled.
		if (inHeight < inWidth) {
			scale = scaleHeight;
		}

		matrix.postScale(scale, scale);
		matrix.postTranslate(inCenterX, inCenterY);

		canvas.drawBitmap(bmp, matrix, null);
		matrix.reset();
		return imageOut;
	}

}
