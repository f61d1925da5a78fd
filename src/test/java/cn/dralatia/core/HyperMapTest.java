/*
 * Exercises HyperMap over an in-memory ledger by repeating a contract's round: load the fields,
 * change the maps, store, then load again. Most tests start from stored(), which leaves a=1 and
 * b=2 on the ledger. They check reads, sizes, views, the modified set and the allow-list, and
 * check that changes survive a store.
 */
package cn.dralatia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import avian.MemoryLedger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class HyperMapTest {
  static class Contract {
    HyperMap<String, Integer> map;
    /**
     * A list-valued map shows whether a value changed in place after get is written back.
     */
    HyperMap<String, List<Integer>> lists;
  }

  /**
   * JUnit makes a new instance for each test, so every test gets its own empty ledger.
   */
  private final MemoryLedger ledger = new MemoryLedger();

  private Contract load() throws Exception {
    Contract c = new Contract();
    HyperCollectionLoader.load(c, ledger);
    return c;
  }

  private void store(Contract c) throws Exception {
    HyperCollectionLoader.store(c, ledger);
  }

  // a fresh contract over a ledger holding a=1, b=2
  private Contract stored() throws Exception {
    Contract c = load();
    c.map.put("a", 1);
    c.map.put("b", 2);
    store(c);
    // The contract is loaded again, so its maps start the test with no pending changes.
    return load();
  }

  @Test
  void putGetRemoveAndSizeSurviveStore() throws Exception {
    Contract c = stored();
    c.map.put("c", 3);
    // remove gives back the old value 2, and the size goes 2 + 1 for c - 1 for b = 2.
    assertEquals(2, c.map.remove("b"));
    assertEquals(2, c.map.size());
    store(c);
    Contract f = load();
    assertEquals(2, f.map.size());
    assertEquals(1, f.map.get("a"));
    assertNull(f.map.get("b"));
    assertEquals(3, f.map.get("c"));
  }

  @Test
  void containsKeyAndValueAskTheLedger() throws Exception {
    Contract c = stored();
    assertTrue(c.map.containsKey("a"));
    assertFalse(c.map.containsKey("z"));
    assertTrue(c.map.containsValue(2));
    assertFalse(c.map.containsValue(9));
  }

  @Test
  void putIfAbsentAndConditionalRemove() throws Exception {
    Contract c = stored();
    // putIfAbsent on the existing a returns 1 and keeps it; on the absent c it returns null and
    // stores 3.
    assertEquals(1, c.map.putIfAbsent("a", 5));
    assertNull(c.map.putIfAbsent("c", 3));
    assertEquals(3, c.map.get("c"));
    // The remove fails because a holds 1, not 2.
    assertFalse(c.map.remove("a", 2));
    assertFalse(c.map.remove("z", null));
    assertTrue(c.map.remove("a", 1));
    assertFalse(c.map.containsKey("a"));
    // a, b and c less the removed a leaves 2.
    assertEquals(2, c.map.size());
  }

  @Test
  void viewsShowTheCurrentEntries() throws Exception {
    Contract c = stored();
    c.map.put("c", 3);
    c.map.remove("a");
    // The view shows b from the ledger and c from the pending put, without the removed a.
    assertEquals(Set.of("b", "c"), c.map.keySet());
    assertEquals(Set.of(Map.entry("b", 2), Map.entry("c", 3)), c.map.entrySet());
    assertEquals(List.of(2, 3), c.map.values().stream().sorted().toList());
    assertThrows(UnsupportedOperationException.class, () -> c.map.keySet().remove("b"));
  }

  @Test
  void valueChangedInPlaceIsWrittenBack() throws Exception {
    Contract c = load();
    assertFalse(c.lists.isUpdated());
    c.lists.put("x", new ArrayList<>(List.of(1)));
    assertTrue(c.lists.isUpdated());
    store(c);
    assertFalse(c.lists.isUpdated());

    Contract f = load();
    f.lists.get("x").add(2);
    assertTrue(f.lists.isUpdated());
    // The modified set has two keys: x's entry and the size key, which still holds 1 because no
    // key was added.
    assertEquals(2, f.lists.modified().size());
    assertEquals(1, f.lists.modified().get(f.lists.getSizeKey()));
    store(f);
    assertEquals(List.of(1, 2), load().lists.get("x"));
    // a value first read by containsKey is watched too
    Contract g = load();
    assertTrue(g.lists.containsKey("x"));
    g.lists.get("x").add(3);
    assertTrue(g.lists.isUpdated());
  }

  @Test
  void settersRefuseCallersOutsideTheAllowList() throws Exception {
    Contract c = stored();
    // setSize admits only the loader as caller, so a call from the test throws and the size stays
    // 2.
    assertThrows(SecurityException.class, () -> c.map.setSize(99));
    assertEquals(2, c.map.size());
  }

  @Test
  void clearIsUnsupported() throws Exception {
    assertThrows(UnsupportedOperationException.class, () -> load().map.clear());
  }

  @Test
  void removalsWithinARoundKeepSizeAndReads() throws Exception {
    Contract c = stored();
    // a read in a stored round does not linger
    c.map.get("a");
    store(c);
    assertFalse(c.map.isUpdated());
    // a read key removed in the same round
    c.map.get("a");
    c.map.remove("a");
    // Reading a and then removing it leaves the size key at 2 - 1 = 1.
    assertEquals(1, c.map.modified().get(c.map.getSizeKey()));
    // the pending removal answers for the key
    assertFalse(c.map.containsKey("a"));
    assertFalse(c.map.containsValue(1));
    assertNull(c.map.get("a"));
    // removing twice counts once; putting back counts again
    c.map.remove("a");
    // The second remove of an already removed key leaves the size at 1; putting a back raises it
    // to 2.
    assertEquals(1, c.map.size());
    c.map.put("a", 5);
    assertEquals(2, c.map.size());
    store(c);
    assertEquals(2, load().map.size());
    assertEquals(5, load().map.get("a"));
  }
}
