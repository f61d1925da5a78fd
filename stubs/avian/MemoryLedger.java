/*
 * Holds values as Gson JSON in a TreeMap keyed by decoded key bytes; prefix scans read the sorted
 * range between prefix and prefix plus Character.MAX_VALUE.
 */
package avian;

import cn.dralatia.core.Ledger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the contract VM's ledger: an in-memory sorted map from key to JSON text.
 */
public class MemoryLedger implements Ledger {
  private final Gson gson = new Gson();
  private final TreeMap<String, String> entries = new TreeMap<>();

  @Override
  public <T> T get(byte[] key, Class<T> clazz) {
    return key == null ? null : gson.fromJson(entries.get(new String(key)), clazz);
  }

  @Override
  public <T> T getEntryByValue(byte[] prefix, Object value, Class<T> clazz) {
    JsonElement wanted = gson.toJsonTree(value);
    for (String json : under(prefix)) {
      if (wanted.equals(JsonParser.parseString(json).getAsJsonObject().get("value"))) {
        return gson.fromJson(json, clazz);
      }
    }
    return null;
  }

  @Override
  public <T> List<T> getEntries(byte[] prefix, Class<T> clazz) {
    List<T> list = new ArrayList<>();
    for (String json : under(prefix)) {
      list.add(gson.fromJson(json, clazz));
    }
    return list;
  }

  @Override
  public void put(byte[] key, Object value) {
    if (value == null) {
      entries.remove(new String(key));
    } else {
      entries.put(new String(key), gson.toJson(value));
    }
  }

  private Collection<String> under(byte[] prefix) {
    String p = new String(prefix);
    return entries.subMap(p, p + Character.MAX_VALUE).values();
  }
}
