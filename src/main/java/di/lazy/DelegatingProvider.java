/*
 * A deferred value whose real provider is set later, only once, through setDelegate; get forwards
 * to whichever provider is current. Setters registered with addSetter before that are chained into
 * one pending setter and all run when setDelegate supplies the provider. Setters registered
 * afterwards run at once. createResolved starts already resolved.
 */
package di.lazy;

import deferred.Deferred;
import deferred.DeferredValue;

class DelegatingProvider<T> implements DeferredValue<T>, Deferred<T> {

    // Marker for a provider whose delegate has not been set yet.
    private static final DeferredValue<Object> UNSET = () -> null;

    /**
     * The empty start of the setter chain, so pendingSetter is never null while unset.
     */
    private static final Setter<Object> NOOP_DELEGATE = provider -> ignore(provider);

    static <T> DelegatingProvider<T> createUnset() {

        // The raw casts let one shared UNSET marker serve every type T; the waiting state is
        // detected by identity with it.
        return new DelegatingProvider<>((Setter) NOOP_DELEGATE, (DeferredValue) UNSET);
    }

    static <T> DelegatingProvider<T> createResolved(DeferredValue<T> resolved) {

        return new DelegatingProvider<>(null, resolved);
    }

    private Setter<T> pendingSetter;

    private volatile DeferredValue<T> provider;

    private DelegatingProvider(Setter<T> pendingSetter, DeferredValue<T> provider) {
        this.pendingSetter = pendingSetter;
        this.provider = provider;
    }

    @Override
    public T get() {
        // Before setDelegate, this returns null from the UNSET marker.
        return provider.get();
    }

    @Override
    public void addSetter(final Setter<T> setter) {

        // Reads the volatile field without the lock first, then checks again under the lock, so a
        // setter cannot be chained after setDelegate has already taken the pending chain.
        DeferredValue<T> provider = this.provider;
        if (provider != UNSET) {
            setter.accept(provider);
        } else {
            DeferredValue<T> resolved = null;
            synchronized (this) {
                provider = this.provider;
                if (provider != UNSET) {
                    resolved = provider;
                } else {
                    // Each new setter wraps the previous chain, so registering A then B runs A
                    // then B when the delegate arrives.
                    final Setter<T> oldSetter = pendingSetter;
                    pendingSetter = (Setter<T>) value -> {
                        dispatchToBoth(oldSetter, setter, value);
                    };
                }
            }
            if (resolved != null) {
                setter.accept(provider);
            }
        }
    }

    void setDelegate(final DeferredValue<T> provider) {

        // Instances from createResolved, and a second call on any instance, fail this check and
        // throw.
        if (this.provider != UNSET) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        final Setter<T> setter;
        synchronized (this) {
            setter = pendingSetter;
            pendingSetter = null;
            this.provider = provider;
        }
        // The whole pending chain runs outside the lock with the new provider.
        setter.accept(provider);
    }

    private static <T> void dispatchToBoth(Setter<T> setter1, Setter<T> setter2, final DeferredValue<T> provider) {
        setter1.accept(provider);
        setter2.accept(provider);
    }

    private static void ignore(DeferredValue<Object> provider) {

    }
}
