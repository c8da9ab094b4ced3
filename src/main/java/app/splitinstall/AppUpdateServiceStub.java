/*
 * Base class for a local update service, with a converter that turns a binder into an
 * AppUpdateService.
 */
package app.splitinstall;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AppUpdateServiceStub
  extends BinderStub implements AppUpdateService {
    
  /**
   * Returns null for a null binder, the in-process object registered under the descriptor if there
   * is one, and otherwise a new proxy.
   */
  public static AppUpdateService asInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    IInterface queryLocalInterface =
      iBinder.queryLocalInterface(
        "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    if (queryLocalInterface instanceof AppUpdateService) {
      return (AppUpdateService) queryLocalInterface;
    }
    return new AppUpdateServiceProxy(iBinder);
  }

  protected AppUpdateServiceStub() {
    super(null);
  }
}
