/*
 * Shows the URL passed in the launching intent's "extra.url" extra in a WebView with JavaScript
 * enabled, and titles the screen with that URL. The action bar's up arrow closes the activity, and
 * pages that report an SSL error are cancelled instead of loaded.
 */
package com.bratalor.tabs;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmero.R;

public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_web);
        String url = getIntent().getStringExtra("extra.url");
        WebView web = (WebView)findViewById(R.id.webView);
        // The client is installed before loadUrl so its SSL handling already covers the first page
        // load.
        web.setWebViewClient(new SslWebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        setTitle(url);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        web.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home, and finish() returns to the previous screen.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SslWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)  {
            // A non-null error cancels the load rather than proceeding past the certificate
            // problem.
            if (error != null) {
                handler.cancel();
            }
        }
    }


}
