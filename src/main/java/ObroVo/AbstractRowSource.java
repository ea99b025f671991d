/*
 * Serves rows from a cursor that subclasses bind, open and read, so a query node can pull one row
 * per fetch call. prepare stores the evaluation context, closes any old cursor, binds the context,
 * then builds the column metadata and a placeholder tuple holding one NULL per column. fetch opens
 * the cursor lazily and returns a ResultTuple of values from readValue for each row the cursor
 * advances to. Once the cursor runs out, fetch closes it and returns the placeholder instead.
 * getColumnMetadata and getSourceNodes read the columns array, so they need prepare to have run
 * first.
 */
package ObroVo;

import java.sql.Types;

public abstract class AbstractRowSource extends AbstractNode implements RowProducer {
    /**
     * Returned whenever there is no open cursor or the cursor is exhausted; it holds one NULL per
     * column.
     */
    private TupleValue rowBuffer;

    /**
     * Null until the first fetch and again after exhaustion or close; the next fetch opens a new
     * one.
     */
    private ColumnAlterSpec cursor;
    private ColumnMetadata[] columns;
    private EvalContext context;

    protected AbstractRowSource(String name, ExpressionNode parent) {
        super(name, parent);
    }

    /**
     * Closing first keeps a cursor from an earlier binding from staying open across a second
     * prepare.
     */
    private void resetAndBind(EvalContext context) throws Exception {
        closeCursor();
        bindContext(context);
    }

    private void ensureCursor(FetchRequest request) throws Exception {
        if (cursor == null)
            cursor = openCursor(request);
    }

    protected void closeCursor() throws Exception {
        if (cursor != null)
            cursor.close();
        cursor = null;
    }

    private void initColumns() throws Exception {
        if (columns == null)
            columns = createColumns();
        // The placeholder is built only once, so later prepare calls keep the first context and
        // column count.
        if (rowBuffer == null) {
            rowBuffer = new DefaultTuple(getLabel(), context);
            for (int i = 0; i < columns.length; i++)
                rowBuffer.add(ValueConstants.NULL_VALUE);
        }
    }

    private ResultTuple buildRowSet() throws Exception {
        ResultTuple rs = new ResultTuple(getLabel(), null, context);
        // Row width follows the cursor's column count rather than the columns array.
        for (int i = 0; i < cursor.getColumnCount(); i++)
            rs.add(readValue(cursor, i));
        return rs;
    }

    protected abstract void bindContext(EvalContext context) throws Exception;

    protected abstract ColumnAlterSpec openCursor(FetchRequest request) throws Exception;

    protected abstract ColumnMetadata[] createColumns() throws Exception;

    protected abstract SqlValue readValue(ColumnAlterSpec cursor, int index) throws Exception;

    protected AbstractNode resolveSource(FetchRequest request) throws Exception {
        return (AbstractNode) super.fetch(request);
    }

    protected ExpressionNode[] getChildNodes() {
        return super.getSourceNodes();
    }

    protected ColumnMetadata[] getColumns() {
        return columns;
    }

    @Override
    public void prepare(EvalContext context) throws Exception {
        // The context is stored before binding and initColumns, because the placeholder tuple is
        // built with it.
        this.context = context;
        super.prepare(context);
        resetAndBind(context);
        initColumns();
    }

    @Override
    public SqlValue fetch(FetchRequest request) throws Exception {
        ensureCursor(request);
        // openCursor may return null, and the placeholder then stands in for a row.
        if (cursor == null) return rowBuffer;
        if (!cursor.next()) {
            // Dropping the exhausted cursor means the next fetch opens a new one through
            // openCursor.
            closeCursor();
            return rowBuffer;
        }
        return buildRowSet();
    }

    @Override
    public void close() throws Exception {
        closeCursor();
        super.close();
    }

    @Override
    public ExpressionNode[] getSourceNodes() {
        // Every slot points back to this node, e.g. three columns give this, this, this; columns
        // must already be set by prepare.
        int count = columns.length;
        ExpressionNode[] parents = new ExpressionNode[count];
        while (count > 0)
            parents[--count] = this;
        return parents;
    }

    @Override
    public ColumnMetadata getColumnMetadata(int i, int j) {
        // Out-of-range column indexes get generic metadata for this source.
        if (j < 0 || j >= columns.length) {
            String tableName = getTableName();
            if (tableName == null)
                tableName = "";
            return new ColumnInfo5(i, "", "", tableName, tableName, getLabel(),
                    getKind(), Types.JAVA_OBJECT, 0, size(), 0, 0, false, false,
                    false, true, true, false, false,
                    null, null, null);
        }
        // In-range indexes copy table name, alias, column name and remarks from the stored
        // metadata, with i passed through unchanged as the first argument.
        return ColumnInfo5.fromMetadata(i, columns[j].getTableName(), columns[j].getAlias(), columns[j].getColumnName(), columns[j].getRemarks(), columns[j]);
    }
}
