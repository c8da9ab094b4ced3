/*
 * Runs a rating prompt in steps, where pos picks the screen the dialog builds: -1 asks the first
 * question, 0 offers to rate, remind later or decline, and 3 offers to send feedback. Any other
 * value leaves the dialog without content. Each button stores a different integer under the same
 * HomeSettings key and then dismisses the dialog. The first screen's buttons also open a new
 * dialog at step 0 or 3. Stored values: yes 0, no 3, rate 1, no thanks 2, later 6, send feedback
 * 4, feedback no thanks 5.
 */
package com.lanmero.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.HomeSettings;

import com.lanmero.R;
import com.lanmero.util.Utils;

public class RateAppDialog extends Dialog implements View.OnClickListener {
    public RateAppDialog(final Context context, int pos) {
        super(context);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(1);
        if (pos == -1) {
            setContentView(R.layout.popup_user_feedback);
            TextView question = (TextView) findViewById(R.id.txt_question);
            Button btnNo = (Button) findViewById(R.id.btn_not_ok);
            Button btnYes = (Button) findViewById(R.id.btn_ok);
            question.setText(context.getResources().getString(R.string.rate_app_text_1));
            btnNo.setText(context.getResources().getString(R.string.no));
            btnYes.setText(context.getResources().getString(R.string.yes));
            // Yes stores 0 and opens step 0. No stores 3 and opens step 3. Each stored value
            // equals the step that is opened next.
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RateAppDialog(context, 0).show();
                    HomeSettings.putInt(context, "PREFF_RATE_STATUS_NEW", 0);
                    RateAppDialog.this.dismiss();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RateAppDialog(context, 3).show();
                    HomeSettings.putInt(context, "PREFF_RATE_STATUS_NEW", 3);
                    RateAppDialog.this.dismiss();
                }
            });
        } else if (pos == 0) {
            setContentView(R.layout.popup_rate_app);
            Button btn_remind_me_later = (Button) findViewById(R.id.popup_remind_later_button);
            Button btn_no_thanks = (Button) findViewById(R.id.popup_no_thanks_button);
            Button btn_rate_now = (Button) findViewById(R.id.popup_rate_button);
            btn_remind_me_later.setText(context.getResources().getString(R.string.remind_me_later));
            btn_no_thanks.setText(context.getResources().getString(R.string.no_thanks));
            btn_rate_now.setText(context.getResources().getString(R.string.rate_now));
            btn_rate_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is stored before the launch, so it is kept even when no app can
                    // handle the intent; the exception is caught and the dialog still closes.
                    HomeSettings.putInt(context, "PREFF_RATE_STATUS_NEW", 1);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanmero")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RateAppDialog.this.dismiss();
                }
            });
            btn_no_thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeSettings.putInt(context, "PREFF_RATE_STATUS_NEW", 2);
                    RateAppDialog.this.dismiss();
                }
            });
            // Remind later stores 6; only this dialog's code is shown using the key, so how 6 is
            // acted on is not visible here.
            btn_remind_me_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeSettings.putInt(context, "PREFF_RATE_STATUS_NEW", 6);
                    RateAppDialog.this.dismiss();
                }
            });
        } else if (pos == 3) {
            setContentView(R.layout.popup_user_feedback);
            TextView question = (TextView) findViewById(R.id.txt_question);
            Button btn_no_thanks = (Button) findViewById(R.id.btn_not_ok);
            Button btn_send_feedback = (Button) findViewById(R.id.btn_ok);
            question.setText(context.getResources().getString(R.string.rate_app_text_3));
            btn_no_thanks.setText(context.getResources().getString(R.string.no_thanks));
            btn_send_feedback.setText(context.getResources().getString(R.string.send_feedback));
            // Routed to the dialog's own onClick, which stores 5.
            btn_no_thanks.setOnClickListener(this);
            btn_send_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeSettings.putInt(context, "PREFF_RATE_STATUS_NEW", 4);
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@feedback.example"));
                    i.putExtra(Intent.EXTRA_SUBJECT, "LanmeRo Feedback - Android");
                    // The body is prefilled with the device model, OS version and app version in
                    // parentheses, followed by blank lines for the user's text.
                    i.putExtra(Intent.EXTRA_TEXT, "(" + Utils.getDeviceModel(context) + "/ " + Utils.getOsVersion(context) + "/ " + Utils.getVersionName(context) + ")\n\n");
                    try {
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RateAppDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the feedback screen's no-thanks button reaches this; it takes the context from the
        // clicked view.
        HomeSettings.putInt(v.getContext(), "PREFF_RATE_STATUS_NEW", 5);
        dismiss();
    }
}
