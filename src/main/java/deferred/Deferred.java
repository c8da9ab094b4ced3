package deferred;

import di.lazy.Setter;

/**
 * A value that may arrive later. Each setter receives the provider once it is available.
 */
public interface Deferred<T> {

    void addSetter(Setter<T> setter);
}
