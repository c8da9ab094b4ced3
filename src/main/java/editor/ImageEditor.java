/*
 * Holds the editor for one edit session and routes user edits into its renderer, its observables
 * and its undo history. create() installs a new static instance after shutting down the previous
 * one's executor; the constructor loads native libraries, builds the EditSession, and then builds
 * observables that all share one main-thread Handler. Edit methods change the panel returned by
 * getEditor(), refresh the renderer's uniforms and call bumpChangeCounter so observers redraw.
 * Option edits are bracketed by beginOptionEdit, which queues a labelled history entry, and
 * endOptionEdit, which applies the quad to the mask and saves the session. Undo and redo pop
 * history entries and apply global RECREATE entries on the executor before finishing on the main
 * thread.
 */
package editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Handler;
import android.os.Looper;

import app.callback.ActionCallback2;
import app.callback.ErrorMessageCallback;
import app.callback.ReadyCallback;
import app.callback.SurfaceTextureCallback;
import app.core.ExecutorFactory;
import app.filters.BlendFilterPanel;
import app.filters.MaskFilterPanel;
import app.filters.OverlayFilterPanel;
import app.history.ActionEntity;
import app.listener.DoneCallback;
import app.media.MediaTrimmer;
import app.media.PictureSaveListener;
import app.media.SurfaceChangeListener;
import app.blur.ConfigurableFilter;
import app.perspective.CenterCropFilter;
import app.perspective.MaskRenderer;
import app.perspective.PerspectiveMaskFilter;
import app.perspective.PerspectiveOverlayFilter;
import app.project.EditSession;
import app.project.ProjectRepository;
import app.project.TempFileScanner;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.crop.Crop;
import com.lanmero.crop.TrimInfo;
import com.lanmero.databinding.ObservableBoolean;
import com.lanmero.databinding.ObservableField;
import com.lanmero.databinding.ObservableInt;
import com.lanmero.portrait.models.Blend;
import com.lanmero.protools.models.Base;
import com.lanmero.template.observables.LightxObservableBoolean;
import com.lanmero.template.observables.LightxObservableField;
import com.lanmero.template.observables.LightxObservableInt;
import com.lanmero.util.FilterCreater;

import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * PhotoSaver reaches the editor through getInstance(), so a save reads whichever editor create()
 * installed last.
 */
public class ImageEditor {


    private static ImageEditor instance;
    /**
     * Runs ApplyActionTask work for runAction; create() shuts down the previous instance's
     * executor when a new editor replaces it.
     */
    private ExecutorService executor;
    /**
     * Seeded by loadFiles(session) at construction; record() and add() append entries and
     * popUndo/popRedo feed runAction.
     */
    private TempFileScanner history;
    /**
     * True until the first freeform loadImage finishes. It gates the last argument loadImage
     * passes to setOverlayBounds and the dirty rule in setSourceBitmap.
     */
    private boolean firstLoad = true;
    /**
     * Set to true when either save method starts; read by isSaving.
     */
    private boolean saving;

    private ObservableBoolean loadingFlag;
    /**
     * Last mask passed to setMaskBitmap; PhotoSaver reads it when the panel is a BlendFilterPanel.
     */
    private ObservableField<Bitmap> maskBitmap;

    /**
     * Observables and flags property section
     */
    private ObservableBoolean refreshFlag;
    /**
     * Written only in loadImage's branch without a bitmap change, just after the session's file
     * uri was set to null.
     */
    private ObservableField<Uri> sourceUri;
    /*base and preview bitmap*/
    private ObservableField<Bitmap> sourceBitmap;
    /**
     * Overlay shown in freeform edits; setting it marks the editor dirty only when a source bitmap
     * exists.
     */
    private ObservableField<Bitmap> previewBitmap;

    /* incremented whenever the rendered output changes */
    private ObservableInt changeCounter;

    private ObservableBoolean dirtyFlag;
    private ObservableBoolean savedFlag;
    /**
     * Bumped once per recorded action on the main thread, and twice per label action: once when
     * addLabelAction returns and once when the posted history add runs.
     */
    private ObservableInt queueCounter;

    /*editor/renderer stuffs*/
    private ConfigurableFilter renderer;
    /**
     * Package-private so ApplyActionTask and ActionDoneTask can apply values and call finishEdit.
     */
    EditSession session;

