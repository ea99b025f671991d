package ObroVo;

import java.util.List;

/**
 * Row expression that also stores rows, with per-row setValue and insertNode, findNodes for the
 * buffered rows, and setChildren to wire child expressions.
 */
public interface RowStore extends RowExpression
{
    Value insertNode(Row thisRow,
        Row startRow, int direction) throws Exception;

    void setValue(Row row, int direction) throws Exception;

    List<Row> findNodes(BindContext searchHandler)
        throws Exception;

    void setChildren(List<RowExpression> children);
}
