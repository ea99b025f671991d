package ObroVo;

/**
 * One join of a FROM clause: the join type, the table reference joined and the ON condition,
 * or the columns of a USING list. A table reference holds the join to the reference that
 * follows it (TableName.getJoin), which makes a join chain.
 */
public class JoinDefinition implements Cloneable {
    private JoinType joinType;
    private TableName table;
    private AbstractTask condition;
    private ValueExpression[] columns;

    public JoinDefinition(JoinType joinType, TableName table, AbstractTask condition) {
        this(joinType, table, condition, new ValueExpression[0]);
    }

    /**
     * A join with a USING list: the columns that both sides share.
     */
    public JoinDefinition(JoinType joinType, TableName table, AbstractTask condition, ValueExpression[] columns) {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
        this.columns = columns == null ? new ValueExpression[0] : columns;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    /**
     * The join type as written in SQL, such as "LEFT" or "LEFT SEMI".
     */
    public String getJoinName() {
        return joinType == null ? "" : joinType.name().replace('_', ' ');
    }

    /**
     * The table reference that is joined.
     */
    public TableName getTable() {
        return table;
    }

    public void setTable(TableName table) {
        this.table = table;
    }

    /**
     * The name of the joined table, or null when the joined reference has none.
     */
    public String getTableName() {
        return table == null ? null : table.getName();
    }

    /**
     * The name that columns of the joined table are qualified with: its alias, else its name.
     */
    public String getTargetName() {
        return table == null ? null : table.getAliasOrName();
    }

    public AbstractTask getCondition() {
        return condition;
    }

    public void setCondition(AbstractTask condition) {
        this.condition = condition;
    }

    /**
     * The columns of the USING list; empty for a join with an ON condition.
     */
    public ValueExpression[] getColumns() {
        return columns;
    }

    /**
     * Hands the condition, the USING columns and the joined reference to the visitor.
     */
    public void accept(StatementVisitor2 visitor) throws Exception {
        if (condition != null) {
            condition.accept(visitor);
        }
        for (ValueExpression column : columns) {
            column.accept(visitor);
        }
        if (table != null) {
            table.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        ValueExpression[] cols = new ValueExpression[columns.length];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = columns[i] == null ? null : (ValueExpression) columns[i].clone();
        }
        return new JoinDefinition(joinType, table == null ? null : (TableName) table.clone(),
                condition == null ? null : (AbstractTask) condition.clone(), cols);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getJoinName()).append(" JOIN ").append(table);
        if (condition != null) {
            sb.append(" ON ").append(condition);
        } else if (columns.length > 0) {
            sb.append(" USING (");
            for (int i = 0; i < columns.length; i++) {
                sb.append(i > 0 ? ", " : "").append(columns[i]);
            }
            sb.append(')');
        }
        return sb.toString();
    }
}
