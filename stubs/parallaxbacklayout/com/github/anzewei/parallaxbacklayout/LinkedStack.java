/*
 * Stand-in for ParallaxBackLayout (not served): an ordered map of the open activities, which
 * tells the activity below a given one.
 */
package com.github.anzewei.parallaxbacklayout;

import java.util.ArrayList;
import java.util.List;

public class LinkedStack<K, V> {

    private final List<K> keys = new ArrayList<>();
    private final List<V> values = new ArrayList<>();

    public synchronized void put(K key, V value) {
        remove(key);
        keys.add(key);
        values.add(value);
    }

    public synchronized void remove(K key) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            keys.remove(index);
            values.remove(index);
        }
    }

    public synchronized int size() {
        return keys.size();
    }

    /** The key put just before key, or null. */
    public synchronized K before(K key) {
        int index = keys.indexOf(key);
        return index > 0 ? keys.get(index - 1) : null;
    }
}