    private ObservableBoolean panelVisible;
    private ObservableField<Integer> optionValue;

    private ObservableBoolean readyFlag;
    /**
     * Incremented only in applyBitmapEdit's PerspectiveMaskFilter branch.
     */
    private ObservableInt editCount;

    /**
     * Main-looper handler shared by every observable and by postAction and ApplyActionTask.
     */
    Handler mainHandler;

    private ColorPickCallback listener;
    /**
     * Order matters: initObservables loads history from the session and caches its renderer, so
     * the session must be created first.
     */
    public ImageEditor(FilterCreater.TOOLS type, Crop crop, Uri fileUri, TrimInfo trimInfo) {
        loadNativeLibs();
        session = EditSession.create(type, crop, fileUri, trimInfo);
        initObservables();

    }

    /**
     * Gives the history label for an option edit; BLUR, OPACITY and COLOR map to string resources
     * and every other type gets the literal "Tools".
     */
    private String getOptionTitle(FilterCreater.OptionType type) {
        Context context = BaseApplication.getBaseApplication();
        switch (type) {
            case BLUR:
                return context.getString(R.string.string_intensity);
            case OPACITY:
                return context.getString(R.string.string_opacity);
            case COLOR:
                return context.getString(R.string.string_brush_color);
        }

        return "Tools";
    }


    /**
     * mainHandler is created before the observables because each one takes it. The renderer is
     * read from the session once here, and the field is used from then on.
     */
    private void initObservables() {
        history = new TempFileScanner();
        history.loadFiles(session);
        executor = ExecutorFactory.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        changeCounter = new LightxObservableInt(mainHandler);
        queueCounter = new LightxObservableInt(mainHandler);
        sourceBitmap = new LightxObservableField<>(mainHandler);
        previewBitmap = new LightxObservableField<>(mainHandler);
        maskBitmap = new LightxObservableField<>(mainHandler);
        dirtyFlag = new LightxObservableBoolean(mainHandler);
        savedFlag = new LightxObservableBoolean(mainHandler);
        panelVisible = new LightxObservableBoolean(mainHandler);
        sourceUri = new LightxObservableField<>(mainHandler);
        optionValue = new LightxObservableField<>(mainHandler);
        optionValue.setValue(0);
        readyFlag = new LightxObservableBoolean(mainHandler);
        refreshFlag = new LightxObservableBoolean(mainHandler);
        editCount = new LightxObservableInt(mainHandler);
        loadingFlag = new LightxObservableBoolean(mainHandler);
        renderer = session.getRenderer();
    }

