package ObroVo;

/**
 * Represents a single operation that is performed when {@link ActionTask#run()} is called.
 * 
 */
public interface ActionTask {

	/**
	 * Called a single time through the task to perform its operation.
	 * 
	 * @throws Exception thrown within the task execution call to be processed
	 */
	void run() throws Exception;

}
