// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core), which the registry
// does not serve.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    public AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    /** UpdateAvailability: 0 unknown, 1 not available, 2 available, 3 in progress. */
    public int updateAvailability() {
        return updateAvailability;
    }

    /** InstallStatus: 0 unknown ... 11 downloaded. */
    public int installStatus() {
        return installStatus;
    }

    /** AppUpdateType: 0 flexible, 1 immediate. Nothing is allowed without an update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
