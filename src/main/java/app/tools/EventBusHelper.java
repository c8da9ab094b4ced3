package app.tools;

import ae.c_2;

public class EventBusHelper {

    private static EventBusHelper instance;

    /**
     * Creates the single shared instance on first call.
     */
    public static EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    /**
     * Calls p only when j returns false for this subscriber.
     */
    public void registerSafely(Object subscriber) {
        if (!c_2.c().j(subscriber)) {
            c_2.c().p(subscriber);
        }
    }

    /**
     * Calls r only when j returns true for this subscriber.
     */
    public void unregisterSafely(Object subscriber) {
        if (c_2.c().j(subscriber)) {
            c_2.c().r(subscriber);
        }
    }

    public void postEvent(Object event) {
        c_2.c().l(event);
    }
}
