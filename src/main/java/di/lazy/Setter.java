package di.lazy;

import deferred.DeferredValue;

/**
 * Receives the provider of a deferred value once it is available.
 */
public interface Setter<T> {

    void accept(DeferredValue<T> provider);
}
