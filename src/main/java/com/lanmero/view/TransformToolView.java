/*
 * Implements a rotate, flip and crop tool over three bitmaps. sourceBitmap is the input as given
 * and is used only by resetFilter. workBitmap builds up the quarter turns and flips. displayBitmap
 * is workBitmap redrawn at the slider's angle with a fit scale. The rotate slider and reset button
 * call applyRotation, and the radio group calls onCheckedChanged to turn, flip or pick a crop
 * ratio. Every change re-renders the GPU view and updates a CropImageView overlay added to the
 * fragment. getCombinedBitmap returns that overlay's crop of displayBitmap. setBitmap and
 * setGPUImageView must run before the menu is built or onEnter is called, since both dereference
 * their results.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.horizontalwheelview.HorizontalProgressWheelView;
import com.lanmero.R;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import app.core.CropView;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class TransformToolView extends BaseToolView implements RadioGroup.OnCheckedChangeListener, CropView.CropListener {
    /**
     * cropRatio is the crop box's width/height; while 0, onMeasure passes the specs through
     * unchanged. fitScale is the last uniform scale used by applyRotation.
     */
    private float cropRatio = 0, fitScale = 0;
    private int baseRotation = 0, pendingRotation = 0;
    /**
     * totalRotation is compared with the requested angle to skip redundant redraws.
     * rotateWorkBitmap shifts it so that the next applyRotation call always redraws.
     */
    private int totalRotation = 0;
    private Bitmap displayBitmap, workBitmap, sourceBitmap;
    private CropImageView cropOverlay;
    private HorizontalProgressWheelView rotateSlider;
    private GPUImageView gpuImageView;
    /**
     * Last chosen crop button; turn and flip buttons never replace it.
     */
    private int selectedCropId = R.id.cropFree;

    public TransformToolView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    private void applyCropRatio(float ratio, boolean showGrid, boolean overlay) {
        // instanceof is also false while the overlay is null, so nothing happens before the first
        // overlay exists. When overlay is true the overlay is rebuilt; otherwise the existing one
        // gets the new displayBitmap and ratio.
        if (cropOverlay instanceof CropImageView) {
            cropRatio = ratio;
            if (overlay) {
                showCropOverlay(ratio, showGrid);
            } else {
                cropOverlay.setBitmap(displayBitmap);
                cropOverlay.applyTransform(ratio, showGrid, -1, -1);
                cropOverlay.invalidate();
            }
        }
    }

    private void refreshGpuImage() {
        // The view's aspect follows displayBitmap. Example: 1200x800 gives 1.5.
        gpuImageView.setRatio((float) displayBitmap.getWidth() / (float) displayBitmap.getHeight());
        gpuImageView.resetImage(displayBitmap);
        gpuImageView.requestRender();
    }

    // Scale that keeps the rotated image covering its bounds, relative to the width
    private float computeFitScaleX(float degrees) {
        // Rotates the corner points by -rad about the centre and takes intersection points; the
        // extra width is xComp·|sin|·|cos|·2. That term vanishes at 0 and peaks near 45 degrees.
        float w = workBitmap.getWidth();
        float h = workBitmap.getHeight();
        if (degrees == 0)
            return 1;
        float rad = (float) (degrees * Math.PI / 180);
        float sInR = (float) Math.sin(rad);
        float cosR = (float) Math.cos(rad);
        float cx = -w / 2;
        float cy = -h / 2;
        float ax = -cx;
        float by = h / 2;
        float cxc = (float) Math.cos(-rad) * cx + (float) Math.sin(-rad) * cy + w / 2;
        float cyc = (float) Math.sin(-rad) * ax + cy * (float) Math.cos(-rad) + by;
        float axc = cx * (float) Math.cos(-rad) + (float) Math.sin(-rad) * by + w / 2;
        float bxc = ax * (float) Math.sin(-rad) + (float) Math.cos(-rad) * by + by;
        float xComp = 0;
        // Positive and negative angles use mirrored intersection formulas; each branch measures
        // its point's distance from the origin.
        if (rad > 0) {
            float x1dash = cxc - (cxc - axc) / (cyc - bxc) * cyc;
            float y1dash = cyc - (cyc - bxc) / (cxc - axc) * cxc;
            xComp = (float) Math.sqrt(x1dash * x1dash + y1dash * y1dash);
        }
        if (rad < 0) {
            float x1dash = (cxc - axc) / (cyc - bxc) * (h - cyc) + cxc;
            float y1dash = h - (cyc - (cyc - bxc) / (cxc - axc) * cxc);
            xComp = (float) Math.sqrt(x1dash * x1dash + y1dash * y1dash);
        }
        return (xComp * Math.abs(sInR) * Math.abs(cosR) * 2 + w) / w;
    }

    private void setupRadioIcons(View v) {
        ((RadioButton) v.findViewById(R.id.rotate_clock)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transform_rotate_right, 0, 0);
        ((RadioButton) v.findViewById(R.id.flipHorizontal)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transform_flip_horizontal, 0, 0);
        ((RadioButton) v.findViewById(R.id.flipVertical)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transform_flip_vertical, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropFree)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_free, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropInstagram)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_square, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropInstaStory)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_9r16, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropFbProfile)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_square, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropFbCover)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_8r3, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropTwitter)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_16r9, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropYoutube)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_16r9, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropSnapChatStory)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_9r16, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropPintrest)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_2r3, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropBlogpost)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_square, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropFbAd)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_2r1, 0, 0);
        ((RadioButton) v.findViewById(R.id.cropSquare)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_square, 0, 0);
        ((RadioButton) v.findViewById(R.id.crop2r3)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_2r3, 0, 0);
        ((RadioButton) v.findViewById(R.id.crop3r2)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_3r2, 0, 0);
        ((RadioButton) v.findViewById(R.id.crop3r4)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_3r4, 0, 0);
        ((RadioButton) v.findViewById(R.id.crop4r3)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_4r3, 0, 0);
        ((RadioButton) v.findViewById(R.id.crop9r16)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_9r16, 0, 0);
        ((RadioButton) v.findViewById(R.id.crop16r9)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_crop_16r9, 0, 0);
    }

    // Scale that keeps the rotated image covering its bounds, relative to the height
    private float computeFitScaleY(float degrees) {
        // Height-based counterpart of computeFitScaleX with a single formula for both signs.
        // applyRotation picks this one for landscape bitmaps.
        float w = workBitmap.getWidth();
        float h = workBitmap.getHeight();
        if (degrees == 0)
            return 1;
        float rad = (float) (degrees * Math.PI / 180);
        float sInR = (float) Math.sin(rad);
        float cosR = (float) Math.cos(rad);
        float cx = -w / 2;
        float cy = -h / 2;
        float ax = w / 2;
        float cxc = (float) Math.cos(-rad) * cx + (float) Math.sin(-rad) * cy + ax;
        float cyc = -cx * (float) Math.sin(-rad) + (float) Math.cos(-rad) * cy + h / 2;
        float axc = (float) Math.cos(-rad) * ax + (float) Math.sin(-rad) * cy + ax;
        float bxc = -ax * (float) Math.sin(-rad) + cy * (float) Math.cos(-rad) + h / 2;
        float y1dash = cyc + (cyc - bxc) / (cxc - axc) * (w - cxc);
        float x1dash = w - (cxc - (cxc - axc) / (cyc - bxc) * cyc);
        float yComp = (float) Math.sqrt(y1dash * y1dash + x1dash * x1dash);
        return (yComp * Math.abs(sInR) * Math.abs(cosR) * 2 + h) / h;
    }

    private View buildMenuView() {
        View v = LayoutInflater.from(hostActivity).inflate(R.layout.rotate_filter_menu, null);
        // The menu is full width and dimen_130dp high.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hostActivity.getResources().getDimensionPixelSize(R.dimen.dimen_130dp)));
        final TextView degreesText = (TextView) v.findViewById(R.id.tvDegrees);
        setupRadioIcons(v);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        FontUtils.applyFont(hostActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, degreesText);
        rotateSlider = (HorizontalProgressWheelView) v.findViewById(R.id.rotate_slider);
        rotateSlider.reset();
        degreesText.setText("0" + Utils.degreeSymbol());
        rotateSlider.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScroll(float value) {
                // The float slider value is truncated to whole degrees. Example: 12.7 shows as 12°
                // and rotates by 12.
                degreesText.setText(String.valueOf((int) value) + Utils.degreeSymbol());
                applyRotation((int) value, false);
            }
        });
        v.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotateSlider.reset();
                degreesText.setText(String.valueOf(0) + Utils.degreeSymbol());
                // Returns the rotation to 0. This redraws only if the current total is not already
                // 0.
                applyRotation(0, false);
            }
        });
        return v;
    }

    private void rotateWorkBitmap(int degrees) {
        // Adds the turn to totalRotation so that it differs from baseRotation. Example: base 10,
        // turn -90 gives total -80. applyRotation(10) then sees -80 ≠ 10 and redraws the newly
        // turned bitmap at the slider's 10 degrees.
        totalRotation += degrees;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new rotated bitmap replaces workBitmap rather than being drawn into it.
        workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), matrix, true);
        applyRotation(baseRotation, false);
        baseRotation = pendingRotation;
        refreshGpuImage();
    }

    private void applyRotation(int degrees, boolean forceApply) {
        // Skips work when the angle equals the current total; forceApply is for callers whose
        // pixels changed while the angle stayed the same.
        if (forceApply || totalRotation != degrees) {
            baseRotation = degrees;
            totalRotation = degrees;
            pendingRotation = degrees;
            int workWidth = workBitmap.getWidth();
            int workHeight = workBitmap.getHeight();
            // Only exact quarter angles swap the output size. Example: 800x600 at 90 gives
            // 600x800; any other angle keeps 800x600.
            if (degrees == 90 || degrees == 270) {
                workWidth = workBitmap.getHeight();
                workHeight = workBitmap.getWidth();
            }
            Bitmap outputBitmap = Bitmap.createBitmap(workWidth, workHeight, Utils.getConfigOrDefault(workBitmap));
            Canvas canvas = new Canvas(outputBitmap);
            Rect rect = new Rect(0, 0, workWidth, workHeight);
            Matrix matrix = new Matrix();
            float rotateCenterX = rect.exactCenterX();
            float rotateCenterY = rect.exactCenterY();
            // Matrix order: move the bitmap centre to the origin, rotate, scale evenly, then move
            // to the output centre. The image therefore turns about its middle.
            matrix.postTranslate(-workBitmap.getWidth() / 2, -workBitmap.getHeight() / 2);
            matrix.postRotate(degrees);
            float scaleX = computeFitScaleX(degrees);
            float scaleY = computeFitScaleY(degrees);
            // Portrait or square bitmaps use the width-based scale; landscape bitmaps use the
            // height-based one. The same factor is applied to both axes.
            if (workBitmap.getHeight() >= workBitmap.getWidth()) {
                fitScale = scaleX;
            } else {
                fitScale = scaleY;
            }
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate(rotateCenterX, rotateCenterY);
            canvas.drawBitmap(workBitmap, matrix, null);
            matrix.reset();
            displayBitmap = outputBitmap;
            refreshGpuImage();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Shows workBitmap, which has no slider angle or fit scale, rather than displayBitmap.
        gpuImageView.setRatio((float) workBitmap.getWidth() / (float) workBitmap.getHeight());
        gpuImageView.resetImage(workBitmap);
        gpuImageView.requestRender();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.TRANSFORM);
    }

    @Override
    public void resetFilter(GPUImageView view) {
        // Goes back to the bitmap given to setBitmap, without the turns, flips or angle.
        view.setRatio((float) sourceBitmap.getWidth() / sourceBitmap.getHeight());
        view.resetImage(sourceBitmap);
        view.requestRender();
    }

    @Override
    public void onCropSizeChanged(int width, int height) {
        // The size label and visibility exist only on LanmeroFragment. Visibility is set even
        // when the label view is null.
        if (fragment instanceof LanmeroFragment) {
            TextView sizeTextView = (TextView) ((LanmeroFragment) fragment).getCropSizeView();
            ((LanmeroFragment) fragment).setCropSizeVisible(true);
            if (sizeTextView != null) {
                // Span offsets: "W  " is 3 characters, and "     H  " between the two values is 8.
                // Example: width 1080 colours 3..9 ("1080px"), and height 720 colours 17..22. Only
                // the values are white; the W and H labels keep the view's colour.
                String widthText = width + "px";
                String heightText = height + "px";
                SpannableString sizeString = new SpannableString("W  " + widthText + "     H  " + heightText);
                sizeString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(hostActivity, android.R.color.white)), 3, widthText.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sizeString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(hostActivity, android.R.color.white)), widthText.length() + 3 + 8, widthText.length() + 3 + 8 + heightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sizeTextView.setText(sizeString);
            }
        }
    }

    @Override
    public Bitmap getCombinedBitmap() {
        // Crops from displayBitmap, so the result includes the turns, flips and slider angle.
        cropOverlay.setBitmap(displayBitmap);
        return cropOverlay.getCroppedBitmap();
    }

    @Override
    public View getPopulatedView() {
        contentView = buildMenuView();
        // Called for its side effect of adding the crop overlay at displayBitmap's own ratio; the
        // returned view is unused.
        getOverlappingView();
        return contentView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turn and flip buttons act once and are not kept as the crop choice.
        if (checkedId != R.id.rotate_clock && checkedId != R.id.flipHorizontal && checkedId != R.id.flipVertical) {
            selectedCropId = checkedId;
        }
        boolean overlay = false;
        boolean showGrid = true;
        // 1.0 is kept for the square-style options, which set no other value.
        float ratio = 1.0f;
        if (checkedId == R.id.rotate_clock) {
            // The turn swaps displayBitmap's dimensions, so the overlay is rebuilt with the ratio
            // set when the stored crop choice re-runs.
            rotateWorkBitmap(-90);
            ratio = cropRatio;
            overlay = true;
            showGrid = selectedCropId == R.id.cropFree;
        } else if (checkedId != R.id.flipHorizontal) {
            if (checkedId != R.id.flipVertical) {
                // only the free crop keeps the grid
                showGrid = false;
                switch(checkedId) {
                    case R.id.cropFree:
                        // Free crop uses the image's own proportions. Example: 1200x800 gives 1.5.
                        ratio = (float) displayBitmap.getWidth() / displayBitmap.getHeight();
                        showGrid = true;
                        break;
                    case R.id.cropFbAd:
                        ratio = 1.910828f;
                        break;
                    case R.id.cropInstagram:
                    case R.id.cropSquare:
                    case R.id.cropFbProfile:
                        break;
                    case R.id.cropInstaStory:
                        ratio = 0.5625f;
                        break;
                    case R.id.cropBlogpost:
                        ratio = 1.78f;
                        break;
                    case R.id.cropFbCover:
                        ratio = 2.628205f;
                        break;
                    case R.id.crop16r9:
                    case R.id.cropYoutube:
                    case R.id.cropTwitter:
                        ratio = 16f / 9.0f;
                        break;
                    case R.id.crop2r3:
                    case R.id.cropPintrest:
                        ratio = 0.6666667f;
                        break;
                    case R.id.crop9r16:
                    case R.id.cropSnapChatStory:
                        ratio = 9f / 16.0f;
                        break;
                    case R.id.crop3r4:
                        ratio = 0.75f;
                        break;
                    case R.id.crop3r2:
                        ratio = 1.5f;
                        break;
                    case R.id.crop4r3:
                        ratio = 1.3333334f;
                        break;
                }
            } else {
                flipWorkBitmap(true);
                // Flips keep the current crop ratio and reuse the existing overlay with the new
                // displayBitmap.
                ratio = cropRatio;
                showGrid = false;
            }
        } else {
            flipWorkBitmap(false);
            ratio = cropRatio;
            showGrid = false;
        }
        // Moves the checked state from a turn or flip button back to the stored crop button. When
        // the checked id changes, RadioGroup calls this listener again with the crop id, so that
        // crop's ratio is applied again.
        group.check(selectedCropId);
        applyCropRatio(overlay ? cropRatio : ratio, showGrid, overlay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of cropRatio inside the given size. Example: 1000x1000 at 1.5 gives
        // 1000x667, and at 0.5 gives 500x1000.
        if (cropRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if ((((float) width) / cropRatio) < height) {
                height = Math.round(width / cropRatio);
            } else {
                width = Math.round(height * cropRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // workBitmap and displayBitmap start as one shared bitmap from Utils.copyBitmap. Later
        // steps replace them with new bitmaps and leave sourceBitmap as passed in.
        sourceBitmap = bitmap;
        workBitmap = displayBitmap = Utils.copyBitmap(bitmap);
    }

    public void flipWorkBitmap(boolean flipVertical) {
        Matrix flipMatrix = new Matrix();
        if (flipVertical) {
            // preScale(1, -1) mirrors top to bottom, and preScale(-1, 1) mirrors left to right.
            flipMatrix.preScale(1.0f, -1.0f);
        } else {
            flipMatrix.preScale(-1.0f, 1.0f);
        }
        workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), flipMatrix, true);
        // forceApply is needed because the angle is unchanged while the pixels changed; without it
        // the flip would not appear.
        applyRotation(totalRotation, true);
        refreshGpuImage();
    }

    public View showCropOverlay(final float ratio, final boolean showGrid) {
        // Any previous overlay is removed by clearing the fragment's content layout before a new
        // one is added.
        removeCropOverlay();
        cropOverlay = new CropImageView(hostActivity, null);
        cropOverlay.setOnBoxChangeListener(this);
        cropOverlay.setBitmap(displayBitmap);
        cropOverlay.setRatio(ratio);
        fragment.addCenteredView(cropOverlay);
        cropOverlay.requestLayout();
        // The transform is applied 100 ms after requestLayout, and cropRatio is only updated then.
        // Until the runnable runs, cropRatio keeps its old value, and the overlay is returned
        // before its transform is applied.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                cropRatio = ratio;
                cropOverlay.applyTransform(cropRatio, showGrid, -1, -1);
                cropOverlay.invalidate();
            }
        }, 100);
        return cropOverlay;
    }

    @Override
    public View getOverlappingView() {
        return showCropOverlay((float) displayBitmap.getWidth() / displayBitmap.getHeight(), true);
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_tools_transform);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void removeCropOverlay() {
        // Clears the fragment's whole content layout, not only the crop overlay.
        fragment.clearContentLayout();
    }
}
