/*
 * Delegates class loading and resource lookups to a wrapped loader. Before a resource lookup, it
 * rewrites service descriptor paths from META-INF/services to assets/services.
 */
package app.report;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public class AssetClassLoader extends ClassLoader {
  public final ClassLoader parent;

  public AssetClassLoader(ClassLoader parent) {
    this.parent = parent;
  }

  // Service descriptors are looked up under assets instead of META-INF.
  @Override
  public Enumeration<URL> getResources(String resourceName) throws IOException {
    // replaceAll reads the pattern as a regex and rewrites every match; other names pass through
    // unchanged.
    resourceName = resourceName.replaceAll("META-INF/services", "assets/services");
    return parent.getResources(resourceName);
  }

  @Override
  public Class<?> loadClass(String className) throws ClassNotFoundException {
    return parent.loadClass(className);
  }
}
