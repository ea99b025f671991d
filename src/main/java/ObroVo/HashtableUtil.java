package ObroVo;

import java.util.Hashtable;

/**
 * Static helpers for a Hashtable keyed by name: a null table or key reads as no entry, and
 * putting a null value removes the key, since a Hashtable holds no nulls.
 */
public final class HashtableUtil
{
private HashtableUtil()
{
}

public static Object get(Hashtable table, String key)
{
  return (table == null || key == null) ? null : table.get(key);
}

public static void put(Hashtable table, String key, Object value)
{
  if (table == null || key == null)
  {
    return;
  }
  if (value == null)
  {
    table.remove(key);
  }
  else
  {
    table.put(key, value);
  }
}

public static int size(Hashtable table)
{
  return table == null ? 0 : table.size();
}
}
