package ObroVo;

/**
 * The "*" item of a select list, for all tables or for one table ("t.*").
 */
public class AllColumnsExpression extends ColumnReference {

    public AllColumnsExpression() {
        this(null);
    }

    public AllColumnsExpression(TableName table) {
        super(table, "*");
    }

    @Override
    public Object clone() {
        AllColumnsExpression copy = new AllColumnsExpression(getTable());
        copy.copyFrom(this);
        return copy;
    }
}
