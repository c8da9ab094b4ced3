package app.tools;

/**
 * Posted on the event bus when the purchase screen closes, so screens can re-check what the
 * user may use.
 */
public class ScreenClosedEvent {
}
