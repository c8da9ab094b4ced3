package app.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bratalor.tabs.WebviewActivity;

/**
 * Shows the page in the app's own WebviewActivity when no Custom Tabs browser is available.
 */
public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {
    private final String title;

    public WebViewFallback(String title) {
        this.title = title;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.url", uri.toString());
        activity.startActivity(intent);
    }
}
