package ObroVo;

/**
 * Receives the errors that occur while a task runs.
 */
public interface ErrorHandler
{
	void onError(Exception error);
}
