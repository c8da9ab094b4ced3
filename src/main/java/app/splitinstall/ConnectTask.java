package app.splitinstall;

import tasks.CompletionSource;

/**
 * Hands the given task to the service manager in the background.
 */
final class ConnectTask extends CallbackTask {

  final SplitInstallManager owner;

  final CallbackTask callback;

  ConnectTask(SplitInstallManager owner, CompletionSource completionSource, CallbackTask callback) {
    super(completionSource);
    this.owner = owner;
    this.callback = callback;
  }

  /**
   * Failures from connectAndRun go to the completion source given here, not to the callback's own.
   */
  @Override
  public final void doWork() {
    SplitInstallManager.connectAndRun(
        owner, callback);
  }
}
