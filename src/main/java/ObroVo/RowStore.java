package ObroVo;

import java.util.List;

public interface RowStore extends RowExpression
{
    DataValue insertNode(Row thisRow,
        Row startRow, int direction) throws Exception;

    void setValue(Row row, int direction) throws Exception;

    List<Row> findNodes(EvaluationContext searchHandler)
        throws Exception;

    void setChildren(List<RowExpression> children);
}