    /**
     * A link failure does not throw. It only clears LanmeroApplication.librariesLoaded, and the
     * editor is still constructed.
     */
    private void loadNativeLibs() {
        try {
            System.loadLibrary("opencv_java3");
            System.loadLibrary("opencv_wrapper");
        } catch (UnsatisfiedLinkError e) {
            LanmeroApplication.librariesLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * Called from ActionDoneTask on the main thread. The entity holds the session's data uri as it
     * was when runAction ran, before the popped entity was applied.
     */
    final void recordAction(ActionEntity entity, boolean redo) {
        history.record(entity, redo);
        queueCounter.setValue(queueCounter.getValue() + 1);
    }

    /**
     * Builds a RECREATE entity from the current data uri and labels it. The history add is posted
     * to the main looper, while this counter bump is issued first, before the entry is in history.
     */
    private void addLabelAction(String label) {

        ActionEntity labelAction = createGlobalAction(getSession());
        labelAction.setMessage(label);
        postAction(labelAction);
        queueCounter.setValue(queueCounter.getValue() + 1);


    }

    /**
     * Only a global entity whose action type is RECREATE goes to the executor; its callback fires
     * later on the main thread from ActionDoneTask. A null entity, a non-global entity or any
     * other global action type calls the callback at once. The result is false on every path, so
     * undo and redo always return false.
     */
    private boolean runAction(ActionEntity entity, final boolean redo, final ActionCallback2 callback) {
        if (entity != null) {
            FilterCreater.ActionType actionType = entity.getActionType();

            if ("global".equals(entity.getEntityType())) {
                switch (actionType) {
                    case RECREATE:
                        // Built on the caller's thread before the executor applies the popped
                        // entity, so it captures the data uri from before this undo or redo.
                        final ActionEntity recreateEntity = createGlobalAction(getSession());
                        executor.submit(new ApplyActionTask(this, entity, callback, recreateEntity, redo));
                        break;
                    default:
                        if (callback != null) {
                            callback.onComplete();
                        }
                        break;
                }
            } else if (callback != null) {
                callback.onComplete();
            }
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }

        return false;

    }

    /**
     * Needs a non-null data uri on the session, since toString is called on it.
     */
    private ActionEntity createGlobalAction(EditSession session) {
        ActionEntity entity = new ActionEntity("global");
        entity.setAction(FilterCreater.ActionType.RECREATE, session.getDataUri().toString());
        return entity;
    }


    /**
     * Acts only when the panel allows freeform editing, which the OverlayFilterPanel cast relies
     * on. With begin true a history label is queued first. The PerspectiveOverlayFilter branch
     * sizes the overlay bounds from the overlay bitmap and hands it to the renderer. The
     * PerspectiveMaskFilter branch also makes the overlay the session input, sizes a second quad
     * and counts the edit. endOptionEdit runs only inside these two branches.
     */
    public void applyBitmapEdit(final Bitmap overlay, String initOrigPos, String finalOrigPos, String initCenterPos, final boolean loadUri, boolean displaySizeChanged, boolean begin) {

        if (getEditor().isFreeformAllowed()) {
            if (begin && session != null) {
                beginOptionEdit(getEditor().getOptionType());
            }
            OverlayFilterPanel overlayPanel = (OverlayFilterPanel) getEditor();
            overlayPanel.applyOverlayParams(initOrigPos, finalOrigPos, initCenterPos, loadUri, displaySizeChanged);
            if (renderer instanceof PerspectiveOverlayFilter) {
                overlayPanel.setOverlayBounds(session.getViewWidth(), session.getViewHeight(), overlay.getWidth(), overlay.getHeight(), false);
                ((PerspectiveOverlayFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());
                ((PerspectiveOverlayFilter) renderer).setOverlayBitmap(overlay);
                setPreviewBitmap(overlay);
                bumpChangeCounter();
                endOptionEdit(getEditor().getOptionType());
            } else if (renderer instanceof PerspectiveMaskFilter) {
                session.setInputBitmap(overlay);
                overlayPanel.setOverlayBounds(session.getViewWidth(), session.getViewHeight(), overlay.getWidth(), overlay.getHeight(), false);
                ((PerspectiveMaskFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());
                Bitmap maskBitmap = LanmeroApplication.getInstance().getCurrentBitmap();
                // Unlike the overlay bounds above, this quad is sized from the application's
                // current bitmap rather than from the overlay.
                overlayPanel.setQuadBounds(session.getViewWidth(), session.getViewHeight(), maskBitmap.getWidth(), maskBitmap.getHeight(), false);
                ((PerspectiveMaskFilter) renderer).setPerspectiveFromQuad(overlayPanel.getQuad());
                getRenderer().updateUniforms();
                ((PerspectiveMaskFilter) renderer).setOverlayBitmap(overlay);
                setPreviewBitmap(overlay);
                bumpChangeCounter();
                endOptionEdit(getEditor().getOptionType());
                editCount.setValue(editCount.getValue() + 1);
            }

        }


    }


    /**
     * Swaps the overlay without recomputing the overlay bounds and reuses the panel's current
     * quad; updateBitmapAndRender does resize the bounds to the new bitmap.
     */
    public void updateRenderBitmap(final Bitmap overlay) {
        if (getEditor().isFreeformAllowed()) {
            OverlayFilterPanel overlayPanel = (OverlayFilterPanel) getEditor();

            if (renderer instanceof PerspectiveOverlayFilter) {
                ((PerspectiveOverlayFilter) renderer).setOverlayBitmap(overlay);
                setPreviewBitmap(overlay);
                ((PerspectiveOverlayFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());
            } else if (renderer instanceof PerspectiveMaskFilter) {
                ((PerspectiveMaskFilter) renderer).setOverlayBitmap(overlay);
                setPreviewBitmap(overlay);
                ((PerspectiveMaskFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());
                ((PerspectiveMaskFilter) renderer).updateUniforms();

            }

            bumpChangeCounter();
        }

    }

    /**
     * Ignored unless the renderer is a MaskRenderer, so the stored mask and the renderer's mask
     * are set together.
     */
    public void setMaskBitmap(Bitmap mask) {
        if (getRenderer() instanceof MaskRenderer) {
            maskBitmap.setValue(mask);
            ((MaskRenderer) renderer).setMaskBitmap(mask);
            bumpChangeCounter();
        }
    }

    /**
     * Unlike setColorOption it queues no history label and does not save the session.
     */
    public void setOptionValue(FilterCreater.OptionType type, int progress) {
        getEditor().onIntOption(type, progress);
        getRenderer().updateUniforms();
        bumpChangeCounter();

    }

    public void notifyProgress(int progress) {
        if (listener != null) {
            listener.onColorPicked(progress);
        }
    }

    /**
     * The option type is not read. The panel's quad is pushed into the mask, then the session is
     * saved with a null thumbnail.
     */
    public void endOptionEdit(FilterCreater.OptionType optionType) {
        getEditor().applyQuadToMask();

        saveSession(null);

    }


    /**
     * Registers the reset in a surface listener and then bumps the change counter; the reset and
     * the callback run only when the listener fires. With a null session nothing is registered and
     * the callback is never called.
     */
    public void resetAndFinish(final DoneCallback callback) {
        if (getSession() != null) {
            getRenderer().setSurfaceListener(new SurfaceChangeListener() {
                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    getRenderer().reset();
                    callback.onDone();
                }

            });
            bumpChangeCounter();
        }

    }

    /**
     * When the surface listener fires, the whole surface is read with readPixels and handed to the
     * repository as a thumbnail, and savedFlag goes true once the repository reports ready. A null
     * result from readPixels is passed on unchanged.
     */
    public void exportBitmap() {
        getRenderer().setSurfaceListener(new SurfaceChangeListener() {
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Bitmap bitmap = readPixels(0, 0, width, height, gl);
                ProjectRepository.getInstance().saveThumbnailWithCallback(session, bitmap, new ReadyCallback() {
                    @Override
                    public void onReady() {
                        savedFlag.setValue(true);
                    }
                });
            }
        });
        bumpChangeCounter();
    }

    /**
     * The label and the save happen even when the panel is not freeform, in which case nothing
     * else changes.
     */
    public void setBlendMode(FilterCreater.BlendModes blendMode) {
        beginOptionEdit(getEditor().getOptionType());
        if (getEditor().isFreeformAllowed()) {
            ((OverlayFilterPanel) getEditor()).setBlendMode(blendMode);
            getRenderer().updateUniforms();
            bumpChangeCounter();

        }

        endOptionEdit(getEditor().getOptionType());
    }

    /**
     * Bracketed in history and saved; setColorValue applies the same change as a preview with
     * neither.
     */
    public void setColorOption(String color) {
        FilterCreater.OptionType optionType = FilterCreater.OptionType.COLOR;
        beginOptionEdit(optionType);
        getEditor().onStringOption(optionType, color);
        getRenderer().updateUniforms();
        bumpChangeCounter();

        endOptionEdit(optionType);
    }


    /**
     * Returns null without a GL (none runs on this thread) or if glReadPixels throws a GLException.
     * Allocates two int arrays of width*height; at 1080x1920 that is 2,073,600 ints, about 8.3 MB each.
     */
    public Bitmap readPixels(int startX, int startY, int width, int height, GL10 gl) {
        if (gl == null) {
            return null;
        }
        int b[] = new int[width * height];
        int bt[] = new int[width * height];

        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            gl.glReadPixels(startX, startY, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
            // Flip the rows vertically and swap the red and blue channels
            for (int i = 0, k = 0; i < height; i++, k++) {
                for (int j = 0; j < width; j++) {
                    int pix = b[i * width + j];
                    // The mask strips the sign extension that the arithmetic shift adds when
                    // alpha's top bit is set.
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    // For example pix 0x80112233 gives pb 0x11 and pr 0x00330000, so pix1 is
                    // 0x80332211: red and blue exchanged, alpha and green kept.
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    // k always equals i, so source row i lands in row height-1-i; with height 4,
                    // row 0 goes to row 3.
                    bt[(height - k - 1) * width + j] = pix1;
                }
            }
        } catch (GLException e) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888);
        return bmp;

    }

    /**
     * Passes whatever sourceBitmap holds, including null if setSourceBitmap never ran.
     */
    public void applyOriginal() {
        final Bitmap bitmap = sourceBitmap.getValue();
        renderer.setInputBitmap(bitmap);
        bumpChangeCounter();

    }

    /**
     * Bumps the counter up to three times: inside applyOriginal, inside updateRenderBitmap for
     * freeform panels, and here.
     */
    public void resetPreview() {
        applyOriginal();
        updateRenderBitmap(getPreviewBitmap());
        bumpChangeCounter();
    }


    /**
     * The bitmap is stored before the dirty check; with updateListener false the session's base
     * bitmap keeps its old value.
     */
    public void setSourceBitmap(Bitmap sourceBitmap, boolean updateListener) {
        this.sourceBitmap.setValue(sourceBitmap);
        // dirty is set in every case except a freeform editor that has neither a preview bitmap
        // nor a file uri and has not loaded its overlay yet. A finished loadImage (the video
        // background's, which leaves the preview null) counts, as its null preview marks dirty
        // only when the source bitmap was there first.
        if (!getEditor().isFreeformAllowed() || previewBitmap.getValue() != null || session.getFileUri() != null || !firstLoad) {
            getDirtyFlag().setValue(true);
        }

        if (updateListener) {
            session.setBaseBitmap(sourceBitmap);
        }

    }


    /**
     * Same deferred pattern as resetAndFinish, but it also deletes the project by the session's id
     * before calling back.
     */
    public void deleteCache(final DoneCallback callback) {
        if (getSession() != null) {
            getRenderer().setSurfaceListener(new SurfaceChangeListener() {
                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    getRenderer().reset();
                    ProjectRepository.getInstance().delete(getSession().getProjectId());
                    callback.onDone();
                }

            });
            bumpChangeCounter();
        }

    }

    public void setPreviewBitmap(Bitmap preview) {
        previewBitmap.setValue(preview);
        if (sourceBitmap.getValue() != null) {
            getDirtyFlag().setValue(true);
        }

    }

    protected ConfigurableFilter getRenderer() {
        return renderer;
    }


    public void setLoading(boolean loading) {
        loadingFlag.setValue(loading);
        loadingFlag.notifyChange();
    }

    public void applyTransformGesture(boolean first, float angle, float posX, float posY) {
        getEditor().onTransformGesture(first, angle, posX, posY);
        getRenderer().updateUniforms();
        bumpChangeCounter();
    }

    /**
     * Mode 2 renders the edit and writes the file, while saveImageDefault uses mode 0 and hands
     * the rendered bitmap to the callback. callback must be non-null, since PhotoSaver.run calls
     * it.
     */
    public void saveImage(boolean usePng, int width, int height, PictureSaveListener callback) {
        saving = true;
        PhotoSaver saver = new PhotoSaver(width, height, usePng, 2);
        saver.setCallback(callback);
        saver.start();
    }

    public void applyTranslateGesture(boolean first, float posX, float posY) {
        getEditor().onTranslateGesture(first, posX, posY);
        getRenderer().updateUniforms();
        bumpChangeCounter();
    }

    /**
     * Requires the renderer to be a CenterCropFilter.
     */
    public void applyCallback(SurfaceTextureCallback callback) {
        ((CenterCropFilter) getRenderer()).setFrameListener(callback);
        bumpChangeCounter();
    }

    /**
     * The session source becomes a file uri for origPos. With changeBitmap true an async trim of
     * the current file uri starts and its errors are dropped; otherwise the file and output uris
     * are cleared. For freeform panels the renderer must be a PerspectiveOverlayFilter. The first
     * such call passes isLoaded() as the bounds' last argument and later calls pass false; the
     * call then clears the preview and saves.
     */
    public void loadImage(String origPos, String initCenterPos, String otherPos, boolean changeBitmap, boolean displaySizeChanged) {
        session.setSourceUri(Uri.fromFile(new File(origPos)), !changeBitmap);

        if (changeBitmap) {
            exportFile(new ErrorMessageCallback() {
                @Override
                public void onError(String error) {

                }
            }, false);
        } else {
            session.setFileUri(null);
            session.setOutputUri(null);
            sourceUri.setValue(session.getFileUri());
        }

        if (getEditor().isFreeformAllowed()) {
            beginOptionEdit(getEditor().getOptionType());
            OverlayFilterPanel overlayPanel = (OverlayFilterPanel) getEditor();

            overlayPanel.applyOverlayParams(origPos, initCenterPos, otherPos, changeBitmap, displaySizeChanged);
            overlayPanel.setOverlayBounds(session.getViewWidth(), session.getViewHeight(), session.getBitmapWidth(), session.getBitmapHeight(), session.isLoaded() && firstLoad);

            ((PerspectiveOverlayFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());

            setPreviewBitmap(null);
            bumpChangeCounter();
            endOptionEdit(getEditor().getOptionType());
            // Once cleared, later loads pass false to setOverlayBounds and the freeform exception
            // in setSourceBitmap stops applying.
            firstLoad = false;
        }


    }

    public void saveImageDefault(boolean usePng, int width, int height, PictureSaveListener callback) {
        saving = true;
        PhotoSaver saver = new PhotoSaver(width, height, usePng, 0);
        saver.setCallback(callback);
        saver.start();
    }

    /**
     * Clip mode 0 becomes 1 and any other value becomes 0, so 2 also becomes 0. Unlike the other
     * bracketed edits, endOptionEdit and its save run before the uniforms update.
     */
    public void toggleBlend() {
        if (getEditor() instanceof BlendFilterPanel) {
            FilterCreater.OptionType optionType = FilterCreater.OptionType.P_BLEND;
            beginOptionEdit(optionType);
            Blend blend = (Blend) getEditor().getBase();
            int clipMode = blend.getClipMode() == 0 ? 1 : 0;
            blend.setClipMode(clipMode);
            endOptionEdit(optionType);
            getRenderer().updateUniforms();
            bumpChangeCounter();

        }
    }

    /**
     * Preview path through onPreviewOption, with no history label or save.
     */
    public void setOptionInt(FilterCreater.OptionType optionType, int progress) {
        getEditor().onPreviewOption(optionType, progress);
        getRenderer().updateUniforms();
        bumpChangeCounter();
    }

    public void setColorValue(String color) {
        getEditor().onStringOption(FilterCreater.OptionType.COLOR, color);
        getRenderer().updateUniforms();
        bumpChangeCounter();
    }


    /**
     * Passes true as the bounds' last argument, while applyBitmapEdit passes false.
     */
    public void updateBitmapAndRender(Bitmap overlay) {
        if (getEditor().isFreeformAllowed()) {
            OverlayFilterPanel overlayPanel = (OverlayFilterPanel) getEditor();
            if (renderer instanceof PerspectiveOverlayFilter) {
                ((PerspectiveOverlayFilter) renderer).setOverlayBitmap(overlay);
                overlayPanel.setOverlayBounds(session.getViewWidth(), session.getViewHeight(), overlay.getWidth(), overlay.getHeight(), true);
                setPreviewBitmap(overlay);
                ((PerspectiveOverlayFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());
            } else if (renderer instanceof PerspectiveMaskFilter) {
                ((PerspectiveMaskFilter) renderer).setOverlayBitmap(overlay);
                overlayPanel.setOverlayBounds(session.getViewWidth(), session.getViewHeight(), overlay.getWidth(), overlay.getHeight(), true);
                setPreviewBitmap(overlay);
                ((PerspectiveMaskFilter) renderer).setPerspective(overlayPanel.getOverlayQuad());
            }

            bumpChangeCounter();
        }

    }

    public static ImageEditor getInstance() {
        return instance;
    }
    /**
     * shutdown() does not cancel queued work, so an ApplyActionTask already submitted still runs
     * and finishes against the old editor.
     */
    public static ImageEditor create(FilterCreater.TOOLS type, Crop crop, Uri fileUri, TrimInfo trimInfo) {
        if (instance != null && instance.executor != null) {
            instance.executor.shutdown();
        }
        instance = new ImageEditor(type, crop, fileUri, trimInfo);
        return instance;
    }

    /**
     * The history add and its counter bump run later on the main looper, after the caller returns.
     */
    private void postAction(final ActionEntity entity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                history.add(entity);
                queueCounter.setValue(queueCounter.getValue() + 1);
            }
        });

    }

    public void applyBitmapEditDefault(Bitmap overlay, String initOrigPos, String finalOrigPos, String initCenterPos, boolean loadUri, boolean displaySizeChanged) {
        applyBitmapEdit(overlay, initOrigPos, finalOrigPos, initCenterPos, loadUri, displaySizeChanged, true);

    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap.getValue();
    }


    public Bitmap getMaskBitmap() {
        return maskBitmap.getValue();
    }

    public ObservableBoolean getPanelVisible() {
        return panelVisible;
    }


    public ObservableBoolean getRefreshFlag() {

        return refreshFlag;
    }

    public EditSession getSession() {
        return session;
    }

    public ObservableBoolean getDirtyFlag() {
        return dirtyFlag;
    }

    public ObservableInt getChangeCounter() {
        return changeCounter;
    }

    public ObservableBoolean getSavedFlag() {
        return savedFlag;
    }

    public ObservableInt getQueueCounter() {

        return queueCounter;
    }

    public Base getBase() {
        return session.getEditor().getBase();
    }

    public ObservableField<Uri> getSourceUri() {
        return sourceUri;
    }

    public Uri getOutputUri() {
        return session.getOutputUri();
    }

    public boolean isPanelVisible() {

        return panelVisible.getValue();
    }

    public boolean isSaving() {
        return saving;
    }

    public boolean canUndo() {
        return history.canUndo();
    }

    public boolean isRendererGpu() {
        return renderer instanceof PerspectiveMaskFilter;
    }

    public boolean canRedo() {
        return history.canRedo();
    }

    /**
     * Installs a plain GPUImageFilter in place of this editor's renderer; attachFilter puts the
     * renderer back.
     */
    public void resetView(GPUImageView imageView) {
        imageView.setFilter(new GPUImageFilter());
    }

    public void beginOptionEdit(FilterCreater.OptionType optionType) {
        addLabelAction(getOptionTitle(optionType));

    }

    public void hidePanel() {
        panelVisible.setValue(false);
    }

    /**
     * showSaveLoading is not read. The trim uses the session's trim info and file path, so the
     * file uri must be non-null; only errors are forwarded, and only to a non-null callback.
     */
    public void exportFile(final ErrorMessageCallback callback, boolean showSaveLoading) {
        MediaTrimmer.trimMediaAsync(false, true, session.getTrimInfo(), session.getFileUri().getPath(), new ErrorMessageCallback() {
            @Override
            public void onError(String message) {
                if(callback !=null) {
                    callback.onError(message);
                }
            }
        });

    }

    public void showRefresh() {
        refreshFlag.setValue(true);
    }

    /**
     * popUndo may return null, and runAction then calls the callback at once.
     */
    public boolean undo(ActionCallback2 callback) {
        ActionEntity action = history.popUndo();
        return runAction(action, false, callback);
    }


    /**
     * Adds one to the current value; renderer changes in this class are paired with it so they
     * reach changeCounter observers.
     */
    public void bumpChangeCounter() {
        changeCounter.setValue(changeCounter.getValue() + 1);
    }

    public void saveSession(Bitmap thumbnail) {
        ProjectRepository.getInstance().saveThumbnailAsync(getSession(), thumbnail);
    }

    public void attachFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(getRenderer());
    }

    public void setListener(ColorPickCallback listener) {
        this.listener = listener;
    }

    public void setRendererSize(int width, int height) {
        renderer.setDisplaySize(width, height);
    }


    /**
     * Read from the session on each call, so a panel change in the session is seen at once.
     */
    public MaskFilterPanel getEditor() {
        return session.getEditor();
    }

    public ObservableBoolean getLoadingFlag() {
        return loadingFlag;
    }


    public void showPanel() {
        panelVisible.setValue(true);
    }

    public ObservableInt getEditCount() {
        return editCount;
    }

    public ObservableBoolean getReadyFlag() {
        return readyFlag;
    }

    public void togglePanel() {
        panelVisible.setValue(!panelVisible.getValue());
    }

    public boolean redo(ActionCallback2 callback) {
        ActionEntity action = history.popRedo();
        return runAction(action, true, callback);
    }

    public ObservableField<Integer> getOptionValue() {
        return optionValue;
    }

    public Uri getSessionSourceUri() {
        return getSession().getSourceUri();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap.getValue();
    }


}
