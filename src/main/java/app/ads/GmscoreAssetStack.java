/*
 * newRequestQueue builds a p8_2 with a 20 MiB f9_2 in the cache directory "admob_volley", this
 * network, and the value 4, and calls d() before returning it. In a, the Play-services path is
 * tried only when zza() is 0, k() fully matches the pattern stored under yw.D3, and vi0.r accepts
 * 13400000. A null v40 response falls through to super.a.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.f9_2;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.l9_2;
import com.google.android.gms.internal.ads.m8_2;
import com.google.android.gms.internal.ads.p8_2;
import com.google.android.gms.internal.ads.v40;
import com.google.android.gms.internal.ads.vi0;
import com.google.android.gms.internal.ads.x8_2;
import com.google.android.gms.internal.ads.y8_2;
import com.google.android.gms.internal.ads.yw;
import com.google.android.gms.internal.ads.zzakm;

import java.io.File;
import java.util.regex.Pattern;

import adsclient.AdsConfigSettings;
import adsclient.AdsInitializer;

/** Network that answers matching asset requests through Google Play services and otherwise falls back to the default path. */
public final class GmscoreAssetStack extends y8_2 {

  public static p8_2 newRequestQueue(Context context) {
    GmscoreAssetStack gmscoreAssetStack = new GmscoreAssetStack(context, new l9_2(null, null));
    File dir = new File(context.getCacheDir(), "admob_volley");
    p8_2 queue =
        new p8_2(new f9_2(dir, 20 * 1024 * 1024), gmscoreAssetStack, 4);
    queue.d();
    return queue;
  }

  private final Context context;

  private GmscoreAssetStack(Context context, x8_2 other) {
    super(other);
    this.context = context;
  }

  @Override
  public i8 a(m8_2 request) throws zzakm {
    // Pattern.matches requires the whole k() string to match the pattern, not just a substring.
    if (request.zza() == 0 && Pattern.matches((String) AdsConfigSettings.getInstance().getValue(yw.D3), request.k())) {
      AdsInitializer.getInstance();
      if (vi0.r(context, 13400000)) {
        i8 response = new v40(context).a(request);
        if (response != null) {
          AdsLog.debug("Got gmscore asset response: " + request.k());
          return response;
        }
        AdsLog.debug("Failed to get gmscore asset response: " + request.k());
      }
    }
    return super.a(request);
  }
}
