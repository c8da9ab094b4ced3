/*
 * Background step that drops the service connection: when one is active, it unbinds and clears the
 * binding flag, the service and the connection, and then it always calls finishUnbind.
 */
package app.splitinstall;

/**
 * Unbinds from the service if a connection is held.
 */
final class UnbindServiceTask extends CallbackTask {

  final SplitInstallManager owner;

  UnbindServiceTask(SplitInstallManager owner) {
    this.owner = owner;
  }

  @Override
  public final void doWork() {
    if (SplitInstallManager.getActiveConnection(owner) != null) {
      SplitInstallManager.getLogger(owner).debug("Unbind from service.");
      SplitInstallManager.getContext(owner).unbindService(SplitInstallManager.getServiceConnection(owner));
      SplitInstallManager.setBinding(owner, false);
      // The fields are cleared only after unbindService, so a later connect starts from null
      // state.
      SplitInstallManager.setService(owner, null);
      SplitInstallManager.setActiveConnection(owner, null);
    }
    SplitInstallManager.finishUnbind(owner);
  }
}
