@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("SetsKt")

package app.collections

/**
 * Returns an optimized read-only set, based on the specified content of this set.
 */
fun <T> Set<T>.optimizeReadOnlySet(): Set<T> {
    // An empty set maps to the shared empty set, and a single element gets wrapped on its own.
    // Larger sets are returned as the receiver itself, not copied.
    return when (size) {
        0 -> emptySet()
        1 -> setOf(iterator().next())
        else -> this
    }
}

/**
 * Returns an empty read-only set.
 */
public fun <T> emptySet(): Set<T> = kotlin.collections.emptySet()

/**
 * Creates a [HashSet] populated with all the specified [elements].
 */
public fun <T> newHashSetOf(vararg elements: T): HashSet<T> =
    elements.toCollection(HashSet(mapCapacity(elements.size)))

/**
 * Creates a new [Set] with the specified [elements]. If any two elements are equal,
 * only the first one is present.
 * The iteration order of the set is the order of the elements.
 */
public fun <T> newLinkedSetOf(vararg elements: T): Set<T> =
    elements.toCollection(LinkedHashSet(mapCapacity(elements.size)))

/**
 * Returns a new read-only set of given elements.
 * The returned set preserves the element iteration order of the original array.
 */
public fun <T> setOfElements(vararg elements: T): Set<T> {
    // toSet keeps array order and drops later duplicates; an empty array gives the shared empty
    // set.
    return if (elements.isNotEmpty()) elements.toSet() else emptySet()
}
