/*
 * Wraps one int that is fixed at construction.
 */
package app.tools;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
