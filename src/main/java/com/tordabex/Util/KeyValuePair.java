/*
 * Mutable generic pair with public fields; the nested list is an ArrayList of pairs, so keys may
 * repeat and insertion order is kept.
 */
package com.tordabex.Util;

import java.util.ArrayList;

public class KeyValuePair<K, V> {
    public K key;
    public V value;

    public KeyValuePair() {
    }

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static class KeyValuePairList<K, V> extends ArrayList<KeyValuePair<K, V>> {
    }
}
