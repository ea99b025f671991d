package ObroVo;

public class CommandOptionBuilder {
    /** the long represenation of the option */
    private String longOpt;
    
    /** the name of the argument for this option */
    private String argName;
    
    /** the opt of the option */
    private String opt;
    
    /** specifies whether this option is required to be present */
    private boolean required;
    
    /** specifies the number of argument values this option can have */
    private int argCount = -1;
    
    /** specifies whether the argument value of this option is optional */
    private boolean optionalArg;

    /**
     * This method resets the member variables to their default values.
     */
    private void reset()
    {
        longOpt     = null;
        argName     = "arg";
        opt         = null;
        required    = false;
        argCount    = -1;
        optionalArg = false;
    }
    
    /**
     * The next CommandOption created will have the following
     * opt characteristic value.
     *
     * @param newOpt The opt of the Option.
     * @return OptionBuilder The same OptionBuilder instance with the
     * opt characteristic value set.
     */
    public CommandOptionBuilder setOpt(String newOpt)
    {
        this.opt = newOpt;
        return this;
    }
    
    /**
     * The next CommandOption created will accept one argument value.
     *
     * @return the OptionBuilder instance
     */
    public CommandOptionBuilder hasArg()
    {
        this.argCount = 1;

        return this;
    }
    
    /**
     * The next CommandOption created will have the specified
     * argument value name.
     *
     * @param newArgName the name that will be displayed for the argument value.
     * @return The same OptionBuilder instance with the argName
     * characteristic set.
     */
    public CommandOptionBuilder setArgName(String newArgName)
    {
        this.argName = newArgName;
        return this;
    }
    
    
    /**
     * The next CommandOption created will have
     * optional argument value.
     *
     * @return The same OptionBuilder instance with the
     * isOptionalArg characteristic value set.
     */
    public CommandOptionBuilder hasOptionalArg()
    {
        this.argCount = 1;
        this.optionalArg = true;
        return this;
    }
    
    /**
     * The next CommandOption created will have the following
     * longOpt characteristic value.
     *
     * @param newLongOpt The new longOpt for the created Option
     * @return OptionBuilder The same OptionBuilder instance with the
     * longOpt characteristic value set.
     */
    public CommandOptionBuilder setLongOpt(String newLongOpt)
    {
        this.longOpt = newLongOpt;
        return this;
    }
    
    
    /**
     * Creates a CommandOption instance without a key; the opt must have
     * been set.<p>
     *
     * @return The CommandOption instance configured as specified.
     * @see CommandOption
     */
    public CommandOption build() throws ConnectorException2
    {
        if (this.opt == null)
        {
            throw new ConnectorException2("OptionBuilder", OptionBuilderMessages.MISSING_OPT);
        }
    	return buildOption(null);
    }
    
    /**
     * Creates a CommandOption instance with the specified
     * description, opt, require flag and type.<p>
     *
     * @param key The key to be associated with the Option.
     * @return The CommandOption instance configured as specified.
     * @see CommandOption
     */
    public CommandOption buildOption(String key) throws ConnectorException2
    {
        CommandOption opt = null;

        if (StringUtils.isNullOrEmpty(key) && StringUtils.isNullOrEmpty(this.opt))
        {
        	throw new ConnectorException2("OptionBuilder", OptionBuilderMessages.MISSING_KEY);
        }

        try
        {
            // create the option
            opt = new CommandOption(key, this.longOpt);
            
            // set the option properties
            opt.setOpt(this.opt);
            opt.setRequired(this.required);
            opt.setOptionalArg(this.optionalArg);
            opt.setArgs(this.argCount);

            opt.setArgName(this.argName);
        }
        finally
        {
            // reset the OptionBuilder properties
            reset();
        }

        // return the Option instance
        return opt;
    }
}
