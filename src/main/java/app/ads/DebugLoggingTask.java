/*
 * When run, reads a flag from AdvertisingIdClient.c(context) and substitutes false for any of the
 * four caught exceptions. It then passes the value to bj0.j and logs it.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.ads.bj0;
import com.google.android.gms.internal.ads.cj0;

import java.io.IOException;

final class DebugLoggingTask extends ThreadedTask {
  private final Context context;

  DebugLoggingTask(Context context) {
    this.context = context;
  }

  @Override
  public final void run() {
    boolean isAdIdFakeForDebugLogging;
    try {
      isAdIdFakeForDebugLogging = AdvertisingIdClient.c(context);
    } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException
        | GooglePlayServicesRepairableException e) {
      cj0.e("Fail to get isAdIdFakeForDebugLogging", e);
      // The fallback gives bj0.j a definite value even after a failure.
      isAdIdFakeForDebugLogging = false;
    }
    bj0.j(isAdIdFakeForDebugLogging);
    cj0.g("Update ad debug logging enablement as " + isAdIdFakeForDebugLogging);
  }
}
