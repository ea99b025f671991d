/*
 * IN-list predicate node that reports itself as multi-valued and chooses a multi-value evaluator
 * when it holds more than one element. collectTargets returns the list's expressions only when
 * every one of them is a column reference to a given table.
 */
package ObroVo;

import java.util.Iterator;

class InPredicate extends ListNode
{
    public InPredicate(QueryNode parent)
    {
        super("IN(targets)", parent, true);
    }

    public ValueExpression[] collectTargets(TableName firstName)
    {
        // The result becomes null as soon as any element is not a ColumnReferenceNode on
        // firstName's table, with names compared ignoring case; an empty list gives an empty
        // array.
        ValueExpression[] arr = new ValueExpression[size()];
        NodeElement child;
        int i = 0;

        for (Iterator iter = iterator(); iter.hasNext(); )
        {
            child = (NodeElement)iter.next();
            if (!((child instanceof ColumnReferenceNode) && StringUtils.equalsIgnoreCase(((ColumnReferenceNode)child).getTable().getName(), firstName.getName())))
            {
                arr = null;
                break;
            }

            arr[i++] = ((ColumnReferenceNode)child).getExpression();
        }

        return arr;
    }

    @Override
    public boolean isMultiValued()
    {
        return true;
    }

    @Override
    public boolean isRootBound()
    {
        QueryNode t = this;

        // walk up to the root node
        while (t.getParent() != null)
        {
            t = t.getParent();
        }

        // A node with no parent is its own root, so it reports false instead of asking itself
        // again.
        if ((t != this) && t.isRootBound())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean isMaterialized()
    {
        Iterator iter;

        // A single materialized expression is enough to make the whole list count as materialized.
        for (iter = getExpressions().iterator(); iter.hasNext();)
        {
            ExpressionNode expr = (ExpressionNode)iter.next();
            if (expr.isMaterialized())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public ConditionEvaluator createEvaluator(boolean a)
    {
        if (size() > 1)
        {
            return new MultiValueEvaluator();
        }

        return super.createEvaluator(a);
    }
}
