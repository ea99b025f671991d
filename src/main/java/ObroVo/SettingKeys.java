package ObroVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of the remoting server that its sessions read, under the names below (matched
 * without regard to case). A listener hears of every value that is set.
 */
final class SettingKeys
{
  public static final String MAX_CONNECTIONS = "MaxConnections";
  public static final String MAX_SESSIONS = "max_sessions";
  public static final String ALLOW_SESSION_CACHE = "AllowSessionCache";
  public static final String ALLOW_ANONYMOUS = "AllowAnonymous";
  /** The database a session starts in. */
  public static final String DATABASE = "Database";
  /** The column size shown for text columns, e.g. 255 or varchar(255). */
  public static final String COLUMN_SIZE = "ColumnSize";
  /** The column size shown where ColumnSize is not set. */
  public static final String DEFAULT_COLUMN_SIZE = "DefaultColumnSize";
  /** The largest column length sent to a client. */
  public static final String MAX_COLUMN_LENGTH = "MaxColumnLength";

  private static final String[] KNOWN = { MAX_CONNECTIONS, MAX_SESSIONS, ALLOW_SESSION_CACHE, ALLOW_ANONYMOUS, DATABASE,
    COLUMN_SIZE, DEFAULT_COLUMN_SIZE, MAX_COLUMN_LENGTH };

  /** The values that are set, by the names above. */
  public final Map<String, String> values = new LinkedHashMap<String, String>();
  private final NameValueCallback listener;

  public SettingKeys(NameValueCallback listener)
  {
    this.listener = listener;
  }

  /** The name as listed above, or null for a setting the server does not know. */
  private static String known(String name)
  {
    for (String key : KNOWN)
    {
      if (key.equalsIgnoreCase(name))
      {
        return key;
      }
    }
    return null;
  }

  public boolean contains(String name)
  {
    return known(name) != null;
  }

  public synchronized void set(String name, String value)
  {
    String key = known(name);
    if (key == null)
    {
      throw new IllegalArgumentException(Messages.format("Unknown setting '{0}'.", name));
    }
    values.put(key, value);
    if (listener != null)
    {
      listener.accept(key, value);
    }
  }

  public synchronized String get(String name)
  {
    String key = known(name);
    return key == null ? null : values.get(key);
  }

  public boolean getBoolean(String name, boolean defaultValue)
  {
    return StringUtils.toBoolean(get(name), defaultValue);
  }

  public int getInt(String name, int defaultValue)
  {
    return StringUtils.parseInt(get(name), defaultValue);
  }

  public synchronized Map<String, String> getAll()
  {
    return new LinkedHashMap<String, String>(values);
  }
}
