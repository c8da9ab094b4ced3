package app.callback;

import android.view.View;

/**
 * Receives a loaded ad view (onViewLongClick) or the failure (onViewClick).
 */
public interface ViewClickCallback {
    void onViewClick();

    void onViewLongClick(View view);
}
