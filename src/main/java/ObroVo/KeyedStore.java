/*
 * Contract for storing, looking up and clearing ActionTask values by string key.
 */
package ObroVo;

public interface KeyedStore
{

  void put(String key, ActionTask value);

  ActionTask get(String key);

  void clear();
}
