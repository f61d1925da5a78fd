/*
 * Contract for objects that report, export and clear pending changes.
 */
package cn.dralatia.core;

import java.util.Map;

public interface Persistable {
  boolean isUpdated();

  Map<String, Object> modified();

  void reset();
}
