package ObroVo;

/**
 * Base of the type information classes.
 */
public class TypeInfoBase
{
}
