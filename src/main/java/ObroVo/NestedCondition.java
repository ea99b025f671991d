package ObroVo;

/**
 * A condition that holds another condition, whose columns are its own.
 */
public interface NestedCondition {
	AbstractTask getCondition();
}
