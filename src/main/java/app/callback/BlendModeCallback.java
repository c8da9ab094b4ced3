package app.callback;

import com.lanmero.util.FilterCreater;

/**
 * Reports a chosen blend mode.
 */
public interface BlendModeCallback {
    void onBlendModeChanged(FilterCreater.BlendModes blendMode);
}
