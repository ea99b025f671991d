/*
 * Wraps another result set and rewrites its column metadata once, on the first getColumns call,
 * then serves values through the delegate. Each delegated column is either kept as is or rebuilt
 * from the first matching rename rule and the column filter's entry of the same name. After that
 * pass, VARCHAR and BINARY/VARBINARY columns wider than the configured limits get an unbounded
 * display width. When a rule changes a column's type, getColumns records a transform in the
 * conversion map, and getValue and getValueAt consult that map, so getColumns must run before
 * values are read for conversions to apply. Cursor movement, counts, closing and listeners go
 * straight to the delegate.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Result set wrapper that adjusts the column metadata from the rename rules and the column filter,
 * widens long varchar and binary columns, and converts the values of columns whose type was changed.
 */
class MaskedColumnResultSet implements ColumnAlterSpec {
    private ColumnAlterSpec delegate;
    private ColumnFilter columnFilter;
    private List<Column> renameRules;
    /**
     * Built lazily by getColumns and reused afterwards; null until the first call.
     */
    private ColumnMetadata[] cachedColumns;
    private BulkOptions options;
    /**
     * When true, every column is rebuilt with its isCurrency flag forced to false.
     */
    private boolean forceFlagFalse;
    /**
     * Created only when a rename rule changes a column type; sized to the delegate's column count
     * and addressed by column ordinal.
     */
    private ConversionMap conversions;

    public MaskedColumnResultSet(ColumnAlterSpec delegate, ColumnFilter columnFilter, List<Column> renameRules,
            BulkOptions options, boolean forceFlagFalse) {
        this.delegate = delegate;
        this.columnFilter = columnFilter;
        this.renameRules = renameRules;
        this.cachedColumns = null;
        this.options = options;
        this.forceFlagFalse = forceFlagFalse;
    }

    @Override
    public boolean isScrollable() throws Exception {
        return delegate.isScrollable();
    }

    @Override
    public boolean next() throws Exception {
        return delegate.next();
    }

