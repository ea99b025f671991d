package ObroVo;

/**
 * Describes a SQL function.
 */
public interface FunctionDescriptor
{
	/**
	 * Evaluates the function.
	 *
	 * @param session The session state.
	 * @param args    The function parameters.
	 * @return The function result.
	 * @throws Exception An error has occurred while processing the function.
	 */
	Object invoke(SessionHolder session, Object[] args)
	throws Exception;

	/**
	 * Returns the name of this function.
	 *
	 * @return The function name.
	 */
	String getName();

	/**
	 * Returns the minimum number of allowable arguments.
	 *
	 * @return The minimum allowable.
	 */
	int getMinArgs();

	/**
	 * Returns the maximum number of allowable arguments.
	 *
	 * @return The maximum of allowable arguments.
	 */
	int getMaxArgs();

	/**
	 * The result type of this function.
	 *
	 * @return The data type of the result.
	 */
	int getResultType();

	/**
	 * Returns <code>true</code> if this function is volatile.
	 */
	boolean isVolatile();

	/**
	 * Returns <code>true</code> if this function is deterministic.
	 */
	boolean isDeterministic();

	/**
	 * Returns <code>true</code> if this function is an aggregate.
	 */
	boolean isAggregate();
}
