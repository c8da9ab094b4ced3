/*
 * Holds one boolean, fixed at construction, and reads it back.
 */
package app.tools;

public class FlagHolder {
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
