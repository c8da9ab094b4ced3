/*
 * Defines a context element that wraps continuations and is keyed by its companion Key. Its get
 * and minusKey also answer ContextKey lookups whose base key is this element's key.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.EmptyCoroutineContext

public interface ContinuationInterceptor : Element {

    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>


    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>


    public fun releaseInterceptedContinuation(continuation: Continuation<*>)


    /**
     * A ContextKey finds this element only when the keys match and tryCast accepts it; any other
     * key must be the companion Key itself.
     */
    public override operator fun <E : Element> get(key: CoroutineContext.Key<E>): E? {
        if (key is ContextKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.isKeyOf(this.key)) key.tryCast(this) as? E else null
        }
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    /**
     * Removal mirrors get: the result is an empty context only when the same lookup would find
     * this element.
     */
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is ContextKey<*, *>) {
            return if (key.isKeyOf(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        return if (Key === key) EmptyCoroutineContext else this
    }
}
