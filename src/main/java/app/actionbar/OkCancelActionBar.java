/*
 * Builds an OK/Cancel editing bar from R.layout.actionbar_ok_cancel. Every button tap goes to the
 * one listener given at construction. Presses on btnCompare become onCompareStart and
 * onCompareStop calls on a separately set StartStopCallback. The undo and redo setters show their
 * buttons and swap between enabled and disabled icons, and the title tag shows only while neither
 * of them is visible. updateTickButtons chooses among btnTick, btnDoubleTick and getPlus from
 * doubleTickEnabled and the purchase or editor-support state, so setDoubleTickEnable has to be
 * called before it for the flag to count.
 */
package app.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;

import app.callback.StartStopCallback;

public class OkCancelActionBar extends LinearLayout {
    private LanmeroBaseActivity activity;
    private LanmeroFragment fragment;
    private View.OnClickListener clickListener;
    private boolean doubleTickEnabled;
    /**
     * May stay null. The touch handler checks it before each call.
     */
    private StartStopCallback compareListener;

    /**
     * The context must be a LanmeroBaseActivity, or the cast throws ClassCastException. Its
     * getFragment() must return a LanmeroFragment or null.
     */
    public OkCancelActionBar(Context context, String title, View.OnClickListener _listener) {
        super(context);
        this.activity = (LanmeroBaseActivity) context;
        // Read once at construction, so the bar keeps this fragment even if the activity's
        // fragment changes later.
        this.fragment = (LanmeroFragment) this.activity.getFragment();
        init(context, title, _listener);
    }

    private void init(Context context, String title, View.OnClickListener _listener) {
        this.clickListener = _listener;

        // inflating the layout
        LayoutInflater.from(context).inflate(R.layout.actionbar_ok_cancel, this, true);
        TextView tvCurrentView = (TextView) findViewById(R.id.tvCurrentViewTag);
        tvCurrentView.setText(title);

        // assigning layout elements
        tvCurrentView = (TextView) findViewById(R.id.tvCurrentViewTag);
        findViewById(R.id.btnCancel).setOnClickListener(_listener);
        findViewById(R.id.btnTick).setOnClickListener(_listener);
        findViewById(R.id.btnDoubleTick).setOnClickListener(_listener);
        findViewById(R.id.btnLayer).setOnClickListener(_listener);
        findViewById(R.id.btnInfo).setOnClickListener(_listener);
        findViewById(R.id.getPlus).setOnClickListener(_listener);
        findViewById(R.id.btnUndo).setOnClickListener(_listener);
        findViewById(R.id.btnRedo).setOnClickListener(_listener);
        // Uses a touch listener rather than a click listener, so compare lasts exactly as long as
        // the press. Returning true consumes the whole gesture.
        findViewById(R.id.btnCompare).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // pressed
                        if (compareListener != null)
                            compareListener.onCompareStart();
                        break;
                    // A cancelled gesture also stops compare, so losing the touch stream does not
                    // leave compare running.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: // released
                        if (compareListener != null) compareListener.onCompareStop();
                        break;
                }
                return true;
            }
        });

        // applying the font
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvCurrentView);
    }

    /**
     * Each visibility change re-evaluates whether the title tag can show.
     */
    public void setRedoVisible(boolean b) {
        findViewById(R.id.btnRedo).setVisibility(b ? View.VISIBLE : View.GONE);
        updateTagVisibility();
    }


    public void setUndoVisible(boolean b) {
        findViewById(R.id.btnUndo).setVisibility(b ? View.VISIBLE : View.GONE);
        updateTagVisibility();
    }

    /**
     * Also makes redo visible. A false state disables the button and shows ic_redo_disabled.
     */
    public void setRedoState(boolean state) {
        setRedoVisible(true);
        findViewById(R.id.btnRedo).setEnabled(state);
        ((ImageView) findViewById(R.id.btnRedo)).setImageResource(state ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);
    }

    /**
     * Also makes undo visible. A false state disables the button and shows ic_undo_disabled.
     */
    public void setUndoState(boolean state) {
        setUndoVisible(true);
        findViewById(R.id.btnUndo).setEnabled(state);
        ((ImageView) findViewById(R.id.btnUndo)).setImageResource(state ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
    }

    /**
     * When the user has purchased, there is no fragment or editor, or the editor is supported,
     * exactly one of btnTick or btnDoubleTick shows and getPlus is hidden. Otherwise btnTick is
     * INVISIBLE either way, and getPlus takes its place unless double tick is on.
     */
    public void updateTickButtons() {
        if (PurchaseManager.getInstance().isAllowed() || this.fragment == null || this.fragment.getEditorView() == null || this.fragment.getEditorView().isSupported()) {
            findViewById(R.id.btnTick).setVisibility(doubleTickEnabled ? View.INVISIBLE : View.VISIBLE);
            findViewById(R.id.getPlus).setVisibility(View.GONE);
            findViewById(R.id.btnDoubleTick).setVisibility(doubleTickEnabled ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.btnTick).setVisibility(doubleTickEnabled ? View.INVISIBLE : View.INVISIBLE);
            findViewById(R.id.btnDoubleTick).setVisibility(doubleTickEnabled ? View.VISIBLE : View.GONE);
            findViewById(R.id.getPlus).setVisibility(doubleTickEnabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The tag shows only when both buttons are hidden. For example, with undo visible and redo
     * GONE, the tag is GONE.
     */
    public void updateTagVisibility() {
        boolean undoVisible = (findViewById(R.id.btnUndo).getVisibility() == View.VISIBLE);
        boolean redoVisible = (findViewById(R.id.btnRedo).getVisibility() == View.VISIBLE);
        findViewById(R.id.tvCurrentViewTag).setVisibility(!undoVisible && !redoVisible ? View.VISIBLE : View.GONE);
    }

    public void setCompareVisible(boolean b) {
        findViewById(R.id.btnCompare).setVisibility(b ? View.VISIBLE : View.GONE);
    }


    public Boolean getDoubleTickEnable() {
        return doubleTickEnabled;
    }

    /**
     * Hiding uses INVISIBLE, so btnCancel keeps its space in the layout.
     */
    public void setCancelVisibility(boolean b) {
        findViewById(R.id.btnCancel).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCompareListener(StartStopCallback listener) {
        this.compareListener = listener;
    }

    public void setDoubleTickEnable(Boolean doubleTickEnabled) {
        this.doubleTickEnabled = doubleTickEnabled;
    }

    public void setTutorialsVisibility(int viewState) {
        findViewById(R.id.btnInfo).setVisibility(viewState);
    }

}
