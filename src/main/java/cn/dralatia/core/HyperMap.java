/*
 * Presents a Map view over entries kept in a ledger. Each key is stored under the map's ledger-key
 * prefix plus the hex SHA-3 digest of the key's JSON, as a JSON object with "key" and "value"
 * members. Reads hit the ledger once and are cached in readCache, with a value hash kept in
 * readCacheBackup. Writes go to writeCache and readCache and adjust a locally tracked size.
 * modified() gathers pending nodes, values mutated in place and the size into one map keyed by
 * ledger key; isUpdated() and reset() complete the Persistable cycle.
 */
package cn.dralatia.core;

import cn.dralatia.common.utils.ByteUtil;
import cn.dralatia.common.utils.HashUtil;
import cn.dralatia.common.utils.ObjectsUtil;

import com.google.gson.JsonObject;

import avian.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HyperMap<K, V> extends HyperCollection<K> implements Map<K, V> {

  /**
   * Pending writes keyed by map key; a node with a null value records a removal and is still
   * written out by modified().
   */
  HashMap<K, Node<K, V>> writeCache;
  /**
   * Values seen this round from ledger reads or puts; a key mapped to null records a ledger miss
   * or a removal.
   */
  private HashMap<K, V> readCache;

  // hash codes of values as first read, used to spot in-place changes of read entries
  private HashMap<K, Integer> readCacheBackup;

  private final int MAX_BUFFER_SIZE = 2 << 23;

  private int modCount;
  private Type kClass;
  private Type vClass;

  /**
   * Sets the type parseNode uses for keys; the caller's class name, minus its last character, is
   * checked against this operation tag before the field changes.
   */
  void setkClass(Type kClass) {
    String callClass = new String(Method.getCaller().class_.name);
    HPCSecurity.checkAccessAllowed(callClass.substring(0, callClass.length() - 1),
        "HyperMap_setkClass");

    this.kClass = kClass;
  }

  /**
   * Same caller check as setkClass, for the value type.
   */
  void setvClass(Type vClass) {
    String callClass = new String(Method.getCaller().class_.name);
    HPCSecurity.checkAccessAllowed(callClass.substring(0, callClass.length() - 1),
        "HyperMap_setvClass");

    this.vClass = vClass;
  }

  @Override
  void setFieldName(String fieldName) {
    // Same caller check, under the HyperCollection tag.
    String callClass = new String(Method.getCaller().class_.name);
    HPCSecurity.checkAccessAllowed(callClass.substring(0, callClass.length() - 1),
        "HyperCollection_setFieldName");

    this.fieldName = fieldName;
  }

  @Override
  void setSize(int size) {
    String callClass = new String(Method.getCaller().class_.name);
    HPCSecurity.checkAccessAllowed(callClass.substring(0, callClass.length() - 1),
        "HyperCollection_setSize");

    this.size = size;
  }

  /**
   * The key is the prefix plus the hex SHA-3 digest of the key's Gson JSON, so keys with identical
   * JSON share one slot; a null key yields null.
   */
  @Override
  protected byte[] getLedgerKey(K key) {
    if (key == null) {
      return null;
    }
    return (this.getLedgerKeyPrefix()
        + ByteUtil.bytesToHex(HashUtil.sha3(gson.toJson(key).getBytes())))
        .getBytes();
  }

  /**
   * String form of getLedgerKey, used for the keys of modified(); a null key maps to the empty
   * string.
   */
  private String getLedgerKeyString(K key) {
    if (key == null) {
      return "";
    }
    return this.getLedgerKeyPrefix()
        + ByteUtil.bytesToHex(HashUtil.sha3(gson.toJson(key).getBytes()));
  }

  Node<K, V> parseNode(JsonObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }
    // Each member is turned back into JSON text and parsed with kClass and vClass, so both must be
    // set before any ledger read.
    String keyStr = jsonObject.get("key").toString();
    String valueStr = jsonObject.get("value").toString();

    K key = gson.fromJson(keyStr, kClass);
    V value = gson.fromJson(valueStr, vClass);
    return new Node<>(key, value);
  }

  public HyperMap() {
    this.writeCache = new HashMap<>();
    this.readCache = new HashMap<>();
    this.readCacheBackup = new HashMap<>();
    this.size = 0;
    this.modCount = 0;
  }

  @Deprecated
  public HyperMap(Class<K> kClass, Class<V> vClass) {
    this.writeCache = new HashMap<>();
    this.readCache = new HashMap<>();
    this.readCacheBackup = new HashMap<>();
    this.size = 0;
    this.modCount = 0;

    this.kClass = kClass;
    this.vClass = vClass;
  }

  @Override
  public boolean isUpdated() {
    // With no pending writes, the map counts as updated only if some value read from the ledger
    // now hashes differently than when first read, that is, it was mutated in place.
    if (writeCache.isEmpty()) {
      for (Entry<K, Integer> e : readCacheBackup.entrySet()) {
        if (e.getValue() != readCache.get(e.getKey()).hashCode()) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public Map<String, Object> modified() {
    HashMap<String, Object> m = new HashMap<>();
    for (Entry<K, Node<K, V>> e : writeCache.entrySet()) {
      m.put(this.getLedgerKeyString(e.getKey()), e.getValue());
    }

    // for those who are readOnly
    for (Entry<K, Integer> e : readCacheBackup.entrySet()) {
      // A read entry mutated in place is written back whole, just like an explicit put; a pending
      // node answers for its key.
      if (!writeCache.containsKey(e.getKey())
          && e.getValue() != readCache.get(e.getKey()).hashCode()) {
        // if updated then write
        m.put(this.getLedgerKeyString(e.getKey()),
            new Node<>(e.getKey(), readCache.get(e.getKey())));
      }
    }

    // update the size
    m.put(this.getSizeKey(), this.size);

    return m;
  }

  @Override
  public void reset() {
    // Drops pending writes, cached reads and hash snapshots; size and modCount keep their values.
    this.writeCache = new HashMap<>();
    this.readCache = new HashMap<>();
    this.readCacheBackup = new HashMap<>();
  }

  @Override
  public int size() {
    return this.size;
  }

  @Override
  public boolean isEmpty() {
    return this.size == 0;
  }

  @Override
  public boolean containsKey(Object key) {
    // A pending node answers for its key; a cached null from an earlier miss asks the ledger again.
    if (readCache.get(key) != null) {
      return true;
    }
    if (writeCache.containsKey(key)) {
      return false;
    }

    // A ledger hit is cached together with its hash snapshot, so later gets and isUpdated see it.
    Node<K, V> node = parseNode(ledger.get(getLedgerKey((K) key), JsonObject.class));

    if (node != null) {
      readCache.put(node.getKey(), node.getValue());
      readCacheBackup.put(node.getKey(), node.getValue().hashCode());
      return true;
    }

    return false;
  }

  @Override
  public boolean containsValue(Object value) {
    if (readCache.containsValue(value)) {
      return true;
    }

    Node<K, V> node = parseNode(
        ledger.getEntryByValue(this.getLedgerKeyPrefix().getBytes(), value, JsonObject.class));
    // A key already read or put this round answers from readCache, not from the ledger.
    if (node != null && !readCache.containsKey(node.getKey())) {
      readCache.put(node.getKey(), node.getValue());
      readCacheBackup.put(node.getKey(), node.getValue().hashCode());
      return true;
    }
    return false;
  }

  @Override
  public V get(Object key) {
    if (readCache.containsKey(key)) {
      return readCache.get(key);
    }

    Node<K, V> n = parseNode(ledger.get(getLedgerKey((K) key), JsonObject.class));
    V value = n == null ? null : n.getValue();
    // Misses are cached as null so repeated gets skip the ledger; only non-null values get a hash
    // snapshot, because isUpdated and modified call hashCode on the cached value.
    readCache.put((K) key, value);
    if (value != null) {
      readCacheBackup.put((K) key, value.hashCode());
    }

    return value;
  }

  @Override
  public V put(K key, V value) {
    Node<K, V> node = new Node<>(key, value);
    Node<K, V> old;
    // The previous pending node is consulted before the ledger because it holds the newer value;
    // example: with size 3, put("a", x) for a key absent everywhere makes it 4, and put("a", null)
    // then finds a non-null pending value and drops it back to 3.
    Node<K, V> cacheOld = this.writeCache.put(key, node);

    // Null means removal: size drops when the key held a value, pending or on the ledger.
    if (value == null) {
      if (cacheOld != null) {
        if (cacheOld.getValue() != null) {
          this.size--;
        }
        old = cacheOld;
      } else {
        Node<K, V> dbOld = parseNode(ledger.get(getLedgerKey(key), JsonObject.class));
        if (dbOld != null) {
          this.size--;
        }
        old = dbOld;
      }
    } else {
      // Size grows only when the key held no value, pending or on the ledger.
      if (cacheOld != null) {
        // A pending removal means the key currently holds no value, so putting it again counts it
        // again.
        if (cacheOld.getValue() == null) {
          this.size++;
        }
        old = cacheOld;
      } else {
        Node<K, V> dbOld = parseNode(ledger.get(getLedgerKey(key), JsonObject.class));
        if (dbOld == null) {
          this.size++;
        }
        old = dbOld;
      }
    }

    modCount++;

    // readCache takes the new value so get answers without the ledger; readCacheBackup is left
    // untouched.
    this.readCache.put(key, value);

    return old != null ? old.getValue() : null;
  }

  @Override
  public V remove(Object key) {
    // Removal is a put of null and returns the previous value.
    return this.put((K) key, null);
  }

  @Override
  public V putIfAbsent(K key, V value) {
    V v = get(key);
    if (v == null) {
      v = put(key, value);
    }
    return v;
  }

  @Override
  public boolean remove(Object key, Object value) {
    Object curValue = get(key);
    // A null current value counts as a match only when containsKey confirms the key is present.
    if (!ObjectsUtil.equals(curValue, value) || (curValue == null && !containsKey(key))) {
      return false;
    }
    remove(key);
    return true;
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> m) {
    for (Entry<? extends K, ? extends V> e : m.entrySet()) {
      this.put(e.getKey(), e.getValue());
    }
  }

  @Override
  public void clear() {
    // Always throws; entries can only be removed one key at a time.
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<K> keySet() {
    // Views wrap this map itself rather than a copy of its entries.
    return new KeySet<>(this);
  }

  @Override
  public Collection<V> values() {
    return new Values<>(this);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return new EntrySet<>(this);
  }

  @Override
  public String toString() {
    // Shows only the values cached this round, not the ledger's full contents.
    return gson.toJson(this.readCache);
  }

  @Override
  public int hashCode() {
    return this.readCache.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    // Equality requires exactly this class and the same field name; cached contents are ignored.
    if (!HyperMap.class.equals(obj.getClass())) {
      return false;
    }

    HyperMap map = (HyperMap) obj;
    return map.fieldName.equals(this.fieldName);
  }
}
