/*
 * Draws a template project's items and turns touch input into editor calls. Single taps select an
 * item through the project's hit test. One-finger drags move the selection, or crop it when a
 * group edge handle was hit at touch-down, and two-finger gestures rotate and scale it through the
 * nested listener. The view listens to the shared editor's revision, selected-item and zoom
 * observables, so model changes trigger redraws or a layout resize; it unsubscribes on detach and
 * resubscribes on a later attach. Work queued by enqueueLoad runs in the next onDraw, after the
 * items are painted and before the selection overlay, and the snap guide flags set while moving
 * are read by that overlay.
 */
package app.filter.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;

import app.callback.BooleanCallback;
import app.history.ActionEntity;
import app.math.FloatMath;
import app.math.TemplateEditor;
import app.template.ActionCallback;
import app.template.TemplateActions;
import app.tools.TwoFingerGestureDetector;

import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.ImageData;
import com.lanmero.template.models.Template;
import com.lanmero.template.project.ProjectRepository;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.util.Vector2D;

import java.util.LinkedList;
import java.util.Queue;

public class TemplateEditView extends View implements View.OnTouchListener {

    /**
     * Stroke width in pixels shared by the border, dashed and guide paints; the edge handle paint
     * uses four times this value.
     */
    public static final int strokeWidth = Utils.dpToPx(1.4f);
    /**
     * On-length of each dash in pixels; setupViews makes the gap 1.2 times this length.
     */
    public static final int dashLength  = Utils.dpToPxValue(5);

    /**
     * Runnables queued by enqueueLoad and run in FIFO order during onDraw, after the project items
     * are drawn; drainQueue holds this queue's lock while running them.
     */
    private final Queue<Runnable> pendingActions;

    // Model
    private TemplateEditor editor;
    /**
     * Project being drawn and hit tested; invalidate reassigns it from the editor, so a project
     * the editor swaps in is picked up before the next draw.
     */
    private TemplateProject project;

    /**
     * Pointer id captured at ACTION_DOWN; -1 means no pointer is tracked, and ACTION_MOVE skips
     * events in which the pointer can't be found.
     */
    private int activePointerId = -1;

    private Handler handler;

    /**
     * Set when a second finger lands; the next ACTION_UP only clears it and dragging, and returns
     * before the drag-end branch runs.
     */
    private boolean multiTouch;
    private boolean shouldExitEditor;

    // Current touch values
    private float zoom = 1.0f;
    /**
     * Previous touch position, in view pixels or, while a group is selected, in the item's rotated
     * frame; ACTION_MOVE takes its delta from here.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Finger position recorded when a snap guide engages; the guide releases once the finger moves
     * twice the snap threshold away from this point.
     */
    private float touchDownX;
    private float touchDownY;


    // Selected template box
    private DrawItem selectedBox;
    private boolean selectable = true;
    private boolean touchDisabled = false;
    /**
     * When true, a tap selects an item only if its isGroupable returns true.
     */
    private boolean usedInCutout = false;

    /**
     * True while a one-finger drag may move the selection; ACTION_DOWN sets it only when something
     * is selected, and a second finger clears it.
     */
    private boolean dragging;
    /**
     * The vertical guide freezes horizontal motion (dx is passed as 0) and the horizontal guide
     * freezes vertical motion (dy is passed as 0); each one also draws a dashed line.
     */
    private boolean verticalGuideActive;
    private boolean horizontalGuideActive;
    private boolean initialized = false;

    /**
     * Half-length in pixels of a drawn edge handle; hit testing scales it by 2.5 to give a larger
     * touch target.
     */
    float handleHeight = Utils.dpToPxValue(9);
    float handleWidth = Utils.dpToPxValue(9);
    /**
     * Corners of the square built by the most recent hitTestCornerHandle call; each call rebuilds
     * all four.
     */
    private PointF handleTopRight;
    private PointF handleTopLeft;
    private PointF handleBottomRight;
    private PointF handleBottomLeft;

    private Paint borderPaint;
    private Paint dashedPaint;
    private Paint guidePaint;
    private Paint edgeHandlePaint;

    /**
     * Pending action taken from the shared editor during setup, just before flushActions is
     * called; callers read and replace it through the getter and setter.
     */
    private ActionEntity syncedState;

    /**
     * Listener instances are kept so setEditorCallbacks can remove and re-add exactly the same
     * objects.
     */
    private Observable.OnPropertyChangedCallback revisionCallback;
    private Observable.OnPropertyChangedCallback selectedItemCallback;
    private Observable.OnPropertyChangedCallback zoomCallback;
    /**
     * True while the listeners are subscribed; it prevents a second registration on attach and a
     * second removal on detach.
     */
    private boolean callbacksRegistered;

