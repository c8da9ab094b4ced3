package app.tools;

import org.greenrobot.eventbus.EventBus;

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
     * Registers only when it is not registered yet for this subscriber.
     */
    public void registerSafely(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Unregisters only when it is registered for this subscriber.
     */
    public void unregisterSafely(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
