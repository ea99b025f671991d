package ObroVo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for log lines.
 */
final class TimeUtils {
  private TimeUtils() {
  }

  /** The local time now, as yyyy-MM-dd HH:mm:ss.SSS. */
  static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
  }
}
