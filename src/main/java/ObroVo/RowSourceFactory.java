/*
 * Declares one method producing a column expression list from a schema and a statement.
 */
package ObroVo;

public interface RowSourceFactory {
    ExpressionList<ColumnExpression> listRows(SchemaSource aSource, CrmBaseStatement aStatement) throws Exception ;
}
