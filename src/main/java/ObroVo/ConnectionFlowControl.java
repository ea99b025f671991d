package ObroVo;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/*
 * The congestion control of a QUIC connection (NewReno, RFC 9002, 7): a congestion window that
 * grows with each acknowledged byte (by the byte in slow start, by a packet per window after a
 * loss) and halves when packets are lost, at most once per round trip. available() is the room
 * the window leaves for new packets. The loss detector finds a connection's controller by of().
 */
class ConnectionFlowControl
{
	private static final int MAX_DATAGRAM = 1200;
	private static final long INITIAL_WINDOW = 10 * MAX_DATAGRAM;
	private static final long MINIMUM_WINDOW = 2 * MAX_DATAGRAM;
	private static final Map CONTROLLERS = new WeakHashMap();

	private final QuicConnection connection;
	private long congestionWindow = INITIAL_WINDOW;
	private long slowStartThreshold = Long.MAX_VALUE;
	private long bytesInFlight = 0;
	private long recoveryStart = 0;

	public ConnectionFlowControl(QuicConnection connection)
	{
		this.connection = connection;
		synchronized (CONTROLLERS)
		{
			CONTROLLERS.put(connection, this);
		}
	}

	/** The controller of the connection, or null. */
	static ConnectionFlowControl of(QuicConnection connection)
	{
		synchronized (CONTROLLERS)
		{
			return (ConnectionFlowControl) CONTROLLERS.get(connection);
		}
	}

	/** The bytes the congestion window still allows to send. */
	public long available()
	{
		return Math.max(0, congestionWindow - bytesInFlight);
	}

	public void onPacketSent(SentPacket packet)
	{
		bytesInFlight += packet.size;
	}

	public void onBytesAcked(int size)
	{
		bytesInFlight = Math.max(0, bytesInFlight - size);
	}

	public void onAckedPackets(Vector packets)
	{
		for (int i = 0; i < packets.size(); i++)
		{
			SentPacket p = (SentPacket) packets.get(i);
			if (p.size == 0 || p.timeSent <= recoveryStart)
				continue;
			if (congestionWindow < slowStartThreshold)
				congestionWindow += p.size;
			else
				congestionWindow += (long) MAX_DATAGRAM * p.size / congestionWindow;
		}
		if (connection.shouldLogCongestion())
			connection.logDebug("Congestion window: " + congestionWindow + ", in flight: " + bytesInFlight);
	}

	public void onLostPackets(Vector packets)
	{
		long latestSent = 0;
		for (int i = 0; i < packets.size(); i++)
		{
			SentPacket p = (SentPacket) packets.get(i);
			bytesInFlight = Math.max(0, bytesInFlight - p.size);
			latestSent = Math.max(latestSent, p.timeSent);
		}
		if (latestSent > recoveryStart)
		{
			recoveryStart = System.currentTimeMillis();
			slowStartThreshold = Math.max(congestionWindow / 2, MINIMUM_WINDOW);
			congestionWindow = slowStartThreshold;
			if (connection.shouldLogCongestion())
				connection.logDebug("Packets lost, congestion window reduced to " + congestionWindow);
		}
	}

	/** Packets whose keys were dropped no longer count in flight. */
	public void discardPackets(Vector packets)
	{
		for (int i = 0; i < packets.size(); i++)
			bytesInFlight = Math.max(0, bytesInFlight - ((SentPacket) packets.get(i)).size);
	}
}
