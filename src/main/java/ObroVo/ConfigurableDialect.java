/*
 * Abstract dialect with no members of its own; concrete subclasses must supply the DialectBase
 * methods.
 */
package ObroVo;

public abstract class ConfigurableDialect implements DialectBase
{
}
