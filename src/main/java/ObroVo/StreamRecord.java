package ObroVo;

import java.util.Vector;

/*
 * A QUIC stream of a connection. Sending: written data waits in a buffer until the sender takes it
 * as STREAM frames within the stream's and the connection's flow control; lost frames are sent
 * again; a reset sends RESET_STREAM (and STOP_SENDING when the stream is abandoned). Receiving:
 * STREAM frames are put in order and handed on; the stream is finished when the data up to the
 * final size has arrived or the peer reset it.
 */
class StreamRecord implements QuicStream
{
	private final QuicConnection connection;
	private final long streamId;
	private final boolean canSend;
	private final boolean canReceive;
	private final WindowControl flowControl;

	// sending
	private ByteBuffer unsent = new ByteBuffer();
	private long nextOffset = 0;
	private final Vector retransmits = new Vector();
	private int unackedFrames = 0;
	private int writtenLength = 0;
	private boolean finWritten = false;
	private boolean finSent = false;
	private boolean finAcked = false;
	private long resetError = -1;
	private boolean resetSent = false;
	private boolean abandoned = false;

	// receiving
	private final OutOfOrderByteBuffer received = new OutOfOrderByteBuffer();
	private long finalSize = -1;
	private boolean receiveFinished = false;

	public StreamRecord(QuicConnection connection, long streamId, boolean canSend, boolean canReceive, long sendLimit)
	{
		this.connection = connection;
		this.streamId = streamId;
		this.canSend = canSend;
		this.canReceive = canReceive;
		this.flowControl = new WindowControl(connection, connection.getStreamWindow(), connection.getConnectionWindow());
		this.flowControl.setPeerLimit(sendLimit);
		this.finSent = this.finAcked = this.finWritten = !canSend;
		this.receiveFinished = !canReceive;
	}

	public long getId()
	{
		return streamId;
	}

	public long getStreamId()
	{
		return streamId;
	}

	public int getDirection()
	{
		return (int) (streamId & 3);
	}

	/** True when all incoming data has arrived, or the receiving side was reset or abandoned. */
	public boolean isFinished()
	{
		return receiveFinished;
	}

	public boolean canReceive()
	{
		return canReceive;
	}

	public WindowControl getFlowControl()
	{
		return flowControl;
	}

	/** 3 when the sending side is done (all sent up to FIN, reset, or a receive-only stream), else 1. */
	public int getState()
	{
		return (finSent || resetSent || !canSend) ? 3 : 1;
	}

	// ---- sending ----

	/** Queues the data (all of it) for sending; fin ends the stream after it. */
	public void write(byte[] data, int offset, int len, boolean fin)
	{
		if (!canSend)
			throw new AsnException(202, "Stream " + streamId + " is receive-only");
		if (resetError >= 0)
			throw new AsnException(1007, "Stream " + streamId + " was reset");
		if (finWritten)
			throw new AsnException(1008, "Stream " + streamId + " is closed for writing");
		if (data != null && len > 0)
			unsent.write(data, offset, len);
		writtenLength = Math.max(len, 0);
		if (fin)
			finWritten = true;
	}

	public int getWrittenLength()
	{
		return writtenLength;
	}

	public boolean isWriteFinished()
	{
		return finWritten || resetError >= 0;
	}

	/** Whether data or the end of the stream is waiting to be sent. */
	public boolean hasData()
	{
		if (resetError >= 0)
			return !resetSent;
		return unsent.length() > 0 || !retransmits.isEmpty() || (finWritten && !finSent);
	}

	public boolean hasPendingData()
	{
		return hasData();
	}

	/** True when flow control (of the stream or the connection) leaves no room to send. */
	public boolean isFlowBlocked()
	{
		return flowControl.getAvailable() == 0 || connection.getWindowControl().getWindowSize() == 0;
	}

	/** The next STREAM frame of at most maxSize bytes, or null when there is nothing to send. */
	public StreamFrame nextFrame(int maxSize)
	{
		if (resetError >= 0)
			return null;
		if (!retransmits.isEmpty())
			return (StreamFrame) retransmits.remove(0);

		long available = Math.min(flowControl.getAvailable(), connection.getWindowControl().getWindowSize());
		int overhead = 1 + ByteBuffer.varIntSize(streamId) + ByteBuffer.varIntSize(nextOffset) + 2;
		int n = (int) Math.max(0, Math.min(Math.min(unsent.length(), available), maxSize - overhead));
		boolean fin = finWritten && !finSent && n == unsent.length();
		if (n == 0 && !fin)
			return null;

		byte[] all = unsent.toByteArray();
		byte[] data = new byte[n];
		System.arraycopy(all, 0, data, 0, n);
		unsent = new ByteBuffer();
		unsent.write(all, n, all.length - n);

		StreamFrame frame = new StreamFrame(streamId, nextOffset, n, data, fin);
		nextOffset += n;
		flowControl.addSent(n);
		connection.getWindowControl().addSent(n);
		if (fin)
			finSent = true;
		unackedFrames++;
		return frame;
	}

	/** The frames that end the stream after its data: RESET_STREAM (and STOP_SENDING), or a lone FIN. */
	public Vector getPendingFrames()
	{
		Vector frames = new Vector();
		if (resetError >= 0)
		{
			if (!resetSent)
				frames.add(new ResetStreamFrame(streamId, resetError, nextOffset));
			resetSent = true;
			if (abandoned && canReceive && !receiveFinished)
				frames.add(new StopSendingFrame(streamId, resetError));
			if (abandoned)
				receiveFinished = true;
		}
		else if (!finSent)
		{
			frames.add(new StreamFrame(streamId, nextOffset, 0, ByteConstants.EMPTY, true));
			finSent = true;
		}
		return frames;
	}

	public void ackFrame(StreamFrame frame)
	{
		unackedFrames = Math.max(0, unackedFrames - 1);
		if (frame.isFinished())
			finAcked = true;
	}

	public void retransmitFrame(StreamFrame frame)
	{
		if (resetError < 0)
			retransmits.add(frame);
	}

	/** Whether resetting still matters: the sending side is not completely acknowledged. */
	public boolean canReset()
	{
		return canSend && !(finAcked && unackedFrames == 0) && !resetSent;
	}

	/** Abandons the stream with the error code: both directions end. */
	public void setResetError(long errorCode)
	{
		resetError = errorCode;
		abandoned = true;
		unsent = new ByteBuffer();
		retransmits.clear();
	}

	/** The peer asked us to stop sending: the sending side is reset with its error code. */
	public void onStopSending(StopSendingFrame frame)
	{
		if (canSend && !resetSent)
		{
			resetError = frame.errorCode;
			unsent = new ByteBuffer();
			retransmits.clear();
		}
	}

	// ---- receiving ----

	/** Takes a STREAM frame; returns the data that is now in order, or null. */
	public byte[] receiveFrame(StreamFrame frame)
	{
		if (frame.isFinished())
			finalSize = frame.offset + frame.data.length;
		byte[] data = null;
		if (!receiveFinished && received.insert(frame.offset, frame.data) == 0)
			data = received.getData();
		if (finalSize >= 0 && received.getOffset() >= finalSize)
			receiveFinished = true;
		return data;
	}

	/** The peer reset its sending side: nothing more arrives. */
	public void onResetStream(ResetStreamFrame frame)
	{
		finalSize = frame.finalSize;
		receiveFinished = true;
	}
}
