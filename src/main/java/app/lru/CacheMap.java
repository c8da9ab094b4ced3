/*
 * Keeps a key-to-node hash map beside the linked map so node lookups by key go through the hash
 * map; put and remove update both structures together.
 */
package app.lru;

import java.util.HashMap;
import java.util.Map;

/**
 * Linked map that also keeps a hash map of its nodes for quick lookup by key.
 */

public class CacheMap<K, V> extends LinkedMapBase<K, V> {

    private HashMap<K, Node<K, V>> entries;

    public CacheMap() {
        entries = new HashMap<>();
    }

    @Override
    public V put(K key, V value) {

        // An existing key keeps its old value: the new value is dropped and the old one is
        // returned.
        Node<K, V> keyvalueNode = getNode(key);

        if (keyvalueNode != null) {
            return keyvalueNode.value;
        }

        entries.put(key, createNode(key, value));
        return null;
    }

    @Override
    public V remove(K key) {
        // Runs before entries.remove, so any getNode call the base makes still finds the node.
        V removedValue = super.remove(key);
        entries.remove(key);
        return removedValue;
    }

    public Map.Entry<K, V> getEntry(K key) {

        if (contains(key)) {
            return entries.get(key).entry;
        }
        return null;
    }

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    protected Node<K, V> getNode(K key) {
        return entries.get(key);
    }
}
