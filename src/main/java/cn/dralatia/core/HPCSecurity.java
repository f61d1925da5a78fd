package cn.dralatia.core;

import java.util.Map;

/**
 * Lets only trusted callers, by internal class name, through a guarded setter.
 */
public class HPCSecurity {
  private static final String LOADER = "cn/dralatia/core/HyperCollectionLoader";
  private static final Map<String, String> ALLOWED = Map.of(
      "HyperMap_setkClass", LOADER,
      "HyperMap_setvClass", LOADER,
      "HyperCollection_setFieldName", LOADER,
      "HyperCollection_setSize", LOADER);

  public static void checkAccessAllowed(String caller, String tag) {
    if (!caller.equals(ALLOWED.get(tag))) {
      throw new SecurityException(caller + " may not call " + tag);
    }
  }
}
