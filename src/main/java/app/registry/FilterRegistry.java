/*
 * Holds an empty thread-safe map from string keys to TypedProperty values, with no accessors.
 */
package app.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import property.TypedProperty;

public class FilterRegistry {

    private final Map<String, TypedProperty> filters = new ConcurrentHashMap<>();
}
