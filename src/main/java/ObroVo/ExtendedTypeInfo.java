/*
 * Type information class with no members of its own; all behavior comes from TypeInfoBase.
 */
package ObroVo;

public class ExtendedTypeInfo extends TypeInfoBase
{
}
