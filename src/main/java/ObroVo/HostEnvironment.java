package ObroVo;

import java.awt.GraphicsEnvironment;

/*
 * What the driver's host is: a server (no display, so no browser sign-in and no user profile to
 * keep tokens in) or a desktop. A connection may say so itself with ServerMode.
 */
final class HostEnvironment {
  private HostEnvironment() {
  }

  public static boolean isServerMode(MetadataSource source) {
    String setting = source == null ? null : source.getSetting("ServerMode");
    if (!StringUtils.isNullOrEmpty(setting)) {
      return StringUtils.toBoolean(setting, false);
    }
    return GraphicsEnvironment.isHeadless();
  }
}
