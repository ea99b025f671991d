/*
 * Rewrites a query while visiting it. Table names that change when escaped are replaced by their
 * escaped form. In the column list, literal values become named parameters. Each new parameter
 * gets a name paramN that is not yet used, and its value is appended to the supplied parameter
 * list with a SQL type chosen from the literal's data type. For strings, the column type comes
 * from the connection's column metadata for the query's table, so date and timestamp columns
 * receive date values.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class ParameterizedQueryRewriter extends QueryVisitor
{
    private CoreConnection connection;
    /**
     * The supplied parameter list, to which new parameters are appended; when it is null, no
     * column is rewritten.
     */
    private EmptyList params;
    /**
     * Names in use, seeded from the supplied parameters and grown with each new parameter, so
     * generated names never repeat one of them.
     */
    private List<String> paramNames;

    public ParameterizedQueryRewriter(CoreConnection conn,
        EmptyList parameters)
    {
        connection = conn;
        params = parameters;
        paramNames = new ArrayList<String>();

        if (params != null)
        {
            String name;

            for (int index = 0; index < parameters.size(); ++index)
            {
                name = parameters.get(index).getName();
                paramNames.add(name);
            }
        }
    }

    @Override
    protected TableName visitTableRef(
        TableName name)
        throws Exception
    {
        String tableName = name.getName();

        if (!StringUtils.isEmpty(tableName))
        {
            String escape = ColumnTypeMapper.escapeName(tableName);

            // A name whose escaped form equals it, ignoring case, is left to the default visit.
            if (!StringUtils.equalsIgnoreCase(tableName, escape))
            {
                String escapePath = name.getAlias();

                // An alias that only repeats the table name is replaced by the escaped name as
                // well; any other alias is kept.
                if (StringUtils.equalsIgnoreCase(tableName, escapePath))
                {
                    escapePath = escape;
                }

                return name.rename(escape, escapePath);
            }
        }

        return super.visitTableRef(name);
    }

    @Override
    protected ColumnExpression visitColumn(
        ColumnExpression expression)
        throws Exception
    {
        // Only column-list references that are not already parameters are rewritten; a value of
        // NULL data type stays as written.
        if (clause == QueryClause.COLUMNS
            && params != null
            && expression instanceof ColumnReference
            && !(expression.isParameter()))
        {
            BoundParameter bound = expression.getParameter();
            DataType type = bound.getDataType();

            if (type == DataType.NULL)
            {
                return expression;
            }

            // For example, with supplied names param0 and param1, the first new parameter is
            // param2 and the reference points at @param2.
            String name = uniqueName("param", paramNames, 0);
            ColumnReference reference;

            if (expression.hasAlias())
            {
                reference = new ColumnReference(
                    expression.getTable(), expression.getName(),
                    expression.getAlias(),
                    new ParameterInfo("@" + name));
            }
            else
            {
                reference = new ColumnReference(
                    expression.getTable(), expression.getName(),
                    new ParameterInfo("@" + name));
            }

            paramNames.add(name);
            int code = 12;

            ValueFormatter2 value;

            // Boolean and number literals are bound as BOOLEAN and DOUBLE, with false and 0 passed
            // as the defaults for conversion.
            if (type ==  DataType.BOOLEAN)
            {
                value = new ValueFormatter2(name,
                    Types.BOOLEAN,
                    bound.asBoolean(false));
            }
            else if (type == DataType.NUMBER)
            {
                value = new ValueFormatter2(name,
                    Types.DOUBLE,
                    bound.asDouble(0D));
            }
            else if (type == DataType.STRING)
            {
                ColumnFilter meta = null;

                if (meta == null)
                {
                    String compat = ColumnTypeMapper.escapeName(
                            query.getTableName());
                    meta = connection.getColumnFilter(
                        null, null, compat);
                }

                // Strings bind as VARCHAR unless the table metadata has a type for this column
                // name.
                code = Types.VARCHAR;
				String columnName =
					expression.getName();

                if (meta.hasColumn(columnName))
                    code = meta.getColumnType(columnName);

                // Date and timestamp columns bind a date value with DateValue.defaultValue() as
                // the default; all other types bind the text with an empty string as the default.
                if (code == Types.DATE
                    || code == Types.TIMESTAMP)
                {
                    DateValue defaultDate =
                        DateValue.defaultValue();
                    value = new ValueFormatter2(
                        name, code,
                        bound.asDate(defaultDate));
                }
                else
                {
                    value = new ValueFormatter2(
                         name, code,
                         bound.getString(""));
                }
            }
            else
            {
                // Other data types bind the raw value without an explicit SQL type.
                value = new ValueFormatter2(
                    name, bound.getValue());
            }

            params.add(value);
            return reference;
        }

        return super.visitColumn(expression);
    }

    /**
     * Tries prefix plus index, then index + 1 and so on, and returns the first name not in values.
     * With values [p0, p1], prefix p and index 0, it returns p2.
     */
    private static String uniqueName(String prefix,
        List<String> values, int index)
    {
        String name;

        while(true)
        {
            name = prefix + index;
            if (!(values.contains(name)))
            {
                break;
            }

            index++;
        }

        return name;
    }
}
