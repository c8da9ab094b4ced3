/*
 * Shows a bottom sheet with delete-element, delete-group and cancel rows, and sends clicks on all
 * three to the one listener the caller passes in.
 */
package app.filter.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmero.R;

public class DeleteOptionsDialog extends BottomSheetDialog {

    private Context context;
    private View.OnClickListener listener;

    public DeleteOptionsDialog(Context context, View.OnClickListener listener) {
        super(context);
        // Window features have to be requested before setContentView; requesting one after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_template_delete_options);
        this.context = context;
        this.listener = listener;
        bindListeners();
    }

    /**
     * Runs after setContentView and after the listener is stored, so the rows can be found and get
     * a non-empty listener.
     */
    private void bindListeners() {
        findViewById(R.id.tvDeleteElement).setOnClickListener(listener);
        findViewById(R.id.tvDeleteGroup).setOnClickListener(listener);
        findViewById(R.id.tvCancel).setOnClickListener(listener);
    }
}