    private DeleteOptionsDialog optionsDialog;
    private Dialog textDialog;

    /**
     * -1 when no handle was hit, otherwise 0 or 1 for the group edge handle hit at touch-down; a
     * non-negative value makes ACTION_MOVE crop instead of move.
     */
    private int activeHandle = -1;

	private FilterCreater.OptionType optionType = FilterCreater.OptionType.TEMPLATE;

	private int mode = 0;

    private String label = "", hint = "";

    private TwoFingerGestureDetector rotationDetector;

    /**
     * Snap distance in the units of the canvas size and item coordinates used by updateSnapGuides;
     * releasing a guide takes twice this distance.
     */
    private float snapThreshold = 2.5f;
    /**
     * Points on which the dashed vertical and horizontal guides are centred; updateSnapGuides
     * rewrites them on each call that isn't disabled.
     */
    private PointF verticalGuide = new PointF();
    private PointF horizontalGuide = new PointF();

    public TemplateEditView(Context context) {
        this(context, null);
        handler = new Handler();
    }

    /**
     * With a template, a dedicated editor is created for it; otherwise the shared instance is
     * used. The project and the pending queue are set before setupViews, which installs listeners
     * that can trigger draws reading both.
     */
    public TemplateEditView(Context context, Template template) {
        super(context);
        editor = template != null ? TemplateEditor.createForTemplate(template)
                                  : TemplateEditor.getInstance();
        project = editor.getProject();
        pendingActions = new LinkedList<Runnable>();

        handler = new Handler();
        setupViews();
    }

    private void initGestureDetector() {
        setOnTouchListener(this);

        rotationDetector = new TwoFingerGestureDetector(getContext(), new RotationListener());
    }


