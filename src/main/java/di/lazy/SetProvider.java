/*
 * Collects deferred element providers and, on the first get, resolves them all into a concurrent
 * set. Providers added after that are resolved immediately into the same set. get returns
 * unmodifiable views of that set, so earlier views also show later additions. Equal values
 * collapse into one element, and the ConcurrentHashMap-backed set rejects null, so a provider that
 * returns null throws NullPointerException.
 */
package di.lazy;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import deferred.DeferredValue;

class SetProvider<T> implements DeferredValue<Set<T>> {

    private volatile Set<T> resolved = null;
    private volatile Set<DeferredValue<T>> pending;

    static SetProvider<?> create(Collection<DeferredValue<?>> pending) {

        // Unchecked raw cast; the element type is not verified.
        Set set = (Set) pending;
        return new SetProvider<>(set);
    }

    SetProvider(Collection<DeferredValue<T>> pending) {

        this.pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.pending.addAll(pending);
    }

    /**
     * Synchronized with resolvePending, so a provider is either queued before resolution or added
     * to the resolved set, never lost between the two.
     */
    synchronized void addProvider(final DeferredValue<T> provider) {

        if (resolved == null) {
            pending.add(provider);
        } else {
            resolved.add(provider.get());
        }
    }

    @Override
    public Set<T> get() {

        if (resolved == null) {
            synchronized (this) {
                // Double-checked: resolved is volatile, so only the first caller pays for the lock
                // and resolution.
                if (resolved == null) {
                    resolvePending();
                }
            }
        }
        return Collections.unmodifiableSet(resolved);
    }

    private synchronized void resolvePending() {

        final Set<T> set = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
        for (final DeferredValue<T> provider : pending) {
            set.add(provider.get());
        }
        // The pending providers are dropped once resolved; addProvider then writes straight into
        // the set.
        pending = null;
        resolved = set;
    }
}
