package app.callback;

import java.util.List;

/**
 * Receives a list of strings.
 */
public interface StringListCallback {
    void onStringList(List<String> list);
}
