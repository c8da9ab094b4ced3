package app.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Opens links in a Custom Tab of the browser that supports them, or hands them to a fallback when
 * no such browser is installed.
 */
public class CustomTabsHelper {

    private static CustomTabsServiceConnection sConnection;

    /**
     * Opens a page when no Custom Tabs browser is available.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Connects to the Custom Tabs service and tells it the url may be opened next, so the browser
     * can warm up and start loading it. Does nothing when no browser supports Custom Tabs.
     */
    public void prepareUrl(Activity activity, final String url) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        Context appContext = activity.getApplicationContext();
        if (sConnection != null) {
            appContext.unbindService(sConnection);
            sConnection = null;
        }
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0L);
                CustomTabsSession session = client.newSession(null);
                if (session != null) {
                    session.mayLaunchUrl(Uri.parse(url), null, null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (CustomTabsClient.bindCustomTabsService(appContext, packageName, connection)) {
            sConnection = connection;
        }
    }

    /**
     * Launches the Custom Tab in the browser that supports it, or calls the fallback.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
