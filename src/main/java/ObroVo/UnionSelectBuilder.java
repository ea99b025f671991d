/*
 * Adapts the query builder base to UNION queries. buildUnion checks that both sides select the
 * same number of expressions, plans from an all-columns expression over the first branch table,
 * and builds each resulting plan; createSourceList reuses that expression as its single source.
 * Several hooks are overridden to do nothing or return null, and limits are written as offset then
 * limit.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionSelectBuilder extends QueryBuilderBase {
    private ColumnExpression unionRoot;

    UnionSelectBuilder(QueryContext context, ParseContext parseContext, JoinQueryExpression root,
            Visitors<QueryContext> visitors) {
        super(context, parseContext, root, visitors);
    }

    @Override
    protected void buildUnion(ExpressionList<ColumnExpression> sources, ArrayList<TableName> branches)
            throws Exception {
        UnionQuery unionQuery = (UnionQuery) getQuery();
        ExpressionList leftExpression = unionQuery.left().getColumns();
        ExpressionList rightExpression = unionQuery.right().getColumns();
        // The count check applies only when both sides have column lists; a null list skips it.
        if ((leftExpression != null) && (rightExpression != null)
                && (leftExpression.size() != rightExpression.size())) {
            throw new Exception(
                    "Queries combined using a UNION operator must have an equal number of expressions in their target lists");
        }

        // branches must hold at least one table, since the first one anchors the all-columns
        // expression.
        TableName leftRoot = branches.get(0);
        ColumnExpression columnList = new AllColumnsExpression(leftRoot);
        ExpressionList targets = null;
        // Stored so that createSourceList, if called afterwards, returns this same expression.
        unionRoot = columnList;
        ArrayList seeds = planSeeds(new QueryBuilderBase.Seed(0, columnList.getName(), leftRoot), targets, null, false,
                branches);
        for (Iterator it = seeds.iterator(); it.hasNext(); ) {
            buildPlan((SelectPlan) it.next(), branches);
        }
    }

    @Override
    protected TableName findRoot(JoinQueryExpression query) {
        TableName root = super.findRoot(query);
        // When the base lookup finds nothing, the right side's table is used instead.
        if (root == null) {
            root = ((UnionQuery) query).right().getTable();
        }
        return root;
    }

    @Override
    protected ExpressionList<ValueExpression> collectTargets(JoinQueryExpression query) throws Exception {
        return null;
    }

    @Override
    protected ExpressionList<OrderItem> getExpressions(JoinQueryExpression query) throws Exception {
        return ((UnionQuery) query).getOrderItems();
    }

    @Override
    protected void checkBranches(JoinQueryExpression query, ArrayList<TableName> branches) throws Exception {
    }

    @Override
    protected ExpressionList<ColumnExpression> createSourceList(JoinQueryExpression query) throws Exception {
        ExpressionList sourceList = new ExpressionList();
        // Without an earlier buildUnion, an all-columns expression with no table is created and
        // kept.
        if (this.unionRoot == null) {
            this.unionRoot = new AllColumnsExpression();
        }
        sourceList.add(this.unionRoot);

        return sourceList;
    }

    @Override
    protected TableName resolveRoot(JoinQueryExpression query, TableName root) {
        return root;
    }

    @Override
    protected void prepare(ArrayList<TableName> branches) {
    }

    @Override
    protected void writeLimit(JoinQueryExpression query, SqlWriter writer) throws Exception {
        UnionQuery unionQuery = (UnionQuery) query;
        writer.writeOffset(unionQuery.getOffset());
        writer.writeLimitValue(unionQuery.getLimit());
    }
}
