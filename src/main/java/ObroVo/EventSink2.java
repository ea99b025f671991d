package ObroVo;

/**
 * Receives log output in several forms, from plain text and name/value pairs to full records
 * carrying code, level, source, detail and flags, plus a flush call.
 */
public interface EventSink2 {
   void logEntry(String source, String text, int code, String detail);

   void logMessage(String source, String text, String detail);

   void flush();

   void logWarning(String source, String text, int code, String detail);

   void logCode(int code, String text);

   void logPair(String name, String value);

   void logDetail(String source, String text, String detail, String extra);

   void logNotice(String source, String text, String detail);

   void logError(String source, String text, String detail);

   void logText(String text);

   void logTrace(String source, String text, String detail, String extra);

   void logRecord(int code, String source, int level, String text, String detail, String extra, String context, int flags);
}
