/*
 * Builds a log file name for the current day, week or month from a base path, and writes messages
 * at or below a level threshold to that file. It also renders a throwable and its cause chain as
 * text. log asks formatFileName for the name and opens that file through LogFiles for a single
 * entry, so each call opens the file again and switches to a new file once the period changes. The
 * trace helpers share one identity set across the whole cause chain, so a cause that repeats is
 * printed only once.
 */
package ObroVo;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class DatedFileNamer implements QueryLog {

    private String sourcePath = null;
    private int threshold = 0;
    private int periodType = 0;
    /**
     * The numbered placeholders are filled in order from the arrays built in formatFileName. The
     * daily pattern takes path, year, month, day and extension, with underscores between them
     * except before the extension.
     */
    private static String DAILY_LOG_FILE_PATTERN = "{0}_{1}_{2}_{3}{4}";
    private static String WEEKLY_LOG_FILE_PATTERN = "{0}_Week_{1}{2}";
    private static String MONTHLY_LOG_FILE_PATTERN = "{0}_{1}{2}";

    public DatedFileNamer(String sourcePath, int threshold, int periodType) {
        this.sourcePath = sourcePath;
        this.threshold = threshold;
        this.periodType = periodType;
    }
    @Override
    public void log(int iLevel, String sMessage, String sPrefix) {
        // A message is written only when its level is no greater than the threshold, so a
        // threshold of 0 writes only messages at level 0 or below.
        if (iLevel<= threshold) {
            String fname = currentFileName();
            FileQueryLog log = new FileQueryLog(LogFiles.open(fname, threshold, null));
            log.write(iLevel, LogCategory.DEFAULT.forSource(sMessage), sPrefix);
        }
    }
    private String currentFileName() {
        return formatFileName(sourcePath, periodType);
    }
    /**
     * A fileFormat of 1, or any value other than 2 and 3, gives the daily name. 2 gives the
     * week-of-year name and 3 the month-abbreviation name. An empty source yields an empty string.
     */
    public static String formatFileName(String source, int fileFormat) {
        String dateStamp = "";
        String monthStr = "";
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        if (!StringUtils.isEmpty(source)) {

            DateValue dv = DateValue.now();
            int intYear = dv.getYear();
            int intDay;
            int intMonth;

            intMonth = dv.getMonth();
            // getMonth is used as 1-based here: month 3 picks index 2, which is "Mar".
            monthStr = months[intMonth-1];
            intDay = dv.getDay();
            Calendar calendar = Calendar.getInstance();
            // The week number comes from a default Calendar, not from DateValue, so it follows the
            // default locale's rules for numbering weeks.
            int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

            File f = new File(source);
            String fname = "";
            try {
                fname = StringUtils.getFileNameWithoutExtension(source);
            } catch (Exception e) {
                // If the base name can't be extracted, the result is the directory and separator
                // followed directly by the date parts.
                fname = "";
            }
            String basicFileName = StringUtils.getDirectoryName(f.getAbsolutePath()) + File.separator + fname;

            String ext = StringUtils.getExtension(source);
            if (fileFormat == 1) {
                dateStamp = StringUtils.format(DAILY_LOG_FILE_PATTERN, new String[] {
                    basicFileName + "",
                    intYear + "",
                    intMonth + "",
                    intDay + "",
                    ext
                });
            } else if (fileFormat == 2) {
                dateStamp = StringUtils.format(WEEKLY_LOG_FILE_PATTERN, new String[] {
                    basicFileName,
                    weekNumber + "",
                    ext
                });
            } else if (fileFormat == 3) {

                dateStamp = StringUtils.format(MONTHLY_LOG_FILE_PATTERN, new String[] {
                    basicFileName,
                    monthStr,
                    ext
                });
            } else {
                dateStamp = StringUtils.format(DAILY_LOG_FILE_PATTERN, new String[] {
                    basicFileName + "",
                    intYear + "",
                    intMonth + "",
                    intDay + "",
                    ext
                });
            }
        }

        return dateStamp;
    }
    public static String stackTraceToString(Throwable e) {
        StringBuilder sb = new StringBuilder();
        appendTrace(sb, e);
        return sb.toString();
    }

    /**
     * The message is printed rather than toString, so the exception class name is not in the
     * output and a null message prints as "null".
     */
    private static void appendTrace(StringBuilder sb, Throwable t) {
        sb.append(t.getMessage()).append(StringUtils.NEW_LINE);

        Set<Throwable> dejaVu = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        dejaVu.add(t);

        StackTraceElement[] trace = t.getStackTrace() != null ? t.getStackTrace() : new StackTraceElement[0];
        for (StackTraceElement traceElement : trace) {
            sb.append("\tat " + traceElement).append(StringUtils.NEW_LINE);
        }

        Throwable ourCause = t.getCause();
        if (ourCause != null) {
            appendCausedBy(sb, ourCause, "Caused by: ", trace, dejaVu);
        }

    }

    private static void appendCausedBy(StringBuilder sb, Throwable t,
            String toStrPrefix, StackTraceElement[] causedTrace, Set<Throwable> dejaVu) {
        // A cause already printed in this chain is shown by its message only and the recursion
        // stops there, which ends chains where a cause points back to an earlier throwable.
        if (dejaVu.contains(t)) {
            sb.append("\t[CIRCULAR REFERENCE:" + t.getMessage() + "]").append(StringUtils.NEW_LINE);
        } else {
            dejaVu.add(t);
            // Compute number of frames in common between this and caused
            StackTraceElement[] trace = t.getStackTrace() != null ? t.getStackTrace() : new StackTraceElement[0];
            // Both traces are walked from their outermost frames while the frames match. Take a
            // 5-frame cause whose last 3 frames equal the last 3 of a 4-frame enclosing trace: m
            // stops at 1, so frames 0 and 1 are printed, followed by "... 3 more".
            int m = trace.length - 1, n = causedTrace.length - 1;
            while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
                m--;
                n--;
            }
            int framesInCommon = trace.length - 1 - m;

            sb.append(toStrPrefix).append(t.getMessage()).append(StringUtils.NEW_LINE);
            for (int i = 0; i <= m; i++) {
                sb.append("\tat " + trace[i]).append(StringUtils.NEW_LINE);
            }
            if (framesInCommon != 0) {
                sb.append("\t... " + framesInCommon + " more").append(StringUtils.NEW_LINE);
            }

            // Recurse if we have a cause
            Throwable ourCause = t.getCause();
            if (ourCause != null) {
                appendCausedBy(sb, ourCause, "Caused by: ", trace, dejaVu);
            }

        }
    }

}
