/*
 * Hands out ExecutorService instances through a factory held in a volatile static field, so
 * getFactory sees the latest value from any thread. The default factory builds fixed-size pools
 * whose idle threads time out, wrapped so callers cannot reconfigure them.
 */
package app.executor;

import android.annotation.SuppressLint;

import com.google.firebase.messaging.threads.ThreadPriority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorSupplier {

  private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();
  private static volatile ExecutorFactory factory = defaultFactory;

  public static ExecutorFactory getFactory() {
    return factory;
  }

  private static class DefaultExecutorFactory implements ExecutorFactory {

    @SuppressLint("ThreadPoolCreation")
    public ExecutorService newPool(int size, ThreadFactory factory, ThreadPriority priority) {
      // Core and maximum size are equal and the queue is unbounded, so the pool never runs more
      // than size threads; extra tasks wait in the queue.
      final ThreadPoolExecutor executor =
          new ThreadPoolExecutor(
              size,
              size,
              60L,
              TimeUnit.SECONDS,
              new LinkedBlockingQueue<>(),
              factory);
      // Lets even core threads exit after 60 s idle, so an unused pool holds no threads.
      executor.allowCoreThreadTimeOut(true);
      return Executors.unconfigurableExecutorService(executor);
    }

    @Override
    public ExecutorService createExecutor(ThreadFactory factory, ThreadPriority priority) {
      // A pool of one thread, so tasks run one at a time in submission order.
      return newPool(1, factory, priority);
    }

  }
}
