/*
 * Parses a "DATABASE [IF NOT EXISTS] name [option = value, ...]" definition from a tokenizer and
 * stores the name, the IF NOT EXISTS flag and the options. For example, "DATABASE IF NOT EXISTS
 * sales driver = x, dburl = y" yields ifNotExists true, name "sales" and the options DRIVER=x and
 * DBURL=y. The no-argument constructor leaves every field at its default and is used by clone.
 * accept does nothing.
 */
package ObroVo;

final class DatabaseDefinition extends JoinQueryExpression
{
    private String databaseName;
    private boolean ifNotExists = false;
    private ExpressionList<DatabaseOption> options = new ExpressionList<DatabaseOption>();

    public DatabaseDefinition()
    {
        super(null);
    }

    public DatabaseDefinition(ExpressionTokenizer tokenizer) throws Exception
    {
        super(null);

        tokenizer.expect("DATABASE");
        // IF is optional; once it is seen, NOT and EXISTS must follow.
        if (tokenizer.peek().matches("IF"))
        {
            tokenizer.nextToken();
            tokenizer.expect("NOT");
            tokenizer.expect("EXISTS");
            ifNotExists = true;
        }

        Token name = tokenizer.nextToken();
        // A name is required; reaching the end of input here raises a tokenizer error.
        if (name.isEnd())
        {
            throw tokenizer.error(MessageFormatter3.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{name.text, Integer.valueOf(tokenizer.position())}));
        }
        databaseName = name.text;

        while (true)
        {
            Token next = tokenizer.nextToken();
            if (next.isEnd())
            {
                break;
            }
            tokenizer.expect("=");
            Token valueToken = tokenizer.nextToken();

            DatabaseOption nvp = new DatabaseOption();
            // DRIVER, DBURL and VERSION are matched without regard to case and stored in upper
            // case; any other option name keeps the spelling it was written with.
            if (StringUtils.equalsIgnoreCase("DRIVER", next.text))
            {
                nvp.name = "DRIVER";
                nvp.value = valueToken.text;
            }
            else if (StringUtils.equalsIgnoreCase("DBURL", next.text))
            {
                nvp.name = "DBURL";
                nvp.value = valueToken.text;
            }
            else if (StringUtils.equalsIgnoreCase("VERSION", next.text))
            {
                nvp.name = "VERSION";
                nvp.value = valueToken.text;
            }
            else
            {
                nvp.name = next.text;
                nvp.value = valueToken.text;
            }
            options.add(nvp);
            // Options must be separated by commas; any other following token ends the option list.
            if (!tokenizer.peek().matches(","))
            {
                break;
            }
            tokenizer.nextToken();
        }

    }

    public int getOptionCount()
    {
        return options.size();
    }

    public DatabaseOption getOption(int i)
    {
        return options.get(i);
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public boolean isIfNotExists()
    {
        return ifNotExists;
    }

    @Override
    public void accept(StatementVisitor2 v) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        DatabaseDefinition cpy = new DatabaseDefinition();
        cpy.databaseName = this.databaseName;
        cpy.ifNotExists = this.ifNotExists;

        // The option list is cloned, so later changes to the copy's options do not affect this
        // instance's list.
        cpy.options = (ExpressionList<DatabaseOption>)(ExpressionList)this.options.clone();

        return cpy;
    }
}
