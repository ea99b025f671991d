package ObroVo;

/**
 * The columns of a result as a result visitor sees them: the columns the source returned for the
 * request and, once a visitor mapped them, the columns that are kept (null while nothing is
 * mapped).
 */
public class ResultColumns {
    public final QueryExpression request;
    public final ColumnMetadata[] sourceColumns;
    public ColumnMetadata[] mappedColumns;

    public ResultColumns(QueryExpression request, ColumnMetadata[] sourceColumns) {
        this.request = request;
        this.sourceColumns = sourceColumns == null ? new ColumnMetadata[0] : sourceColumns;
    }
}
