package ObroVo;

/*
 * Flow control of a QUIC connection or stream (RFC 9000, 4). Receiving: the limit advertised to
 * the peer and the bytes consumed; an update is due when less than half the window is left, and
 * the window doubles (up to its maximum) when updates follow each other within two round trips.
 * Stream consumption also counts for the connection. Sending: the peer's limit and the bytes sent;
 * a blocked limit is reported once.
 */
class WindowControl
{
	private final QuicConnection connection;
	private long window;
	private final long maxWindow;
	private long maxData;
	private long consumed = 0;
	private long lastUpdate = 0;

	private long peerLimit = 0;
	private long sent = 0;
	private long reportedBlocked = -1;

	public WindowControl(QuicConnection connection, long window, long maxWindow)
	{
		this.connection = connection;
		this.window = window;
		this.maxWindow = Math.max(window, maxWindow);
		this.maxData = window;
	}

	// receiving

	public void consume(long bytes)
	{
		consumed += bytes;
		WindowControl connectionLevel = connection.getWindowControl();
		if (connectionLevel != null && connectionLevel != this)
			connectionLevel.consume(bytes);
	}

	public boolean needsWindowUpdate()
	{
		return maxData - consumed < window / 2;
	}

	/** Raises the advertised limit by the window and returns it. */
	public long nextMaxData()
	{
		long now = System.currentTimeMillis();
		if (lastUpdate > 0 && now - lastUpdate < 2L * connection.getRttEstimator().getSmoothedRtt())
			window = Math.min(window * 2, maxWindow);
		lastUpdate = now;
		maxData = Math.max(maxData, consumed + window);
		if (connection.shouldLogFlowControl())
			connection.logDebug("Flow control: new limit " + maxData + " (window " + window + ")");
		return maxData;
	}

	public long getMaxData()
	{
		return nextMaxData();
	}

	// sending

	/** Takes a new limit from the peer; a lower one is ignored. */
	public void setPeerLimit(long limit)
	{
		if (limit > peerLimit)
			peerLimit = limit;
	}

	public void updateLimit(long limit)
	{
		setPeerLimit(limit);
	}

	public void addSent(long bytes)
	{
		sent += bytes;
	}

	public long getWindowSize()
	{
		return Math.max(0, peerLimit - sent);
	}

	public long getAvailable()
	{
		return getWindowSize();
	}

	/** True when the peer's limit stops sending and that has not been reported yet. */
	public boolean isDataBlocked()
	{
		return getWindowSize() == 0 && reportedBlocked != peerLimit;
	}

	public boolean isBlocked()
	{
		return isDataBlocked();
	}

	/** The limit that blocks sending, now reported. */
	public long getBlockedLimit()
	{
		reportedBlocked = peerLimit;
		return peerLimit;
	}

	public long getUpdateValue()
	{
		return getBlockedLimit();
	}
}
