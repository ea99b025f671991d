package ObroVo;

import java.util.Locale;

/**
 * The patterns used to format bound date, time and timestamp values as text; an empty pattern
 * means the default one.
 */
public class ParameterValues {
   public final Locale locale;
   public final String timestampFormat;
   public final String dateFormat;
   public final String timeFormat;

   public ParameterValues(Locale locale, String timestampFormat, String dateFormat, String timeFormat) {
      this.locale = locale;
      this.timestampFormat = timestampFormat;
      this.dateFormat = dateFormat;
      this.timeFormat = timeFormat;
   }
}
