package app.tools;

/**
 * Posted on the event bus to ask the screens showing ads to show them again if needed.
 */
public class AdRefreshEvent {
}
