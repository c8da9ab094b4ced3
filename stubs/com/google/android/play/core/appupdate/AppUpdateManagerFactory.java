// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core), which the
// registry does not serve. There is no Play Store here: the manager reports that no update is
// available, starts no flow and never changes the install state.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                // 1: UPDATE_NOT_AVAILABLE, 0: InstallStatus.UNKNOWN
                return new Task<>(new AppUpdateInfo(1, 0), null);
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                    Activity activity, int requestCode) {
                return false;
            }

            @Override
            public Task<Void> completeUpdate() {
                return new Task<>(null, new IllegalStateException("No update has been downloaded"));
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
            }
        };
    }
}
