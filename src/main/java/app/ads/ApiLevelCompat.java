/*
 * Provides the API 21 overrides of ApiLevelUtil. They supply the Material alert dialog theme, a
 * gq0 built from the given three arguments, a WebResourceResponse carrying a status code and
 * headers, and a CookieManager lookup that can return null.
 */
package app.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.google.android.gms.internal.ads.cj0;
import com.google.android.gms.internal.ads.cp0;
import com.google.android.gms.internal.ads.gq0;
import com.google.android.gms.internal.ads.jp0;
import com.google.android.gms.internal.ads.js;

import java.io.InputStream;
import java.util.Map;

import adsinternal.CoreServices;

@TargetApi(21)
public class ApiLevelCompat extends ApiLevelUtil {

  public ApiLevelCompat() {
    super(null);
  }

  @Override
  public final int getDialogTheme() {
    return android.R.style.Theme_Material_Dialog_Alert;
  }

  @Override
  public final jp0 createClient(
      cp0 webView, js iJsBackend, boolean requestExternalInvaded) {
    return new gq0(webView, iJsBackend, requestExternalInvaded);
  }

  @Override
  public final WebResourceResponse createWebResourceResponse(
      String mimeType,
      String encoding,
      int statusCode,
      String reasonPhrase,
      Map arrayMap,
      InputStream inputStream) {
    // The six-argument WebResourceResponse constructor exists from API 21, matching
    // @TargetApi(21).
    return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, arrayMap,
        inputStream);
  }

  /**
   * Returns null when VersionUtil.shouldSkipCookieManager() is true, or when
   * CookieManager.getInstance() throws. In the second case the throwable is logged and reported
   * under "ApiLevelUtil.getCookieManager", so callers must handle null.
   */
  @Override
  public final CookieManager getCookieManager(Context context) {
    CoreServices.getUtils();
    if (VersionUtil.shouldSkipCookieManager()) {
      return null;
    }
    try {
      return CookieManager.getInstance();
    } catch (Throwable th) {
      cj0.e("Failed to obtain CookieManager.", th);
      CoreServices.getExceptionReporter().report(th, "ApiLevelUtil.getCookieManager");
      return null;
    }
  }
}
