package cn.dralatia.core;

import java.util.List;

/**
 * The contract's state store, handed in by the VM. Values are kept as JSON.
 */
public interface Ledger {
  <T> T get(byte[] key, Class<T> clazz);

  /** The first entry under the prefix whose "value" member equals the value. */
  <T> T getEntryByValue(byte[] prefix, Object value, Class<T> clazz);

  /** The entries under the prefix. */
  <T> List<T> getEntries(byte[] prefix, Class<T> clazz);

  /** Writes the value under the key; null deletes the key. */
  void put(byte[] key, Object value);
}
