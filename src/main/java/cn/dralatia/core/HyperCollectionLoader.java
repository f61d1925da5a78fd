/*
 * Sets up each field declared with the exact type HyperMap before a call and writes its changes
 * after it. load creates the map when the field is null, then gives it the ledger, its field name,
 * the stored size and the key and value types taken from the field's generic declaration. store
 * expects the fields that load has filled.
 */
package cn.dralatia.core;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Plays the VM's part for a contract's HyperMap fields: sets them up before a call and writes
 * their changes to the ledger after it.
 */
public class HyperCollectionLoader {
  public static void load(Object contract, Ledger ledger) throws IllegalAccessException {
    for (Field f : contract.getClass().getDeclaredFields()) {
      if (f.getType() != HyperMap.class) {
        continue;
      }
      f.setAccessible(true);
      HyperMap<?, ?> map = (HyperMap<?, ?>) f.get(contract);
      if (map == null) {
        map = new HyperMap<>();
        f.set(contract, map);
      }
      map.ledger = ledger;
      // The name is set first because getSizeKey on the next line builds on it.
      map.setFieldName(f.getName());
      Integer size = ledger.get(map.getSizeKey().getBytes(), Integer.class);
      // A ledger that has no size key yet starts the count at 0.
      map.setSize(size == null ? 0 : size);
      Type[] types = ((ParameterizedType) f.getGenericType()).getActualTypeArguments();
      map.setkClass(types[0]);
      map.setvClass(types[1]);
    }
  }

  public static void store(Object contract, Ledger ledger) throws IllegalAccessException {
    for (Field f : contract.getClass().getDeclaredFields()) {
      if (f.getType() != HyperMap.class) {
        continue;
      }
      f.setAccessible(true);
      HyperMap<?, ?> map = (HyperMap<?, ?>) f.get(contract);
      if (map.isUpdated()) {
        for (Map.Entry<String, Object> e : map.modified().entrySet()) {
          Object value = e.getValue();
          // A Node with a null value is a removal and deletes its key; anything else, including
          // the size count, is written as it is.
          boolean removal = value instanceof Node && ((Node<?, ?>) value).getValue() == null;
          ledger.put(e.getKey().getBytes(), removal ? null : value);
        }
      }
      map.reset();
    }
  }
}
