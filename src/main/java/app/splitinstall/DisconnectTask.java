package app.splitinstall;

/**
 * Clears the service state in the background after the service got disconnected.
 */
final class DisconnectTask extends CallbackTask {

  final ServiceHolder owner;

  @Override
  public final void doWork() {
    // Runs while the service reference is still set; it is cleared only afterwards.
    SplitInstallManager.handleDisconnect(owner.manager);
    SplitInstallManager.setService(owner.manager, null);
    SplitInstallManager.setBinding(owner.manager, false);
  }

  DisconnectTask(ServiceHolder owner) {
    this.owner = owner;
  }
}
