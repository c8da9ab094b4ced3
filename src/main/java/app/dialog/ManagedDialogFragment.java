/*
 * Wraps an existing Dialog in a DialogFragment so the fragment manager controls when it is shown.
 * newInstance clears the dialog's own cancel and dismiss listeners and keeps a separate cancel
 * listener, which onCancel forwards to. When no dialog was supplied, as with the empty
 * constructor, onCreateDialog turns off dialog display and returns a blank AlertDialog instead.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import androidx.core.util.Preconditions;

public class ManagedDialogFragment extends androidx.fragment.app.DialogFragment {

    private Dialog dialog;
    private Dialog defaultDialog;
    private DialogInterface.OnCancelListener cancelListener;

    public ManagedDialogFragment() {
    }

    public static ManagedDialogFragment newInstance(Dialog dialog,
                                                    DialogInterface.OnCancelListener cancelListener) {
        ManagedDialogFragment managedDialogFragment = new ManagedDialogFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(
                dialog, "Cannot display null dialog");
        // Clearing these leaves cancel handling to onCancel and the listener kept in the fragment.
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        managedDialogFragment.dialog = checkedDialog;
        if (cancelListener != null) {
            managedDialogFragment.cancelListener = cancelListener;
        }
        return managedDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog currentDialog = this.dialog;
        if (currentDialog != null) {
            return currentDialog;
        }
        // With no held dialog, showing is turned off and a plain builder dialog is returned, so
        // the framework still receives a non-null Dialog.
        setShowsDialog(false);
        if (defaultDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Preconditions.checkNotNull(getContext()));
            defaultDialog = builder.create();
        }
        return defaultDialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
