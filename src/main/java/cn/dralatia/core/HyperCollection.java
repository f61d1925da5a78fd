package cn.dralatia.core;

import com.google.gson.Gson;

/**
 * A collection kept on the ledger under its field's key prefix; the loader sets it up.
 */
public abstract class HyperCollection<K> implements Persistable {
  protected static final Gson gson = new Gson();

  protected Ledger ledger;
  protected String fieldName;
  protected int size;

  abstract void setFieldName(String fieldName);

  abstract void setSize(int size);

  protected abstract byte[] getLedgerKey(K key);

  protected String getLedgerKeyPrefix() {
    return fieldName + ".";
  }

  // outside the prefix, so a scan of the prefix meets only entries
  protected String getSizeKey() {
    return fieldName + "#size";
  }
}
