/*
 * Shows one web page inside a fragment. setUrl and setTitle must be called before the view is
 * created, because onCreateView reads both once to fill the title bar and start the load. The
 * WebView is kept in a field only so onDestroyView can destroy it. A progress bar covers the page
 * until the load finishes, or is hidden at once when there is no address.
 */
package app.web;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.fragments.BaseFragment;

/**
 * Page of LanmeroFragmentActivity and SettingsActivity that shows one web address with a title
 * bar and a back button.
 */
public class WebFragment extends BaseFragment {
    private String url;
    private String title;
    private WebView webView;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.layout_webview_activity, container, false);
        ((TextView) rootView.findViewById(R.id.actionBarTitle)).setText(title);
        rootView.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        final View progressBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.webView);
        // An empty or null address leaves the WebView unconfigured and blank; only the spinner is
        // removed.
        if (!TextUtils.isEmpty(url)) {
            // Script and DOM storage are switched on only when a page is actually going to load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error stops that load instead of showing the page.
                    handler.cancel();
                }
            });
            webView.loadUrl(url);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Null when the view was never created or was already destroyed; clearing the field after
        // destroy makes a second call do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
