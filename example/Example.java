import avian.MemoryLedger;
import cn.dralatia.core.HyperCollectionLoader;
import cn.dralatia.core.HyperMap;
import cn.dralatia.core.Logger;

/**
 * Plays the VM's part: loads a contract over an in-memory ledger, runs a call, stores it, then
 * reads it back through a fresh contract object.
 */
public class Example {
  static class Contract {
    HyperMap<String, Integer> balances;
  }

  public static void main(String[] args) throws Exception {
    Logger log = Logger.getLogger(Example.class);
    MemoryLedger ledger = new MemoryLedger();

    Contract call = new Contract();
    HyperCollectionLoader.load(call, ledger);
    call.balances.put("alice", 10);
    call.balances.put("bob", 20);
    call.balances.put("carol", 30);
    call.balances.remove("bob");
    log.info("stored " + call.balances.size() + " balances");
    HyperCollectionLoader.store(call, ledger);

    Contract fresh = new Contract();
    HyperCollectionLoader.load(fresh, ledger);
    HyperMap<String, Integer> b = fresh.balances;
    log.debug("loaded a fresh contract");
    System.out.println("size: " + b.size());
    System.out.println("get(alice): " + b.get("alice"));
    System.out.println("containsKey(bob): " + b.containsKey("bob"));
    System.out.println("containsValue(30): " + b.containsValue(30));
    System.out.println("entries: " + b.entrySet());
  }
}
