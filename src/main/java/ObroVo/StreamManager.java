package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

/*
 * The streams of a QUIC connection. Stream IDs carry the initiator (bit 0: server) and the kind
 * (bit 1: unidirectional); the n-th stream of a kind has ID 4n plus those bits. Local streams are
 * opened within the limits the peer gives (transport parameters, MAX_STREAMS), peer streams within
 * ours. A stream is forgotten once both of its directions are done.
 */
class StreamManager
{
	private final QuicConnection connection;
	private final Vector streams = new Vector();
	private final Hashtable byId = new Hashtable();
	private long localBidiOpened = 0;
	private long localUniOpened = 0;
	private long remoteBidiOpened = 0;
	private long remoteUniOpened = 0;
	private long peerBidiLimit = 0;
	private long peerUniLimit = 0;
	private long localBidiLimit = 0;
	private long localUniLimit = 0;

	public StreamManager(QuicConnection connection)
	{
		this.connection = connection;
	}

	public synchronized StreamRecord findStream(long streamId)
	{
		return (StreamRecord) HashUtil.get(byId, Long.valueOf(streamId));
	}

	public synchronized Vector getAll()
	{
		return new Vector(streams);
	}

	/** Opens a stream of ours; null when the peer's limit is reached. */
	public synchronized StreamRecord openStream(boolean bidirectional, boolean isClient)
	{
		long count = bidirectional ? localBidiOpened : localUniOpened;
		if (count >= (bidirectional ? peerBidiLimit : peerUniLimit))
			return null;
		long id = count * 4 + (bidirectional ? 0 : 2) + (isClient ? 0 : 1);
		if (bidirectional)
			localBidiOpened++;
		else
			localUniOpened++;

		TransportParameters peer = connection.getPeerParams();
		long sendLimit = peer == null ? 0 : (bidirectional ? peer.initialMaxStreamDataBidiRemote : peer.initialMaxStreamDataUni);
		StreamRecord stream = new StreamRecord(connection, id, true, bidirectional, sendLimit);
		add(stream);
		connection.onStreamCreated(id);
		return stream;
	}

	/** Opens a stream that the peer started; null when it is beyond our limit. */
	public synchronized StreamRecord openRemoteStream(long streamId)
	{
		boolean bidirectional = (streamId & 2) == 0;
		long index = streamId >> 2;
		if (index >= (bidirectional ? localBidiLimit : localUniLimit))
			return null;
		if (bidirectional)
			remoteBidiOpened = Math.max(remoteBidiOpened, index + 1);
		else
			remoteUniOpened = Math.max(remoteUniOpened, index + 1);

		TransportParameters peer = connection.getPeerParams();
		long sendLimit = (peer == null || !bidirectional) ? 0 : peer.initialMaxStreamDataBidiLocal;
		StreamRecord stream = new StreamRecord(connection, streamId, bidirectional, true, sendLimit);
		add(stream);
		return stream;
	}

	private void add(StreamRecord stream)
	{
		streams.add(stream);
		HashUtil.put(byId, Long.valueOf(stream.getStreamId()), stream);
	}

	/** Whether the ID belongs to a stream that was opened and is gone. */
	public synchronized boolean isOldStream(long streamId)
	{
		if (findStream(streamId) != null)
			return false;
		boolean local = ((streamId & 1) == 0) == connection.isClient();
		boolean bidirectional = (streamId & 2) == 0;
		long index = streamId >> 2;
		if (local)
			return index < (bidirectional ? localBidiOpened : localUniOpened);
		return index < (bidirectional ? remoteBidiOpened : remoteUniOpened);
	}

	/** The sending side of the stream is done: forget it when its receiving side is done too. */
	public synchronized void removeStream(long streamId)
	{
		StreamRecord stream = findStream(streamId);
		if (stream != null && stream.isFinished())
		{
			streams.remove(stream);
			byId.remove(Long.valueOf(streamId));
		}
	}

	public synchronized void closeAll()
	{
		streams.clear();
		byId.clear();
	}

	/** How many bidirectional streams the peer lets us open. */
	public long getMaxBidiStreams()
	{
		return peerBidiLimit;
	}

	public long getMaxUniStreams()
	{
		return peerUniLimit;
	}

	public void setPeerBidiLimit(long limit)
	{
		peerBidiLimit = Math.max(peerBidiLimit, limit);
	}

	public void setPeerUniLimit(long limit)
	{
		peerUniLimit = Math.max(peerUniLimit, limit);
	}

	/** How many bidirectional streams we let the peer open. */
	public void initBidiStreams(int limit)
	{
		localBidiLimit = limit;
	}

	public void initUniStreams(int limit)
	{
		localUniLimit = limit;
	}
}
