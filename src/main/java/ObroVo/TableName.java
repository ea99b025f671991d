package ObroVo;

import java.util.ArrayList;

/**
 * A table reference of the SQL model, as it stands in a FROM clause: a named table
 * (catalog.schema.name with an optional alias), a derived table (a sub-query with an alias), a
 * table-valued function (a name with arguments), a nested reference "( ... ) alias" around
 * another reference, or any of these with a PIVOT/UNPIVOT. The reference that follows it in a
 * join chain hangs off getJoin. Column references use it for their table prefix as well.
 */
public class TableName implements SecurityMarker, Cloneable {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    private QueryExpressionNode subquery;
    private TableName nested;
    private TableName parent;
    private ExpressionList<ValueExpression> functionArguments;
    private Pivot pivot;
    private JoinDefinition join;

    /**
     * A table known by its name only.
     */
    public TableName(String name) {
        this(null, null, name, null);
    }

    /**
     * A named table with an alias.
     */
    public TableName(String name, String alias) {
        this(null, null, name, alias);
    }

    public TableName(String catalog, String schema, String name) {
        this(catalog, schema, name, null);
    }

    public TableName(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    /**
     * A derived table: the sub-query with its alias.
     */
    public TableName(QueryExpressionNode subquery, String alias) {
        this(null, null, null, alias);
        this.subquery = subquery;
    }

    /**
     * A nested reference "( inner ) alias"; the inner reference gets this one as its parent.
     */
    public TableName(String alias, TableName inner) {
        this(null, null, null, alias);
        this.nested = inner;
        if (inner != null) {
            inner.parent = this;
        }
    }

    /**
     * A table-valued function call name(arguments) with an alias.
     */
    public TableName(String catalog, String schema, String name, String alias, ExpressionList<ValueExpression> functionArguments) {
        this(catalog, schema, name, alias);
        this.functionArguments = functionArguments;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The table name; the same as getName.
     */
    public String getTable() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean hasAlias() {
        return alias != null && alias.length() > 0;
    }

    /**
     * The alias when there is one, else the name.
     */
    public String getAliasOrName() {
        return hasAlias() ? alias : name;
    }

    /**
     * The part that qualifies the name: the schema, or the catalog when there is no schema.
     */
    public String getQualifier() {
        return schema != null && schema.length() > 0 ? schema : (catalog != null && catalog.length() > 0 ? catalog : null);
    }

    public boolean hasQualifier() {
        return getQualifier() != null;
    }

    /**
     * The catalog, schema and name; parts that are not given are null.
     */
    public String[] getParts() {
        return new String[] { catalog, schema, name };
    }

    /**
     * The given parts joined with '.', such as "catalog.schema.name" or "name".
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String part : getParts()) {
            if (part != null && part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('.');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * The qualified name; the same as getFullName.
     */
    public String getQualifiedName() {
        return getFullName();
    }

    /**
     * The given parts, each between the open and close characters, joined with '.'; a close
     * character inside a part is doubled.
     */
    public String getQuoted(char open, char close) {
        StringBuilder sb = new StringBuilder();
        for (String part : getParts()) {
            if (part != null && part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('.');
                }
                sb.append(open).append(part.replace(String.valueOf(close), String.valueOf(close) + close)).append(close);
            }
        }
        return sb.toString();
    }

    /**
     * A copy of this reference with another name and alias.
     */
    public TableName rename(String newName, String newAlias) {
        TableName copy = (TableName) clone();
        copy.name = newName;
        copy.alias = newAlias;
        return copy;
    }

    /**
     * A copy of this reference with another alias, joined to the next reference by the join.
     */
    public TableName withJoin(String newAlias, JoinDefinition newJoin) {
        TableName copy = (TableName) clone();
        copy.alias = newAlias;
        copy.join = newJoin;
        return copy;
    }

    /**
     * A copy of this reference without its PIVOT/UNPIVOT, which reads the pivot's source.
     */
    public TableName withoutPivot() {
        TableName copy = (TableName) clone();
        copy.pivot = null;
        return copy;
    }

    /**
     * The sub-query of a derived table, or null.
     */
    public QueryExpressionNode getSubquery() {
        return subquery;
    }

    /**
     * True for a derived table.
     */
    public boolean isDerived() {
        return subquery != null;
    }

    /**
     * True for a derived table whose query is a set operation (UNION ...) rather than one SELECT.
     */
    public boolean isUnion() {
        return subquery != null && !(subquery instanceof QueryExpression2);
    }

    /**
     * The arguments of a table-valued function, or null for other references.
     */
    public ExpressionList<ValueExpression> getFunctionArguments() {
        return functionArguments;
    }

    public boolean isFunction() {
        return functionArguments != null;
    }

    /**
     * The expression the reference reads from: the function call of a table-valued function,
     * null for other references.
     */
    public ValueExpression getTableExpression() {
        return isFunction() ? new FunctionExpression(name, functionArguments) : null;
    }

    public Pivot getPivot() {
        return pivot;
    }

    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    /**
     * The join to the next reference of the chain, or null.
     */
    public JoinDefinition getJoin() {
        return join;
    }

    public void setJoin(JoinDefinition join) {
        this.join = join;
    }

    public boolean hasJoin() {
        return join != null;
    }

    /**
     * True for a plain named table: not derived, not a function, not nested, without pivot and
     * without a join.
     */
    public boolean isTable() {
        return subquery == null && functionArguments == null && nested == null && pivot == null && join == null;
    }

    /**
     * True for a table whose name marks it as a temporary table (ending in #TEMP).
     */
    public boolean isTemporary() {
        return name != null && name.toUpperCase().endsWith("#TEMP");
    }

    /**
     * The reference inside a nested reference, or null.
     */
    public TableName getNested() {
        return nested;
    }

    public boolean isNested() {
        return nested != null;
    }

    /**
     * A nested reference with an alias hides the names inside it.
     */
    public boolean isClosed() {
        return nested != null && hasAlias();
    }

    /**
     * The nested reference that encloses this one, or null.
     */
    public TableName getParent() {
        return parent;
    }

    /**
     * The outermost reference that encloses this one; this one when none does.
     */
    public TableName getRoot() {
        TableName root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /**
     * The innermost reference that a nested reference wraps; this one for other references.
     */
    public TableName getQualified() {
        TableName inner = this;
        while (inner.nested != null) {
            inner = inner.nested;
        }
        return inner;
    }

    /**
     * True when the reference declares its columns through a select list (a derived table).
     */
    public boolean hasColumns() {
        return subquery != null;
    }

    /**
     * True when the columns of the reference are only known at run time: a reference that does
     * not list its columns (a named table, a function) or a derived table whose columns include '*'.
     */
    public boolean hasDynamicColumns() {
        if (subquery == null) {
            return true;
        }
        if (subquery.getColumns() == null) {
            return false;
        }
        for (ColumnExpression column : subquery.getColumns()) {
            if (column instanceof AllColumnsExpression) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the columns of the reference come from its execution: table-valued functions and
     * pivots.
     */
    public boolean isDynamic() {
        return isFunction() || pivot != null;
    }

    /**
     * Hands this reference, then what it contains and the references joined to it, to the
     * visitor.
     */
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (subquery != null) {
            subquery.accept(visitor);
        }
        if (nested != null) {
            nested.accept(visitor);
        }
        if (functionArguments != null) {
            for (ValueExpression argument : functionArguments) {
                argument.accept(visitor);
            }
        }
        if (join != null) {
            join.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        TableName copy;
        try {
            copy = (TableName) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (subquery != null) {
            copy.subquery = (QueryExpressionNode) subquery.clone();
        }
        if (nested != null) {
            copy.nested = (TableName) nested.clone();
            copy.nested.parent = copy;
        }
        if (functionArguments != null) {
            ExpressionList<ValueExpression> args = new ExpressionList<ValueExpression>(functionArguments.size());
            for (ValueExpression argument : functionArguments) {
                args.add(argument == null ? null : (ValueExpression) argument.clone());
            }
            copy.functionArguments = args;
        }
        if (join != null) {
            copy.join = (JoinDefinition) join.clone();
        }
        return copy;
    }

    /**
     * The full name followed by the alias, or the sub-query, nested reference or function call
     * followed by the alias.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (subquery != null) {
            sb.append('(').append(subquery).append(')');
        } else if (nested != null) {
            sb.append('(').append(nested).append(')');
        } else {
            sb.append(getFullName());
            if (functionArguments != null) {
                ArrayList<String> args = new ArrayList<String>();
                for (ValueExpression argument : functionArguments) {
                    args.add(String.valueOf(argument));
                }
                sb.append('(').append(String.join(", ", args)).append(')');
            }
        }
        if (hasAlias()) {
            sb.append(' ').append(alias);
        }
        if (join != null) {
            sb.append(' ').append(join);
        }
        return sb.toString();
    }

    /**
     * The PIVOT or UNPIVOT applied to a table reference and the name of the source it reads.
     */
    public static class Pivot {
        private final PivotMode mode;
        private final String sourceName;

        public Pivot(PivotMode mode, String sourceName) {
            this.mode = mode;
            this.sourceName = sourceName;
        }

        public PivotMode getMode() {
            return mode;
        }

        public String getSourceName() {
            return sourceName;
        }
    }
}
