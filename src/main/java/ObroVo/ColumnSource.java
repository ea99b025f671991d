/*
 * Declares resolving a statement's column expressions against a schema source.
 */
package ObroVo;

public interface ColumnSource {
    ExpressionList<ColumnExpression> resolveColumns(SchemaSource connection, CrmBaseStatement statement) throws Exception;
}
