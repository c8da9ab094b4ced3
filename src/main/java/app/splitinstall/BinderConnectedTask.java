/*
 * Runs once the service binder arrives: it stores the converted service on the manager, runs the
 * post-connect step, clears the binding flag, and then drains the pending tasks.
 */
package app.splitinstall;

import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

final class BinderConnectedTask extends CallbackTask {

  final ServiceHolder owner;

  final IBinder binder;

  BinderConnectedTask(ServiceHolder owner, IBinder binder) {
    this.owner = owner;
    this.binder = binder;
  }

  @Override
  public final void doWork() {
    // The binder is converted and stored before any queued task runs, so those tasks see a
    // connected service.
    SplitInstallManager.setService(
        this.owner.manager,
        (IInterface) SplitInstallManager.getBinderConverter(this.owner.manager).convert(binder));

    SplitInstallManager.afterConnect(
        owner.manager);
    SplitInstallManager.setBinding(this.owner.manager, false);
    for (Runnable task : (List<Runnable>) SplitInstallManager.getPendingTasks(owner.manager)) {
      task.run();
    }
    // The list is cleared after the loop so that the tasks already run are not run again.
    SplitInstallManager.getPendingTasks(owner.manager).clear();
  }
}
