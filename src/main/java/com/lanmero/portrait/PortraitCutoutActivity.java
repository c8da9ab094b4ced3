package com.lanmero.portrait;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.view.customviews.UiControlTools;

import app.batch2.PortraitMaskView;
import app.databinding.ActivityLayoutPortraitCutoutBinding;
import editor.ImageEditor;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Refines the portrait editor's cutout mask with the brush tools. The photo is the application's
 * current bitmap and the mask is the editor's source bitmap. Done writes the edited mask back to
 * the editor and returns RESULT_OK; the portrait editor then reapplies it (request 1030).
 */
public class PortraitCutoutActivity extends LanmeroBaseActivity {

    private ActivityLayoutPortraitCutoutBinding binding;
    private PortraitMaskView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLayoutPortraitCutoutBinding.inflate(LayoutInflater.from(this), null, false);
        binding.setActivity(this);
        binding.setProcessing(true);
        setContentView(binding.getRoot());

        presenter = new PortraitMaskView(this);
        presenter.setGPUImageView(binding.gpuImageView);
        binding.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        binding.uiControlTools.setEnableZoomView(true);
        binding.uiControlTools.changeModule("portraitmagiccutout");
        binding.uiControlTools.setTouchModeListener(presenter);
        setSeekBarVisible(false);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    presenter.applyProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Held down, compare shows the photo without the mask; released, the masked view returns.
        binding.secondImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        binding.gpuImageView.setFilter(new GPUImageFilter());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        presenter.applyFilterGroup(false, true);
                        break;
                }
                return true;
            }
        });
        setUndoEnabled(false);
        setRedoEnabled(false);

        // Posted so the GPU view has its laid-out size, which the presenter fits the photo to.
        binding.gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap photo = LanmeroApplication.getInstance().getCurrentBitmap();
                Bitmap mask = ImageEditor.getInstance().getSourceBitmap();
                if (photo == null || mask == null) {
                    finish();
                    return;
                }
                presenter.setBitmap(photo);
                presenter.refreshView(true);
                // The mask view covers the picture; added once the photo is set, so it fits its touches to the
                // photo's size when it is laid out.
                binding.secondLinearLayout.addView(presenter.getOverlappingView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The stored mask is scaled to the presenter's working size so it lines up pixel
                // for pixel.
                presenter.setInitialMaskBitmap(Bitmap.createScaledBitmap(mask, presenter.getBitmapWidth(), presenter.getBitmapHeight(), true));
                binding.setProcessing(false);
            }
        });
    }

    /**
     * The four toolbar buttons: cancel, redo, show/hide the mask layer, and done.
     */
    public void onClick(View view) {
        if (view == binding.imageView) {
            onBackPressed();
        } else if (view == binding.secondAppCompatImageView) {
            presenter.refreshFragment();
        } else if (view == binding.appCompatImageView) {
            presenter.applyFilter(binding.gpuImageView, false);
        } else if (view == binding.thirdImageView) {
            applyMask();
        }
    }

    public void onUndoClick() {
        presenter.onDone();
    }

    /**
     * The edited mask goes back to the editor at the size and in the form of the mask it replaces.
     */
    private void applyMask() {
        Bitmap oldMask = ImageEditor.getInstance().getSourceBitmap();
        Bitmap mask = Bitmap.createScaledBitmap(presenter.getMaskBitmap(), oldMask.getWidth(), oldMask.getHeight(), true);
        // The edited mask is grey; the editor's is white, clear where erased: the grey value becomes white's alpha.
        Bitmap white = Bitmap.createBitmap(oldMask.getWidth(), oldMask.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ImageEditor.getInstance().setSourceBitmap(PortraitMaskView.removeColorPixels(white, mask, Color.BLACK), true);
        setResultSafe(Activity.RESULT_OK, getIntent());
        finish();
    }

    public PortraitMaskView getPresenter() {
        return presenter;
    }

    public UiControlTools getUiControls() {
        return binding.uiControlTools;
    }

    public void setSeekBarVisible(boolean visible) {
        binding.thirdLinearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSeekBarProgress(int progress) {
        binding.seekBar.setProgress(progress);
    }

    public void setUndoEnabled(boolean enabled) {
        binding.thirdAppCompatImageView.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        binding.secondAppCompatImageView.setEnabled(enabled);
    }
}
