package ObroVo;

import java.util.LinkedHashMap;

/**
 * The configuration of a remoting server: the name=value settings given to it (matched without
 * regard to case), the driver that opens its databases and its query log. The log goes to
 * LogFile (a new file each day, week or month as LogRotation says: 1, 2 or 3) when one is set,
 * else to the standard error stream; Verbosity (default 1) is the highest level written.
 */
final class RemotingConfig {
  private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
  private RemotingDriver driver;
  private QueryLog log;

  public synchronized void set(String name, String value) {
    values.put(name.toLowerCase(), value);
    log = null;
  }

  /** Sets a "name=value" pair. */
  public void set(String pair) {
    int eq = pair == null ? -1 : pair.indexOf('=');
    if (eq <= 0) {
      throw new IllegalArgumentException(Messages.format("The setting '{0}' is not of the form name=value.", pair));
    }
    set(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
  }

  public synchronized String get(String name, String defaultValue) {
    String value = values.get(name.toLowerCase());
    return value == null ? defaultValue : value;
  }

  public int getInt(String name, int defaultValue) {
    return StringUtils.parseInt(get(name, null), defaultValue);
  }

  public synchronized RemotingDriver getDriver() {
    return driver;
  }

  public synchronized void setDriver(RemotingDriver value) {
    this.driver = value;
  }

  public synchronized QueryLog getLog() {
    if (log == null) {
      final int verbosity = getInt("Verbosity", 1);
      String file = get("LogFile", null);
      if (!StringUtils.isEmpty(file)) {
        log = new DatedFileNamer(file, verbosity, getInt("LogRotation", 1));
      }
      else {
        log = new QueryLog() {
          @Override
          public void log(int level, String source, String message) {
            if (level <= verbosity) {
              System.err.println(DateFormatter.formatCurrentTime("yyyy-MM-dd HH:mm:ss.SSS") + " [" + level + "] [" + source + "] " + message);
            }
          }
        };
      }
    }
    return log;
  }
}