    /**
     * Builds the four paints, installs the touch listener and the two-finger detector, switches
     * the view to a software layer, then subscribes to the shared editor's observables.
     */
    private void setupViews() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getContext().getResources()
                                         .getColor(com.lanmero.R.color.white));
        borderPaint.setStrokeWidth(strokeWidth);

        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[] { dashLength, (dashLength * 1.2f) }, 0));
        dashedPaint.setColor(getContext().getResources()
                                         .getColor(com.lanmero.R.color.colorAccent));
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeWidth(strokeWidth);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(getContext().getResources()
                                         .getColor(com.lanmero.R.color.colorAccent));
        guidePaint.setStrokeWidth(strokeWidth);

        edgeHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgeHandlePaint.setStyle(Paint.Style.STROKE);
        edgeHandlePaint.setStrokeCap(Paint.Cap.ROUND);
        edgeHandlePaint.setColor(Color.WHITE);
        edgeHandlePaint.setStrokeWidth(strokeWidth * 4);

        initGestureDetector();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The revision and selected-item listeners are created only when their observables exist;
        // setEditorCallbacks skips null listeners, so any that were not created here stay absent
        // for the whole life of the view.
        if (TemplateEditor.getInstance().getRevision() != null)
            TemplateEditor.getInstance().getRevision().addOnPropertyChangedCallback(revisionCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // postInvalidate can be called from any thread, unlike the invalidate used in
                    // the selected-item listener.
                    TemplateEditView.this.postInvalidate();
                }
            });

        if (TemplateEditor.getInstance().getSelectedItem() != null)
            TemplateEditor.getInstance().getSelectedItem().addOnPropertyChangedCallback(selectedItemCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    selectedBox = TemplateEditor.getInstance().getSelectedItem().getValue();
                    invalidate();
                }
            });
        // A zoom change resizes the view only when the editor can fit a size for the new level and
        // the view already has layout params, because applyTemplateSize writes into those params.
        TemplateEditor.getInstance().getZoomLevel().addOnPropertyChangedCallback(zoomCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (TemplateEditor.getInstance().fitSize(TemplateEditor.getInstance().getZoomLevel().getValue()) != null) {
                    if (getLayoutParams() != null)
                        applyTemplateSize(TemplateEditor.getInstance().getZoomLevel().getValue());
                }
            }
        });

        // Marks the listeners as subscribed, so the first onAttachedToWindow does not add them a
        // second time.
        callbacksRegistered = true;

        syncedState = TemplateEditor.getInstance().getPendingAction();
        TemplateEditor.getInstance().flushActions();
    }

    /**
     * Adds or removes each stored listener on the shared editor's matching observable; a pair is
     * skipped when its listener or observable is null, and a missing editor makes the whole call a
     * no-op.
     */
    private void setEditorCallbacks(boolean add) {
        TemplateEditor e = TemplateEditor.getInstance();
        if (e == null) return;
        if (revisionCallback != null && e.getRevision() != null) {
            if (add) e.getRevision().addOnPropertyChangedCallback(revisionCallback);
            else e.getRevision().removeOnPropertyChangedCallback(revisionCallback);
        }
        if (selectedItemCallback != null && e.getSelectedItem() != null) {
            if (add) e.getSelectedItem().addOnPropertyChangedCallback(selectedItemCallback);
            else e.getSelectedItem().removeOnPropertyChangedCallback(selectedItemCallback);
        }
        if (zoomCallback != null && e.getZoomLevel() != null) {
            if (add) e.getZoomLevel().addOnPropertyChangedCallback(zoomCallback);
            else e.getZoomLevel().removeOnPropertyChangedCallback(zoomCallback);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!callbacksRegistered) {
            setEditorCallbacks(true);
            callbacksRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (callbacksRegistered) {
            setEditorCallbacks(false);
            callbacksRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Polls until empty, so a runnable added by a runnable that is running in this pass also runs
     * before the method returns.
     */
    private void drainQueue(Queue<Runnable> queue) {
        synchronized(queue) {
            while(!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Hit tests through the project and passes the current selection along; in cutout mode a hit
     * that isn't groupable counts as a miss and null is returned.
     */
    private DrawItem findBoxAt(float x, float y) {
        if (usedInCutout) {
            DrawItem box = project.findItemAt(selectedBox, x, y, usedInCutout);
            if (box != null && box.isGroupable()) return box;
            return null;
        } else {
            return project.findItemAt(selectedBox, x, y, usedInCutout);
        }
    }

    /**
     * Returns 0 for the handle on the edge formed by corner coordinates 4 to 7, 1 for the edge
     * formed by 12 to 15, and -1 otherwise. Edge 0 is tested first, so it wins where the two
     * overlap. Only an editable group selection has handles, and the touch point is divided by the
     * project's zoom scale before it is compared.
     */
    private int hitTestHandle(float x, float y) {
        if (hasEditableSelection() && selectedBox.isGroup()) {
            PointF p = new PointF(x / project.getZoomScale(), y / project.getZoomScale());
            if (hitTestCornerHandle(p, selectedBox.getCornerCoords()[4],
                                       selectedBox.getCornerCoords()[5],
                                       selectedBox.getCornerCoords()[6],
                                       selectedBox.getCornerCoords()[7]))
            {
                return 0;
            } else {
                if (hitTestCornerHandle(p, selectedBox.getCornerCoords()[14],
                                           selectedBox.getCornerCoords()[15],
                                           selectedBox.getCornerCoords()[12],
                                           selectedBox.getCornerCoords()[13]))
                {
                    return 1;
                }
            }
        }
        return -1;
    }

    private void updateSnapGuides(float x, float y) {
        // Snapping is off for croppable items, for group selections and for items whose rotation,
        // taken modulo a full turn, has a magnitude above one degree; an item at -359.5 degrees
        // therefore counts as rotated.
        boolean disabled = selectedBox.isCroppable()
                        || isGroupSelected()
                        || Math.abs(selectedBox.getRotation() % (Math.PI * 2)) > (Math.PI / 180) * 1;

        if (disabled) {
            verticalGuideActive = false;
            horizontalGuideActive = false;
            return;
        }

        AspectRatio canvasSize = TemplateEditor.getInstance().getProject().getCanvasInfo();
        float halfW = canvasSize.width / 2f;
        float halfH = canvasSize.height / 2f;

        PointF anchor = selectedBox.getAnchor();
        float w = selectedBox.getDisplayWidth();
        float h = selectedBox.getDisplayHeight();
        float itemLeft   = selectedBox.getCenterLeft();
        float itemTop    = selectedBox.getCenterTop();
        float itemRight  = itemLeft + w;
        float itemBottom = itemTop + h;

        // Both guides start centred on the anchor; an edge snap below moves only the x of the
        // vertical guide or the y of the horizontal guide onto that edge.
        horizontalGuide.x = anchor.x;
        horizontalGuide.y = anchor.y;
        verticalGuide.x   = anchor.x;
        verticalGuide.y   = anchor.y;

        // Centre snap: the anchor lies within snapThreshold of the canvas middle. Example: a
        // canvas width of 1000 gives halfW 500, and an anchor x of 498 differs by 2, under 2.5, so
        // snapH is true and the horizontal edge checks are skipped.
        boolean snapH = (Math.abs(halfW - anchor.x) < snapThreshold);
        boolean snapV = (Math.abs(halfH - anchor.y) < snapThreshold);

        // The item's left and right sides are compared with the canvas's left edge, right edge and
        // centre line; when both sides are close, the guide goes to the left side.
        if (!snapH) {
            boolean hInnerLeft  = Math.abs(itemLeft)                  < snapThreshold;
            boolean hInnerRight = Math.abs(canvasSize.width - itemRight) < snapThreshold;
            boolean hOuterLeft  = Math.abs(halfW - itemLeft)          < snapThreshold;
            boolean hOuterRight = Math.abs(halfW - itemRight)         < snapThreshold;

            if (hInnerLeft || hOuterLeft) {
                verticalGuide.x = itemLeft;
            } else if (hInnerRight || hOuterRight) {
                verticalGuide.x = itemRight;
            }

            snapH = hInnerLeft || hInnerRight || hOuterLeft || hOuterRight;
        }
        if (!snapV) {
            boolean vInnerTop    = Math.abs(itemTop)                          < snapThreshold;
            boolean vInnerBottom = Math.abs(canvasSize.height - itemBottom)   < snapThreshold;
            boolean vOuterTop    = Math.abs(halfH - itemTop)                  < snapThreshold;
            boolean vOuterBottom = Math.abs(halfH - itemBottom)               < snapThreshold;

            if (vInnerTop || vOuterTop) {
                horizontalGuide.y = itemTop;
            } else if (vInnerBottom || vOuterBottom) {
                horizontalGuide.y = itemBottom;
            }

            snapV = vInnerTop || vInnerBottom || vOuterTop || vOuterBottom;
        }

        // The guide flags and the touch-down point are refreshed, with a vibration, only when a
        // snap appears on an axis whose guide is off. A guide already on stays on even after its
        // snap condition stops holding, until ACTION_MOVE releases it by distance or the finger
        // lifts.
        if ((snapV && !horizontalGuideActive) || (snapH && !verticalGuideActive)) {
            touchDownX = x;
            touchDownY = y;
            verticalGuideActive = snapH;
            horizontalGuideActive = snapV;
            Utils.vibrate(getContext());
        }
    }

    /**
     * Tests p against an axis-aligned square centred on the midpoint of the edge from (x0,y0) to
     * (x1,y1), reaching 2.5 handle sizes to each side; with a 9 dp handle the target spans 22.5 dp
     * either way.
     */
    private boolean hitTestCornerHandle(PointF p, float x0, float y0, float x1, float y1) {
        float x  = (x0 + x1) / 2;
        float y  = (y0 + y1) / 2;

        float kkx = handleWidth * 2.5f;
        float kky = handleHeight * 2.5f;

        handleTopLeft     = new PointF(x - kkx, y - kky);
        handleTopRight    = new PointF(x + kkx, y - kky);
        handleBottomRight = new PointF(x + kkx, y + kky);
        handleBottomLeft  = new PointF(x - kkx, y + kky);

        return DrawItem.isPointInQuad(handleTopLeft, handleTopRight, handleBottomRight, handleBottomLeft, p);
    }

    /**
     * Drawn only for selections that aren't croppable. A solid white pass under a dashed accent
     * pass over the same segments gives a two-tone border, and drawLines reads the corner array as
     * consecutive x0,y0,x1,y1 segments.
     */
    private void drawSelectionOverlay(Canvas canvas) {
        if (selectedBox != null && !selectedBox.isCroppable()) {
            canvas.drawLines(selectedBox.getCornerCoords(), borderPaint);
            canvas.drawLines(selectedBox.getCornerCoords(), dashedPaint);

            // A group with a hit child also gets the child's outline and the two edge handles, on
            // the same edges that hitTestHandle tests.
            if (selectedBox.isGroup() && selectedBox.getHitChild() != null) {
                canvas.drawLines(selectedBox.getHitChild().getCornerCoords(), guidePaint);
                drawEdgeHandle(canvas, selectedBox.getCornerCoords()[4],  selectedBox.getCornerCoords()[5], selectedBox.getCornerCoords()[6], selectedBox.getCornerCoords()[7]);
                drawEdgeHandle(canvas, selectedBox.getCornerCoords()[14], selectedBox.getCornerCoords()[15], selectedBox.getCornerCoords()[12], selectedBox.getCornerCoords()[13]);
            }

            // Each guide runs 1.5 times the item's displayed size, centred on its guide point.
            if (verticalGuideActive) {
                float length = 1.5f * selectedBox.getDisplayHeight();
                canvas.drawLine(verticalGuide.x, verticalGuide.y - (length / 2), verticalGuide.x, verticalGuide.y + (length / 2), dashedPaint);
            }
            if (horizontalGuideActive) {
                float length = 1.5f * selectedBox.getDisplayWidth();
                canvas.drawLine(horizontalGuide.x - (length / 2), horizontalGuide.y, horizontalGuide.x + (length / 2), horizontalGuide.y, dashedPaint);
            }
        }
    }

    /**
     * Draws a thick stroke through the edge midpoint along the edge direction, 2 * handleHeight
     * long. m is the edge slope, and h and k are the x and y half-offsets, with h² + k² =
     * handleHeight². Example: a slope of 1 with a handleHeight of 9 gives h = k ≈ 6.36. A vertical
     * edge makes m infinite, so it is drawn straight up and down.
     */
    private void drawEdgeHandle(Canvas canvas, float x0, float y0, float x1, float y1) {
        float m = (y0 - y1) / (x0 - x1);
        float x = (x0 + x1) / 2;
        float y = (y0 + y1) / 2;

        if (Float.isInfinite(m)) {
            canvas.drawLine(x, y - handleHeight, x, y + handleHeight, edgeHandlePaint);
        } else {
            float h = (float) (handleHeight * Math.sqrt(1.0f / (m * m + 1)));
            float k = m * h;
            canvas.drawLine(x + h, y + k, x - h, y - k, edgeHandlePaint);
        }
    }

    /**
     * The context must be a TemplateActivity; when its save flag is on, the project's entry is
     * deleted from the repository by its project id.
     */
    public void saveIfNeeded() {
        if ((((TemplateActivity) getContext()).isSaveEnabled())) {
            ProjectRepository.getInstance().delete(project.getProjectId());
        }
    }

    /**
     * Clears the selection and queues the callback to run in the next onDraw, after the items are
     * drawn. Once it completes, the selection is restored from the editor; the trailing invalidate
     * makes sure that draw happens.
     */
    public void enqueueLoad(final ActionCallback callback) {
        selectedBox = null;
        pendingActions.add(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
                if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getSelectedItem().getValue() != null) {
                    selectedBox = TemplateEditor.getInstance().getSelectedItem().getValue();
                    invalidate();
                }
            }
        });
        invalidate();
    }

    /**
     * A call made while the dialog is showing only dismisses it. Otherwise it builds a full-screen
     * dialog that edits the text of the item's hit child, with the toolbar content replaced by an
     * action bar whose buttons confirm or cancel.
     */
    public void showTextEditDialog(final DrawItem item) {
        if (textDialog != null && textDialog.isShowing()) {
            textDialog.dismiss();
            return;
        }

        textDialog = new Dialog(getContext(), android.R.style.Theme_Light);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = LayoutInflater.from(getContext()).inflate(com.lanmero.R.layout.layout_text_reset_view, null, false);
        final EditText editText = (EditText) v.findViewById(com.lanmero.R.id.txtSub);
        v.setBackgroundColor(getResources().getColor(com.lanmero.R.color.color_bg_selected));
        textDialog.setContentView(v);
        // The hit child's item must be a GlobalCanvas for this cast to succeed.
        editText.setText(((GlobalCanvas)item.getHitChild().getItem()).getTextToRender());
        editText.requestFocus();
        // Selects all the text whenever the field gains focus and isn't empty, so typing replaces
        // it.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(editText.getText()))
                    ((EditText) v).selectAll();
            }
        });
        textDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout view = new ActionBarEditView(getContext(), Utils.ModesType.UpdateText.name(), null);

        Toolbar toolbar = (Toolbar) v.findViewById(com.lanmero.R.id.toolbar);
        view.findViewById(com.lanmero.R.id.btnNext).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected with a toast, and the dialog stays open.
                if (TextUtils.isEmpty(editText.getText())) {
                    Toast.makeText(getContext(), "Please add some text before proceeding", Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.hideKeyboard(getContext(), editText);
                textDialog.dismiss();


                // The text is written back after dismissal; editText still holds the value at that
                // point.
                TemplateEditor.getInstance().setItemText(item, editText.getText().toString());
            }
        });
        view.findViewById(com.lanmero.R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getContext(), editText);
                textDialog.dismiss();
            }
        });
        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.removeAllViews();
        toolbar.addView(view);
        textDialog.show();

        // Posted so that the keyboard toggle runs after show returns and the field has requested
        // focus.
        editText.post(new Runnable() {
            @Override
            public void run() {
                Utils.toggleKeyboard(getContext());
            }
        });
    }

    /**
     * Resizes the view to the editor's fitted canvas size for the ratio, updating the project's
     * canvas info first. It returns early when no size fits or the layout already matches, and it
     * needs layout params to be set. Example: a fitted size of 1080×1080 with params of 1080×1350
     * sets both params to 1080×1080.
     */
    public void applyTemplateSize(float ratio) {
        AspectRatio projectSize = TemplateEditor.getInstance().fitSize(ratio);
        if (projectSize == null) return;

        ViewGroup.LayoutParams params = this.getLayoutParams();

        if (params.width == projectSize.width && params.height == projectSize.height)
            return; // Already proper size

        project.applyCanvasInfo(projectSize);

        params.width = projectSize.width;
        params.height = projectSize.height;
        setLayoutParams(params);

        TemplateEditor.getInstance().refreshItemCount();
    }

    @Override
    public void invalidate() {
        // Re-reads the project on every invalidate, so later draws and hit tests use whatever
        // project the editor currently holds.
        this.project = editor.getProject();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TemplateEditor.getInstance() == null) return;

        // Order matters here: queued loads run after the items are drawn and before the overlay,
        // so a selection restored by enqueueLoad appears in this same frame.
        project.drawItems(canvas);
        drainQueue(pendingActions);
        drawSelectionOverlay(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();

        if (touchDisabled)
            return true;

        // This first pass tracks gesture state. An ACTION_UP that ends a multi-touch gesture is
        // consumed here, before the rotation detector or the drag-end branch sees it.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                multiTouch = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (multiTouch) {
                    multiTouch = false;
                    dragging = false;
                    return true;
                }
                break;
            }
        }

        // Every other event goes to the two-finger detector, whose RotationListener receives the
        // scale and tap callbacks.
        rotationDetector.onTouchEvent(ev);

        switch (action & ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // A hit handle makes this touch a crop. Otherwise, for an editable group
                // selection, the start point is rotated by minus the item's rotation into the
                // item's frame, so later deltas follow the item's axes.
                activeHandle = hitTestHandle(lastTouchX, lastTouchY);
                if (activeHandle == -1 && hasEditableSelection() && isGroupSelected()) {
                    final float angle = -(float) selectedBox.getRotation();
                    lastTouchX = (ev.getX() * FloatMath.cos(angle)) - (FloatMath.sin(angle) * ev.getY());
                    lastTouchY = (ev.getY() * FloatMath.cos(angle)) + (FloatMath.sin(angle) * ev.getX());
                }
                activePointerId = ev.getPointerId(0);
                dragging = selectedBox != null;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!dragging) return true;

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                // When the tracked pointer is missing, the event is skipped and the last position
                // is left as it was.
                if (pointerIndex == -1) break;

                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);

                // zoom stays at 1.0 in this class, so these deltas are in view pixels.
                float dx = (x - lastTouchX) / zoom;
                float dy = (y - lastTouchY) / zoom;

                if (hasEditableSelection()) {

                    if (activeHandle == -1) {

                        // Guides are recomputed only when the finger has actually moved.
                        if (Math.abs(dx) != 0 || Math.abs(dy) != 0)
                            updateSnapGuides(x, y);

                        // Temporary guide show
                        if (verticalGuideActive && Math.abs((touchDownX - x) / zoom) >= snapThreshold * 2)
                        { verticalGuideActive = false; dx = (x - touchDownX) / zoom; }
                        // Once the finger is at least twice snapThreshold from where a guide
                        // engaged, that guide releases and the whole offset since engagement is
                        // applied as one jump. Example: threshold 2.5, guide engaged at x 100,
                        // finger now at 105, so the guide releases and dx becomes 5.
                        if (horizontalGuideActive && Math.abs((touchDownY - y) / zoom) >= snapThreshold * 2)
                        { horizontalGuideActive = false; dy = (y - touchDownY) / zoom; }

                        // For groups the current point is rotated into the item's frame, like the
                        // ACTION_DOWN point, and the deltas are recomputed there, replacing any
                        // release jump computed above.
                        if (isGroupSelected()) {
                            final float angle = -(float) selectedBox.getRotation();
                            float lx = (x * FloatMath.cos(angle)) - (FloatMath.sin(angle) * y);
                            float ly = (y * FloatMath.cos(angle)) + (FloatMath.sin(angle) * ev.getX(pointerIndex));
                            x = lx;
                            y = ly;
                            dx = (x - lastTouchX) / zoom;
                            dy = (y - lastTouchY) / zoom;
                        }

                        // An active guide pins its axis, so the item holds the snapped position on
                        // that axis.
                        TemplateEditor.getInstance().moveItemBy(selectedBox,
                                                                 (verticalGuideActive) ? 0 : dx,
                                                                 (horizontalGuideActive) ? 0 : dy);
                    } else {
                        // With a handle hit, the delta is passed to the editor as a crop of that
                        // edge instead of a move.
                        TemplateEditor.getInstance().setItemCrop(selectedBox, dx, dy, activeHandle);
                    }
                }

                // Stored in the same frame the deltas were computed in, so the next delta compares
                // like with like.
                lastTouchX = x;
                lastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!dragging) return true;
                // Ending a one-finger drag drops the pointer and both guides, then redraws without
                // them.
                activePointerId = -1;
                verticalGuideActive = false;
                horizontalGuideActive = false;
                invalidate();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancel only drops the pointer; dragging keeps its value until the next
                // ACTION_DOWN.
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger ends the one-finger drag; moves stay stopped until a new
                // ACTION_DOWN.
                dragging = false;
                break;
            }
        }
        return true;
    }

    /**
     * Selections whose isPrimaryDesign is true can't be moved, cropped or rotated from this view.
     */
    private boolean hasEditableSelection() {
        return selectedBox != null && !selectedBox.isPrimaryDesign();
    }

    public boolean isGroupSelected() {
        return editor.isItemEditable(selectedBox);
    }

    /**
     * Clips the view to a rounded rectangle with an 8 dp radius, sized when the outline is
     * requested, so a resized view keeps its rounding.
     */
    public void applyRoundedClip() {
        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerRadius = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
            }
        });
        this.setClipToOutline(true);
    }

    private ImageData getImageData() {
        return getTemplate().getImageData();
    }

    private Template getTemplate() {
        return project.getTemplate();
    }

    /**
     * Non-resizable items are removed at once. Otherwise a dialog offers to detach only the hit
     * child from the canvas or to remove the whole item, and a call made while that dialog is
     * showing is ignored.
     */
    public void promptDelete(final DrawItem item) {
        if (!item.isResizable()) {
            TemplateEditor.getInstance().removeItem(item);
            selectedBox = null;
            postInvalidate();
            return;
        }
        if (optionsDialog != null && optionsDialog.isShowing())
            return;

        optionsDialog = new DeleteOptionsDialog(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case com.lanmero.R.id.tvDeleteElement:
                        TemplateEditor.getInstance().detachFromCanvas(item, item.getHitChild());
                        selectedBox = null;
                        postInvalidate();
                        break;

                    case com.lanmero.R.id.tvDeleteGroup:
                        TemplateEditor.getInstance().removeItem(item);
                        selectedBox = null;
                        postInvalidate();
                        break;
                }
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    public void drawScene(BooleanCallback callback) {
        this.project.loadAllBitmaps(callback);
    }

    public ActionEntity getCurrentSyncedState() {
        return syncedState;
    }

    public DrawItem getFirstImageBox() {
        return project.findImageItem();
    }

    public DrawItem getImageBoxForTemplatizer() {
        return project.findPhotoItem();
    }
    public void setCurrentSyncedState(ActionEntity entity) {
        syncedState = entity;
    }

    public void setShouldExitEditor(boolean shouldExitEditor) {
        this.shouldExitEditor = shouldExitEditor;
    }

    /**
     * While true, onTouch consumes every event without acting on it.
     */
    public void setTouchDisable(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    public void setUsedInCutout(boolean usedInCutout) {
        this.usedInCutout = usedInCutout;
    }

    // TwoFingerGestureDetector Listener Methods
    private class RotationListener extends TwoFingerGestureDetector.TwoFingerListenerAdapter {

        /**
         * Finger vector at the last applied step; the angle from it to the current vector is the
         * rotation increment. While snapped the vector is not updated, so the angle keeps building
         * up until it is large enough to break the snap.
         */
        private Vector2D anchorVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();
        /**
         * Tolerance in degrees for entering a snap; leaving a snap takes an accumulated turn of
         * twice this value, measured in radians.
         */
        private float snapTolerance = .5f;
        private boolean rotationSnapped = false;

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (!hasEditableSelection()) return true;
            currentVector.set(detector.getCurrentX(), detector.getCurrentY());

            float angle = Vector2D.angleBetween(anchorVector, currentVector);
            // Magnitude of the item's rotation within one turn, in degrees; for example, -1.57
            // radians gives about 90.
            final float absAngle = (float) ((float) Math.abs(selectedBox.getRotation() % (2 * Math.PI)) * (180 / Math.PI));
            float rotation = 0;
            // Rotation applied while snapped to a multiple of 45 degrees
            float snapAngle = 0;

            // Group selections and croppable items skip snapping and always rotate by the raw
            // angle.
            if (!isGroupSelected() && !selectedBox.isCroppable()) {
                if (!rotationSnapped) {
                    if (Math.abs(absAngle) < snapTolerance) {
                        rotation = 0;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 45) < snapTolerance) {
                        rotation = 45;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 90) < snapTolerance) {
                        rotation = 90;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 135) < snapTolerance) {
                        rotation = 135;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 180) < snapTolerance) {
                        rotation = 180;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 225) < snapTolerance) {
                        rotation = 225;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 270) < snapTolerance) {
                        rotation = 270;
                        rotationSnapped = true;
                    } else if (Math.abs(absAngle - 315) < snapTolerance) {
                        rotation = 315;
                        rotationSnapped = true;
                    }

                    if (rotationSnapped) {
                        Utils.vibrate(getContext());

                        // The snap step is twice the gap to the target angle, converted to radians
                        // and signed like the current rotation. Example: absAngle 44.7 with a
                        // positive rotation gives (45 - 44.7) * 2 = 0.6 degrees, about 0.0105
                        // radians. A rotation of exactly zero gives a zero step.
                        snapAngle = (float)(((rotation - absAngle) * 2) * Math.PI / 180 * Math.signum(selectedBox.getRotation()));
                    }
                } else if (Math.abs(angle) > ((snapTolerance * Math.PI) / 180) * 2) {
                    rotationSnapped = false;
                }
            }

            TemplateEditor.getInstance().rotateAndScaleItem(selectedBox, rotationSnapped ? snapAngle : angle, detector.getScaleFactor());

            // The anchor moves only while unsnapped, so each step applies just the turn since the
            // previous step.
            if (!rotationSnapped)
                anchorVector.set(currentVector.x, currentVector.y);

            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // A pinch clears both move guides and takes the current finger vector as its starting
            // anchor.
            horizontalGuideActive = false;
            verticalGuideActive = false;

            anchorVector.set(detector.getCurrentX(), detector.getCurrentY());
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            // The snap state resets, so the next pinch starts unsnapped.
            rotationSnapped = false;
        }

        /**
         * Double tap on an SvgImageItem sends it to back, unless it is group-selected or its
         * box entity type is 3 (a mask). Any other group opens the text dialog.
         */
        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            if (selectedBox != null) {

                if (selectedBox instanceof SvgImageItem) {

                    if (isGroupSelected())
                        return true;

                    if (((SvgImageItem) selectedBox).getItem().getBox().getEntityType() == 3) {
                        return true;
                    } else {
                        editor.sendToBack(selectedBox);
                        // The group state is read again after sendToBack; if the item now counts
                        // as a group, it is also marked as hovered.
                        if (isGroupSelected()) {
                            editor.setHovered(selectedBox);
                        }
                        postInvalidate();
                    }
                } else if (selectedBox.isGroup()){
                        showTextEditDialog(selectedBox);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // A group-selected item is sent back and hovering is cleared first, then the item
            // under the tap becomes the selection candidate; a miss passes null to the editor.
            // Items the editor reports as remote images open the gallery instead, and the picked
            // URI is added as a layer for that item.
            final float x = ev.getX();
            final float y = ev.getY();

            if (isGroupSelected()) {
                TemplateEditor.getInstance().sendToBack(selectedBox);
            }
            TemplateEditor.getInstance().setHovered(null);

            DrawItem newItem = findBoxAt(x,y);
            if (!editor.isRemoteImage(newItem)) {
                editor.selectAndNotify(newItem);
            } else {
                final DrawItem item = newItem;
                ((TemplateActivity) getContext()).openGallery(new TemplateActions() {
                    @Override
                    public void openUri(Uri uri, boolean isSvg) {
                        TemplateEditor.getInstance().prepareEdit();
                        // URIs that contain http and don't start with file: are passed whole, and
                        // others are passed as their path; the tapped item must be an SvgImageItem
                        // for the cast to succeed.
                        if (uri.toString().contains("http") && !uri.toString().startsWith("file:")) {
                            TemplateEditor.getInstance().addLayer(uri.toString(), ((SvgImageItem) item), isSvg);
                        } else {
                            TemplateEditor.getInstance().addLayer(uri.getPath(), ((SvgImageItem) item), isSvg);
                        }
                        postInvalidate();
                    }
                }, false, false);
            }
            // Redraws for every tap, including one that only opened the gallery.
            postInvalidate();

            return true;
        }
    }
}
