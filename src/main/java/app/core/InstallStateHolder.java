/*
 * Holds the AppUpdateInfo and InstallState that callers set, and answers from the update info
 * alone whether an update is available.
 */
package app.core;

import com.google.android.play.core.install.InstallState;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public class InstallStateHolder {
    private AppUpdateInfo updateManager;
    private InstallState installState;

    /**
     * True only when an AppUpdateInfo is set and its availability equals 2 (UPDATE_AVAILABLE).
     */
    public boolean isUpdateAvailable() {
        return updateManager != null && updateManager.updateAvailability() == 2;
    }

    /**
     * Passing null makes isUpdateAvailable return false.
     */
    public void setUpdateManager(AppUpdateInfo manager) {
        this.updateManager = manager;
    }

    public void setInstallState(InstallState installState) {
        this.installState = installState;
    }
}
