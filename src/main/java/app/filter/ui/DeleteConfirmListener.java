/*
 * Deletes the fragment's selected project when the confirmation dialog reports a click, whatever
 * button index arrives.
 */
package app.filter.ui;

import android.content.DialogInterface;

// Delete confirmation listener
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ProjectListFragment fragment;

    DeleteConfirmListener(ProjectListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteSelectedProject();
    }
}
