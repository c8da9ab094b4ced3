/*
 * submit hands this task's TaskRunnable wrapper to oj0.a.c0 and returns its u83 result. setThread
 * stores a thread in the volatile field.
 */
package app.ads;

import com.google.android.gms.internal.ads.oj0;
import com.google.android.gms.internal.ads.u83;

public abstract class ThreadedTask {

  private volatile Thread thread;

  private final Runnable runnable =
      new TaskRunnable(this);

  static void setThread(ThreadedTask task, Thread thread) {
    task.thread = thread;
  }

  public abstract void run();

  public u83 submit() {
    return oj0.a.c0(runnable);
  }
}
