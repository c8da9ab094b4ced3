/*
 * Draws a grid of rounded square dots and animates them in an endless wave, with each dot flipping
 * a quarter turn one after another, column by column, then flipping back in reverse order. The
 * constructor reads the XML attributes, adds one ImageView per grid cell and builds a forward and
 * a backward RotateAnimation per dot, stored at that dot's child index. onMeasure sizes the view,
 * works out centering offsets and places the dots. onSizeChanged starts the first animation, and
 * from then on each animation's listener posts the next one until onDetachedFromWindow cancels and
 * clears both lists.
 */
package com.galletro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.lanmero.R;

public class SquareLoading extends ViewGroup {

    /**
     * These fields belong to each instance and are set from its own attributes.
     */
    private int loadingColor = Color.WHITE;
    private int dotSize = 36;
    private int cornerRadius = 8;
    private int dotSpacing = 8;

    /**
     * One animation per dot, at the same index as its child view; both lists are emptied on
     * detach.
     */
    private List<RotateAnimation> forwardAnimations;
    private List<RotateAnimation> backwardAnimations;
    private int columnCount = 4;
    private int rowCount = 3;
    /**
     * Index of the first dot of the bottom row, where each forward pass starts and each backward
     * pass ends; for the default 4 by 3 grid it is (3 - 1) * 4 = 8.
     */
    private int midIndex = 8;
    /**
     * Index of the last dot of the top row, where each forward pass ends and each backward pass
     * starts; 3 for four columns.
     */
    private int endIndex = 3;
    /**
     * Centering offsets set in onMeasure: offsetX is added to each dot's top coordinate and
     * offsetY to its left coordinate.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public SquareLoading(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        forwardAnimations = new ArrayList<>();
        backwardAnimations = new ArrayList<>();
        readAttributes(context, attrs);
    }

    private void cancelAnimations(List<RotateAnimation> animations) {
        if (animations != null) {
            for (RotateAnimation animation : animations) {
                animation.cancel();
            }
            animations.clear();
        }
    }

    private void layoutDots() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Column is i % columnCount and row is i / columnCount, with one dotSize left before
            // the first column and row. With dotSize 36, spacing 8 and no offset, child 5 (column
            // 1, row 1) gets left = 2 * 36 + 8 = 80 and top = 80.
            int l = (i % columnCount + 1) * dotSize + (i % columnCount) * dotSpacing + offsetY;
            int t = (i / columnCount + 1) * dotSize + (i / columnCount) * dotSpacing + (offsetX);
            int r = l + dotSize;
            int b = t + dotSize;
            child.layout(l, t, r, b);
        }
    }

    /**
     * Dots are placed by layoutDots during onMeasure, once the centering offsets are known, so
     * nothing is needed here.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Do nothing
    }

    /**
     * Returns the index of the dot that is animated after the given one.
     *
     * @param forward the state of the animation (forward or backward)
     * @param index   the current animator position
     */
    private int computeIndex(final boolean forward, int index) {
        // Forward passes climb each column from the bottom row, then jump to the bottom of the
        // next column, and backward passes walk that path in reverse. In a 4 by 3 grid, forward
        // from 8 gives 8, 4, 0, then 0 + 8 + 1 = 9, 5, 1, 10, 6, 2, 11, 7, 3. Backward from 3
        // gives 3, 7, 11, then 11 - 9 = 2, and so on down to 8.
        if (forward) {
            if (index < columnCount) {
                return index + midIndex + 1;
            } else {
                return index - columnCount;
            }
        } else {
            if (index > midIndex) {
                return index - (midIndex + 1);
            } else {
                return index + columnCount;
            }
        }
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        removeDots();
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquareLoading);
            loadingColor = a.getColor(R.styleable.SquareLoading_loadingColor, Color.WHITE);
            dotSize = a.getDimensionPixelSize(R.styleable.SquareLoading_dotSize, 36);
            cornerRadius = a.getDimensionPixelSize(R.styleable.SquareLoading_cornerRadius, 8);
            dotSpacing = a.getDimensionPixelSize(R.styleable.SquareLoading_dotSpacing, 8);

