package ObroVo;

import java.io.File;
import java.net.URI;

/*
 * Token stores given by a url: "file://" names the file of a file store.
 */
final class TokenStoreProviders {
  private TokenStoreProviders() {
  }

  public static boolean isSupported(String location) {
    return location != null && location.toLowerCase().startsWith("file://");
  }

  public static SettingsStore create(MetadataSource source, String location) {
    if (!isSupported(location)) {
      throw new IllegalArgumentException("No token store provider for " + location);
    }
    return new FileLockCache(new File(URI.create(location)).getPath());
  }
}
