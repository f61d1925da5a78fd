package avian;

/**
 * Stand-in for the contract VM's Method (an Avian-based JVM): getCaller() answers the method that
 * called the current one, with its class as the VM keeps it.
 */
public class Method {
  public final VMClass class_;

  private Method(String className) {
    this.class_ = new VMClass((className.replace('.', '/') + "\0").getBytes());
  }

  public static Method getCaller() {
    // frame 0 is getCaller, 1 the current method, 2 its caller
    return new Method(StackWalker.getInstance().walk(s -> s.skip(2).findFirst()).get()
        .getClassName());
  }

  /** The VM's class record: its internal name as NUL-terminated bytes. */
  public static class VMClass {
    public final byte[] name;

    VMClass(byte[] name) {
      this.name = name;
    }
  }
}
