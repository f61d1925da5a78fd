/*
 * Shows a HyperMap's current values from a fresh EntrySet.current snapshot on each iteration, so
 * removed keys never appear; size comes from the map's counter.
 */
package cn.dralatia.core;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Read-only view of a HyperMap's current values.
 */
class Values<V> extends AbstractCollection<V> {
  private final HyperMap<?, V> map;

  Values(HyperMap<?, V> map) {
    this.map = map;
  }

  @Override
  public Iterator<V> iterator() {
    return EntrySet.current(map).values().iterator();
  }

  @Override
  public int size() {
    return map.size();
  }
}
