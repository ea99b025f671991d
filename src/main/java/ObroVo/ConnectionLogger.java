/*
 * Logging callbacks keyed by numeric level: formatted messages and throwables tied to a
 * SqlFragment, plain message and throwable calls, and isEnabled to check a level first.
 */
package ObroVo;

public abstract interface ConnectionLogger
{
  public abstract boolean isEnabled(int level, SqlFragment fragment);


  public abstract void logFormatted(int level, SqlFragment fragment, String format, Object... args);


  public abstract void logThrowable(int level, SqlFragment fragment, Throwable throwable);


  public abstract void logMessage(int level, String message, String detail);


  public abstract void logMessageWithThrowable(int level, String message, Throwable throwable);
}
