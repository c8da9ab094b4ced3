package app.tools;

/**
 * Pairs a boolean with a payload of any type. Neither value changes after construction.
 */
public class FlaggedValue {
    private boolean enabled;
    private Object payload;

    public FlaggedValue(boolean enabled, Object payload) {
        this.enabled = enabled;
        this.payload = payload;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public Object getPayload() {
        return this.payload;
    }
}
