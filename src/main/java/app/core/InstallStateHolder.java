package app.core;

import com.google.android.play.core.install.InstallState;

import appupdate.UpdateInfo;

public class InstallStateHolder {
    private UpdateInfo updateManager;
    private InstallState installState;

    /**
     * True only when an UpdateInfo is set and its status equals 2.
     */
    public boolean isUpdateDownloaded() {
        return updateManager != null && updateManager.getStatus() == 2;
    }

    public void setUpdateManager(UpdateInfo manager) {
        this.updateManager = manager;
    }

    public void setInstallState(InstallState installState) {
        this.installState = installState;
    }
}
