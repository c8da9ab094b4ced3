/*
 * Base for context elements that take their lookup key as a constructor argument.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

public abstract class AbstractContextElement(
    public override final val key: Key<*>
) : Element
