/*
 * Sends error reports from the ErrorHandler callback to the context's event log, tagged with the
 * source name.
 */
package ObroVo;

public class ErrorLogger implements ErrorHandler
{
	private ExecutionContext2 context;

	public ErrorLogger(ExecutionContext2 context)
	{
		this.context = context;
	}

	@Override
	public void onError(Exception error)
	{
		this.logEvent("error", error.getMessage());
	}

	public void logEvent(String type, String message)
	{
		// A null source name is logged as an empty string.
		this.context.events.log(this.context.source.name == null ? "" : this.context.source.name, type, message);
	}
}
