package ObroVo;

import java.util.Vector;

/*
 * The packet numbers received in each packet number space, kept as ranges (long[] {smallest,
 * largest}, highest first) for the ACK frames. An ACK is due when a packet that asks for one has
 * arrived since the last ACK of that space; its delay is sent with ack_delay_exponent 3.
 */
class AckTracker
{
	private static final int MAX_RANGES = 32;
	private static final int ACK_DELAY_EXPONENT = 3;

	private final QuicConnection connection;
	private final Vector[] ranges = { new Vector(), new Vector(), new Vector() };
	private final boolean[] ackDue = new boolean[3];
	private final long[] firstDueTime = new long[3];
	private final long[] largestTime = new long[3];

	public AckTracker(QuicConnection connection)
	{
		this.connection = connection;
	}

	public void onPacketReceived(QuicPacket packet)
	{
		int level = packet.getLevel();
		long pn = packet.getPacketNumber();
		long now = System.currentTimeMillis();
		Vector r = ranges[level];
		if (r.isEmpty() || pn > ((long[]) r.get(0))[1])
			largestTime[level] = now;
		add(r, pn);
		if (packet.isAckEliciting())
		{
			if (!ackDue[level])
				firstDueTime[level] = now;
			ackDue[level] = true;
		}
	}

	// inserts pn into the ranges, joining neighbours
	private static void add(Vector r, long pn)
	{
		int i = 0;
		while (i < r.size() && ((long[]) r.get(i))[0] > pn + 1)
			i++;
		if (i == r.size() || ((long[]) r.get(i))[1] < pn - 1)
		{
			r.insertElementAt(new long[] { pn, pn }, i);
			return;
		}
		long[] range = (long[]) r.get(i);
		if (pn >= range[0] && pn <= range[1])
			return;
		if (pn == range[1] + 1)
			range[1] = pn;
		else
			range[0] = pn;
		// a range that now touches the next lower one takes it over
		if (i + 1 < r.size() && ((long[]) r.get(i + 1))[1] + 1 >= range[0])
		{
			range[0] = Math.min(range[0], ((long[]) r.get(i + 1))[0]);
			r.removeElementAt(i + 1);
		}
		// and one that touches the next higher one joins it
		if (i > 0 && ((long[]) r.get(i - 1))[0] - 1 <= range[1])
		{
			((long[]) r.get(i - 1))[0] = Math.min(range[0], ((long[]) r.get(i - 1))[0]);
			r.removeElementAt(i);
		}
	}

	/**
	 * An ACK frame of the level, or null when there is nothing to acknowledge. With onlyWhenDue
	 * it is made only when an ACK is due; making it clears the due flag.
	 */
	public AckFrame getAck(int level, boolean onlyWhenDue)
	{
		Vector r = ranges[level];
		if (r.isEmpty() || (onlyWhenDue && !ackDue[level]))
			return null;
		Vector copy = new Vector();
		for (int i = 0; i < r.size() && i < MAX_RANGES; i++)
			copy.add(((long[]) r.get(i)).clone());
		long delayMicros = (System.currentTimeMillis() - largestTime[level]) * 1000;
		ackDue[level] = false;
		firstDueTime[level] = 0;
		return new AckFrame(copy, level == 2 ? delayMicros >> ACK_DELAY_EXPONENT : 0);
	}

	/** When the oldest packet still waiting for an ACK arrived, or 0. */
	public long getPendingAckTime()
	{
		long time = 0;
		for (int level = 0; level < 3; level++)
		{
			if (ackDue[level] && (time == 0 || firstDueTime[level] < time))
				time = firstDueTime[level];
		}
		return time;
	}

	/** An ACK frame of ours was acknowledged: what it covered need not be acknowledged again. */
	public void onAckFrame(int level, AckFrame ack)
	{
		Vector r = ranges[level];
		for (int i = r.size() - 1; i >= 0; i--)
		{
			long[] range = (long[]) r.get(i);
			if (range[1] <= ack.largestAcked && r.size() > 1)
				r.removeElementAt(i);
		}
		if (connection.shouldLogReceivedPackets())
			connection.logDebug("ACK ranges at level " + level + ": " + r.size());
	}
}
