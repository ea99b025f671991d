/*
 * Holds string settings in memory, one shared store per file path, for the life of the process.
 * getInstance returns the same instance for a repeated path, guarded by a static lock. Only
 * setString and getString change or read values.
 */
package ObroVo;

import java.util.HashMap;

class InMemorySettingsStore implements SettingsStore
{
    private static final Object lock = new Object();

    private static final HashMap<String, InMemorySettingsStore> instances = new HashMap<String, InMemorySettingsStore>();

    private HashMap<String, String> values = new HashMap<String, String>();

    public static InMemorySettingsStore getInstance(String filepath)
    {
        // The lookup and insert happen under one lock, so two threads asking for a new path get
        // the same instance.
        synchronized (lock)
        {
            if (instances.containsKey(filepath))
            {
                return instances.get(filepath);
            }

            else
            {
                InMemorySettingsStore instance = new InMemorySettingsStore();
                instances.put(filepath, instance);
                return instance;
            }
        }
    }

    @Override
    public boolean hasKey(String key) throws Exception
    {
        // Every key is reported as present; getString still returns null for keys never set.
        return true;
    }

    @Override
    public String getString(String key) throws Exception
    {
        if (values.containsKey(key))
        {
            return values.get(key);
        }
        return null;
    }

    @Override
    public void setInt(String key, int value) throws Exception
    {

    }

    @Override
    public void setString(String key, String value) throws Exception
    {
        values.put(key, value);
    }

    @Override
    public void remove(String key) throws Exception
    {

    }

}
