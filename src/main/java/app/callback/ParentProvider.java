package app.callback;

import android.view.ViewGroup;

/**
 * Gives the container that views are added to.
 */
public interface ParentProvider {
    ViewGroup getParent();
}
