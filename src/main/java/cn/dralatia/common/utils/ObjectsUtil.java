/*
 * Null-aware equality: two nulls are equal; otherwise the first argument's equals decides.
 */
package cn.dralatia.common.utils;

public class ObjectsUtil {
  public static boolean equals(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
