package app.callback;

import android.view.View;

/**
 * Reports the state of an option view: bound, selected, or changed.
 */
public interface ViewCallback {
    void onViewBound(View view);

    void onViewSelected(View view);

    void onViewStateChanged(View view, int value, boolean fromUser);
}
