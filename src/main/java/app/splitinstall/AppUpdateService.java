/*
 * Binder interface whose two requests, an app update and update info, report back through the
 * given callback.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IInterface;

public interface AppUpdateService extends IInterface {
    void requestAppUpdate(String str, Bundle bundle, AppUpdateServiceCallback appUpdateServiceCallback);

    void requestUpdateInfo(String str, Bundle bundle, AppUpdateServiceCallback appUpdateServiceCallback);
}
