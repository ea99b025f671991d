package ObroVo;

/**
 * Decides whether two values match under a given comparison operator.
 */
public interface ValueComparer {
   boolean matches(Object left, Object right, ComparisonOperator operator) throws Exception;
}
