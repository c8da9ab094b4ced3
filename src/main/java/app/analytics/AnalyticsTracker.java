/*
 * Wraps Firebase Analytics in one lazily created, process-wide instance bound to the application
 * context. The logSimpleEvent, logTypedEvent, logValuedEvent, logShareEvent and logPurchase
 * helpers fill their unused slots with null and pass through logFormattedEvent into logItemEvent,
 * which builds the parameter bundle and sends it. logEditPhotoEvent builds its own bundle with a
 * combined description. setUserType records a paid or free user property, and logPurchase logs its
 * event and then sets that property to paid.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;

public class AnalyticsTracker {
    /**
     * volatile makes a fully constructed instance visible to other threads once it is assigned,
     * which the unlocked first check in getInstance relies on.
     */
    private static volatile AnalyticsTracker instance = null;
    private FirebaseAnalytics firebaseAnalytics;
    private String screenName;
    private Context context;

    private AnalyticsTracker() {
        context = BaseApplication.getBaseApplication();
        //THIS IS THE METHOD THAT IS USED TO GET AN INSTANCE OF FIREBASE ANALYTICS
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the tracker exists, and the
     * inner test stops two threads that both saw null from each building a tracker.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    public void logItemEvent(String event_name, String item_name, String item_type, String item_value, String item_format, String item_section) {
        Bundle bundle = new Bundle();
        // item_name is always added, even when it is null or empty, while the four optional fields
        // below are skipped when null or empty; for example, logSimpleEvent sends a bundle holding
        // only item_name.
        bundle.putString("item_name", item_name);

        if (!TextUtils.isEmpty(item_type)) {
            bundle.putString("item_type", item_type);
        }
        if (!TextUtils.isEmpty(item_value)) {
            bundle.putString("item_value", item_value);
        }

        if (!TextUtils.isEmpty(item_format)) {
            bundle.putString("item_format", item_format);
        }

        if (!TextUtils.isEmpty(item_section)) {
            bundle.putString("item_section", item_section);
        }
        //LOGGING THE EVENT
        firebaseAnalytics.logEvent(event_name, bundle);
    }

    public void setScreenName(Activity activity, String screenName) {
        Bundle bundle = new Bundle();

        this.screenName = screenName;
    }

    public void logPurchase(String id, String name) {
        // The type slot carries the localized ga_purchase string, and the value slot carries the
        // product name.
        logFormattedEvent("ActionPurchase", id, BaseApplication.getBaseApplication().getString(R.string.ga_purchase), name, null);
        setUserType(true);
    }

    public void logSimpleEvent(String event, String ga_name_params) {
        logFormattedEvent(event, ga_name_params, null, null, null);
    }

    public void logTypedEvent(String event, String ga_name_params, String ga_type) {
        logFormattedEvent(event, ga_name_params, ga_type, null, null);
    }

    public void logValuedEvent(String event, String ga_name_params, String ga_type, String ga_value) {
        logFormattedEvent(event, ga_name_params, ga_type, ga_value, null);
    }

    public void logFormattedEvent(String event, String ga_name_params, String ga_type, String ga_value, String ga_format) {
        logItemEvent(event, ga_name_params, ga_type, ga_value, ga_format, null);
    }

    public void logShareEvent(String event, String ga_name_params, String ga_type, boolean saveOrShare, boolean isPNGorJPG) {
        // saveOrShare true gives the value Share and false gives Save; isPNGorJPG true gives the
        // format PNG and false gives JPEG.
        getInstance().logFormattedEvent(event, ga_name_params, ga_type, saveOrShare ? "Share" : "Save", isPNGorJPG ? "PNG" : "JPEG");
    }

    public void logEditPhotoEvent(String tabName, String type, String value) {
        String event = BaseApplication.getBaseApplication().getResources().getString(R.string.ga_action_edit_photo);
        Bundle params = new Bundle();
        params.putString("item_name", tabName);
        params.putString("item_type", type);
        params.putString("item_value", value);
        // Example: tabName Filters and value Vivid give an item_desc of Filters - Vivid.
        params.putString("item_desc", tabName + " - " + value);
        firebaseAnalytics.logEvent(event, params);
    }

    public void setUserType(boolean isFreeOrPaid) {
        //SETTING THE USERTYPE PROPERTY
        String property = isFreeOrPaid ? "Paid" : "Free";
        firebaseAnalytics.setUserProperty("user_type", property);
    }
}
