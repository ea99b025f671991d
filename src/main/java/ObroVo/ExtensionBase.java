package ObroVo;

/**
 * Base of the extensions; the default extension adds nothing to it.
 */
public class ExtensionBase
{
}
