/*
 * Decides whether work that needs a metered network must wait, reading the shared network state
 * tracker from Trackers.
 */
package work.constraint;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;

import work.executor.TaskExecutor;
import work.log.Logger;
import work.model.WorkSpec;
import work.state.NetworkState;
import work.tracker.Trackers;

public class MeteredNetworkController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public MeteredNetworkController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        // Only specs whose required network type is METERED are handled by this controller.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(@NonNull NetworkState state) {
        // Returns true when the work must wait. Below API 26 only connectivity counts. From API
        // 26, a connected but unmetered network also holds the work back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(TAG,
                    "Metered network constraint is not supported before API 26, only checking for "
                            + "connected state.");
            return !state.isConnected();
        }

        return !state.isConnected() || !state.isMetered();
    }
}
