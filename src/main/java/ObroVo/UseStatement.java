package ObroVo;

/**
 * 表示“USE”语句，用于选择和更改数据库上下文。
 * 此类允许指定 SQL 查询的数据库名称。
 */
public class UseStatement extends JoinQueryExpression {
    private String databaseName; //数据库名称

    /**
     * 从表达式标记生成器和值解析器创建新的 UseStatement。
     *
     * @param tok 表达式标记生成器。
     * @param rs 值解析器。
     * @throws Exception 如果解析失败。
     */
    public UseStatement(ExpressionTokenizer tok, ValueResolver rs) throws Exception {
        super(rs);
        tok.expect("USE");// 读取 USE 关键字。
        NameParser.parse(this,tok);
        databaseName=tok.nextToken().text;
        if(!(tok.isAtEnd()) || databaseName==null)
            throw  tok.error(MessageFormatter3.format("Syntax error near [{0}]", tok.position()));
    }

    /**
     * 创建新的 UseStatement 的构造函数。
     *
     * @param rs 值解析器。
     */
    private UseStatement(ValueResolver rs)
    {
        super(rs);
    }

    /**
     * 此语句不做任何处理。
     *
     * @param v 语句访问者。
     * @throws Exception 如果执行失败。
     */
    @Override
    public void accept(StatementVisitor2 v) throws Exception {
        
    }

    /**
     * 返回数据库名称。
     *
     * @return 数据库名称。
     */
    public String getDatabaseName()
    {
        return databaseName;
    }

    /**
     * 创建此 UseStatement 的副本。
     *
     * @return 此 UseStatement 的副本。
     */
    @Override
    public Object clone() {
        UseStatement temp = new UseStatement(null);
        temp.copyFrom(this);
        return temp;
    }
    
    /**
     * 复制其他 UseStatement 的属性到此 UseStatement。
     *
     * @param other 要复制属性的 UseStatement。
     */
    @Override
    protected void copyFrom(JoinQueryExpression other){
        super.copyFrom(other);
        this.databaseName=((UseStatement)other).databaseName;
    }
    
}
