/*
 * Shows a HyperMap's current keys, rebuilt from EntrySet.current on each iteration; remove goes
 * through that unmodifiable iterator and throws.
 */
package cn.dralatia.core;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Read-only view of a HyperMap's current keys.
 */
class KeySet<K> extends AbstractSet<K> {
  private final HyperMap<K, ?> map;

  KeySet(HyperMap<K, ?> map) {
    this.map = map;
  }

  @Override
  public Iterator<K> iterator() {
    return EntrySet.current(map).keySet().iterator();
  }

  @Override
  public int size() {
    return map.size();
  }
}
