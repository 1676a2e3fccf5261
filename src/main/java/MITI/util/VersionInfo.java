/*
 * Loads the build's version properties from the class path on each call of loadMitiJar and exposes
 * the version and date values; a missing resource or a failed read throws an unchecked exception.
 */
package MITI.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

//==============================================================================
/** The version and build date of a build, which the build writes into MITI/version.properties. */
public class VersionInfo {

  /**
   * The leading slash makes the path absolute, so it is looked up at the root of the given class's
   * class loader, not in that class's package.
   */
  private static final String RESOURCE = "/MITI/version.properties";

  private final Properties properties;

//------------------------------------------------------------------------------

  private VersionInfo(Properties _properties) {
    properties = _properties;
  }

//------------------------------------------------------------------------------

  /** Reads the version resource of the build that holds the class. */
  public static VersionInfo loadMitiJar(Class<?> cls) {
    Properties properties = new Properties();
    // try-with-resources closes the stream and skips closing when it is null.
    try (InputStream in = cls.getResourceAsStream(RESOURCE)) {
      if (in == null) {
        throw new IllegalStateException("No " + RESOURCE + " beside " + cls.getName());
      }
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return new VersionInfo(properties);
  }

//------------------------------------------------------------------------------

  public String getVersionString() {
    // Null when the properties have no version key, as for date below.
    return properties.getProperty("version");
  }

  public String getDate() {
    return properties.getProperty("date");
  }

//------------------------------------------------------------------------------
}
//==============================================================================
