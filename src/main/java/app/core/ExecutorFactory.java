/*
 * Static wrappers that return a new single-thread executor or fixed-size pool from Executors; each
 * call creates a fresh executor that the caller owns.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {
    public static ExecutorService newSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newFixedThreadPool(int poolSize) {
        return Executors.newFixedThreadPool(poolSize);
    }

}
