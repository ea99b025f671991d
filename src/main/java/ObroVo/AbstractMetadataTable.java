package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

abstract class AbstractMetadataTable
{
    public final String name;
    protected HashMap columnIndexByName;
    protected TableQuery options;
    protected CustomColumn[] customColumns;
    protected int firstColumnIndex;
    protected ColumnMetadata[] columns;
    // Characters escaped with a backslash before a value is used as a LIKE pattern.
    private static final char[] likeEscapeChars = {
                                                          '%',
                                                          '_',
                                                          '^',
                                                          '[',
                                                          ']',
                                                          '\\'
    };

    protected AbstractMetadataTable(String name) {
        this.name = name;
        this.options = new TableQuery();
    }

    public ColumnMetadata[] getColumns(final MetadataConnection metadataConnection) {
        return this.columns;
    }

    public abstract List<ConnectionProperties2> getRows(final MetadataConnection p0, final QueryExpressionNode p1, final EmptyList p2) throws Exception;

    public void setOptions(final TableQuery options) {
        this.options = options;
    }

    public void initColumns() throws Exception {
        final int firstColumnIndex = this.firstColumnIndex;
        for (int i = 0; i < this.customColumns.length; ++i) {
            this.columns[firstColumnIndex + i] = this.customColumns[i].toColumn(firstColumnIndex + i, this.name);
        }
        this.columnIndexByName = buildColumnIndex(this.columns);
    }

    protected CustomColumn[] parseColumnDefinitions(final ProviderOption providerOption) throws Exception {
        final String[] stringValues = DynamicsCrmRegistry.settings.getStringValues(providerOption);
        if (stringValues == null) {
            return new CustomColumn[0];
        }
        final CustomColumn[] array = new CustomColumn[stringValues.length];
        for (int i = 0; i < stringValues.length; ++i) {
            final String trim = stringValues[i];
            final int index = trim.indexOf(61);
            if (index <= -1) {
                throw new ConnectorException2("ParseReference", Messages.format("CustomizedSysTableOrViewColumns value is invalid."));
            }
            final String trim2 = trim.substring(0, index).trim();
            final String trim3 = trim.substring(index + 1).trim();
            array[i] = new CustomColumn(trim2, trim3);
            array[i].setOptions(this.options);
        }
        return array;
    }

    protected void applyRowValues(final Vector vector, final PropertyProvider valueResolver) {
        if (this.customColumns == null) {
            return;
        }
        final int firstColumnIndex = this.firstColumnIndex;
        for (int i = 0; i < this.customColumns.length; ++i) {
            final CustomColumn columnDefinition = this.customColumns[i];
            if (valueResolver != null) {
                vector.set(firstColumnIndex + i, valueResolver.getProperty(columnDefinition.expression));
            }
            else {
                vector.set(firstColumnIndex + i, columnDefinition.expression);
            }
        }
    }

    // An empty row of this table, one null value per column.
    protected Vector newRow() {
        final Vector row = new Vector(this.columns.length);
        row.setSize(this.columns.length);
        return row;
    }

    // The row as one result of the table.
    protected ConnectionProperties2 toResult(final Vector row) {
        return new ExecuteResult(new FetchQuery("", new FetchRequest(false, this.columnIndexByName, row, null)), true);
    }

