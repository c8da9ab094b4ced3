/*
 * Lets the user crop, flip, rotate and straighten the bitmap held by the application, and hands
 * back a Crop describing the result. onCreate reads that bitmap and onBitmapLoaded builds, in
 * order, the crop view, the horizontal list of formats and transforms, and the button and slider
 * listeners. Quarter turns rebuild sourceBitmap itself, while the straightening angle and flips
 * are drawn into currentBitmap, which the preview shows and the crop view is reset to. On save the
 * transform state is copied into the Crop. Then either a background thread crops a capped copy of
 * the input and stores it back in the application, or, when shouldExport is false, only the Crop
 * is returned. Subclasses change the layout by overriding the view getters and the two flags.
 */
package com.lanmero.crop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.pager.AnimatedAdapter;

import app.analytics.AnalyticsTracker;

import app.callback.AdapterCallback;
import app.callback.ViewCallback;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.view.TwoWaySlider;

import app.core.BitmapHelper;
import app.core.ExecutorFactory;

import cropformat.CropFormatView;

import com.lanmero.databinding.ActivityCropBinding;

import com.lanmero.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class CropActivity extends LanmeroBaseActivity implements View.OnClickListener, CropOverlay.CropListener {

  static {
    // Runs once per class load, before any instance inflates a layout, so vector drawables from
    // resources work on older platforms.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  private ActivityCropBinding binding;

  /**
   * Single-thread executor created in onCreate and shut down in onDestroy; save crops the bitmap
   * on it.
   */
  protected ExecutorService backgroundExecutor;

  private BaseApplication app;

  /**
   * sourceBitmap is the capped input that quarter turns rotate in place; currentBitmap is what the
   * preview shows, redrawn from sourceBitmap by rotateAndFit or mirrored directly by flipBitmap.
   */
  private Bitmap sourceBitmap;
  private Bitmap currentBitmap;

  private int lastRotation;
  /**
   * Width-to-height ratio taken from the crop view during setup; it is not updated after quarter
   * turns.
   */
  private double bitmapRatio = 1.0;

  /**
   * Blocks a second save tap while one is running; cleared when the result is handled or when
   * createCrop returns null.
   */
  private boolean saving = false;

  private FilterCreater.FilterType filterType = FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
  private ArrayList<Filters.Filter> filters;
  private AnimatedAdapter filterAdapter;

  /**
   * Flip flags toggle on each tap and are written into the Crop as -1 or 1 at save.
   */
  private boolean flippedHorizontal;

  private boolean flippedVertical;

  /**
   * Angle last drawn by rotateAndFit, used to skip a redraw at an unchanged angle; rotateBitmap
   * adds each quarter turn to it first, so that redraw is not skipped.
   */
  private int rotationDegrees = 0;

  private CropView cropView;

  /**
   * Copy capped at the filter library's maximum pixel count; the crop view is set up with it and
   * save crops this same copy.
   */
  private Bitmap cropSourceBitmap;

  private float scaleFactor = 1.0f;

  /**
   * Slider angle in degrees, stored as the Crop's canvas rotation.
   */
  private int straightenAngle = 0;

  /**
   * Sum of all quarter turns, saved as the Crop rotation and undone by reset.
   */
  private int totalRotation = 0;

  /**
   * Angle from the latest rotateAndFit redraw, copied into lastRotation after a quarter turn.
   */
  private int pendingRotation;

  /**
   * Inflates the default layout; subclasses override this together with the getters below, so the
   * rest of the activity reaches views only through the getters.
   */
  protected void setupContentView() {
    binding = ActivityCropBinding.inflate(LayoutInflater.from(this));
    setContentView(binding.getRoot());
  }

  protected ImageView getPreviewImage() {
    return binding.previewImage;
  }

  protected LinearLayout getContainerLayout() {
    return binding.cropContainer;
  }

  protected TextView getSizeText() {
    return binding.sizeText;
  }

  protected TwoWaySlider getSlider() {
    return binding.slider;
  }

  protected ImageView getSaveButton() {
    return binding.saveButton;
  }

  protected ImageView getResetButton() {
    return binding.resetButton;
  }

  protected ImageView getCancelButton() {
    return binding.cancelButton;
  }

  protected RecyclerView getFilterList() {
    return binding.filterList;
  }

  /**
   * Passed to FilterCreater when building the list of entries; subclasses can change it.
   */
  protected boolean hasFilterList() {
    return false;
  }

  /**
   * When true, save crops pixels in the background; when false, save only returns the Crop and
   * clears the processed bitmap.
   */
  protected boolean shouldExport() {
    return true;
  }

  /**
   * Mirrors currentBitmap with a -1 scale on one axis; createBitmap returns a new bitmap, so the
   * flip stacks on what rotateAndFit last drew while sourceBitmap stays unflipped, which is why
   * rotateAndFit applies the flags again.
   */
  private void flipBitmap(boolean vertical) {
    Matrix matrix = new Matrix();
    if (vertical) {
      matrix.preScale(1.0f, -1.0f);
    } else {
      matrix.preScale(-1.0f, 1.0f);
    }
    currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
    getPreviewImage().setImageBitmap(currentBitmap);
  }

  private void setupCropView(Bitmap bitmap) {

    cropSourceBitmap = BitmapHelper.limitToPixels(bitmap, IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH * IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT);
    cropView = new CropView(this, null);
    if (getIntent() != null) {
      // A Crop passed by the caller restores an earlier selection; with no extra,
      // getSerializableExtra yields null and that is what setCrop receives.
      Crop crop = (Crop) getIntent().getSerializableExtra("PARAM_CROP");
      cropView.setCrop(crop);
    }
    cropView.setOnBoxChangeListener(this);

    cropView.setBitmap(cropSourceBitmap);

    bitmapRatio = cropView.getBitmapRatio();
    cropView.setRatio(cropView.getBitmapRatio());

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;

    getContainerLayout().addView(cropView, layoutParams);

    cropView.requestLayout();

    // Posting through the view and then again through the main handler defers the ratio update
    // until after the layout requested above has had a chance to run.
    cropView.post(new Runnable() {
      @Override
      public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            cropView.updateCropRatio(cropView.getBitmapRatio(), true, -1, -1);
            cropView.invalidate();
            cropView.refreshCrop();
          }
        });
      }
    });
  }

  private void setupFilterList() {
    filters = FilterCreater.getTransformCropFilters(hasFilterList()).getFilters();

    getFilterList().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    getFilterList().setClipToPadding(true);

    filterAdapter = new AnimatedAdapter();
    // Every entry uses one view type and a CropFormatView; the click listener is set once per
    // holder and reads the Filter from the view tag, which bindViewHolder replaces on each bind.
    filterAdapter.setData(filters.size(), new AdapterCallback<FilterViewHolder>() {
      @Override
      public int getItemViewType(int position) {
        return 0;
      }

      @Override
      public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        CropFormatView cropFormatView = new CropFormatView(CropActivity.this);
        cropFormatView.setEnabled(true);
        cropFormatView.setFormatHeight(Utils.dpToPx(28));
        cropFormatView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Flip and rotate entries change the bitmap and keep the selected format; any other
            // type becomes the selected format, and the list is rebound so the highlight moves.
            switch (((Filters.Filter) v.getTag()).getType()) {
              case TRANSFORM_FLIP_HORIZONTAL:
                flippedHorizontal = !flippedHorizontal;
                flipBitmap(false);
                break;

              case TRANSFORM_ROTATE:
                // Turns left, the same as TRANSFORM_ROTATE_LEFT.
                rotateBitmap(-90);
                break;

              case TRANSFORM_FLIP_VERTICAL:
                flippedVertical = !flippedVertical;
                flipBitmap(true);
                break;

              case TRANSFORM_ROTATE_LEFT:
                rotateBitmap(-90);
                break;

              case TRANSFORM_ROTATE_RIGHT:
                rotateBitmap(90);
                break;

              default:
                filterType = ((Filters.Filter) v.getTag()).getType();
                applyFilter(filterType);
                filterAdapter.notifyDataSetChanged();
                break;
            }
          }
        });
        return new FilterViewHolder(cropFormatView);
      }

      @Override
      public void bindViewHolder(int position, FilterViewHolder viewHolder) {
        Filters.Filter filter = filters.get(position);
        CropFormatView cropFormatView = (CropFormatView) viewHolder.itemView;
        cropFormatView.setTitle(filter.getLabel());
        // Entries that isImageFilter accepts show an icon and hide the format preview; all others
        // do the opposite, so one of the two is visible.
        cropFormatView.setImageVisibility(isImageFilter(filter.getType()) ? View.VISIBLE : View.GONE);
        cropFormatView.setFormatVisibility(!isImageFilter(filter.getType()) ? View.VISIBLE : View.GONE);

        if (isImageFilter(filter.getType())) {
          cropFormatView.setImageResouce(filter.getPosition());
        }

        // Only the entry whose type equals filterType is drawn selected.
        cropFormatView.setSelected(filter.getType() == filterType);

        cropFormatView.setFormatSize(filter.getType(), bitmapRatio);

        cropFormatView.setTag(filter);
      }

      // Flip and rotate entries show an icon instead of a format preview
      private boolean isImageFilter(FilterCreater.FilterType type) {
        switch (type) {
          case TRANSFORM_FLIP_HORIZONTAL:
          case TRANSFORM_ROTATE:
          case TRANSFORM_FLIP_VERTICAL:
            return true;

          default:
            return false;
        }
      }
    });

    getFilterList().setAdapter(filterAdapter);
  }

  private void setupListeners() {
    getSaveButton().setOnClickListener(this);
    getCancelButton().setOnClickListener(this);
    // Subclasses may return null for the reset button or the slider, so each is wired only when
    // present.
    if (getResetButton() != null) {
      getResetButton().setOnClickListener(this);
    }
    if (getSlider() != null) {
      getSlider().setOnSeekBarChangeListener(new ViewCallback() {
        @Override
        public void onViewBound(View v) {
        }

        @Override
        public void onViewStateChanged(View v, int state, boolean fromState) {
          // Maps the slider state to degrees as state / 100 * 45, truncated toward zero: 50 gives
          // 22 and -30 gives -13.
          int degree = (int) ((state / 100.0f) * 45);
          rotateAndFit(degree);
          // Stored after the redraw; rotateAndFit does not read this field.
          straightenAngle = degree;
        }

        @Override
        public void onViewSelected(View v) {
        }
      });
      // rotationDegrees is still 0 when this runs from onBitmapLoaded, so the slider starts
      // centred.
      getSlider().setProgress(rotationDegrees);
    }
  }

  private void applyFilter(FilterCreater.FilterType type) {
    // Only the Custom format passes override as true; the target ratio comes from CropFormatView
    // for the chosen type and the bitmap's ratio.
    boolean override = type == FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
    double v = CropFormatView.computeAspectRatio(type, bitmapRatio);
    // cropView stays null until setupCropView runs.
    if (cropView != null) {
      cropView.updateCropRatio(v, override, -1, -1);
      cropView.invalidate();
    }
  }

  /**
   * A quarter turn is baked into sourceBitmap, and a 90-degree matrix in createBitmap swaps its
   * width and height. rotationDegrees is moved first so rotateAndFit(lastRotation) redraws the
   * straightening angle and flips on the turned image: with the slider at 10, rotationDegrees goes
   * from 10 to -80, rotateAndFit(10) redraws and sets it back to 10.
   */
  private void rotateBitmap(int degrees) {
    rotationDegrees += degrees;
    totalRotation += degrees;
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    getPreviewImage().setImageBitmap(sourceBitmap);
    rotateAndFit(lastRotation);
    // pendingRotation was just set by rotateAndFit; if that call returned early, both fields keep
    // their earlier values.
    lastRotation = pendingRotation;
    // The crop view must be reset to the new currentBitmap, because a quarter turn can swap its
    // width and height.
    refreshCropView();
  }

  /**
   * Draws sourceBitmap into a fresh bitmap, rotated about its centre by degree, enlarged so the
   * rotated image fills the frame, then flipped and moved to the frame centre. post calls apply in
   * the order written. It returns early when degree equals rotationDegrees, so repeated slider
   * events at one angle cause no redraw.
   */
  private void rotateAndFit(int degree) {
    if (rotationDegrees == degree) {
      return;
    }
    lastRotation = degree;
    rotationDegrees = degree;
    pendingRotation = degree;

    int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();

    // Only an angle of exactly 90 or 270 swaps the frame's width and height.
    if (degree == 90 || degree == 270) {
      width = sourceBitmap.getHeight();
      height = sourceBitmap.getWidth();
    }

    Bitmap returnBitmap = Bitmap.createBitmap(width, height, Utils.getConfigOrDefault(sourceBitmap));
    Canvas canvas = new Canvas(returnBitmap);
    Rect rect = new Rect(0, 0, width, height);

    Matrix matrix = new Matrix();
    float rectCenterX = rect.exactCenterX();
    float rectCenterY = rect.exactCenterY();

    // Integer division, so an odd size truncates: a 1001-pixel width shifts by -500.
    matrix.postTranslate(-sourceBitmap.getWidth() / 2, -sourceBitmap.getHeight() / 2);

    matrix.postRotate(degree);

    float scaleX = computeFitScaleWidth(degree);
    float scaleY = computeFitScaleHeight(degree);

    // Portrait or square sources use the width-based scale and landscape ones the height-based
    // scale; both return 1 at degree 0, so an unrotated draw is not enlarged.
    scaleFactor = sourceBitmap.getHeight() >= sourceBitmap.getWidth() ? scaleX : scaleY;

    matrix.postScale(scaleFactor, scaleFactor);
    // The flips go last, as save applies them after the rotations.
    matrix.postScale(flippedHorizontal ? -1 : 1, flippedVertical ? -1 : 1);

    matrix.postTranslate(rectCenterX, rectCenterY);

    canvas.drawBitmap(sourceBitmap, matrix, null);
    matrix.reset();

    // Replaces any bitmap flipBitmap produced, which is why the flips are part of the matrix
    // above.
    currentBitmap = returnBitmap;
    getPreviewImage().setImageBitmap(currentBitmap);
  }

  private void refreshCropView() {
    // The ratio update is posted so it runs after the layout requested here.
    cropView.reset(currentBitmap);
    cropView.requestLayout();

    cropView.post(new Runnable() {
      @Override
      public void run() {
        cropView.updateCropRatio(cropView.getBitmapRatio(), true, -1, -1);
        cropView.invalidate();
      }
    });
  }

  // Scale that keeps the rotated bitmap covering its original bounds, based on the width
  private float computeFitScaleWidth(float degree) {
    // Rotates the top-left corner (x1, y1) and the bottom-left corner (x1, h/2) about the centre
    // by -r, shifts both back to image coordinates as (x3, y3) and (x5, y5), and takes the line
    // through them. sx is the length of that line's segment between two image edges, and the
    // result is (w + 2 * sx * |sin| * |cos|) / w.
    float w = sourceBitmap.getWidth();
    float h = sourceBitmap.getHeight();

    if (degree == 0) {
      return 1.0f;
    }
    float r = (float) (degree * Math.PI / 180.0);

    float sin = (float) Math.sin(r);
    float cos = (float) Math.cos(r);

    float x1 = -w / 2.0f;
    float y1 = -h / 2.0f;

    float x2 = x1 * (float) Math.cos(-r) + y1 * (float) Math.sin(-r);
    float y2 = -x1 * (float) Math.sin(-r) + y1 * (float) Math.cos(-r);

    float x3 = x2 + w / 2.0f;
    float y3 = y2 + h / 2.0f;

    float x4 = x1 * (float) Math.cos(-r) + h / 2.0f * (float) Math.sin(-r);
    float y4 = -x1 * (float) Math.sin(-r) + h / 2.0f * (float) Math.cos(-r);

    float x5 = x4 + w / 2.0f;
    float y5 = y4 + h / 2.0f;

    float sx;

    // A positive angle measures between the line's crossings of the top edge (y = 0) and the left
    // edge (x = 0); a negative one uses the bottom edge (y = h) and the left edge instead.
    if (r > 0) {
      float dx = x3 - x5;
      float dy = y3 - y5;
      float sx1 = x3 - (dx / dy) * y3;
      float sy1 = y3 - (dy / dx) * x3;
      sx = (float) Math.sqrt(sx1 * sx1 + sy1 * sy1);
    } else {
      sx = 0;
    }
    if (r < 0) {
      float dx = x3 - x5;
      float dy = y3 - y5;
      float sx1 = x3 + (dx / dy) * (h - y3);
      float sy1 = h - (y3 - (dy / dx) * x3);
      sx = (float) Math.sqrt(sx1 * sx1 + sy1 * sy1);
    }

    float scale = (w + 2 * sx * Math.abs(sin) * Math.abs(cos)) / w;

    return scale;
  }

  // Scale that keeps the rotated bitmap covering its original bounds, based on the height
  private float computeFitScaleHeight(float degree) {
    // Same construction with the top-left and top-right corners, measuring between the line's
    // crossings of the right edge (x = w) and the top edge, and scaling relative to h; it has one
    // formula for both signs of the angle.
    float w = sourceBitmap.getWidth();
    float h = sourceBitmap.getHeight();

    if (degree == 0) {
      return 1.0f;
    }
    float r = (float) (degree * Math.PI / 180.0);

    float sin = (float) Math.sin(r);
    float cos = (float) Math.cos(r);

    float x1 = -w / 2.0f;
    float y1 = -h / 2.0f;

    float x2 = x1 * (float) Math.cos(-r) + y1 * (float) Math.sin(-r);
    float y2 = -x1 * (float) Math.sin(-r) + y1 * (float) Math.cos(-r);

    float x3 = x2 + w / 2.0f;
    float y3 = y2 + h / 2.0f;

    float x4 = w / 2 * (float) Math.cos(-r) + y1 * (float) Math.sin(-r);
    float y4 = -w / 2 * (float) Math.sin(-r) + y1 * (float) Math.cos(-r);

    float x5 = x4 + w / 2.0f;
    float y5 = y4 + h / 2.0f;

    float sx;

    float dx = x3 - x5;
    float dy = y3 - y5;
    float sx1 = y3 + (dy / dx) * (w - x3);
    float sy1 = w - (x3 - (dx / dy) * y3);
    sx = (float) Math.sqrt(sx1 * sx1 + sy1 * sy1);

    float scale = (h + 2 * sx * Math.abs(sin) * Math.abs(cos)) / h;

    return scale;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupContentView();

    // Drawing system bar backgrounds must be enabled and translucent status cleared for the
    // colours set below to take effect.
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.setStatusBarColor(getResources().getColor(R.color.app_background));
    window.setNavigationBarColor(getResources().getColor(R.color.actionbar_color));

    // Created before the bitmap loads, since save submits to it.
    backgroundExecutor = ExecutorFactory.newSingleThreadExecutor();
    app = BaseApplication.getBaseApplication();
    FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, getSizeText());
    // The input comes from the application object, not the intent; without it the activity ends as
    // cancelled before any view is set up.
    Bitmap bitmap = app.getProcessedBitmap();

    if (bitmap != null) {
      onBitmapLoaded(bitmap);
    } else {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsTracker.getInstance().setScreenName(this, "CropScreen");
  }

  @Override
  protected void onDestroy() {
    // shutdown lets an already submitted crop finish but accepts no new tasks.
    backgroundExecutor.shutdown();
    super.onDestroy();
  }

  /**
   * Preview and transforms use this capped copy, but setupCropView receives the uncapped bitmap
   * and applies its own cap. The three setup calls run in order because the filter list reads
   * bitmapRatio, which setupCropView fills.
   */
  public void onBitmapLoaded(Bitmap bitmap) {
    if (bitmap != null) {
      // at most 1920 x 1080 pixels
      sourceBitmap = BitmapHelper.limitToPixels(bitmap, 2073600);
      currentBitmap = sourceBitmap;
      getPreviewImage().setImageBitmap(currentBitmap);
      setupCropView(bitmap);
      setupFilterList();
      setupListeners();
    }
  }

  @Override
  public void onCropSizeChanged(int width, int height) {
    if (getSizeText() != null) {
      getSizeText().setVisibility(View.VISIBLE);
      String formattedWidth = width + "px";
      String formattedHeight = height + "px";
      SpannableString cropString = new SpannableString("W  " + formattedWidth + "     H  " + formattedHeight);
      // Only the two values are coloured: the width span starts after the three characters of "W
      // ", and the height span starts eight characters after the width, past "     H  ". For 1080
      // by 720 the spans cover [3, 9) and [17, 22).
      cropString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), 3, 3 + formattedWidth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      cropString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), 3 + formattedWidth.length() + 8, 3 + formattedWidth.length() + 8 + formattedHeight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      getSizeText().setText(cropString);
    }
  }

  @Override
  public void showErrorResId(int resourceId) {
    // -1 means there is nothing to show; a dialog opens only while isActivityAlive is true, and
    // confirming it ends the activity as cancelled.
    if (resourceId != -1) {
      if (isActivityAlive()) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(CropActivity.this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(resourceId));
        dialog.setPositiveButton(getResources().getString(R.string.okay_got_it), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
          }
        });
        dialog.create().show();
      }
    }
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.img_cancel_crop_export) {
      setResult(RESULT_CANCELED);
      finish();

    } else if (viewId == R.id.img_save_crop_export) {

      if (!saving) {

        saving = true;
        // Built from the crop view's current on-screen size; a null crop clears the guard so the
        // user can tap save again.
        Crop crop = cropView.createCrop(cropView.getWidth(), cropView.getHeight());

        if (crop == null) {
          saving = false;
          return;
        }

        // Flips and angles are copied into the Crop before the background task crops
        // cropSourceBitmap with it; the outcome is posted to the main thread because it updates
        // views and finishes the activity.
        if (shouldExport()) {
          crop.setHFlip(flippedHorizontal ? -1 : 1);
          crop.setVFlip(flippedVertical ? -1 : 1);
          crop.setRotation(totalRotation);
          crop.setCanvasRotation(straightenAngle);

          showProcessingDialog(false);
          backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
              final Bitmap bitmap = CropView.cropBitmap(cropSourceBitmap, crop);
              Handler handler = new Handler(Looper.getMainLooper());
              handler.post(new Runnable() {
                @Override
                public void run() {
                  hideProgress();
                  if (bitmap != null) {
                    // The cropped bitmap replaces the application's processed bitmap, and the Crop
                    // is returned in the "param" extra.
                    BaseApplication.getBaseApplication().setProcessedBitmap(bitmap);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("param", crop);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                  } else {
                    showErrorResId(R.string.generic_error);
                  }
                  saving = false;
                }
              });
            }
          });
        } else {
          // Here the Crop carries no flip or rotation values, and the processed bitmap is cleared
          // before returning.
          BaseApplication.getBaseApplication().setProcessedBitmap(null);
          Intent intent = new Intent();
          intent.putExtra("param", crop);
          setResult(Activity.RESULT_OK, intent);
          finish();
          saving = false;
        }
      }
    } else if (viewId == R.id.img_reset_crop_export) {
      // One rotateBitmap(-totalRotation) undoes every quarter turn and redraws. rotateAndFit(0)
      // then redraws without flips unless rotationDegrees is already 0. The counters are zeroed
      // only after both calls, because rotateBitmap adds to them.
      flippedHorizontal = false;
      flippedVertical = false;

      rotateBitmap(-totalRotation);
      rotateAndFit(0);
      rotationDegrees = 0;
      lastRotation = 0;
      totalRotation = 0;

      straightenAngle = 0;
      getSlider().setProgress(0.0);
    } else {
      // Any other clicked view is treated as a format entry carrying a Filter tag.
      filterType = ((Filters.Filter) view.getTag()).getType();
      applyFilter(filterType);
      filterAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Plain holder; the adapter callback creates and binds its CropFormatView.
   */
  private class FilterViewHolder extends RecyclerView.ViewHolder {
    public FilterViewHolder(View itemView) {
      super(itemView);
    }
  }
}
