/*
 * Builds toasts from an inflated layout whose TextView with id toast_message shows the text,
 * widens the layout root to the screen width, shows the toast, and cancels it when a
 * CountDownTimer of the given duration finishes. The timer ticks do nothing; only onFinish
 * matters. Two static fields carry placement between calls. showToolsOpenToast stores the bottom
 * offset, and showBottomGravity, set by callers, makes the next showToastInternal call put its
 * toast at the bottom and then resets itself.
 */
package com.lanmero.view;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.util.Utils;

public class ToastHelper {

    /**
     * Y offset used for bottom placement; each showToolsOpenToast call overwrites it.
     */
    public static int bottomOffset;
    /**
     * One-shot flag: the first showToastInternal call that finds it true clears it, so each bottom
     * placement needs it set again.
     */
    public static boolean showBottomGravity = false;

    /**
     * Returns the styled view without creating or showing a Toast; the caller decides how to
     * display it.
     */
    public static View createToastView(String txt, int layout, int bgDrawable) {
        LanmeroApplication app = LanmeroApplication.getInstance();
        LayoutInflater inflater = LayoutInflater.from(app);
        // Inflating with a null parent leaves the XML root's layout params unapplied, hence the
        // params set below.
        View alertView = inflater.inflate(layout, null);
        TextView textView = (TextView) alertView.findViewById(R.id.toast_message);
        textView.setBackgroundResource(bgDrawable);
        textView.setText(txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getScreenWidth(app), LinearLayout.LayoutParams.MATCH_PARENT);
        alertView.setLayoutParams(params);
        return alertView;
    }

    public static void showToast(String txt, long duration, int layOut) {
        LanmeroApplication app = LanmeroApplication.getInstance();
        LayoutInflater inflater = LayoutInflater.from(app);
        View background = inflater.inflate(layOut, null);
        final Toast toastRed = new Toast(app);
        TextView textView = (TextView) background.findViewById(R.id.toast_message);
        textView.setText(txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getScreenWidth(app), LinearLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(params);
        // Centered on the screen with no offset.
        toastRed.setGravity(Gravity.CENTER, 0, 0);
        toastRed.setView(background);
        // Cancelling in onFinish ends the toast after duration milliseconds; the 250 ms tick
        // interval has no effect because onTick is empty.
        final CountDownTimer toastCountDown = new CountDownTimer(duration,
                250L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                toastRed.cancel();
            }
        };
        toastRed.show();
        // The timer starts right after show, so the duration counts from display.
        toastCountDown.start();
    }

    private static void showToastInternal(String txt, long duration, int layOut, int bgDrawable) {
        LanmeroApplication app = LanmeroApplication.getInstance();
        LayoutInflater inflater = LayoutInflater.from(app);
        View background = inflater.inflate(layOut, null);
        final Toast toastRed = new Toast(app);
        TextView textView = (TextView) background.findViewById(R.id.toast_message);
        textView.setBackgroundResource(bgDrawable);
        textView.setText(txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getScreenWidth(app), LinearLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(params);
        if(showBottomGravity) {
            // With the flag set, the toast sits at the bottom, raised by bottomOffset; otherwise
            // it goes to the top center.
            toastRed.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset);
            showBottomGravity = false;
        } else {
            toastRed.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        toastRed.setView(background);
        final CountDownTimer toastCountDown = new CountDownTimer(duration,
                50L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                toastRed.cancel();
            }
        };
        toastRed.show();
        toastCountDown.start();
    }

    public static void showToolsOpenToast(String txt, long duration, int bottomGravity) {
        bottomOffset = bottomGravity;
        // Sets only the offset; the toast lands at the bottom only if showBottomGravity was set
        // beforehand.
        showToastInternal(txt, duration, R.layout.toast_layout_tools_open, R.drawable.rounded_bg_red_13dp);
    }

    public static void showUndoToast(String txt, long duration) {
        // Centered toast using the undo layout's own background.
        showToast(txt, duration, R.layout.toast_layout_undo);
    }
}
