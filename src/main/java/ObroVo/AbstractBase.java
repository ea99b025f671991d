/*
 * Declares an empty abstract class with no fields or methods.
 */
package ObroVo;

public abstract class AbstractBase
{
}
