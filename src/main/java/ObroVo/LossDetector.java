package ObroVo;

import java.util.Vector;

/*
 * Loss detection of a QUIC connection (RFC 9002, 6), per packet number space: the sent packets
 * that wait for an acknowledgement, the next packet numbers, RTT samples from ACK frames, packets
 * declared lost when three later ones were acknowledged or when they are older than 9/8 of the
 * RTT, and the probe timeout. lossTime is when onLossTimer is due (0: no timer).
 */
class LossDetector
{
	private static final int PACKET_THRESHOLD = 3;

	private final QuicConnection connection;
	public long nextInitialPn = 0;
	public long nextHandshakePn = 0;
	public long nextAppPn = 0;
	public long lossTime = 0;

	private final Vector[] sent = { new Vector(), new Vector(), new Vector() };
	private final long[] largestAcked = { -1, -1, -1 };
	private final long[] lastAckElicitingTime = { 0, 0, 0 };
	private int ptoCount = 0;

	public LossDetector(QuicConnection connection)
	{
		this.connection = connection;
	}

	public void onPacketSent(QuicPacket packet)
	{
		long now = System.currentTimeMillis();
		SentPacket sp = new SentPacket(packet, now);
		sent[packet.getLevel()].add(sp);
		if (sp.ackEliciting)
			lastAckElicitingTime[packet.getLevel()] = now;
		ConnectionFlowControl congestion = ConnectionFlowControl.of(connection);
		if (congestion != null)
			congestion.onPacketSent(sp);
		setTimer(now);
	}

	public void onAckFrame(int level, AckFrame ack, long now)
	{
		Vector acked = new Vector();
		SentPacket largest = null;
		boolean ackEliciting = false;
		for (int i = sent[level].size() - 1; i >= 0; i--)
		{
			SentPacket sp = (SentPacket) sent[level].get(i);
			if (ack.isAcked(sp.getPacketNumber()))
			{
				sent[level].removeElementAt(i);
				acked.insertElementAt(sp, 0);
				ackEliciting |= sp.ackEliciting;
				if (sp.getPacketNumber() == ack.largestAcked)
					largest = sp;
			}
		}
		if (acked.isEmpty())
			return;
		largestAcked[level] = Math.max(largestAcked[level], ack.largestAcked);

		if (largest != null && ackEliciting)
		{
			long ackDelay = 0;
			TransportParameters peer = connection.getPeerParams();
			if (level == 2 && peer != null)
				ackDelay = Math.min((ack.ackDelay << peer.ackDelayExponent) / 1000, peer.maxAckDelay);
			connection.getRttEstimator().update((int) (now - largest.timeSent), (int) ackDelay);
			if (connection.shouldLogRtt())
				connection.logDebug(connection.getRttEstimator().toString());
		}

		for (int i = 0; i < acked.size(); i++)
			connection.onPacketAcked((SentPacket) acked.get(i));
		connection.onAckReceived(acked);
		ptoCount = 0;

		Vector lost = detectLost(level, now);
		if (!lost.isEmpty())
			connection.onPacketsLost(lost);
		setTimer(now);
	}

	/** Declares the due losses, or sends probes when the probe timeout has passed. */
	public void onLossTimer()
	{
		long now = System.currentTimeMillis();
		for (int level = 0; level < 3; level++)
		{
			Vector lost = detectLost(level, now);
			if (!lost.isEmpty())
			{
				connection.onPacketsLost(lost);
				setTimer(now);
				return;
			}
		}
		int level = probeLevel();
		if (level >= 0)
		{
			ptoCount++;
			if (connection.shouldLogLossDetection())
				connection.logDebug("Probe timeout (" + ptoCount + ") at level " + level);
			connection.scheduleSend(level, true);
		}
		setTimer(now);
	}

	/** The oldest packet of the level that asks for an acknowledgement, or null. */
	public SentPacket getOldestPacket(int level)
	{
		for (int i = 0; i < sent[level].size(); i++)
		{
			SentPacket sp = (SentPacket) sent[level].get(i);
			if (sp.ackEliciting)
				return sp;
		}
		return null;
	}

	/** Forgets the packets of a level whose keys are dropped, and returns them. */
	public Vector removePacketsOfLevel(int level)
	{
		Vector removed = sent[level];
		sent[level] = new Vector();
		setTimer(System.currentTimeMillis());
		return removed;
	}

	/** Forgets the application packets that carry data of the stream, and returns them. */
	public Vector removePacketsOfStream(long streamId)
	{
		Vector removed = new Vector();
		for (int i = sent[2].size() - 1; i >= 0; i--)
		{
			SentPacket sp = (SentPacket) sent[2].get(i);
			Vector frames = sp.getPacket().getFrames();
			for (int j = 0; j < frames.size(); j++)
			{
				if (frames.get(j) instanceof StreamFrame && ((StreamFrame) frames.get(j)).streamId == streamId)
				{
					sent[2].removeElementAt(i);
					removed.insertElementAt(sp, 0);
					break;
				}
			}
		}
		return removed;
	}

	private long lossDelay()
	{
		RttEstimator rtt = connection.getRttEstimator();
		return Math.max(1, 9L * Math.max(rtt.getLatestRtt(), rtt.getSmoothedRtt()) / 8);
	}

	// takes the lost packets of a level out of its list; packets that ask no ACK are just dropped
	private Vector detectLost(int level, long now)
	{
		Vector lost = new Vector();
		if (largestAcked[level] < 0)
			return lost;
		long lostSendTime = now - lossDelay();
		for (int i = sent[level].size() - 1; i >= 0; i--)
		{
			SentPacket sp = (SentPacket) sent[level].get(i);
			long pn = sp.getPacketNumber();
			if (pn > largestAcked[level])
				continue;
			if (sp.timeSent <= lostSendTime || largestAcked[level] - pn >= PACKET_THRESHOLD)
			{
				sent[level].removeElementAt(i);
				if (sp.ackEliciting)
					lost.insertElementAt(sp, 0);
			}
		}
		if (!lost.isEmpty() && connection.shouldLogLossDetection())
			connection.logDebug(lost.size() + " packet(s) lost at level " + level);
		return lost;
	}

	// the level whose probe timeout runs: the one with the oldest packet that waits for an ACK
	private int probeLevel()
	{
		int level = -1;
		for (int i = 0; i < 3; i++)
		{
			if (i == 2 && !connection.isHandshakeConfirmed())
				break;
			if (getOldestPacket(i) != null && (level < 0 || lastAckElicitingTime[i] < lastAckElicitingTime[level]))
				level = i;
		}
		return level;
	}

	private void setTimer(long now)
	{
		long earliest = 0;
		long delay = lossDelay();
		for (int level = 0; level < 3; level++)
		{
			for (int i = 0; i < sent[level].size(); i++)
			{
				SentPacket sp = (SentPacket) sent[level].get(i);
				if (sp.ackEliciting && sp.getPacketNumber() < largestAcked[level])
				{
					long t = sp.timeSent + delay;
					earliest = (earliest == 0 ? t : Math.min(earliest, t));
				}
			}
		}
		if (earliest > 0)
		{
			lossTime = earliest;
			return;
		}
		int level = probeLevel();
		if (level < 0)
		{
			lossTime = 0;
			return;
		}
		TransportParameters peer = connection.getPeerParams();
		long pto = connection.getRttEstimator().computeTimeout(level == 2 && peer != null ? peer.maxAckDelay : 0);
		lossTime = lastAckElicitingTime[level] + (pto << Math.min(ptoCount, 10));
	}
}
