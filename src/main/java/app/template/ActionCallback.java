/*
 * A single no-argument callback, onComplete, that implementers receive.
 */
package app.template;

public interface ActionCallback {
    void onComplete();
}
