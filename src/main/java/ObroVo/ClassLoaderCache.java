/*
 * Process-wide cache that hands out one class loader per key, creating a JarClassLoader whose
 * parent is this class's own loader the first time a key is requested. All map access runs under
 * one lock object.
 */
package ObroVo;

import java.io.IOException;
import java.util.Hashtable;

class ClassLoaderCache {
    private static final ClassLoaderCache instance = new ClassLoaderCache();
    private Hashtable loaders = new Hashtable();
    private Object lock = new Object();

    public static ClassLoaderCache getInstance() {
        return instance;
    }

    public static ClassLoader loaderFor(String key) throws IOException {
        return getInstance().getOrCreateLoader(key);
    }

    private ClassLoaderCache() {
    }

    public void cacheLoader(String key, ClassLoader loader) {
        synchronized (this.lock) {
            this.loaders.put(key, loader);
        }
    }

    public ClassLoader getOrCreateLoader(String key) throws IOException {
        synchronized (this.lock) {
            // Lookup and creation share the lock, so two threads asking for a new key get the same
            // loader; cacheLoader re-enters that lock, which Java monitors allow.
            ClassLoader value = (ClassLoader) this.loaders.get(key);
            if (value == null) {
                value = new JarClassLoader(key, getClass().getClassLoader());
                cacheLoader(key, value);
            }
            return value;
        }
    }
}
