package app.splitinstall;

import tasks.CompletionSource;

/**
 * A Runnable that reports an exception thrown by its work to an optional completion source.
 */
public abstract class CallbackTask implements Runnable {

  private final CompletionSource completionSource;

  /**
   * Exceptions from doWork are never rethrown. They only reach the completion source and are
   * dropped when it is null.
   */
  @Override
  public final void run() {
    try {
      doWork();
    } catch (Exception e) {
      failWith(e);
    }
  }

  /**
   * Performs the actual work of this task.
   */
  protected abstract void doWork();

  /**
   * Provides the completion source of this task. This completion source might be null.
   */
  final CompletionSource getCompletionSource() {
    return completionSource;
  }

  /**
   * Leaves the completion source null, so failures of such tasks are swallowed.
   */
  CallbackTask() {
    this.completionSource = null;
  }

  public CallbackTask(CompletionSource completionSource) {
    this.completionSource = completionSource;
  }

  /**
   * Does nothing when there is no completion source.
   */
  public final void failWith(Exception e) {
    if (completionSource != null) {
      completionSource.setException(e);
    }
  }
}
