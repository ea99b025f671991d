package ObroVo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Hashtable and monitor helpers of the protocol code: null-tolerant get and put, a cursor over
 * a snapshot of the keys, and a random hash seed.
 */
public final class HashUtil {
  private static final SecureRandom RANDOM = new SecureRandom();

  private HashUtil() {
  }

  public static Object get(Hashtable table, Object key) {
    return table == null || key == null ? null : table.get(key);
  }

  /** Stores the value; a null value removes the key. */
  @SuppressWarnings("unchecked")
  public static void put(Hashtable table, Object key, Object value) {
    if (value == null) {
      table.remove(key);
    } else {
      table.put(key, value);
    }
  }

  public static int size(Hashtable table) {
    return table == null ? 0 : table.size();
  }

  /** A cursor over the keys as they are now, so entries can be removed while it runs. */
  @SuppressWarnings("unchecked")
  public static ValueCursor cursor(Hashtable table) {
    return new IteratorAdapter(new ArrayList(table.keySet()).iterator());
  }

  public static long randomSeed() {
    return RANDOM.nextLong();
  }

  /** Waits on the monitor (which the caller holds) for up to the time; an interrupt ends the wait and stays set. */
  public static void waitOn(Object monitor, long millis) {
    try {
      monitor.wait(millis);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  /** Wakes every thread waiting on the monitor; the caller holds it. */
  public static void signalAll(Object monitor) {
    monitor.notifyAll();
  }
}
