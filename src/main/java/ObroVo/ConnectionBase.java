package ObroVo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

/*
 * The UDP side of a datagram connection. setTransportState(true) opens the socket and starts a
 * thread that queues what arrives; processEvents, called with or without stateLock held, waits a
 * little (so other threads that use stateLock can run), hands the queued datagrams to onDatagram
 * and checks the operation timeout that beginOp started. Datagrams go out to the source host and
 * port, which is the peer the last datagram came from (or the one connected to).
 */
abstract class ConnectionBase
{
	protected final Object stateLock;
	protected final Object eventSource;
	protected int logLevel = 0;
	protected boolean senderDaemon = true;

	private String sourceHost = "";
	private int sourcePort = 0;
	private InetAddress remoteAddress = null;
	private String remoteAddressHost = null;
	private String localHost = "";
	private int localPort = 0;
	private int timeoutSec = 60;
	private long opStart = 0;

	private DatagramSocket socket = null;
	private final Vector received = new Vector();	// Object[] {data, host, port}

	protected ConnectionBase(Object lock, Object eventSrc)
	{
		this.stateLock = (lock != null ? lock : new Object());
		this.eventSource = eventSrc;
	}

	/** A datagram from the peer. */
	public abstract void onDatagram(byte[] buf, String srcHost, int port);

	/** Reports an event (an error code and text); subclasses pass it on. */
	public void onEvent(int code, String message)
	{
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public String getSourceHost()
	{
		return sourceHost;
	}

	public void setSourceHost(String host)
	{
		this.sourceHost = host == null ? "" : host;
	}

	public int getSourcePort()
	{
		return sourcePort;
	}

	public void setSourcePort(int port)
	{
		this.sourcePort = port;
	}

	/** The host that datagrams are sent to. */
	public String getRemoteTarget()
	{
		return sourceHost;
	}

	public int getRemotePort()
	{
		return sourcePort;
	}

	/** The timeout of blocking operations in seconds (0: none). */
	public int getHandshakeTimeoutSec()
	{
		return timeoutSec;
	}

	/** Starts the timeout of an operation. */
	protected void beginOp()
	{
		opStart = System.currentTimeMillis();
	}

	/** Throws when the operation begun last has run longer than the timeout (seconds, 0: none). */
	void checkIdleTimeout(int timeout) throws AsnException
	{
		if (timeout > 0 && opStart > 0 && System.currentTimeMillis() > opStart + timeout * 1000L)
		{
			opStart = 0;
			throw new AsnException(1004, "Timeout");
		}
	}

	public boolean isTransportOpen()
	{
		return socket != null && !socket.isClosed();
	}

	/** Opens (true) or closes (false) the UDP socket. */
	protected void setTransportState(boolean open)
	{
		if (!open)
		{
			DatagramSocket s = socket;
			socket = null;
			if (s != null)
				s.close();
			synchronized (stateLock)
			{
				received.clear();
			}
			return;
		}
		if (isTransportOpen())
			return;
		try
		{
			final DatagramSocket s = new DatagramSocket(null);
			s.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort) : new InetSocketAddress(localPort));
			socket = s;
			Thread receiver = new Thread()
			{
				@Override
				public void run()
				{
					receiveLoop(s);
				}
			};
			receiver.setDaemon(true);
			receiver.setName("UDP-Receiver-Thread");
			receiver.start();
		}
		catch (IOException e)
		{
			throw new AsnException(e, 1001, "Cannot open the UDP socket: " + e.getMessage());
		}
	}

	private void receiveLoop(DatagramSocket s)
	{
		byte[] buffer = new byte[65535];
		while (!s.isClosed())
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				s.receive(packet);
				byte[] data = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
				synchronized (stateLock)
				{
					received.add(new Object[] { data, packet.getAddress().getHostAddress(), Integer.valueOf(packet.getPort()) });
					HashUtil.signalAll(stateLock);
				}
			}
			catch (IOException e)
			{
				if (!s.isClosed())
					onError(e);
			}
		}
	}

	/** Waits briefly for datagrams, hands those that arrived to onDatagram and checks the operation timeout. */
	public void processEvents()
	{
		synchronized (stateLock)
		{
			if (received.isEmpty())
				HashUtil.waitOn(stateLock, 10);
			while (!received.isEmpty())
			{
				Object[] d = (Object[]) received.remove(0);
				try
				{
					onDatagram((byte[]) d[0], (String) d[1], ((Integer) d[2]).intValue());
				}
				catch (Exception e)
				{
					onError(e);
				}
			}
			checkIdleTimeout(timeoutSec);
		}
	}

	/** Wakes the threads waiting on stateLock, so that what is queued goes out. */
	public void flushPending()
	{
		synchronized (stateLock)
		{
			HashUtil.signalAll(stateLock);
		}
	}

	/** Sends a datagram to the remote host and port. */
	public void onDatagramOut(byte[] data, int offset, int length)
	{
		DatagramSocket s = socket;
		if (s == null)
			throw new AsnException(1006, "The UDP socket is not open");
		try
		{
			if (remoteAddress == null || !getRemoteTarget().equals(remoteAddressHost))
			{
				remoteAddress = InetAddress.getByName(getRemoteTarget());
				remoteAddressHost = getRemoteTarget();
			}
			s.send(new DatagramPacket(data, offset, length, remoteAddress, getRemotePort()));
		}
		catch (IOException e)
		{
			throw new AsnException(e, 1002, "Cannot send to " + getRemoteTarget() + ":" + getRemotePort() + ": " + e.getMessage());
		}
	}

	public void onError(Exception e)
	{
		onEvent(AsnException.codeOf(e), AsnException.describe(e));
	}

	/** Reads (isGet) or sets a setting: Timeout, LocalHost, LocalPort, LogLevel; RemoteHost and RemotePort can be read. */
	protected String accessProperty(ConfigProperty prop) throws AsnException
	{
		if (prop.isNamed("Timeout"))
		{
			if (prop.isGet())
				return String.valueOf(timeoutSec);
			timeoutSec = prop.getInt();
		}
		else if (prop.isNamed("LocalHost"))
		{
			if (prop.isGet())
				return localHost;
			localHost = prop.getValue();
		}
		else if (prop.isNamed("LocalPort"))
		{
			if (prop.isGet())
				return String.valueOf(isTransportOpen() ? socket.getLocalPort() : localPort);
			localPort = prop.getInt();
		}
		else if (prop.isNamed("LogLevel"))
		{
			if (prop.isGet())
				return String.valueOf(logLevel);
			logLevel = prop.getInt();
		}
		else if (prop.isNamed("RemoteHost") && prop.isGet())
			return getRemoteTarget();
		else if (prop.isNamed("RemotePort") && prop.isGet())
			return String.valueOf(getRemotePort());
		else
			throw new AsnException(201, "Unknown configuration setting: " + prop.getName());
		return "";
	}
}
