package ObroVo;

import java.util.HashMap;
import java.util.Map;

/*
 * The in-memory token stores, one per "memory://" location, kept for the life of the process.
 */
final class MemoryTokenStores {
  private static final Map<String, SettingsStore> STORES = new HashMap<String, SettingsStore>();

  private MemoryTokenStores() {
  }

  public static synchronized SettingsStore get(String location) {
    SettingsStore store = STORES.get(location);
    if (store == null) {
      store = new MemoryStore();
      STORES.put(location, store);
    }
    return store;
  }

  private static final class MemoryStore implements SettingsStore {
    private final Map<String, String> values = new HashMap<String, String>();

    public synchronized String getString(String key) {
      return values.get(key);
    }

    public synchronized void setString(String key, String value) {
      values.put(key, value);
    }

    public synchronized void setInt(String key, int value) {
      values.put(key, String.valueOf(value));
    }

    public synchronized void remove(String key) {
      values.remove(key);
    }

    public synchronized boolean hasKey(String key) {
      return values.containsKey(key);
    }
  }
}
