/*
 * Sizes an Android view from an aspect ratio and draws a template project's items into it.
 * `initialize` must run first: it creates a main-thread handler, the aspect observable and an
 * executor, then builds the project and registers a layout listener and an aspect callback. A
 * layout change records the view's own size in `viewSize` and reapplies the template image's
 * ratio. A new value on the aspect observable is applied the same way. `applySize` turns a ratio
 * into even dimensions, writes them to the project's canvas info and the layout params, then
 * redraws; `onDraw` also runs any queued tasks.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;

import app.core.ExecutorFactory;

import com.lanmero.databinding.ObservableFloat;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.Template;
import com.lanmero.template.observables.LightxObservableFloat;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.Utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

/**
 * Main view for Templates canvas
 */

public class TemplateView extends View {

    private TemplateProject project;
    private ObservableFloat aspectChangeObservable;
    private Handler handler;
    private ExecutorService executor;
    private AspectRatio viewSize;

    /**
     * Stays true until the first layout with a positive width and height. After that, only a
     * change in height triggers a refresh.
     */
    private boolean   initDimensions    = true;

    private Observable.OnPropertyChangedCallback aspectCallback;
    /**
     * Set when detaching clears the observable's callbacks, so attaching again knows to
     * re-register `aspectCallback`.
     */
    private boolean aspectCallbackCleared;

    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            if(project == null) {
                return;
            }

            int newWidth = right - left;
            int newHeight = bottom - top;
            AspectRatio params = viewSize;

            // Example: a first layout of 1080x1500 is recorded. A later layout of 900x1500 keeps
            // the same height, so it is ignored.
            if(newWidth > 0 && newHeight > 0 && (initDimensions || ( params != null && params.height != newHeight)) ) {
                initDimensions = false;

                // This local shadows the field and is assigned to it below, so `computeSize` sees
                // a complete object.
                AspectRatio viewSize = new AspectRatio();
                viewSize.width = newWidth;
                viewSize.height = newHeight;

                TemplateView.this.viewSize = viewSize;
                refreshLayout();
            } else if(initDimensions) {

            }
        }
    };

    private final Queue<Runnable> pendingTasks = new LinkedList<Runnable>();

    public TemplateView(Context context) {
        super(context, null);
    }

    private void initProject(Template template, int minDimension, int assetLevel) {
        if(project == null) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            project = TemplateProject.createForCollage(template, true, assetLevel);
            project.updateResizeItem();

            // The listener is removed before it is added so that it is registered at most once.
            removeOnLayoutChangeListener(layoutChangeListener);
            addOnLayoutChangeListener(layoutChangeListener);

            aspectCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // The size is applied only when `computeSize` can produce one and layout
                    // params exist, because `applySize` writes into those params.
                    if(computeSize(getAspectChangeObservable().getValue()) != null &&
                            (getLayoutParams() != null)) {
                        applySize(getAspectChangeObservable().getValue());
                    }
                }
            };
            getAspectChangeObservable().addOnPropertyChangedCallback(aspectCallback);


        } else {
            invalidate();
        }
    }

    private void drainQueue(Queue<Runnable> queue) {
        // Runs every queued task on the calling thread while holding the queue's lock, then leaves
        // the queue empty.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                Runnable task = queue.poll();
                task.run();
            }
        }
    }

    private void refreshLayout() {
        if (project != null)
            applySize((float) project.getTemplate().getImageData().getRatio());
    }

    /**
     * Without a recorded view size, this falls back to the project's canvas info, or null if that
     * is missing too. The ratio acts as height divided by width.
     */
    public AspectRatio computeSize(float aspectRatio) {
        AspectRatio parent = viewSize;

        if(parent == null) {
            return project.getCanvasInfo() == null ? null :
                    new AspectRatio(project.getCanvasInfo().width, project.getCanvasInfo().height);
        }

        int width = parent.width;
        int height = parent.height;

        // Example: with a 1000x1600 parent and a 1080-pixel screen, ratio 0.5 gives width 540 and
        // height 270.
        if (aspectRatio < 1) {
            width = Utils.getScreenWidth(getContext()) / 2;
            if (width > parent.width) {
                width = parent.width;
            }
            height = (int) (width * aspectRatio);
        }
        else if (aspectRatio > 1) {
            // Example: ratio 2 with the same 1000x1600 parent gives height 2000. That exceeds
            // 1600, so height becomes 1600 and width becomes 540.
            height = (int)(width * aspectRatio);
            if (height > parent.height) {
                height = parent.height;
                width = Utils.getScreenWidth(getContext()) / 2;
            }
        }
        else {
            // A ratio of exactly 1 gives a square on the smaller side.
            width = height = Math.min(height, width);
        }

        // Keep both dimensions even
        if(height % 2 != 0) {
            // Rounding up turns 271 into 272, so the result can be one pixel larger than the
            // parent.
            height += 1;
        }

        if(width % 2 != 0) {
            width += 1;
        }

        return new AspectRatio(width, height);
    }

    public void initialize(Template template, int minDimension, int assetLevel) {

        // The handler is bound to the main looper and passed to the observable.
        handler = new Handler(Looper.getMainLooper());
        aspectChangeObservable = new LightxObservableFloat(handler);

        executor = ExecutorFactory.newSingleThreadExecutor();

        initProject(template, minDimension, assetLevel);
        template.getImageData().setModified(true);
    }

    public void applySize(float aspectRatio) {
        AspectRatio size = computeSize(aspectRatio);
        if(size == null) return;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Canvas info is updated before the layout params. The params must be non-null here, or
        // the assignments below fail.
        project.applyCanvasInfo(size);

        layoutParams.width = size.width;
        layoutParams.height = size.height;
        setLayoutParams(layoutParams);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The callback is re-added only if a detach cleared it and `initialize` has already
        // created both the observable and the callback.
        if(aspectCallbackCleared && aspectChangeObservable != null && aspectCallback != null) {
            aspectChangeObservable.addOnPropertyChangedCallback(aspectCallback);
            aspectCallbackCleared = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(aspectChangeObservable != null) {
            aspectChangeObservable.clearCallbacks();
            aspectCallbackCleared = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(project != null) {
            project.drawItems(canvas);
        }
        // Queued tasks run after every draw, whether or not a project exists.
        drainQueue(pendingTasks);
    }

    public ObservableFloat getAspectChangeObservable() {
        return aspectChangeObservable;
    }

    public AspectRatio getParentParams () {
        // Requires a project; before `initialize` or `setProject`, this dereferences null.
        return project.getCanvasInfo();
    }

    public TemplateProject getProject() {
        return project;
    }

    public void setAspectRatio(float aspectRatio) {
        // Setting a value notifies `aspectCallback`, which resizes the view.
        getAspectChangeObservable().setValue(aspectRatio);
    }

    public void setInitDimensions(boolean initDimensions) {
        this.initDimensions = initDimensions;
    }

    public void setProject(TemplateProject project) {
        this.project = project;
    }
}
