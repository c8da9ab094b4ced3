/*
 * Wraps the Play Core AppUpdateManager for one activity and reports update state to an optional
 * UpdateListener. getInstance builds a shared instance bound to the first activity given;
 * construction sets up the restart snackbar, creates the AppUpdateManager, registers as a
 * lifecycle observer and runs a first check that only records the AppUpdateInfo.
 * checkForUpdate(true) starts a flexible or immediate flow when an update is available, onResume
 * rechecks for a downloaded or already running update while autoResume is set, and onDestroy
 * unregisters the install listener and drops the shared instance.
 */
package com.lanmero.managers;

import android.content.IntentSender;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.lanmero.appupdate.Constants;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnSuccessListener;

import app.core.InstallStateHolder;

public class InAppUpdateManager implements LifecycleObserver {

    private static InAppUpdateManager instance;
    private AppCompatActivity activity;
    /**
     * Passed to startUpdateFlowForResult, so the activity's onActivityResult sees the flow's
     * result under this code unless getInstance(activity, requestCode) set another one at first
     * creation.
     */
    private int requestCode = 64534;
    private AppUpdateManager appUpdateManager;
    private String snackbarMessage = "An update has just been downloaded.";
    private String snackbarAction = "RESTART";
    /**
     * In IMMEDIATE mode initialize does not register installStateListener and
     * checkForFlexibleUpdate skips the flexible branch, so an available update goes to the
     * immediate flow when that type is allowed.
     */
    private Constants.UpdateMode updateMode = Constants.UpdateMode.IMMEDIATE;
    private boolean autoResume = true;
    /**
     * While false, a finished download shows the restart snackbar; setSnackbarDismissible(true)
     * suppresses it.
     */
    private boolean snackbarDismissible = false;
    private Snackbar snackbar;
    private UpdateListener listener;
    /**
     * Shared by both checks and the install listener, each of which writes its latest result here
     * before notifying the listener.
     */
    private InstallStateHolder updateState = new InstallStateHolder();

