/*
 * Immutable pairing of a join query expression as source with the query clause it maps to.
 */
package ObroVo;

public class ColumnMapping3 {
    public final QueryClause target;
    public final JoinQueryExpression source;

    public ColumnMapping3(JoinQueryExpression source, QueryClause target) {
        this.source = source;
        this.target = target;
    }

}
