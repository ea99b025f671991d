package ObroVo;

/**
 * Base of the wrappers that pass their work on to a WrapperSource.
 */
class WrapperBase
{
  protected final WrapperSource source;

  protected WrapperBase(WrapperSource source)
  {
    this.source = source;
  }
}