    @Override
    public boolean move(int ordinal) throws Exception {
        return delegate.move(ordinal);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {
        if (cachedColumns == null) {
            // Rules and filter are both optional; with neither, the delegate's metadata is used
            // unchanged.
            if (columnFilter != null || renameRules != null) {
                List list = new ArrayList();
                for (ColumnMetadata column : delegate.getColumns()) {
                    // The first rule whose name matches under StringUtils.matches supplies the
                    // overrides for this column.
                    Column rule = findRenameRule(column.getColumnName());
        
                    ColumnMetadata replacement = null;
                    if (columnFilter != null)
                        replacement = columnFilter.hasColumn(column.getColumnName()) ?
                                    columnFilter.getColumn(column.getColumnName()) : null;

                    // A column is reused untouched only when no rule matches, the filter entry (if
                    // any) agrees on isCurrency, and no forcing is requested; otherwise a new
                    // ColumnInfo5 is built.
                    if (rule == null && (replacement == null || column.isCurrency() == replacement.isCurrency()) && !forceFlagFalse)
                        list.add(column);
                    else {
                        // Precedence for the flag is a matching rule's isKey, else the filter
                        // entry's value, else the original; forceFlagFalse overrides all three.
                        boolean currency = column.isCurrency();
                        if (rule != null)
                            currency = rule.isKey;
                        else if (replacement != null)
                            currency = replacement.isCurrency();

                        if (forceFlagFalse)
                            currency = false;
        
                        // getPrecision carries the SQL type code here, as the comparisons with
                        // ColumnTypeMapper and the Types constants show.
                        int type = column.getPrecision();
                        // A conversion is registered only when the rule names a type that maps to
                        // a different code than the current one; the handler is chosen from the
                        // old and the new code.
                        if (rule != null && !StringUtils.isNullOrEmpty(rule.sqlType) && type != ColumnTypeMapper.toSqlType(rule.sqlType)) {
                            type = ColumnTypeMapper.toSqlType(rule.sqlType);
                            if (conversions == null)
                                conversions = new ConversionMap(delegate.getColumns().length);
        
                            conversions.setConversion(column.getOrdinal(), type,
                                    HandlerFactory.handlerFor(column.getPrecision(), type));
                        }
        
                        int size = column.getDisplayWidth();
                        int maxLength = column.getMaxLength();
                        // A rule length replaces both the display width and the max length, parsed
                        // with 255 as parseInt's second argument.
                        if (rule != null && !StringUtils.isNullOrEmpty(rule.length)) {
                            size = StringUtils.parseInt(rule.length, 255);
                            maxLength = StringUtils.parseInt(rule.length, 255);
                        }

                        // getColumnType fills the scale slot of the new column unless a rule scale
                        // is given, parsed with 0 as the second argument.
                        int scale = column.getColumnType();
                        if (rule != null && !StringUtils.isNullOrEmpty(rule.scale))
                            scale = StringUtils.parseInt(rule.scale, 0);
        
                        list.add(new ColumnInfo5(column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
                                column.getTableName(), column.getAlias(), column.getColumnName(), column.getRemarks(),
                                type, column.getScale(), size, maxLength, scale,
                                column.isReadOnly(), column.isSearchable(), column.isSigned(),
                                column.isCaseSensitive(), column.isAutoIncrement(), currency,
                                column.isNullable(), column.getFormat(), column.getHint(), NameValueLists.toPairList(column)));
                    }
                }
        
                cachedColumns = (ColumnMetadata[]) list.toArray(new ColumnInfo5[list.size()]);
            } else
                cachedColumns = delegate.getColumns();

            // Second pass over the result of the first: a VARCHAR whose isCurrency flag is false
            // and whose width exceeds varcharLimit gets Integer.MAX_VALUE as display width, every
            // other field copied. With a limit of 4000, a width of 8000 becomes unbounded while a
            // width of exactly 4000 stays.
            if (options.varcharLimit > 0) {
                List list = new ArrayList();
                for (ColumnMetadata column : cachedColumns) {
                    if (column.getPrecision() == Types.VARCHAR && !column.isCurrency()
                            && column.getDisplayWidth() > options.varcharLimit)
                        list.add(new ColumnInfo5(column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
                                column.getTableName(), column.getAlias(), column.getColumnName(), column.getRemarks(),
                                column.getPrecision(), column.getScale(), Integer.MAX_VALUE, column.getMaxLength(),
                                column.getColumnType(),
                                column.isReadOnly(), column.isSearchable(), column.isSigned(),
                                column.isCaseSensitive(), column.isAutoIncrement(), column.isCurrency(),
                                column.isNullable(), column.getFormat(), column.getHint(), NameValueLists.toPairList(column)));
                    else
                        list.add(column);
                }

                cachedColumns = (ColumnMetadata[]) list.toArray(new ColumnInfo5[list.size()]);
            }

            // Same widening for BINARY and VARBINARY against binaryLimit; a limit of 0 or less
            // disables either pass.
            if (options.binaryLimit > 0) {
                List list = new ArrayList();
                for (ColumnMetadata column : cachedColumns) {
                    if ((column.getPrecision() == Types.BINARY || column.getPrecision() == Types.VARBINARY) && !column.isCurrency()
                            && column.getDisplayWidth() > options.binaryLimit)
                        list.add(new ColumnInfo5(column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
                                column.getTableName(), column.getAlias(), column.getColumnName(), column.getRemarks(),
                                column.getPrecision(), column.getScale(), Integer.MAX_VALUE, column.getMaxLength(),
                                column.getColumnType(),
                                column.isReadOnly(), column.isSearchable(), column.isSigned(),
                                column.isCaseSensitive(), column.isAutoIncrement(), column.isCurrency(),
                                column.isNullable(), column.getFormat(), column.getHint(), NameValueLists.toPairList(column)));
                    else
                        list.add(column);
                }

                cachedColumns = (ColumnMetadata[]) list.toArray(new ColumnInfo5[list.size()]);
            }

        }
        
        return cachedColumns;
    }

    @Override
    public Object getValue(int ordinal) throws Exception {
        // Without registered conversions, values pass straight through to the delegate.
        if (conversions != null) {
            ColumnMetadata[] columns = getColumns();
            // Looks up a transform for this ordinal and the column's type code as rewritten by
            // getColumns; the metadata array is indexed by ordinal, so ordinals are expected to be
            // array positions.
            ValueTransform trans = conversions.getConversion(ordinal, columns[ordinal].getPrecision());
            if (trans != null) {
                // The default handler means no real transform: the delegate is asked for the value
                // read as the new column type instead.
                if (HandlerFactory.defaultHandler.equals(trans))
                    return delegate.getValueAt(ordinal, columns[ordinal].getPrecision());

                return trans.transform(delegate.getValue(ordinal), options);
            }
        }

        return delegate.getValue(ordinal);
    }

    @Override
    public Object getValueAt(int ordinal, int targetType) throws Exception {
        if (conversions != null) {
            // Here the caller's requested type selects the transform; a default-handler match or
            // no match falls through to the delegate's own typed read.
            ValueTransform trans = conversions.getConversion(ordinal, targetType);
            if (trans != null) {
                if (!HandlerFactory.defaultHandler.equals(trans))
                    return trans.transform(delegate.getValue(ordinal), options);
            }
        }

        return delegate.getValueAt(ordinal, targetType);
    }

    @Override
    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception {
        return delegate.getRowCount();
    }

    @Override
    public void setListener(Consumer listener) {
        delegate.setListener(listener);
    }

    private Column findRenameRule(String columnName) {
        // Rules are tried in list order and the first match wins; a null list or no match yields
        // null.
        if (renameRules != null) {
            for (Column rule : renameRules) {
                if (StringUtils.matches(columnName, rule.name))
                    return rule;
            }
        }

        return null;
    }
}
