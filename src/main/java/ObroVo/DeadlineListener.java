/*
 * Wraps a ListenerTarget and passes each write call to the matching target method, checking an
 * optional wall-clock deadline after most of them. The first check that finds the time passed
 * marks the listener expired and calls the target's onTimeout once. A deadline is set as an
 * absolute time in milliseconds, for example System.currentTimeMillis() + 5000 for five seconds
 * from now.
 */
package ObroVo;

public class DeadlineListener implements ProgressSink
{
	private ListenerTarget delegate;
	/**
	 * Absolute time compared with System.currentTimeMillis(); -1, the constructor's value,
	 * disables checking.
	 */
	private long deadline;
	/**
	 * Once true it stays true, so onTimeout fires at most once per listener.
	 */
	private boolean expired;

	public DeadlineListener(ListenerTarget delegate)
	{
		this.delegate = delegate;
		deadline = -1;
	}

	public void setDeadline(long deadline)
	{
		this.deadline = deadline;
	}

	public boolean isExpired()
	{
		return expired;
	}

	/**
	 * Runs after the delegate call, so the event that crosses the deadline is still delivered
	 * before onTimeout.
	 */
	private void checkDeadline()
	{
		if (deadline != -1 && !expired)
		{
			if (System.currentTimeMillis() >= deadline)
			{
				expired = true;
				delegate.onTimeout();
			}
		}
	}

	@Override
	public void writeLine(int value1, String value2)
	{
		delegate.onStatus(value1, value2);
		checkDeadline();
	}

	@Override
	public void writeKeyedLine(String value1, int value2, String value3)
	{
		delegate.onTableRecord(value1, value2, value3);
		checkDeadline();
	}

	@Override
	public void writeCodeLine(int value1, String value2)
	{
		// writeCodeLine, writeCodeText, writeBytes and writeTriple forward without a deadline
		// check, so they never trigger onTimeout.
		delegate.onNamedWarning(value1, value2);
	}

	@Override
	public void writeCodeText(int value1, String value2)
	{
		delegate.onCodeMessage(value1, value2);
	}

	@Override
	public void writePair(String value1, String value2)
	{
		delegate.onPair(value1, value2);
		checkDeadline();
	}

	@Override
	public void writeFlagged(String value1, boolean[] value2)
	{
		delegate.onFlags(value1, value2);
		checkDeadline();
	}

	@Override
	public void writeFields(String value1, String value2, String value3, String value4, String value5, boolean value6)
	{
		delegate.onTableMeta(value1, value2, value3, value4, value5, value6);
		checkDeadline();
	}

	@Override
	public void writeIndexed(String value1, int value2, String value3)
	{
		delegate.onRecord(value1, value2, value3);
		checkDeadline();
	}

	@Override
	public void writeStatus(int value1)
	{
		delegate.onCount(value1);
		checkDeadline();
	}

	@Override
	public void writeCode(int progress)
	{
		delegate.onProgress(progress);
		// Only a progress value of 0 triggers the check; other progress values are forwarded
		// without checking.
		if (progress == 0)
			checkDeadline();
	}

	@Override
	public void writeBlock(int value1, long value2, int value3, byte[] value4)
	{
		delegate.onChunk(value1, value2, value3, value4);
		checkDeadline();
	}

	@Override
	public void writeText(String text)
	{
		delegate.onText(text);
		checkDeadline();
	}

	@Override
	public void writeBytes(byte[] value1, String value2, String value3, String value4, boolean[] value5)
	{
		delegate.onBytes(value1, value2, value3, value4, value5);
	}

	@Override
	public void writeTriple(int value1, String value2, String value3)
	{
		delegate.onTriple(value1, value2, value3);
	}
}
