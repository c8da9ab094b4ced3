/*
 * Receiving side of the update callback: incoming binder transactions are decoded by their code
 * and routed to the two handlers that subclasses implement.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AppUpdateServiceCallbackStub
  extends BinderStub implements AppUpdateServiceCallback {

  @Override
  protected final boolean dispatchTransaction(
      int i, Parcel parcel, Parcel parcel2, int i2) {
    // Code 2 decodes one Bundle for onUpdateStarted; code 3 decodes one for onUpdateCompleted.
    if (i == 2) {
        onUpdateStarted((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
        return true;
    }
    // Any other code returns false, so this class reports it as not handled.
    if (i != 3) {
        return false;
    }
    onUpdateCompleted((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
    return true;
  }

    public AppUpdateServiceCallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }
}
