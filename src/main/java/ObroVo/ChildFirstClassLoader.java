package ObroVo;

import java.net.URL;
import java.net.URLClassLoader;

// Class loader that looks in its own URLs before delegating to its parent.
final class ChildFirstClassLoader extends URLClassLoader {

    ChildFirstClassLoader(URL[] u, ClassLoader parent) {
        super(u, parent);
    }

    @Override
    public final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> c;

        // Check that the caller may access the class's package
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            int dot = name.lastIndexOf('.');
            if (dot != -1) sm.checkPackageAccess(name.substring(0, dot));
        }

        synchronized (getClassLoadingLock(name)) {
            // First, check if the class has already been loaded
            c = findLoadedClass(name);

            if (c == null) {
                try {
                    // Look in this loader's own URLs
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    // Not found here, fall through to the parent
                }
            }

            if (c == null) {
                // Delegate to parent if we still can't find the class
                c = super.loadClass(name, resolve);
            }

            return c;
        }
    }
}
