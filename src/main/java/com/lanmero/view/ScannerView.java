package com.lanmero.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.callback.SimpleActionCallback;
import com.lanmero.util.Utils;

/**
 * Overlay shown while an image is being processed: a bright line sweeps down and up over the
 * area where the image is shown (the image fitted and centred in this view), leaving a light
 * trail behind it.
 */
public class ScannerView extends View {

    private static final long SWEEP_DURATION = 1500;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final float lineHeight = Utils.dpToPx(2);
    private final float trailHeight = Utils.dpToPx(48);
    private int imageWidth;
    private int imageHeight;
    private ValueAnimator animator;
    private float position;
    private boolean scanning;
    private SimpleActionCallback stopCallback;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The image whose shown area is scanned; only its size is used.
     */
    public void setImageView(Bitmap bitmap) {
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        invalidate();
    }

    /**
     * Starts sweeping, repeating until stopScanning or stop is called.
     */
    public void startScanning() {
        cancelAnimator();
        stopCallback = null;
        scanning = true;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    finishScanning();
                }
            }
        });
        animator.start();
    }

    /**
     * Lets the current sweep run to its end, then clears the overlay and calls the callback. When
     * no scan is running the callback is called at once.
     */
    public void stopScanning(SimpleActionCallback callback) {
        if (animator == null || !animator.isRunning()) {
            scanning = false;
            invalidate();
            if (callback != null) {
                callback.onSimpleAction();
            }
            return;
        }
        stopCallback = callback;
        animator.setRepeatCount(0);
    }

    /**
     * Stops at once and clears the overlay; no callback is called.
     */
    public void stop() {
        stopCallback = null;
        cancelAnimator();
        scanning = false;
        invalidate();
    }

    private void finishScanning() {
        animator = null;
        scanning = false;
        invalidate();
        SimpleActionCallback callback = stopCallback;
        stopCallback = null;
        if (callback != null) {
            callback.onSimpleAction();
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }

    private void updateImageRect() {
        float width = getWidth();
        float height = getHeight();
        if (imageWidth > 0 && imageHeight > 0 && width > 0 && height > 0) {
            float scale = Math.min(width / imageWidth, height / imageHeight);
            float shownWidth = imageWidth * scale;
            float shownHeight = imageHeight * scale;
            float left = (width - shownWidth) / 2f;
            float top = (height - shownHeight) / 2f;
            imageRect.set(left, top, left + shownWidth, top + shownHeight);
        } else {
            imageRect.set(0, 0, width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!scanning) {
            return;
        }
        updateImageRect();
        float y = imageRect.top + position * imageRect.height();
        // The trail lies on the side the line comes from: above it on the way down, below on the
        // way up.
        boolean goingDown = animator == null || animator.getCurrentPlayTime() / SWEEP_DURATION % 2 == 0;
        float trailStart = goingDown ? Math.max(imageRect.top, y - trailHeight) : Math.min(imageRect.bottom, y + trailHeight);
        trailPaint.setShader(new LinearGradient(0, trailStart, 0, y, Color.TRANSPARENT, 0x66FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(imageRect.left, Math.min(trailStart, y), imageRect.right, Math.max(trailStart, y), trailPaint);
        canvas.drawRect(imageRect.left, y - lineHeight / 2f, imageRect.right, y + lineHeight / 2f, linePaint);
    }
}
