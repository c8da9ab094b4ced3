/*
 * Binder callback interface receiving update start and completion notices, each carrying a Bundle.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IInterface;

public interface AppUpdateServiceCallback extends IInterface {
    void onUpdateStarted(Bundle bundle);

    void onUpdateCompleted(Bundle bundle);
}
