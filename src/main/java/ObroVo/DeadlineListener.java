package ObroVo;

public class DeadlineListener implements DelegateListener
{
	private ListenerTarget delegate;
	private long deadline;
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
	public void onStatus(int value1, String value2)
	{
		delegate.onStatus(value1, value2);
		checkDeadline();
	}

	@Override
	public void onTableRecord(String value1, int value2, String value3)
	{
		delegate.onTableRecord(value1, value2, value3);
		checkDeadline();
	}

	@Override
	public void onNamedWarning(int value1, String value2)
	{
		delegate.onNamedWarning(value1, value2);
	}

	@Override
	public void onCodeMessage(int value1, String value2)
	{
		delegate.onCodeMessage(value1, value2);
	}

	@Override
	public void onPair(String value1, String value2)
	{
		delegate.onPair(value1, value2);
		checkDeadline();
	}

	@Override
	public void onFlags(String value1, boolean[] value2)
	{
		delegate.onFlags(value1, value2);
		checkDeadline();
	}

	@Override
	public void onTableMeta(String value1, String value2, String value3, String value4, String value5, boolean value6)
	{
		delegate.onTableMeta(value1, value2, value3, value4, value5, value6);
		checkDeadline();
	}

	@Override
	public void onRecord(String value1, int value2, String value3)
	{
		delegate.onRecord(value1, value2, value3);
		checkDeadline();
	}

	@Override
	public void onCount(int value1)
	{
		delegate.onCount(value1);
		checkDeadline();
	}

	@Override
	public void onProgress(int progress)
	{
		delegate.onProgress(progress);
		if (progress == 0)
			checkDeadline();
	}

	@Override
	public void onChunk(int value1, long value2, int value3, byte[] value4)
	{
		delegate.onChunk(value1, value2, value3, value4);
		checkDeadline();
	}

	@Override
	public void onText(String text)
	{
		delegate.onText(text);
		checkDeadline();
	}

	@Override
	public void onBytes(byte[] value1, String value2, String value3, String value4, boolean[] value5)
	{
		delegate.onBytes(value1, value2, value3, value4, value5);
	}

	@Override
	public void onTriple(int value1, String value2, String value3)
	{
		delegate.onTriple(value1, value2, value3);
	}
}
