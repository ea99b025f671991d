package ObroVo;

/**
 * A command-line option as CommandOptionBuilder makes it: its key, its short (opt) and long
 * names, whether it is required, how many argument values it takes (-1 for none given), whether
 * they are optional, and the name shown for them.
 */
public class CommandOption
{
    private final String key;
    private final String longOpt;
    private String opt;
    private boolean required;
    private boolean optionalArg;
    private int args = -1;
    private String argName;

    public CommandOption(String key, String longOpt)
    {
        this.key = key;
        this.longOpt = longOpt;
    }

    public String getKey() { return key; }

    public String getLongOpt() { return longOpt; }

    public String getOpt() { return opt; }

    public void setOpt(String opt) { this.opt = opt; }

    public boolean isRequired() { return required; }

    public void setRequired(boolean required) { this.required = required; }

    public boolean hasOptionalArg() { return optionalArg; }

    public void setOptionalArg(boolean optionalArg) { this.optionalArg = optionalArg; }

    public int getArgs() { return args; }

    public void setArgs(int args) { this.args = args; }

    public String getArgName() { return argName; }

    public void setArgName(String argName) { this.argName = argName; }
}
