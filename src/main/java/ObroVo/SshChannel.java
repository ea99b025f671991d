package ObroVo;

import java.io.ByteArrayOutputStream;

/*
 * An SSH channel (RFC 4254, 5) of a transport: its type, its ID (a name for the user), the
 * local and remote channel numbers, window sizes and packet sizes. Data that the remote window
 * cannot take yet is buffered and sent when the window grows.
 */
public class SshChannel
{
	private final SshTransport transport;
	private final String type;
	private final String id;
	private int localChannelId = -1;
	private int localWindowSize = 0;
	private int localMaxPacketSize = 0;
	private long localWindowLeft = 0;
	private int remoteChannelId = -1;
	private long remoteWindowSize = 0;
	private int remoteMaxPacketSize = 0;
	private final ByteArrayOutputStream buffered = new ByteArrayOutputStream();
	boolean eofSent = false;
	boolean closeSent = false;

	public SshChannel(SshTransport transport, String type, String id)
	{
		this.transport = transport;
		this.type = type;
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public String getId()
	{
		return id;
	}

	public String getChannelId()
	{
		return id;
	}

	public int getLocalNumber()
	{
		return localChannelId;
	}

	public int getLocalChannelId()
	{
		return localChannelId;
	}

	public int getRemoteNumber()
	{
		return remoteChannelId;
	}

	public int getRemoteChannelId()
	{
		return remoteChannelId;
	}

	public int getLocalWindowSize()
	{
		return localWindowSize;
	}

	public int getLocalMaxPacketSize()
	{
		return localMaxPacketSize;
	}

	public synchronized long getRemoteWindowSize()
	{
		return remoteWindowSize;
	}

	public int getRemoteMaxPacketSize()
	{
		return remoteMaxPacketSize;
	}

	public void setLocalParameters(int channelId, int windowSize, int maxPacketSize)
	{
		this.localChannelId = channelId;
		this.localWindowSize = windowSize;
		this.localMaxPacketSize = maxPacketSize;
		this.localWindowLeft = windowSize;
	}

	public synchronized void setRemoteParameters(int channelId, long windowSize, int maxPacketSize)
	{
		this.remoteChannelId = channelId;
		this.remoteWindowSize = windowSize & 0xffffffffL;
		this.remoteMaxPacketSize = maxPacketSize;
	}

	/** Takes up to wanted bytes of the remote window, within the packet sizes; returns how many. */
	public synchronized int reserveWindow(int wanted, int maxPacketSize)
	{
		long n = Math.min(wanted, remoteWindowSize);
		if (remoteMaxPacketSize > 0)
			n = Math.min(n, remoteMaxPacketSize);
		if (maxPacketSize > 0)
			n = Math.min(n, maxPacketSize);
		remoteWindowSize -= n;
		return (int) n;
	}

	/** The peer granted more window: buffered data goes out. */
	public void adjustRemoteWindow(long bytes)
	{
		byte[] pending;
		synchronized (this)
		{
			remoteWindowSize += bytes;
			pending = buffered.toByteArray();
			buffered.reset();
		}
		if (pending.length > 0)
			transport.sendChannelData(this, pending, 0, pending.length);
	}

	public synchronized boolean isBuffering()
	{
		return buffered.size() > 0;
	}

	public synchronized void bufferData(byte[] data, int offset, int length)
	{
		buffered.write(data, offset, length);
	}

	/** Counts received data against the local window; returns how much to add back, or 0. */
	synchronized long consumeLocalWindow(int bytes)
	{
		localWindowLeft -= bytes;
		if (localWindowLeft < localWindowSize / 2)
		{
			long add = localWindowSize - localWindowLeft;
			localWindowLeft = localWindowSize;
			return add;
		}
		return 0;
	}

	/** Closes the channel: sends CHANNEL_CLOSE; it is removed when the peer's close arrives. */
	public void close()
	{
		transport.closeChannel(this);
	}

	@Override
	public String toString()
	{
		return "[" + type + " channel " + id + ": local " + localChannelId + ", remote " + remoteChannelId + "]";
	}
}
