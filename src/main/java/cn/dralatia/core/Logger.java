/*
 * Hands out one shared logger per class and forwards each message, with the class's simple name
 * and a severity level, to a native writer. getLogger caches instances in a static map, while the
 * public no-arg constructor builds an unshared logger labelled "default".
 */
package cn.dralatia.core;

import java.util.HashMap;
import java.util.Map;

public class Logger {
  private String fullClazzName;
  private String simpleClazzName;

  /**
   * One shared Logger per class, keyed by its binary name, which local and anonymous classes
   * have too.
   */
  private static Map<String, Logger> loggerMap = new HashMap<>();

  public static Logger getLogger(Class clazz) {
    if (loggerMap.containsKey(clazz.getName())) {
      return loggerMap.get(clazz.getName());
    }

    Logger logger = new Logger(clazz);
    loggerMap.put(clazz.getName(), logger);
    return logger;
  }

  public Logger() {
    this.fullClazzName = "default";
    this.simpleClazzName = "default";
  }

  private Logger(Class clazz) {
    // getCanonicalName returns null for local and anonymous classes; only the simple name reaches
    // the writer.
    this.fullClazzName = clazz.getCanonicalName();
    this.simpleClazzName = clazz.getSimpleName();
  }

  /**
   * Levels run from 0 for critical to 5 for debug, and each method calls toString on its message.
   */
  public void critical(Object message) {
    write(simpleClazzName, message.toString(), 0);
  }

  public void error(Object message) {
    write(simpleClazzName, message.toString(), 1);
  }

  public void warning(Object message) {
    write(simpleClazzName, message.toString(), 2);
  }

  public void notice(Object message) {
    write(simpleClazzName, message.toString(), 3);
  }

  public void info(Object message) {
    write(simpleClazzName, message.toString(), 4);
  }

  public void debug(Object message) {
    write(simpleClazzName, message.toString(), 5);
  }


  /**
   * Implemented natively; receives the simple class name, the message text and the level.
   */
  private native void write(String className, String message, int level);
}
