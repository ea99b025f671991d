package ObroVo;

/**
 * The object that a WrapperBase wraps.
 */
interface WrapperSource
{
}