    private InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            updateState.setInstallState(installState);
            notifyListener();
            // 11: update downloaded
            if (installState.installStatus() == 11) {
                showCompletedSnackbar();
            }
        }
    };

    public interface UpdateListener {
        void onStatus(InstallStateHolder state);
        void onError(int code, Throwable error);
    }

    private InAppUpdateManager(AppCompatActivity activity) {
        this.activity = activity;
        setupSnackbar();
        initialize();
    }

    private InAppUpdateManager(AppCompatActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        initialize();
    }


	/**
	 * Until the bound activity is destroyed, any activity or request code passed later is ignored.
	 */
	public static InAppUpdateManager getInstance(AppCompatActivity activity) {
		if (instance == null) {
			instance = new InAppUpdateManager(activity);
		}
		return instance;
	}
	/**
	 * Returns the shared instance, created with the given request code on the first call.
	 */
	public static InAppUpdateManager getInstance(AppCompatActivity activity, int requestCode) {
		if (instance == null) {
			instance = new InAppUpdateManager(activity,requestCode);
		}
		return instance;
	}

    public InAppUpdateManager setSnackbarDismissible(boolean dismissible) {
        this.snackbarDismissible = dismissible;
        return this;
    }

	/**
	 * With true an available update starts a flow; with false the check only refreshes updateState
	 * and notifies the listener.
	 */
	public void checkForUpdate(boolean autoStartForUpdateMode) {
		checkForFlexibleUpdate(autoStartForUpdateMode);
	}

    /**
     * Adding the lifecycle observer here is what makes onResume and onDestroy fire; building the
     * snackbar before appUpdateManager exists works because its action reads appUpdateManager only
     * when tapped.
     */
    private void initialize() {
        setupSnackbar();
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        activity.getLifecycle().addObserver(this);
        if (updateMode == Constants.UpdateMode.FLEXIBLE) {
            appUpdateManager.registerListener(installStateListener);
        }

        checkForFlexibleUpdate(false);
    }

    private void showCompletedSnackbar() {
        // Any snackbar already showing is dismissed first so it is shown afresh; snackbar is not
        // null here because initialize always builds one.
        if (!snackbarDismissible) {
            if (snackbar != null) {
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
            snackbar.show();
        }
    }

    private void notifyListener() {
        if (this.listener != null) {
            this.listener.onStatus(this.updateState);
        }
    }
    private void notifyError(int code, Throwable throwable) {
        if (this.listener != null) {
            this.listener.onError(code, throwable);
        }
    }

    private void setupSnackbar() {
        snackbar = Snackbar.make(
                activity.getWindow().getDecorView().findViewById(android.R.id.content),
                snackbarMessage,
                Snackbar.LENGTH_INDEFINITE);
        // Tapping the action calls completeUpdate, which installs a downloaded flexible update and
        // restarts the app.
        snackbar.setAction(snackbarAction,
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appUpdateManager.completeUpdate();
					}
				});
    }

    public InAppUpdateManager setAutoResume (boolean resume){
        this.autoResume = resume;
        return this;
    }

    private void checkForFlexibleUpdate(final boolean startUpdate) {
        // Requests the current update info.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo result) {
                        updateState.setUpdateManager(result);
                        // Trace for startUpdate true and availability 2: in FLEXIBLE mode with
                        // type 0 allowed the flexible flow starts, otherwise the immediate flow
                        // starts if type 1 is allowed, and if neither holds nothing starts; the
                        // listener is notified on every successful info request.
                        if (startUpdate) {
                            // 2: update available
                            if (result.updateAvailability() == 2) {
                                // 0: flexible update type, 1: immediate update type
                                if (updateMode == Constants.UpdateMode.FLEXIBLE && result.isUpdateTypeAllowed(0)) {
                                    startFlexibleUpdate(result);
                                } else if (result.isUpdateTypeAllowed(1)) {
                                    startImmediateUpdate(result);
                                }
                            } else {
                                result.updateAvailability();
                            }
                        }
                        notifyListener();
                    }
                });
    }


    /**
     * Runs on every resume while autoResume is true; unlike checkForFlexibleUpdate, it notifies
     * the listener only when a download has finished.
     */
    private void checkForImmediateUpdate() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        updateState.setUpdateManager(appUpdateInfo);
                        int installStatus = appUpdateInfo.installStatus();
                        // 11: update downloaded
                        if (installStatus == 11) {
                            showCompletedSnackbar();
                            notifyListener();
                        }
                        // If an in-app update is already running (3), resume the update.
                        if (updateMode == Constants.UpdateMode.IMMEDIATE && appUpdateInfo.updateAvailability() == 3) {
                            startImmediateUpdate(appUpdateInfo);
                        }
                    }
                });

    }

    private void startFlexibleUpdate(AppUpdateInfo result) {
        try {
            // 0: flexible update type
            appUpdateManager.startUpdateFlowForResult(result,
                    0,
                    activity,
                    requestCode);
        } catch (IntentSender.SendIntentException exception) {
            // Code 100 marks a failed flexible start and 101 a failed immediate start, so
            // UpdateListener.onError can tell them apart.
            notifyError(100, exception);
        }
    }

    private void startImmediateUpdate(AppUpdateInfo result) {
        try {
            // 1: immediate update type
            appUpdateManager.startUpdateFlowForResult(result,
                    1,
                    activity, requestCode);
        } catch (IntentSender.SendIntentException exception) {
            notifyError(101, exception);
        }
    }


    public InstallStateHolder getUpdateState() {
        return updateState;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        unregisterListener();
        // Clearing the shared instance only when it is this one lets the next getInstance bind a
        // fresh activity instead of the destroyed one.
        if (instance == this) {
            instance = null;
        }
    }

    private void unregisterListener() {
        if (appUpdateManager != null && this.installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }
    //will check for update with AppUpdateType.IMMEDIATE when:
    // if AppUpdateType.IMMEDIATE was initiated before.
    // autoResume is set to true.
    // the activity is resumed (onResume).
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (autoResume) {
            checkForImmediateUpdate();
        }
    }
}
