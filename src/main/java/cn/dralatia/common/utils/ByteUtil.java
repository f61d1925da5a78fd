/*
 * Turns bytes into lowercase hex, two digits each, so bytes 10 and -1 give "0aff".
 */
package cn.dralatia.common.utils;

public class ByteUtil {
  public static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
