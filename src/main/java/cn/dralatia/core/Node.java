/*
 * Holds one fixed key and value as a Map.Entry, and setValue always throws. It defines no equals
 * or hashCode, so comparisons are by identity.
 */
package cn.dralatia.core;

import java.util.Map;

/**
 * One ledger entry; a null value marks a removal.
 */
public class Node<K, V> implements Map.Entry<K, V> {
  private final K key;
  private final V value;

  public Node(K key, V value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public K getKey() {
    return key;
  }

  @Override
  public V getValue() {
    return value;
  }

  @Override
  public V setValue(V value) {
    throw new UnsupportedOperationException();
  }
}
