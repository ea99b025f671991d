package ObroVo;

public class LoadFolderStatement extends JoinQueryExpression
{
    ///<summary>
    /// Specifies a list of options for the load folder operation. 
    ///</summary>
    private ExpressionList<NamedConnection> withOptions = new ExpressionList<NamedConnection>();
    ///<summary>
    /// Specifies the optional mapping between source column and destination column 
    ///</summary>
    private ExpressionList<ColumnExpression> projection = new ExpressionList<ColumnExpression>();
    private ExpressionList<Column> columns = new ExpressionList<Column>();
    ///<summary>
    /// The table named by INTO, and its name.
    ///</summary>
    private TableName intoTarget;
    private String intoName;
    
    
    public LoadFolderStatement(ValueResolver dialect)
    {
        super(dialect);
    }

    public LoadFolderStatement(ExpressionTokenizer in, ValueResolver dialect) throws Exception
    {
        super(dialect);

        //skip the statement keyword
        in.nextToken();

        Token t = null;

        //read INTO
        t = in.nextToken();

        if (t.matches("INTO"))
        {
            intoTarget = NameParser.parseTableName(in, dialect);
            intoName = intoTarget.getName();
            t = in.nextToken();
        }

        if (t.matches("WITH"))
        {
            in.nextToken();//skip the next token
            parseOptions(withOptions, in);
        }
    }

    ///<summary>
    /// Parses the list of options
    ///</summary> 
    ///<param name="options">The list of expressions where the options will be added.</param>
    ///<param name="in">The input expression tokenizer.</param>
    private void parseOptions(ExpressionList<NamedConnection> options, ExpressionTokenizer in) throws Exception
    {
        Token t = null;

        ValueExpression value = null;

        while (true)
        {
            t = in.nextToken();
            in.expect("=");
            value = NameParser.parseExpression(in, this);
            if (t.text.equals("OnModified"))
            {
                String valString = (String)value.getParameter().getValue();
                if ( !valString.equals("APPEND") && !valString.equals("UPSERT"))
                {
                    throw in.error("Wrong value for OnModified: '" + valString + "'. Allowed values are " + "UPSERT" + " and " + "APPEND");
                }
            }
            options.add(new NamedConnection(t.text, value));
            if (t.text.equals("Projection"))
            {
                setProjection(parseProjection((String)value.getParameter().getValue()));
            }
            if (t.text.equals("OnSuccess") || t.text.equals("OnError") || t.text.equals("OnSuccessFolder") || t.text.equals("OnErrorFolder"))
            {
                throw MessageFormatter3.createException("", "Option " + t.text + " not supported yet.", new Object[]{""});
            }

            if (in.peek().matches(","))
                in.nextToken();// skip ,
            else
                break;
        }
    }

    ///<summary>
    /// Specifies the optional mapping between source column and destination column.
    ///</summary>
    public void setProjection(ExpressionList<ColumnExpression> projection) throws Exception
    {
        this.projection = projection;

        //remove any existing Projection option
        for (int i = 0; i < withOptions.size(); i++)
        {
            NamedConnection option = withOptions.get(i);

            if (StringUtils.equalsIgnoreCase(option.getName(), "Projection"))
            {
                withOptions.remove(option);
                break;
            }
        }

        //add the new Projection option
        if (projection != null && projection.size() > 0)
        {
            ParameterInfo param = new ParameterInfo(DataType.STRING, DatabaseProvider.createDefault().formatColumns(projection));
            NamedConnection option = new NamedConnection("Projection", param);
            withOptions.add(option);
        }
    }

    ///<summary>
    /// Parses the projection ("column AS alias" pairs separated by commas).
    ///</summary> 
    ///<param name="value">The projection schema</param>
    private ExpressionList<ColumnExpression> parseProjection(String value) throws Exception
    {
        ExpressionTokenizer in = new ExpressionTokenizer(value);
        ExpressionList<ColumnExpression> columnList = new ExpressionList<ColumnExpression>();

        Token t = null;

        while (true)
        {
            t = in.nextToken();                  //column name
            in.nextToken();                      //AS
            Token alias = in.nextToken();        //alias

            columnList.add(new ColumnReference(t.text, alias.text));

            if (in.peek().matches(","))
            {
                in.nextToken(); // reads ,
            }
            else
                break;
        }
        return columnList;
    }

    ///<summary>
    /// Lists the options defined for the load folder operation.
    ///</summary>
    public ExpressionList<NamedConnection> getOptions()
    {
        return withOptions;
    }

    ///<summary>
    /// Gets the keyword for the load folder statement type.
    ///</summary>
    public String getKeyword()
    {
        return "LOADFOLDER";
    }

    @Override
    public void accept(StatementVisitor2 v) throws Exception
    {

    }

    @Override
    public Object clone()
    {
        LoadFolderStatement cpy = new LoadFolderStatement(null);
        cpy.copyFrom(this);

        return cpy;
    }

    @Override
    protected void copyFrom(JoinQueryExpression toClone)
    {
        super.copyFrom(toClone);

        LoadFolderStatement cpy = (LoadFolderStatement)toClone;

        intoTarget = (cpy.intoTarget == null) ? null : (TableName)cpy.intoTarget.clone();
        intoName = cpy.intoName;

        columns = (cpy.columns == null) ? null : (ExpressionList<Column>)cpy.columns.clone();
        projection = (cpy.projection == null) ? null : (ExpressionList<ColumnExpression>)cpy.projection.clone();
        withOptions = (cpy.withOptions == null) ? null : (ExpressionList<NamedConnection>)cpy.withOptions.clone();
    }
}
