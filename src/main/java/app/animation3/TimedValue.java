/*
 * Pairs a long timestamp with a KeyframeState payload; both are set in the constructor and exposed
 * only through getters.
 */
package app.animation3;

public class TimedValue {
    private long timestamp;
    private KeyframeState payload;

    public TimedValue(long timestamp, KeyframeState payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public KeyframeState getPayload() {
        return payload;
    }
}
