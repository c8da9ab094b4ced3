/*
 * Client-side proxy for the update service: each request writes the package name, the Bundle and
 * the callback binder into a parcel and sends it under its own transaction code.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class AppUpdateServiceProxy extends BinderProxy implements AppUpdateService {
    @Override
  public final void requestAppUpdate(String packageName,
     Bundle executionParams, AppUpdateServiceCallback callback) {
    Parcel data = obtainData();
    // The receiving side reads these back in the same order, so the order of writes here is the
    // wire format.
    data.writeString(packageName);
    ParcelHelper.writeTypedObject(data, executionParams);
    ParcelHelper.writeStrongInterface(data, callback);
    // requestAppUpdate goes out as code 2, requestUpdateInfo as code 3.
    sendTransaction(2, data);
  }

    @Override
  public final void requestUpdateInfo(String packageName,
     Bundle executionParams, AppUpdateServiceCallback callback) {
    Parcel data = obtainData();
    data.writeString(packageName);
    ParcelHelper.writeTypedObject(data, executionParams);
    ParcelHelper.writeStrongInterface(data, callback);
    sendTransaction(3, data);
  }

    /**
     * Package-private; instances come from AppUpdateServiceStub.asInterface when no local
     * implementation is found.
     */
    AppUpdateServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }
}
