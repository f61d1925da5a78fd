/*
 * Checks that Logger.getLogger returns the same logger on repeated calls for a class and a
 * different one for another class, and that a warning reaches the VM's write.
 */
package cn.dralatia.core;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class LoggerTest {
  @Test
  void writesThroughTheVmWithALoggerPerClass() {
    // Two local classes give two separate keys for the per-class loggers.
    class First {
    }
    class Second {
    }
    Logger first = Logger.getLogger(First.class);
    // throws UnsatisfiedLinkError unless the VM's write is bound
    first.warning("bound");
    assertSame(first, Logger.getLogger(First.class));
    assertNotSame(first, Logger.getLogger(Second.class));
  }
}
