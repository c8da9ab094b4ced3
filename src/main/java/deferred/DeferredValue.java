package deferred;

/**
 * A value that is produced when get() is called.
 */
public interface DeferredValue<T> {

    T get();
}
