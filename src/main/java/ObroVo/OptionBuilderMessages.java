package ObroVo;

/**
 * The messages of the errors that CommandOptionBuilder raises.
 */
final class OptionBuilderMessages
{
    /** build() was called before the opt was set. */
    static final String MISSING_OPT = "The opt of the option must be set before it is built.";

    /** buildOption was called with no key and no opt set. */
    static final String MISSING_KEY = "An option needs a key or an opt.";

    private OptionBuilderMessages()
    {
    }
}
