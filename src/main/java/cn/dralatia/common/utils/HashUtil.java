/*
 * Hashes data with the platform's SHA3-256 MessageDigest into 32 bytes, and turns a missing
 * algorithm into an unchecked IllegalStateException.
 */
package cn.dralatia.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
  public static byte[] sha3(byte[] data) {
    try {
      return MessageDigest.getInstance("SHA3-256").digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
