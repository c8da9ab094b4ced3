// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener (Play Core), which
// the registry does not serve.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
