/*
 * Shows a web page named by intent extras and returns a result when that page calls the injected
 * JavaScript bridge. onCreate reads the URL, title and a flag, and setupWebView enables JavaScript
 * and DOM storage, installs a client that keeps navigation on the starting origin, attaches
 * ResultBridge and loads the URL with headers from ApiHeaders. The flag hides the action bar and
 * turns off the cache. The lifecycle overrides pause, resume and destroy the web view in step with
 * the activity.
 */
package com.lanmero.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmero.R;

import app.tools.ApiHeaders;

public class WebViewActivity extends LanmeroBaseActivity {
    private ProgressBar progressBar;
    private WebView webView;
    private String url;
    private String title;
    private boolean hideActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_activity);
        // The extra param is the URL, param1 the title and param2 the hide-action-bar flag, which
        // defaults to false.
        url = getIntent().getStringExtra("param");
        title = getIntent().getStringExtra("param1");
        hideActionBar= getIntent().getBooleanExtra("param2", false);
        initViews();
    }


    private void initViews() {

        progressBar =  findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        TextView actionBarTitle =  findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(title);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With a null or empty URL, the web view is never configured or loaded, and the progress
        // bar stays visible.
        if (!TextUtils.isEmpty(url)) {
                setupWebView();
        }

    }



    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        if(hideActionBar)
        {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            findViewById(R.id.actionBar).setVisibility(View.GONE);
        }
        // Page scripts call the bridge under this name.
        webView.addJavascriptInterface(new ResultBridge(this), "InappNotificationInterface");
        webView.loadUrl(url, ApiHeaders.getRequestHeaders());

    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any reported SSL error cancels the load rather than proceeding.
            if (error != null) {
                handler.cancel();
            }
        }

        /**
         * Only pages of the first page's origin stay in this web view, where they can reach the
         * result bridge; links and redirects to any other origin open in the browser instead (or
         * nowhere, when no app takes them).
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A page counts as the same origin only if scheme, host and port all match. Switching
            // from http to https leaves the view, and an explicit default port does not match an
            // omitted one, because getPort returns -1 when no port is given.
            Uri start = Uri.parse(WebViewActivity.this.url);
            Uri target = Uri.parse(url);
            if (TextUtils.equals(start.getScheme(), target.getScheme()) && TextUtils.equals(start.getHost(), target.getHost())
                    && start.getPort() == target.getPort()) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

    }

    @Override
    public void onDestroy() {
        // The view is destroyed before super and then nulled, so any later pause or resume call
        // skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // pauseTimers pauses timers for every web view in the process, not just this one; onResume
        // restarts them.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    public class ResultBridge
    {
        Context context;

        public ResultBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void performAction(String action, String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("param2",url);
            intent.setData(Uri.parse(action));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
