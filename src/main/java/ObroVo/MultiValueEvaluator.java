package ObroVo;

import java.util.Collection;

/**
 * Compares a value with a list of values: equality holds when the value equals one of them
 * (IN), inequality when it equals none (NOT IN); other comparisons go to the single values.
 */
public class MultiValueEvaluator extends ConditionEvaluator {
    @Override
    public boolean evaluate(Object left, Object right, ComparisonOperator type) throws Exception {
        Object list = right instanceof Collection ? ((Collection<?>) right).toArray() : right;
        if (list instanceof Object[]) {
            if (type == ComparisonOperator.EQUAL || type == ComparisonOperator.IN) {
                return super.evaluate(left, list, ComparisonOperator.IN);
            }
            if (type == ComparisonOperator.NOT_EQUAL || type == ComparisonOperator.NOT_IN) {
                return super.evaluate(left, list, ComparisonOperator.NOT_IN);
            }
        }
        return super.evaluate(left, right, type);
    }
}
