package ObroVo;

/**
 * Concrete subclass of ExtensionBase that adds no members or overrides of its own.
 */
public class DefaultExtension extends ExtensionBase
{}