    protected ColumnMetadata createPseudoColumn(final int n, final String s, final int size) {
        final List<String> list = new ArrayList<String>(2);
        list.add("IsPseudoColumn");
        list.add("true");
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.VARCHAR, 0, size, size, 0, false, false, false, true, true, false, false, null, null, list);
    }

    protected ColumnMetadata createVarcharColumn(final int n, final String s, final int size) {
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.VARCHAR, 0, size, size, 0, false, false, false, true, true, false, false, null, null, null);
    }

    protected ColumnMetadata createIntegerColumn(final int n, final String s) {
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.INTEGER, 0, 4, 10, 0, false, false, false, true, true, false, false, null, null, null);
    }

    protected ColumnMetadata createSmallIntColumn(final int n, final String s) {
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.SMALLINT, 0, 2, 5, 0, false, false, false, true, true, false, false, null, null, null);
    }

    protected ColumnMetadata createBigIntColumn(final int n, final String s) {
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.BIGINT, 0, 8, 19, 0, false, false, false, true, true, false, false, null, null, null);
    }

    protected ColumnMetadata createColumn(final int n, final String s) {
        return this.createBooleanColumn(n, s, false);
    }

    protected ColumnMetadata createBooleanColumn(final int n, final String s, final boolean b) {
        List list = null;
        if (b) {
            list = new ArrayList();
            list.add("IsPseudoColumn");
            list.add("true");
        }
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.BOOLEAN, 0, 1, 1, 0, false, false, false, true, true, false, false, null, null, list);
    }

    protected ColumnMetadata createTimestampColumn(final int n, final String s) {
        return new ColumnInfo5(n, this.options.upperCaseNames ? StringUtils.toUpperCase("CData") : "CData", this.options.upperCaseNames ? StringUtils.toUpperCase("DynamicsCRM") : "DynamicsCRM", this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(this.name) : this.name, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, this.options.upperCaseNames ? StringUtils.toUpperCase(s) : s, Types.TIMESTAMP, 0, 8, 0, 7, false, false, false, true, true, false, false, null, null, null);
    }

    protected HashMap buildColumnIndex(final ColumnMetadata[] array) {
        final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        for (int i = 0; i < array.length; ++i) {
            hashMap.put(array[i].getColumnName().toLowerCase(), i);
        }
        return hashMap;
    }

    protected ResolvedValue fetchRows(final QueryExpressionNode queryExpressionNode, final String s, final EmptyList list) throws Exception {
        final ResolvedValue resolvedValue = new ResolvedValue();
        resolvedValue.rawValue = this.resolveFieldValue(queryExpressionNode, s, list, true);
        final StringBuilder sb = new StringBuilder();
        if (resolvedValue.rawValue == null) {
            resolvedValue.escapedValue = this.resolveValue(queryExpressionNode, s, list);
        }
        else {
            resolvedValue.escapedValue = (StringUtils.escapeInto(StringUtils.escapeChars(resolvedValue.rawValue, AbstractMetadataTable.likeEscapeChars, '\\'), sb) ? null : sb.toString());
        }
        return resolvedValue;
    }

    protected String resolveValue(final QueryExpressionNode queryExpressionNode, final String s, final EmptyList list) throws Exception {
        return this.resolveFieldValue(queryExpressionNode, s, list, false);
    }

    protected String resolveFieldValue(final QueryExpressionNode queryExpressionNode, final String s, final EmptyList list, final boolean b) throws Exception {
        if (!this.allOperatorsAre(queryExpressionNode.getWhere(), LogicalOperator.And)) {
            return null;
        }
        String columnName = s;
        String columnAlias = s;
        for (final ColumnExpression columnExpression : queryExpressionNode.getColumns()) {
            if (s.equalsIgnoreCase(columnExpression.getAlias()) || s.equalsIgnoreCase(columnExpression.getName())) {
                columnName = columnExpression.getName();
                columnAlias = columnExpression.getAlias();
                break;
            }
        }
        final String lookupParameterValue = this.lookupParameterValue(queryExpressionNode, columnName, list, b);
        if (lookupParameterValue == null && !columnName.equalsIgnoreCase(columnAlias)) {
            return this.lookupParameterValue(queryExpressionNode, columnAlias, list, b);
        }
        return lookupParameterValue;
    }

    protected String[] collectFilterValues(final QueryExpressionNode queryExpressionNode, final String s, final EmptyList list) throws Exception {
        final ValueExpression[] matchingExpressions = ConnectionHelper.findMatchingExpressions(queryExpressionNode.getWhere(), s);
        if (matchingExpressions == null || matchingExpressions.length == 0) {
            return null;
        }
        final String[] array = new String[matchingExpressions.length];
        for (int i = 0; i < matchingExpressions.length; ++i) {
            if (NameParser.isParameter(matchingExpressions[i])) {
                final ValueFormatter2 parameterByName = ConnectionHelper.findParameterByName(list, ((ParameterInfo)matchingExpressions[i]).getName());
                if (parameterByName == null) {
                    throw Messages.create(400, Messages.format("Parameter {0} was not found in the parameter collection.", new Object[] { ((ParameterInfo)matchingExpressions[i]).getName() }));
                }
                array[i] = parameterByName.format();
            }
            else {
                final BoundParameter boundParameter = matchingExpressions[i].getParameter();
                if (boundParameter.getDataType() == DataType.NULL) {
                    array[i] = null;
                }
                array[i] = boundParameter.getString((String)null);
            }
        }
        return array;
    }

    protected String[] collectEqualityValues(final QueryExpressionNode queryExpressionNode, final String s, final EmptyList list) throws Exception {
        List<ValueExpression> matchingValues = null;
        if (this.allOperatorsAre(queryExpressionNode.getWhere(), LogicalOperator.And)) {
            matchingValues = this.findMatchingValues(queryExpressionNode.getWhere(), s);
        }
        else if (this.allOperatorsAre(queryExpressionNode.getWhere(), LogicalOperator.Or)) {
            matchingValues = this.collectMatchingValues(queryExpressionNode.getWhere(), s);
        }
        if (matchingValues == null || matchingValues.size() == 0) {
            return null;
        }
        final String[] array = new String[matchingValues.size()];
        for (int i = 0; i < matchingValues.size(); ++i) {
            if (NameParser.isParameter(matchingValues.get(i))) {
                final ValueFormatter2 parameterByName = ConnectionHelper.findParameterByName(list, ((ParameterInfo)matchingValues.get(i)).getName());
                if (parameterByName == null) {
                    throw Messages.create(400, Messages.format("Parameter {0} was not found in the parameter collection.", new Object[] { ((ParameterInfo)matchingValues.get(i)).getName() }));
                }
                array[i] = parameterByName.format();
            }
            else {
                final BoundParameter boundParameter = matchingValues.get(i).getParameter();
                if (boundParameter.getDataType() == DataType.NULL) {
                    array[i] = null;
                }
                array[i] = boundParameter.getString((String)null);
            }
        }
        return array;
    }

    protected List<String[]> cartesianProduct(String[] array, String[] array2, String[] array3) {
        if (array == null || array.length == 0) {
            array = new String[] { null };
        }
        if (array2 == null || array2.length == 0) {
            array2 = new String[] { null };
        }
        if (array3 == null || array3.length == 0) {
            array3 = new String[] { null };
        }
        final ArrayList<String[]> list = new ArrayList<String[]>();
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array2.length; ++j) {
                for (int k = 0; k < array3.length; ++k) {
                    list.add(new String[] { array[i], array2[j], array3[k] });
                }
            }
        }
        return list;
    }

    protected boolean handleMetadataException(final MetadataConnection metadataConnection, final Exception ex) {
        if (ex instanceof UnsupportedMetadataException) {
            return true;
        }
        final CoreConnection coreConnection = (CoreConnection)((SqlMetadataDriver)metadataConnection).getConnection();
        if (coreConnection.getBoolean("ReportMetadataExceptions", false)) {
            return true;
        }
        coreConnection.logEvent(1, LogCategory.METADATA, ExceptionUtil.getMessage(ex));
        return false;
    }

    // Maps a source type code to the JDBC type reported for it.
    protected int mapSqlType(final int n) {
        switch (n) {
            case -99:
            case Types.JAVA_OBJECT: {
                return Types.VARCHAR;
            }
            case Types.TINYINT: {
                return Types.TINYINT;
            }
            case Types.BIGINT: {
                return Types.BIGINT;
            }
            case Types.LONGVARBINARY: {
                return Types.LONGVARBINARY;
            }
            case Types.VARBINARY: {
                return Types.VARBINARY;
            }
            case Types.SMALLINT: {
                return Types.SMALLINT;
            }
            case Types.BINARY: {
                return Types.VARBINARY;
            }
            case Types.INTEGER: {
                return Types.INTEGER;
            }
            case Types.DECIMAL: {
                return Types.DECIMAL;
            }
            case Types.NUMERIC: {
                return Types.NUMERIC;
            }
            case Types.BLOB: {
                return Types.VARBINARY;
            }
            case ColumnTypeMapper.UUID: {
                return -11;
            }
            case Types.DATE: {
                return Types.DATE;
            }
            case Types.TIMESTAMP: {
                return Types.TIMESTAMP;
            }
            case Types.TIME: {
                return Types.TIME;
            }
            case Types.FLOAT: {
                return Types.REAL;
            }
            case Types.DOUBLE: {
                return Types.DOUBLE;
            }
            case Types.BOOLEAN: {
                return Types.BIT;
            }
            case Types.VARCHAR: {
                return Types.VARCHAR;
            }
            default: {
                return Types.VARCHAR;
            }
        }
    }

    private String lookupParameterValue(final QueryExpressionNode queryExpressionNode, final String s, final EmptyList list, final boolean b) throws Exception {
        final ValueExpression firstMatchingExpression = ConnectionHelper.findFirstMatchingExpression(queryExpressionNode.getWhere(), s, b);
        // a LIKE operand is a pattern, not a value (unless a pattern is asked for)
        if (firstMatchingExpression == null
                || (!b && firstMatchingExpression == ConnectionHelper.findFirstMatchingExpression(queryExpressionNode.getWhere(), s, true))) {
            return null;
        }
        if (NameParser.isParameter(firstMatchingExpression)) {
            final ValueFormatter2 parameterByName = ConnectionHelper.findParameterByName(list, ((ParameterInfo)firstMatchingExpression).getName());
            if (parameterByName == null) {
                throw Messages.create(400, Messages.format("Parameter {0} was not found in the parameter collection.", new Object[] { ((ParameterInfo)firstMatchingExpression).getName() }));
            }
            return parameterByName.format();
        }
        else {
            final BoundParameter boundParameter = firstMatchingExpression.getParameter();
            if (boundParameter.getDataType() == DataType.NULL) {
                return null;
            }
            return boundParameter.getString((String)null);
        }
    }

    private List<ValueExpression> findMatchingValues(final AbstractTask connectionHelperNode, final String s) {
        final Vector vector = new Vector();
        vector.add(connectionHelperNode);
        final ArrayList<ValueExpression> list = new ArrayList<ValueExpression>();
        while (vector.size() > 0) {
            final ValueExpression valueExpression = (ValueExpression)vector.remove(0);
            if (valueExpression instanceof ComparisonCondition) {
                final ComparisonCondition rightExpression = (ComparisonCondition)valueExpression;
                if (!(rightExpression.getLeft() instanceof ColumnReference) || !StringUtils.equalsIgnoreCase(s, ((ColumnReference)rightExpression.getLeft()).getColumnName())) {
                    continue;
                }
                if (rightExpression.getOperator() == ComparisonOperator.IN) {
                    final ValueExpression[] children = ((CompositeNode)rightExpression.getRight()).getChildren();
                    for (int i = 0; i < children.length; ++i) {
                        list.add(children[i]);
                    }
                    return list;
                }
                if (rightExpression.getOperator() != ComparisonOperator.EQUAL) {
                    continue;
                }
                list.add(rightExpression.getRight());
                return list;
            }
            else {
                if (!(valueExpression instanceof LogicalFilter)) {
                    continue;
                }
                final LogicalFilter logicalFilter = (LogicalFilter)valueExpression;
                vector.add(logicalFilter.getLeft());
                vector.add(logicalFilter.getRight());
            }
        }
        return null;
    }

    private List<ValueExpression> collectMatchingValues(final AbstractTask connectionHelperNode, final String s) {
        final Vector vector = new Vector();
        vector.add(connectionHelperNode);
        final ArrayList<ValueExpression> list = new ArrayList<ValueExpression>();
        while (vector.size() > 0) {
            final ValueExpression valueExpression = (ValueExpression)vector.remove(0);
            if (valueExpression instanceof ComparisonCondition) {
                final ComparisonCondition rightExpression = (ComparisonCondition)valueExpression;
                if (!(rightExpression.getLeft() instanceof ColumnReference) || !StringUtils.equalsIgnoreCase(s, ((ColumnReference)rightExpression.getLeft()).getColumnName())) {
                    return null;
                }
                if (rightExpression.getOperator() == ComparisonOperator.IN) {
                    final ValueExpression[] children = ((CompositeNode)rightExpression.getRight()).getChildren();
                    for (int i = 0; i < children.length; ++i) {
                        list.add(children[i]);
                    }
                }
                else {
                    if (rightExpression.getOperator() != ComparisonOperator.EQUAL) {
                        return null;
                    }
                    list.add(rightExpression.getRight());
                }
            }
            else {
                if (!(valueExpression instanceof LogicalFilter)) {
                    return null;
                }
                final LogicalFilter logicalFilter = (LogicalFilter)valueExpression;
                vector.add(logicalFilter.getLeft());
                vector.add(logicalFilter.getRight());
            }
        }
        return list;
    }

    private boolean allOperatorsAre(final AbstractTask connectionHelperNode, final LogicalOperator logicalOperator) {
        final Vector vector = new Vector();
        vector.add(connectionHelperNode);
        while (vector.size() > 0) {
            final ValueExpression valueExpression = (ValueExpression)vector.remove(0);
            if (valueExpression instanceof LogicalFilter) {
                final LogicalFilter logicalFilter = (LogicalFilter)valueExpression;
                if (logicalFilter.getOperator() != logicalOperator) {
                    return false;
                }
                vector.add(logicalFilter.getLeft());
                vector.add(logicalFilter.getRight());
            }
        }
        return true;
    }

    class ResolvedValue
    {
        public String rawValue;
        public String escapedValue;
    }
}
