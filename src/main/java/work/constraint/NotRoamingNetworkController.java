/*
 * Decides whether work that needs a non-roaming network must wait, reading state from the shared
 * network state tracker.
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

public class NotRoamingNetworkController extends ConstraintController<NetworkState> {

    /**
     * Prefixed tag used for the debug log below.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NotRoamingNetworkController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        // Handles only specs whose required network type is NOT_ROAMING.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(@NonNull NetworkState state) {
        // true holds the work back. Before API 24 any connection is enough, even a roaming one.
        // From API 24 the work waits while the device is disconnected or roaming.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG,
                    "Not-roaming network constraint is not supported before API 24, only checking "
                            + "for connected state.");
            return !state.isConnected();
        }

        return !state.isConnected() || !state.isNotRoaming();
    }
}