            int column = a.getInteger(R.styleable.SquareLoading_columnCount, 4);
            int row = a.getInteger(R.styleable.SquareLoading_rowCount, 3);
            // Out-of-range counts are ignored rather than clamped, so the previous values stay.
            if (column >= 2 && column <= 6) {
                columnCount = column;
            }
            if (row >= 2 && row <= 6) {
                rowCount = row;
            }
            a.recycle();
            // Only recomputed when attributes are present; otherwise the default values stay as
            // they were.
            midIndex = (rowCount - 1) * columnCount;
            endIndex = columnCount - 1;
        }
        createDots(context);
        createAnimations();
    }

    private void createAnimations() {
        /*
         * These animations do not contain any smart movement for the dots: all just rotate to degrees starting
         * from 0 to -90 or from -90 to 0.
         * Pivot point is the bottom-left corner of each dot.
         */
        for (int i = 0; i < getChildCount(); i++) {
            // Turning to -90 degrees swings the dot counterclockwise about that corner into the
            // space on its left, which is the room the leading dotSize in layoutDots leaves for
            // the first column. fillAfter holds the end angle until the backward animation runs.
            RotateAnimation forwardAnimation = new RotateAnimation(0f, -90f, 0f, dotSize);
            forwardAnimation.setDuration(300);
            forwardAnimation.setFillAfter(true);
            forwardAnimation.setInterpolator(new DecelerateInterpolator());
            final int index = i;
            forwardAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    // The next dot is posted when this one starts, not when it ends, so several
                    // dots turn at once. A move into a new column (index above midIndex) waits 100
                    // ms and a step within a column waits 50 ms. The last dot of the top row posts
                    // nothing.
                    if (index != endIndex) {
                        final int newIndex = computeIndex(true, index);
                        final int delay = newIndex > midIndex ? 100 : 50;
                        postForwardAnimation(newIndex, delay);
                    }
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Repeating animation when reaching the end
                    if (index == endIndex) {
                        postBackwardAnimation(endIndex, 300);
                    }
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // Do nothing
                }
            });
            this.forwardAnimations.add(forwardAnimation);

            RotateAnimation backwardAnimation = new RotateAnimation(-90f, 0f, 0f, dotSize);
            backwardAnimation.setDuration(300);
            backwardAnimation.setFillAfter(true);
            backwardAnimation.setInterpolator(new DecelerateInterpolator());
            backwardAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    // Mirrors the forward listener: a move into a new column (new index in the top
                    // row) waits 100 ms, otherwise 50 ms, and midIndex ends the chain.
                    if (index != midIndex) {
                        final int newIndex = computeIndex(false, index);
                        final int delay = newIndex < columnCount ? 100 : 50;
                        postBackwardAnimation(newIndex, delay);
                    }
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Repeating animation when reaching the end/start
                    if (index == midIndex) {
                        // Restarts the forward pass 300 ms after the backward pass returns to the
                        // first bottom-row dot, which keeps the loop running.
                        postForwardAnimation(midIndex, 300);
                    }
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
            this.backwardAnimations.add(backwardAnimation);
        }
    }

    private void createDots(final Context context) {
        // One drawable instance is shared by every dot, so all of them have the same color, size
        // and corner radius.
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(loadingColor);
        gd.setSize(dotSize, dotSize);
        gd.setCornerRadius(cornerRadius);
        for (int k = 0; k < columnCount * rowCount; k++) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(gd);
            addView(dot);
        }
    }

    private void removeDots() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    private void startBackwardAnimation(int index) {
        if (backwardAnimations != null && backwardAnimations.size() > index) {
            getChildAt(index).startAnimation(backwardAnimations.get(index));
        }
    }

    private void postBackwardAnimation(final int index, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startBackwardAnimation(index);
            }
        }, delay);
    }

    private void startForwardAnimation(int index) {
        if (forwardAnimations != null && forwardAnimations.size() > index) {
            getChildAt(index).startAnimation(forwardAnimations.get(index));
        }
    }

    private void postForwardAnimation(final int index, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startForwardAnimation(index);
            }
        }, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After both lists are cleared, any runnables still posted fail the size check in the
        // start methods and do nothing, so the chain stops.
        cancelAnimations(forwardAnimations);
        cancelAnimations(backwardAnimations);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        /*
         * Size needed by the dots: (count + 1) dot sizes plus (count - 1) spacings.
         * It is used for AT_MOST, and for EXACTLY when the given size is smaller;
         * otherwise the given size is kept and the dots are centered in it.
         */
        final int dotsWidth = (columnCount + 1) * dotSize + (columnCount - 1) * dotSpacing;
        final int dotsHeight = (rowCount + 1) * dotSize + (rowCount - 1) * dotSpacing;
        // In UNSPECIFIED mode the spec size is kept unchanged, and AT_MOST uses the grid size even
        // if it is above the limit.
        int width = widthSpecSize;
        int height = heightSpecSize;

        if (widthSpecMode == MeasureSpec.AT_MOST || (widthSpecMode == MeasureSpec.EXACTLY && widthSpecSize < dotsWidth)) {
            width = dotsWidth;
        }

        if (heightSpecMode == MeasureSpec.AT_MOST || (heightSpecMode == MeasureSpec.EXACTLY && heightSpecSize < dotsHeight)) {
            height = dotsHeight;
        }

        // Centers the grid; a size that is not larger resets the offset to zero.
        offsetX = 0;
        offsetY = 0;
        // Half the spare space goes on each side. With an exact width of 300 and a grid width of
        // (4 + 1) * 36 + 3 * 8 = 204, offsetY = 48, and an odd remainder drops one pixel.
        if (height > dotsHeight) {
            offsetX = (height - dotsHeight) / 2;
        }

        if (width > dotsWidth) {
            offsetY = (width - dotsWidth) / 2;
        }

        layoutDots();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Don't animate unless we have something to animate
        if (getChildCount() > 0) {
            // Starts the loop from the first dot of the bottom row; the listeners keep it going
            // from here.
            startForwardAnimation(midIndex);
        }
    }
}
