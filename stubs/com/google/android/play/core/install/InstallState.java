// Stand-in for com.google.android.play.core.install.InstallState (Play Core), which the registry
// does not serve.
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
