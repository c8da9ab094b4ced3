/*
 * Wraps one int that is fixed at construction.
 */
package app.tools;

public class FrameRef {
    private int value;

    public FrameRef(int value) {
        this.value = value;
    }
}
