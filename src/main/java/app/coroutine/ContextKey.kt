/*
 * A key that matches both itself and its base key, with safeCast rejecting elements of the wrong
 * type.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

public abstract class ContextKey<B : Element, E : B>(
    baseKey: Key<B>,
    private val safeCast: (Element) -> E?
) : Key<E> {
    /**
     * Chained keys flatten to the root base key.
     */
    private val baseKey: Key<*> = if (baseKey is ContextKey<*, *>) baseKey.baseKey else baseKey

    fun isKeyOf(key: Key<*>): Boolean = key === this || baseKey === key

    fun tryCast(element: Element): E? = safeCast(element)
}
