package ObroVo;

/**
 * Holds the usage reporter of the running driver, if one was set up; getCurrent gives null when
 * none was.
 */
class TraceRegistry
{
  private static volatile TraceSink current;

  public static TraceSink getCurrent()
  {
    return current;
  }

  public static void setCurrent(TraceSink sink)
  {
    current = sink;
  }
}
