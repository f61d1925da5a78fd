/*
 * Builds a HyperMap's current entries by merging the records the ledger holds under the map's
 * prefix with the keys in its write cache; KeySet and Values use the same snapshot. Each iteration
 * rebuilds the whole snapshot, while size() reads the map's own counter.
 */
package cn.dralatia.core;

import com.google.gson.JsonObject;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Read-only view of a HyperMap's current entries.
 */
class EntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {
  private final HyperMap<K, V> map;

  EntrySet(HyperMap<K, V> map) {
    this.map = map;
  }

  /** Entries on the ledger under the prefix with this round's puts and removals applied. */
  static <K, V> Map<K, V> current(HyperMap<K, V> map) {
    Map<K, V> m = new HashMap<>();
    byte[] prefix = map.getLedgerKeyPrefix().getBytes();
    for (JsonObject o : map.ledger.getEntries(prefix, JsonObject.class)) {
      // Each key is read back through map.get, so a pending put or removal in this round overrides
      // the stored record.
      K key = map.parseNode(o).getKey();
      m.put(key, map.get(key));
    }
    // Keys that exist only in the write cache, such as new puts, join here.
    for (K key : map.writeCache.keySet()) {
      m.put(key, map.get(key));
    }
    // A key whose get gives null, such as one removed this round, is dropped from the view.
    m.values().removeIf(Objects::isNull);
    return Collections.unmodifiableMap(m);
  }

  @Override
  public Iterator<Map.Entry<K, V>> iterator() {
    return current(map).entrySet().iterator();
  }

  @Override
  public int size() {
    return map.size();
  }
}
