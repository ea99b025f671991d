package ObroVo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class loader that defines the classes contained in the given jar itself
 * and delegates all other classes to the usual parent lookup.
 */
class JarClassLoader extends URLClassLoader
{
  private Set cachedEntries;

  /**
   * Creates a jar class loader using the provided jarFile to source
   * its resources from.
   * @param jarFile The jar file to get resources from.
   * @param parent The parent class loader.
   * @throws IOException
   */
  public JarClassLoader(String jarFile, ClassLoader parent)
      throws IOException
  {
    super(new URL[] { new File(jarFile).toURL() }, parent);
    loadEntries(jarFile);
  }

  private void loadEntries(String jarFile) throws IOException
  {
    cachedEntries = Collections.synchronizedSet(new HashSet());

    JarFile jar = new JarFile(jarFile);

    try
    {
      for (Enumeration entries = jar.entries(); entries.hasMoreElements();)
      {
        JarEntry entry = (JarEntry) entries.nextElement();

        // Folders aren't meaningful in class loading.
        if (!entry.isDirectory())
        {
          cachedEntries.add(entry.getName());
        }
      }
    }
    finally
    {
      jar.close();
    }
  }

  private String toResourcePath(String className)
  {
    return className.replace('.', '/') + ".class";
  }

  @Override
  public Class loadClass(String name, boolean resolve)
      throws ClassNotFoundException
  {
    String resourcePath = toResourcePath(name);

    if (!cachedEntries.contains(resourcePath))
    {
      return super.loadClass(name, resolve);
    }

    Class result = findLoadedClass(name);
    result = result == null ? findClass(name) : result;

    // Resolve the class if possible.
    if (result != null && resolve)
    {
      resolveClass(result);
    }

    return result;
  }
}
