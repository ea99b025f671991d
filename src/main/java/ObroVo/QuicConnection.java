/*
 * Runs one QUIC connection over a datagram transport. connect() rebuilds every per-connection
 * helper, queues an Initial packet carrying our transport parameters, and polls processEvents()
 * until a HANDSHAKE_DONE frame sets state 4 or a deadline passes. Incoming datagrams are parsed
 * only in client mode (tls null) and go packet by packet into handlePacket, which feeds CRYPTO
 * reassembly, stream state, flow control, the ACK tracker and the loss detector. A separate sender
 * thread loops under stateLock and turns pending ACKs, blocked notices, queued long-header packets
 * and stream data into packets through sendPacket. LossDetector calls back into onAckReceived,
 * onPacketsLost and scheduleSend, which refill the same shared queues.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

public class QuicConnection extends ConnectionBase
{
  /**
   * When non-null, isClient() is false and sendPacket hands encoded bytes to tls.send; when null,
   * bytes leave through onDatagramOut.
   */
  private TlsHandler tls = null;
  /**
   * Passed to setVersion on every Initial and Handshake packet; nothing in this class changes it.
   */
  private long connectionId = 1;
  private boolean closed = false;
  /**
   * Created once and then only reset by initState, so one TlsContext instance lasts for the
   * object's lifetime. It holds keys per level, encodes transport parameters and computes Retry
   * integrity tags.
   */
  private TlsContext tlsContext = null;
  /**
   * Our own transport parameters: the IdleTimeout property writes maxIdleTimeout here, and
   * sendCryptoData encodes them into the first CRYPTO frame.
   */
  private TransportParameters localParams = new TransportParameters();
  /**
   * Stays null until applyPeerTransportParams runs after in-order Handshake CRYPTO data;
   * closeConnection checks for null before it reads maxAckDelay.
   */
  private TransportParameters peerParams = null;
  /**
   * Packet builders take the source ID from getFirstChunk() and the destination from
   * getLastChunk(). Initial and Retry packets overwrite it with setChunk, and NEW_CONNECTION_ID
   * frames add to it.
   */
  private ByteChunkList connectionIds = new ByteChunkList();
  private StreamManager streams = null;
  private LossDetector lossDetector = null;
  private AckTracker ackTracker = null;
  private RttEstimator rttEstimator = new RttEstimator();
  private ConnectionFlowControl connFlowControl = null;
  private WindowControl windowControl = null;
  private boolean stopped = false;
  // 0 发送线程停止, 1 开始连接, 2 重试后重新连接, 3 握手中, 4 已连接, 5 正在关闭, 7 已关闭
  private int state = 0;
  /**
   * Cleared by runSenderLoop itself as its last step; stopSenderThread spins until it sees null.
   */
  private Thread senderThread = null;
  // 0 常规发送, 1/2/3 Initial/Handshake/App 级别的 PTO 探测
  private int senderAction = 0;
  private boolean sendEnabled = true;
  /**
   * Set only by onHandshakeDone. While false, onDatagram parks packets whose keys are missing, the
   * sender sends Initial and Handshake ACKs, and computeWaitTime returns 0, so the sender loop
   * never sleeps.
   */
  private boolean handshakeConfirmed = false;
  /**
   * Set when an ACK frame arrives inside a level-1 packet; it lets isReadyForAppData report true
   * before the handshake is confirmed.
   */
  private boolean handshakeAcked = false;
  /**
   * Mirrors sendableStreams by stream id so that markStreamPending queues each stream at most
   * once; entries are removed when a stream leaves the send rotation.
   */
  private Hashtable pendingStreamIds = new Hashtable();
  /**
   * buildAppPacket takes streams from the front and adds still-active ones back at the end, so
   * streams with data share packets round-robin.
   */
  private Vector sendableStreams = new Vector();
  /**
   * App-level frames waiting for a short-header packet, such as ACKs, flow-control updates and
   * lost non-stream frames; both readers scan it from the end, newest first.
   */
  private Vector pendingFrames = new Vector();
  /**
   * Fully built Initial and Handshake packets waiting for the sender; resendPacket removes the
   * first one of the requested level.
   */
  private Vector pendingPackets = new Vector();
  /**
   * Set by discardKeys; afterwards handlePacket drops incoming Initial packets and discardKeys has
   * already removed queued ones.
   */
  private boolean initialKeyDiscarded = false;
  private boolean handshakeKeyDiscarded = false;

  /**
   * -1 until peer parameters arrive. After that, the smaller of two non-zero timeouts, or the
   * non-zero one if the other is 0; a value of 0 or below disables idle checks and keep-alive.
   */
  private long idleTimeoutMs = -1;
  /**
   * Stamped with the receive time in handlePacket; the next ack-eliciting sendPacket refreshes
   * lastActivityTime and clears it to 0.
   */
  private long pendingAckTime = -1;
  /**
   * checkIdleTimeout sets this to 0 when it fires, so the idle error is raised once until another
   * packet arrives.
   */
  private long lastActivityTime = -1;
  /**
   * Retry token, copied into every Initial packet built after a Retry; initState resets it to
   * empty.
   */
  private byte[] token = ByteConstants.EMPTY;

  // 初始流控窗口
  private long initialStreamWindow = 524288; // 524288L
  // 最大流控窗口上限
  private long maxStreamWindow = 15728640; // 15728640L
  // 当前流的接收窗口 初始 512KB
  private long streamReceiveWindow = 524288;
  // 连接级接收窗口（总数据量）默认值  6MB
  private long connectionReceiveWindow = 6291456; // 6291456L

  private boolean keepAlive = false;// 是否开启保活机制，默认false
  /**
   * Each log flag is combined with logLevel >= 3 in the matching shouldLog* method.
   */
  private boolean logCongestionControl = true;
  private boolean logFlowControl = true;
  private boolean logRtt = true;
  private boolean logLossDetection = true;
  private boolean logReceivedPackets = true;

  /**
   * openBidirectionalStream passes this flag to openStream, so setting it false makes that call
   * open a unidirectional stream.
   */
  private boolean useBidirectionalStream = true;

  /**
   * 0 means connect falls back to the handshake timeout, and then to 60 seconds.
   */
  private int connectionTimeoutSec = 0;
  /**
   * Caps the draining wait in closeConnection in seconds; a negative value removes the cap.
   */
  private int maxCloseDelaySec = 3;
  /**
   * One buffer reused for every outgoing packet; sendPacket resets it before each encode, so its
   * contents only last until the next send.
   */
  private ByteBuffer sendBuffer = new ByteBuffer(new byte[1500]);

  // 公共数据 (顺序重组缓冲区):它附加包中提取的乱序到达的 CRYPTO 帧
  private OutOfOrderByteBuffer initialCrypto = new OutOfOrderByteBuffer();
  /**
   * Reassembles Handshake-level CRYPTO data the same way initialCrypto does for Initial;
   * onHandshakeDone and initState reset both.
   */
  private OutOfOrderByteBuffer handshakeCrypto = new OutOfOrderByteBuffer();
  /**
   * Raw copies of whole datagrams that arrived before Handshake keys existed; onKeyAvailable(1)
   * replays them through onDatagram and then clears the list.
   */
  private Vector pendingHandshakePackets = new Vector();
  private Vector pendingAppPackets = new Vector();// 连接就绪后处理
  /**
   * streamId through streamFin carry the arguments of queueStreamData and resetStream into
   * performAction, which takes only an action code; each call overwrites them before it enters the
   * lock.
   */
  private long streamId = 0;
  private byte[] streamData = null;
  private int streamOffset = 0;
  private int streamLength = 0;
  private boolean streamFin = false;
  /**
   * True only inside writeStreamDirect; it makes action 2 take the non-waiting writeStreamChunk
   * path.
   */
  private boolean writingDirect = false;
  /**
   * Error code used by action 4 when a stream is reset.
   */
  private long errorCode = 0;

  /**
   * Whether tls is null decides client or server behaviour for the object's lifetime. initState
   * builds every helper here, so getters and stream calls do not meet null helpers before connect.
   */
  public QuicConnection(Object lock, Object eventSrc, TlsHandler tls)
  {
    super(lock, eventSrc);

    this.tls = tls;
    initState();
  }

  /**
   * Delegates to the current StreamManager, which connect replaces, so streams from an earlier
   * connection are not included.
   */
  public Vector getStreams()
  {
    return streams.getAll();
  }

  public boolean isConnected()
  {
    return state == 4;
  }

  public void setHostname(String host)
  {
    tlsContext.setHostname(host);
  }

  /**
   * Returns our own bidirectional stream limit, not the limit the peer granted.
   */
  public int getMaxStreams()
  {
    return localParams.initialMaxStreamsBidi;
  }

  public long getStreamWindow()
  {
    return streamReceiveWindow;
  }

  public long getConnectionWindow()
  {
    return connectionReceiveWindow;
  }

  /**
   * Does nothing unless state is 4. Otherwise action 1 sends CONNECTION_CLOSE, waits out the
   * draining delay and then fires onDisconnected.
   */
  public void close()
  {
    if ( !isConnected())
      return;

    performAction(1);
  }

  /**
   * openStream returns null once the stream limit is reached, which surfaces as AsnException 202.
   * The useBidirectionalStream flag decides the stream kind.
   */
  public long openBidirectionalStream()
  {
    StreamRecord stream = streams.openStream(useBidirectionalStream, isClient());
    if (stream == null)
      throw new AsnException(202, "The number of streams created exceeded the maximum allowed value");

    return stream.getStreamId();
  }

  public long openUnidirectionalStream()
  {
    StreamRecord stream = streams.openStream(false, isClient());
    if (stream == null)
      throw new AsnException(202, "The number of streams created exceeded the maximum allowed value");

    return stream.getStreamId();
  }

  /**
   * A null or empty array returns without queuing anything. A non-empty array with len 0 is still
   * passed on, and FIN is never set from here.
   */
  public void sendStreamData(long streamId, byte[] data, int offset, int len)
  {
    if (data == null || data.length == 0)
      return;// 数据为空直接返回

    queueStreamData(streamId, data, offset, len, false);
  }

  /**
   * Fields are assigned outside the lock and read inside performAction(2), so concurrent callers
   * can overwrite each other's arguments before the lock is taken.
   */
  public void queueStreamData(long streamId, byte[] data, int offset, int len, boolean finished)
  {
    this.streamId = streamId;
    this.streamData = data;
    this.streamOffset = offset;
    this.streamLength = len;
    this.streamFin = finished;
    performAction(2);
  }

  /**
   * The finally block restores writingDirect even when the write throws, so later queueStreamData
   * calls go back to the default path.
   */
  public void writeStreamDirect(long streamId, byte[] data, int offset, int len, boolean finished)
  {
    writingDirect = true;
    try
    {
      queueStreamData(streamId, data, offset, len, finished);
    }
    finally
    {
      writingDirect = false;
    }
  }

  /**
   * Arguments go through fields into action 4; the call blocks until the stream is removed.
   */
  public void resetStream(long streamId, long errCode)
  {
    this.streamId = streamId;
    this.errorCode = errCode;
    performAction(4);
  }

  /**
   * Returns at once when already connected; otherwise it records target and port as the source
   * host and port and runs the blocking action 0.
   */
  public void connect(String target, int port)
  {
    if (isConnected())
      return;

    setSourceHost(target);
    setSourcePort(port);

    performAction(0);
  }

  /**
   * Fires when the last activity is older than the idle timeout. With idleTimeoutMs 30000 and
   * lastActivityTime 1000, any check after time 31000 throws 1005 and zeroes lastActivityTime so
   * that it fires once.
   */
  @Override
  void checkIdleTimeout(int port) throws AsnException
  {
    super.checkIdleTimeout(port);

    if (idleTimeoutMs > 0 && lastActivityTime > 0 && idleTimeoutMs + lastActivityTime < System.currentTimeMillis())
    {
      lastActivityTime = 0;
      throw new AsnException(1005, "Idle timeout");
    }
  }

  /**
   * For each named property a get returns the current value as text; a set stores it and falls
   * through to return "". Names not matched here go to the base class.
   */
  @Override
  protected String accessProperty(ConfigProperty prop) throws AsnException
  {
    if (prop.isNamed("ConnectionTimeout"))
    {
      if (prop.isGet())
        return connectionTimeoutSec + "";

      connectionTimeoutSec = prop.getInt();
    }
    else if (prop.isNamed("IdleTimeout"))
    {
      if (prop.isGet())
        return localParams.maxIdleTimeout + "";

      localParams.maxIdleTimeout = prop.getInt();
    }
    else if (prop.isNamed("KeepAlive"))
    {
      if (prop.isGet())
        return keepAlive ? "True":"False";// 默认false

      keepAlive = prop.getBoolean();
    }
    else if (prop.isNamed("LogCongestionControl"))
    {
      if (prop.isGet())
        return logCongestionControl ? "True":"False";// 默认true

      logCongestionControl = prop.getBoolean();
    }
    else if (prop.isNamed("LogFlowControl"))
    {
      if (prop.isGet())
        return logFlowControl ? "True":"False";// 默认True

      logFlowControl = prop.getBoolean();
    }
    else if (prop.isNamed("LogRTT"))
    {
      if (prop.isGet())
        return logRtt ? "True":"False";// 默认True

      logRtt = prop.getBoolean();
    }
    else if (prop.isNamed("LogLossDetection"))
    {
      if (prop.isGet())
        return logLossDetection ? "True":"False";// 默认True

      logLossDetection = prop.getBoolean();
    }
    else if (prop.isNamed("LogReceivedPackets"))
    {
      if (prop.isGet())
        return logReceivedPackets ? "True":"False";// 默认True

      logReceivedPackets = prop.getBoolean();
    }
    else if (prop.isNamed("UseBidirectionalStream"))
    {
      if (prop.isGet())
        return useBidirectionalStream ? "True":"False";// 默认 True

      useBidirectionalStream = prop.getBoolean();
    }
    else if (prop.isNamed("MaxCloseDelay"))
    {
      if (prop.isGet())
        return maxCloseDelaySec + "";

      maxCloseDelaySec = prop.getInt();
    }
    else if (prop.isGet() && (prop.isNamed("SSLNegotiatedVersion")
            || prop.isNamed("SSLNegotiatedCipher")
            || prop.isNamed("SSLNegotiatedCipherEncAlg")
            || prop.isNamed("SSLNegotiatedCipherSuite")
            || prop.isNamed("SSLNegotiatedKeySize")
            || prop.isNamed("SSLNegotiatedKeyExchange")
            || prop.isNamed("SSLNegotiatedKeyExchangeSize")))
    {
      String result = "";
      Hashtable params = null;
      if (tlsContext != null)
        params = tlsContext.getNegotiatedParams(); // 获取协商成功的参数

      if (params == null)
        return result;

      // SSLNegotiatedCipherEncAlg has no entry of its own and is answered from the
      // SSLNegotiatedCipher entry; a missing key yields "".
      if (prop.isNamed("SSLNegotiatedCipherEncAlg") && params.containsKey("SSLNegotiatedCipher"))
        result = (String) HashUtil.get(params, "SSLNegotiatedCipher");
      else if (params.containsKey(prop.getName()))
        result = (String) HashUtil.get(params, prop.getName());

      return result;
    }
    else
      return super.accessProperty(prop);

    return "";
  }

  /**
   * Client mode is decided only by the absence of a TlsHandler.
   */
  protected boolean isClient()
  {
    return tls == null;
  }

  /**
   * Only client mode parses anything. One datagram can hold several coalesced packets, so parsing
   * continues while bytes remain; any exception from handling ends up in onError.
   */
  @Override
  public void onDatagram(byte[] buf, String srcHost, int port)
  {
    try
    {
      ByteBuffer data = new ByteBuffer(buf);
      setSourceHost(srcHost);
      setSourcePort(port);

      if (isClient())
      {
        while (data.remaining() > 0)
        {

          // Before confirmation, a packet whose level has no keys yet cannot be decrypted. The
          // whole original datagram is copied and parked, and the rest of it is abandoned; the
          // replay later reparses it from its first byte.
          if (!handshakeConfirmed)
          {
            int type = QuicPacket.peekType(data);

            // Type 224 is treated as needing Handshake keys and type 64 as needing App keys,
            // matching the log text of each branch.
            if (type == 224 && !tlsContext.hasHandshakeKeys())
            {
              pendingHandshakePackets.add(StringUtil.copy(buf));
              logDebug("Queueing handshake packet (" + buf.length + "bytes) for later decryption");
              return;
            }

            if (type == 64 && !tlsContext.hasAppKeys())
            {
              pendingAppPackets.add(StringUtil.copy(buf));
              logDebug("Queueing app packet (" + buf.length + "bytes) for later decryption");
              return;
            }
          }

          QuicPacket packet = null;
          try
          {
            packet = QuicPacket.parse(data, tlsContext);
          }
          catch (Exception ex)
          {
            // A parse failure is reported and the rest of the datagram is dropped, since later
            // packet boundaries cannot be trusted.
            closeWithError(AsnException.codeOf(ex), "Failed to parse the received packet: " + AsnException.describe(ex));
            return;
          }

          handlePacket(packet);
        }
      }
    }
    catch (Exception ex)
    {
      onError(ex);
    }
  }

  // 0 连接, 1 断开, 2 发送流数据, 4 关闭流
  private void performAction(int action)
  {
    // Each action runs while holding stateLock, the same monitor the sender loop takes on every
    // iteration and scheduleSend uses.
    synchronized (stateLock)
    {
      beginOp();

      switch (action)
      {
        case 0:
        {
          if (isConnected())
            return;

          logInfo("Start to connect to the remote server");

          // Wipes all per-connection state, including a previous Retry token and connection IDs,
          // before the new attempt.
          initState();

          // Deadline choice: connectionTimeoutSec 10 gives now+10000 ms; if it is 0, a positive
          // handshake timeout is used; otherwise the 60-second default stays.
          long connectedAt = System.currentTimeMillis() + 60 * 1000;
          if (connectionTimeoutSec > 0)
            connectedAt = System.currentTimeMillis() + connectionTimeoutSec * 1000;
          else if (getHandshakeTimeoutSec() > 0)
            connectedAt = System.currentTimeMillis() + getHandshakeTimeoutSec() * 1000;

          // State 1 makes sendCryptoData build an Initial packet and keeps runSenderLoop running
          // once started.
          state = 1;

          // The sender thread starts only when the transport was closed, so a reconnect on an open
          // transport keeps its existing thread.
          if (!isTransportOpen())
          {
            setTransportState(true);
            startSenderThread();
          }

          // In state 1 the data argument is ignored; the packet carries the encoded transport
          // parameters instead.
          sendCryptoData(null);
          // Busy-polls until handlePacket sees HANDSHAKE_DONE and sets state 4, or the deadline
          // passes.
          while ( !isConnected() && System.currentTimeMillis() < connectedAt)
            processEvents();

          // On timeout the sender is stopped (which sets state 0) and the transport closed before
          // AsnException 201 is thrown.
          if ( !isConnected())
          {
            stopSenderThread();
            setTransportState(false);
            throw new AsnException(201, "Connection timeout");
          }

          logInfo("Connected to the remote server successfully");
          break;
        }

        case 1:
        {
          logInfo("Start to disconnect from the remote server");

          // sendBack true makes closeConnection send the frame itself and wait out the draining
          // period.
          closeConnection(true, new ConnectionCloseFrame(29, 0L, "", 0));

          logInfo("Disconnect from the remote server successfully");
          break;
        }

        case 2:
        {
          // Stream writes need state 4 and a stream the manager still knows; otherwise
          // AsnException 1006 or 202 is thrown.
          if ( !isConnected())
            throw new AsnException(1006, "Action impossible while not connected.");

          StreamRecord stream = streams.findStream(streamId);
          if (stream == null)
            throw new AsnException(202, "invalid stream id");

          // The blocking writeToStream is used only for ordinary writes with a positive handshake
          // timeout; direct writes and the no-timeout case queue one chunk without waiting.
          if (!writingDirect && getHandshakeTimeoutSec() > 0)
            writeToStream(stream, streamData, streamOffset, streamLength, streamFin);
          else
            writeStreamChunk(stream, streamData, streamOffset, streamLength, streamFin);
          break;
        }

        case 4:
        {
          logInfo("Close stream: " + streamId + ", Error: " + errorCode);

          StreamRecord stream = streams.findStream(streamId);
          if (stream == null)
            throw new AsnException(202, "invalid stream id");

          // A resettable stream is marked and queued, then the loop waits until another path
          // removes it from the manager. removeStream afterwards runs in both cases, so a stream
          // that cannot be reset is simply dropped.
          if (stream.canReset())
          {
            stream.setResetError(errorCode);
            markStreamPending(stream);

            while (streams.findStream(stream.getStreamId()) != null)
              processEvents();
          }

          streams.removeStream(stream.getStreamId()); // 移除流
          break;
        }
      }
    }
  }

  /**
   * Blocks until the whole range is written and sent. Each pass writes from offset+writtenLen and
   * adds stream.getWrittenLength(): for len 3000, a first pass accepting 1200 leaves 1800 starting
   * at offset+1200. AsnException code 135 makes it run processEvents until isFlowBlocked() is
   * true, then retry; other codes propagate. Once all is written, it polls until hasPendingData()
   * is false.
   */
  private void writeToStream(StreamRecord stream, byte[] data, int offset, int len, boolean finished)
  {
    int writtenLen = 0;

    while (true)
    {
      if (writtenLen < len && !stream.isWriteFinished())
      {
        try
        {
          markStreamPending(stream);
          stream.write(data, offset + writtenLen, len - writtenLen, finished);
        }
        catch (AsnException ex)
        {
          if (ex.getCode() != 135)
            throw ex;

          while ( !stream.isFlowBlocked())
            processEvents();
        }

        writtenLen += stream.getWrittenLength();
        continue;
      }

      if ( !stream.hasPendingData())
        return;

      processEvents();
    }
  }

  /**
   * The stream is marked before the write so the sender finds it in sendableStreams as soon as
   * data exists.
   */
  private void writeStreamChunk(StreamRecord stream, byte[] data, int offset, int len, boolean finished)
  {
    markStreamPending(stream);
    stream.write(data, offset, len, finished);
  }

  private void reportError(String err)
  {
  }

  /**
   * Stops the sender first, so the CONNECTION_CLOSE goes out from the calling thread. With a peer
   * RTT timeout of 400 ms the drain lasts 1200 ms, but maxCloseDelaySec 3 would cap any value
   * above 3000 ms.
   */
  private void closeConnection(boolean sendBack, ConnectionCloseFrame frame)
  {
    try
    {

      stopSenderThread();
      if ( !sendBack)
      {
        if ( !isConnected())
          return;

        throw new AsnException((int) frame.errorCode, frame.getReason());
      }

      sendPacket(wrapShortFrame(frame));
      state = 5;

      long closeDelay = 3 * rttEstimator.computeTimeout((getPeerParams() == null ? 0 : getPeerParams().maxAckDelay));
      if (maxCloseDelaySec >= 0 && closeDelay > maxCloseDelaySec * 1000)
        closeDelay = maxCloseDelaySec * 1000;

      closeDelay += System.currentTimeMillis();
      while (System.currentTimeMillis() < closeDelay)
        processEvents();
    }
    finally
    {

      // Failures while closing streams or the transport are swallowed, so state 7 and
      // onDisconnected are reached on every exit path, including a thrown exception.
      try
      {
        streams.closeAll();
      }
      catch (Exception ex)
      {
      }

      try
      {
        super.setTransportState(false);
      }
      catch (Exception ex)
      {
      }

      state = 7;
      onDisconnected((int) frame.errorCode, StringUtil.fromBytes(frame.reasonBytes));
    }
  }

  /**
   * Handles one decrypted packet: per-type checks first, then each frame in order, then ACK
   * bookkeeping. Any early return skips ackTracker.onPacketReceived, so dropped packets are never
   * acknowledged.
   */
  private void handlePacket(QuicPacket packet)
  {
    if (getLogLevel() >= 2)
      logVerbose("<==" + packet.toString());

    if (packet instanceof InitialPacket)
    {
      // Initial packets with no frames, or arriving after the Initial keys were discarded, are
      // dropped.
      if (packet.getFrameCount() == 0)
      {
        logVerbose("Receive Initial packet without any frames, drop it");
        return;
      }
      else if (initialKeyDiscarded)
      {
        logVerbose("Receive Initial packet after the InitialKey has been discarded, drop it");
        return;
      }

      InitialPacket initial = (InitialPacket) packet;
      // Records the peer's source connection ID, which later packets take as their destination
      // through getLastChunk().
      connectionIds.setChunk(initial.getSourceConnectionId());
    }
    else if (packet instanceof RetryPacket)// 对于重试数据包，验证重试数据包的完整性保护
    {
      RetryPacket retry = (RetryPacket) packet;
      // A Retry is accepted only in state 1; once the first one moves the state to 2, any later
      // Retry is reported and ignored.
      if (state != 1)
      {
        closeWithError(1002, "Ignore duplicated RETRY packet.");
        return;
      }

      byte[] header = retry.getRetryHeader();
      byte[] tag = retry.getIntegrityTag();// 获取 Header 和 Tag
      // The expected tag is computed over the destination ID used before the Retry and the Retry
      // header, and compared in constant time; a mismatch ignores the packet.
      byte[] originalDcid = connectionIds.getLastChunk();
      byte[] expectedTag = tlsContext.computeRetryIntegrityTag(originalDcid, header);
      if ( !BufferedOutput.constantTimeEquals(tag, expectedTag))
      {
        reportError("Failed to verify RETRY INTEGRITY TAG. Abort the connection.");
        return;
      }

      // 初始化连接的丢包检测器 (Loss Detector)，传入当前 QuicConnection 实例引用
      lossDetector = new LossDetector(this);
      // The Retry's source connection ID becomes the destination for the rebuilt Initial packet.
      connectionIds.setChunk(retry.getSourceConnectionId());

      // The token goes into the rebuilt Initial, and state 2 makes sendCryptoData produce it. The
      // return skips the frame loop and ACK tracking for the Retry.
      token = retry.getRetryToken();
      state = 2;// 提取 Token 后，重新构建并发送 Initial 包
      sendCryptoData(null);
      return;
    }
    else if (packet instanceof HandshakePacket)
    {
      if (handshakeKeyDiscarded)
      {
        logVerbose("Receive Handshake packet after the HandshakeKey has been discarded, drop it");
        return;
      }

      // Any Handshake packet moves state to 3, which makes later sendCryptoData calls build
      // Handshake packets.
      state = 3;
    }
    else if ( !(packet instanceof ShortHeaderPacket))// ShortHeaderPacket是用户应用数据包
    {
      // Version negotiation is reported, then the thrown AsnException 1999 ends datagram
      // processing through onDatagram's catch.
      if (packet instanceof VersionNegotiationPacket)
      {
        closeWithError(0, "Version negotiate is not supported, drop the connect");
        throw new AsnException(1999, "Unsupported QUIC version");
      }
    }

    Vector frames = packet.getFrames();
    for (int i = 0; i < frames.size(); i++)
    {
      QuicFrame frame = (QuicFrame) frames.get(i);
      switch (frame.getType())
      {
        case 2:// Ack帧 (0x02)
        {
          // An ACK inside a level-1 packet marks the handshake as acked, which enables
          // isReadyForAppData on the client.
          if (packet.getLevel() == 1)
            handshakeAcked = true;

          lossDetector.onAckFrame(packet.getLevel(), (AckFrame) frame, System.currentTimeMillis());// 检测Ack的丢失
          break;
        }

        case 3:// Ack帧(0x03)
          closeWithError(1999, "Receive unsupported frame: ACK_ECN");
          break;

        case 4:// ResetStream帧 (0x04)
        {
          ResetStreamFrame resetFrame = (ResetStreamFrame) frame;
          StreamRecord stream = streams.findStream(resetFrame.streamId);
          if (stream == null)
          {
            closeWithError(1001, "Received a RESET_STREAM for an unknow stream: " + resetFrame.streamId);
            break;
          }

          stream.onResetStream(resetFrame);
          break;
        }

        case 5:// StopSending帧 (0x05)
        {
          StopSendingFrame stopFrame = (StopSendingFrame) frame;
          // The stream's in-flight packets are taken out of loss detection and treated as
          // acknowledged, then the stream leaves pendingStreamIds and sendableStreams so
          // buildAppPacket stops sending its data.
          Vector streamPackets = lossDetector.removePacketsOfStream(stopFrame.streamId);
          StreamRecord stream = streams.findStream(stopFrame.streamId);
          if (stream == null)
          {
            closeWithError(1001, "Received a STOP_SENDING for an unknow stream: " + stopFrame.streamId);
            break;
          }

          onAckReceived(streamPackets);
          stream.onStopSending(stopFrame);
          pendingStreamIds.remove(Long.valueOf(stream.getStreamId()));
          for (int j = 0; j < sendableStreams.size(); j++)
          {
            if (((StreamRecord) sendableStreams.get(j)).getStreamId() == stream.getStreamId())
            {
              sendableStreams.removeElementAt(j);
              break;
            }
          }
          break;
        }

        case 6: // Crypto帧 (type = 0x06)
        {
          CryptoFrame cryptoFrame = (CryptoFrame) frame;

          // CRYPTO data is reassembled per level: -1 means a duplicate, 1 means it arrived ahead
          // of a gap, and any other code means contiguous data is ready for TLS.
          if (packet instanceof InitialPacket || packet instanceof HandshakePacket)
          {
            OutOfOrderByteBuffer cryptoBuffer = (packet instanceof InitialPacket ? initialCrypto:handshakeCrypto);
            int code = cryptoBuffer.insert(cryptoFrame.offset, cryptoFrame.data);// 将乱序到达的 CRYPTO 帧的拼装提取

            if (code == -1)// 返回-1	重复
              logVerbose("Duplicated Crypto frame: " + cryptoFrame.toString());
            else if (code == 1)// 返回1	乱序
              logVerbose("Out of order Crypto frame: " + cryptoFrame.toString());
            else
            {
              byte[] plainData = cryptoBuffer.getData();// 获取重组好的 CRYPTO 帧明文
              tlsContext.processCrypto(plainData);// 交给 TLS 处理

              // Handshake keys are taken as ready when the Initial buffer offset equals the length
              // just handed to TLS; onKeyAvailable(1) then replays the parked Handshake datagrams.
              if (packet instanceof InitialPacket && initialCrypto.getOffset() == plainData.length)// Handshake密钥可用
                onKeyAvailable(1);

              // Peer transport parameters are re-applied after every in-order Handshake CRYPTO
              // frame.
              if (packet instanceof HandshakePacket)// 应用传输参数
                applyPeerTransportParams();
            }
          }
          else if (packet instanceof ShortHeaderPacket)
          {
          }
          // 忽略 0-RTT 数据包中出现的 CRYPTO 帧
          if (packet instanceof ZeroRttPacket)
            onEvent(1001, "Ignore CRYPTO frame in the 0RTT packet.");

          break; // close case
        }

        // NEW_TOKEN is only logged by a client and reported by a server; no token is kept.
        case 7: // NewToken帧 (0x07)
        {
          if (isClient())
            logVerbose("Receive NEW_TOKEN frame, ignore it");
          else
            onEvent(1001, "Ignore NEW_TOKEN frame sent by the client.");
          break;
        }

        case 8: // Stream帧 (type = 0x08 ~ 0x0f)
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        {
          StreamFrame record = (StreamFrame) frame;
          StreamRecord stream = streams.findStream(record.streamId);// 寻找流，若找不到，判断是否为新流，如果为新流则创建新的远程流分配
          if (stream == null)
          {
            // A frame for a stream that was already closed is ignored. An unknown id opens a
            // peer-initiated stream, and if that fails the frame is skipped.
            if (streams.isOldStream(record.streamId))
            {
              logVerbose("Recv STREAM frame for an old stream: " + record.streamId + ", ignore it");
              break;
            }
            else
            {
              logVerbose("Open stream: " + record.streamId);

              stream = streams.openRemoteStream(record.streamId);// 打开远程流

              if (stream == null)// 无法创建流
              {
                logVerbose("Cannot create the stream for '" + record.streamId + "'");
                break;
              }
            }
          }

          // 流的初始帧
          if ( !record.hasOffset() || record.offset == 0)
            onStreamOpened(record.streamId);

          // Frames with neither data nor FIN are not delivered. Receive flow control is charged by
          // the frame's data length even when receiveFrame returns null and nothing is delivered.
          if (record.data.length > 0 || record.isFinished())
          {
            byte[] data = stream.receiveFrame(record);// 处理流帧数据
            if (data != null)
              onStreamData(record.streamId, data, 0, data.length);// 回调接收数据
            // 从流级流控消耗相应数据量
            stream.getFlowControl().consume(record.data.length);
          }
          // 如果是流最后1个帧，触发流关闭
          if (record.isFinished() && stream.getState() == 3)
          {
            // The stream is closed and removed only when the frame carries FIN and the stream
            // reports state 3.
            onStreamClosed(record.streamId);
            streams.removeStream(record.streamId);
          }

          break;
        }

        case 16: // MaxData帧 (type = 0x10)
        {
          MaxDataFrame maxDataFrame = (MaxDataFrame) frame;
          // MAX_DATA raises the connection-level send limit through windowControl.
          windowControl.setPeerLimit(maxDataFrame.maxData);
          break;
        }

        case 17: // MaxStreamData帧 (type = 0x11)
        {
          MaxStreamDataFrame maxStreamDataFrame = (MaxStreamDataFrame) frame;
          StreamRecord stream = streams.findStream(maxStreamDataFrame.streamId);
          if (stream == null)
          {
            closeWithError(1001, "Received a MAX_STREAM_DATA for an unknow stream: " + maxStreamDataFrame.streamId);
            break;
          }

          // MAX_STREAM_DATA raises one stream's send limit; an unknown stream id is reported.
          stream.getFlowControl().updateLimit(maxStreamDataFrame.maxStreamData);
          break;
        }

        case 18: // MaxStreams帧 (type = 0x12/0x13)
        {
          MaxStreamsFrame maxStreamsFrame = (MaxStreamsFrame) frame;
          // The bidirectional stream limit only grows; equal or smaller values are logged and
          // ignored.
          if (maxStreamsFrame.maxStreams > streams.getMaxBidiStreams())
            streams.setPeerBidiLimit(maxStreamsFrame.maxStreams);
          else
            logVerbose("Received a MAX_STREAMS frame that does not increase the stream limit, ignore it");
          break;
        }

        case 19:
        {
          MaxStreamsFrame maxStreamsFrame = (MaxStreamsFrame) frame;
          // Same rule as the bidirectional case, applied to the unidirectional limit.
          if (maxStreamsFrame.maxStreams > streams.getMaxUniStreams())
            streams.setPeerUniLimit(maxStreamsFrame.maxStreams);
          else
            logVerbose("Received a MAX_STREAMS frame that does not increase the stream limit, ignore it");
          break;
        }

        case 20: // DataBlocked帧 (type = 0x14)
        {
          // DATA_BLOCKED queues a MAX_DATA update only when windowControl says the advertised
          // window needs raising.
          if (windowControl.needsWindowUpdate())
            sendWindowUpdate(false, -1L);
          else
            logVerbose("Received a DATA_BLOCKED frame, but the receive window is large enough, ignore it");

          break;
        }

        case 21: // StreamDataBlocked帧 (type = 0x15)
        {
          StreamDataBlockedFrame blockedFrame = (StreamDataBlockedFrame) frame;
          StreamRecord stream = streams.findStream(blockedFrame.streamId);
          if (stream == null)
          {
            closeWithError(1001, "Received a STREAM_DATA_BLOCKED for an unknow stream: " + blockedFrame.streamId);
            break;
          }

          // A stream-level update is queued only when that stream's receive window needs raising.
          if (stream.getFlowControl().needsWindowUpdate())
            sendWindowUpdate(true, blockedFrame.streamId);
          else
            logVerbose("Received a STREAM_DATA_BLOCKED frame for stream: " + blockedFrame.streamId + ", but the receive window is large enough, ignore it");
          break;
        }

        case 22: // StreamsBlocked帧 (type = 0x16/0x17)
          onEvent(1999, "Received STREAMS_BLOCKED frame");
          break;

        case 23:
          onEvent(1999, "Received STREAMS_BLOCKED frame");
          break;

        case 24: // 关联连接 ID
        {
          NewConnectionIdFrame connectionIdFrame = (NewConnectionIdFrame) frame;

          // Stores the new ID with its sequence number; no ID is retired here.
          connectionIds.addChunk(connectionIdFrame.connectionId, connectionIdFrame.seqNum);
          break;
        }

        case 25:// RETIRE_CONN_ID
          closeWithError(1999, "Receive unsupported frame: RETIRE_CONN_ID");
          break;

        case 26: // PathChallenge帧 (type = 0x1a)
          closeWithError(1999, "Receive unsupported frame: PATH_CHALLENGE");
          break;

        case 27: // PathResponse帧 (type = 0x1b)
          closeWithError(1999, "Receive unsupported frame: PATH_RESPONSE");
          break;

        case 28: // ConnClose帧 (type = 0x1c/0x1d)
        case 29:
          // Both CONNECTION_CLOSE variants go to closeConnection without sending a close back.
          closeConnection(false, (ConnectionCloseFrame) frame);
          break;

        case 30: // 握手完成帧 (0x1e)
        {
          // On the client, HANDSHAKE_DONE confirms the handshake and discards Handshake keys, then
          // state 4 ends connect's wait loop before onConnected fires.
          if (isClient())
          {
            onHandshakeDone();
            state = 4;
            onConnected(0, "OK");
          }
          else
            onEvent(1001, "Ignore HANDSHAKE_DONE frame sent by the client.");
          break;
        }
      } // switch (frame.getType())
    }

    // Every packet that reaches this point is recorded for ACK generation, and with an idle
    // timeout active it refreshes both activity stamps.
    ackTracker.onPacketReceived(packet);
    // 记录上一次数据交互的时间戳
    if (idleTimeoutMs > 0)
      lastActivityTime = pendingAckTime = System.currentTimeMillis();
  }

  /**
   * Only raises onEvent and logs. It neither changes state nor sends anything, so each caller
   * decides for itself whether to return or continue.
   */
  public void closeWithError(int errorCode, String err)
  {
    onEvent(errorCode, err);
    logInfo("ERROR: " + err);
  }

  /**
   * Levels map to 3 for DEBUG, 2 for VERB and 1 for INFO; messages below the current level are
   * never built into logMessage calls.
   */
  public void logDebug(String message)
  {
    if (getLogLevel() >= 3)
      logMessage(3, message, "DEBUG");
  }

  public void logVerbose(String message)
  {
    if (getLogLevel() >= 2)
      logMessage(2, message, "VERB");
  }

  public void logInfo(String message)
  {
    if (getLogLevel() >= 1)
      logMessage(1, message, "INFO");
  }

  /**
   * The shouldLog* checks require log level 3 as well as their own flag, so lowering the level
   * silences all of them.
   */
  public boolean shouldLogCongestion()
  {
    return logLevel >= 3 && logCongestionControl;
  }

  public boolean shouldLogFlowControl()
  {
    return logLevel >= 3 && logFlowControl;
  }

  public boolean shouldLogRtt()
  {
    return logLevel >= 3 && logRtt;
  }

  public boolean shouldLogLossDetection()
  {
    return logLevel >= 3 && logLossDetection;
  }

  public boolean shouldLogReceivedPackets()
  {
    return logLevel >= 3 && logReceivedPackets;
  }

  /**
   * senderDaemon comes from the base class. The thread runs runSenderLoop until state becomes 0.
   */
  private void startSenderThread()
  {
    senderThread = new Thread()
    {
      @Override
      public void run()
      {
        runSenderLoop();
      }
    };

    senderThread.setDaemon(senderDaemon);
    senderThread.setName("QUIC-Sender-Thread");

    senderThread.start();
  }

  /**
   * state is set to 0 before taking the lock so the loop exits at its next check; the caller then
   * polls under stateLock until the loop clears senderThread.
   */
  private void stopSenderThread()
  {
    state = 0;

    synchronized (stateLock)
    {
      while (senderThread != null)
        processEvents();
    }
  }

  /**
   * Each iteration, under stateLock: queue blocked notices and ACKs, run the loss timer, then make
   * one send attempt chosen by senderAction. In the normal case Handshake packets are tried only
   * if no Initial packet went out, and before confirmation App data is limited to a lone pending
   * ACK.
   */
  private void runSenderLoop()
  {
    while (state != 0)
    {
      synchronized (stateLock)
      {
        queueFlowControlFrames();
        queueAckFrames();
        checkLossTimer();

        boolean sent = false;

        switch (senderAction)
        {
          case 0:
          {
            sent = sendFromLevel(0, false);
            if ( !sent)
              sent = sendFromLevel(1, false);

            if (handshakeConfirmed)
              sent = (sent || sendFromLevel(2, false));
            else
              sent = (sent || sendPendingFrame());

            break;
          }

          // Cases 1 to 3 are PTO probes requested through scheduleSend; senderAction is reset to 0
          // after one attempt.
          case 1:
            sent = sendFromLevel(0, true); // 走PTO超时重传计时器逻辑
            break;

          case 2:
            sent = sendFromLevel(1, true);
            break;

          case 3:
            sent = sendFromLevel(2, true);
            break;
        }

        // 重置发送动作标志位
        senderAction = 0;

        // Keep-alive: with idleTimeoutMs 30000, lastActivityTime 10000 and the time at 39500,
        // remaining is 500, so an App-level send with retransmit true goes out and falls back to a
        // PING probe.
        if ( !sent && idleTimeoutMs > 0 && lastActivityTime > 0 && keepAlive)
        {
          long remaining = idleTimeoutMs + lastActivityTime - System.currentTimeMillis();
          if (remaining > 0 && remaining < 1000) // in 1s
            sendFromLevel(2, true);
        }

        if ( !sent)
        {
          // Waiting releases stateLock, which lets API calls and scheduleSend run between
          // iterations.
          int timeToWait = computeWaitTime();

          if (timeToWait > 0)
            HashUtil.waitOn(stateLock, timeToWait);
        }
      } // synchronized (stateLock)
    } // while (state != 0)

    logDebug("Sender thread exited.");
    senderThread = null;
  }

  /**
   * Before confirmation it returns 0, so the loop never sleeps. After confirmation it waits 20 ms
   * with no ACK pending, otherwise min(20, now - ackAt): an ACK time stamped 5 ms ago gives 5. A
   * stamp in the future gives a negative value, which skips the wait.
   */
  private int computeWaitTime()
  {
    if ( !handshakeConfirmed)
      return 0;

    long ackAt = ackTracker.getPendingAckTime();
    if (ackAt == 0)
      return 20;
    else
      return Math.min(20, (int) (System.currentTimeMillis() - ackAt));
  }

  /**
   * Levels 0 and 1 send from queued long-header packets and level 2 builds an App packet. If
   * nothing went out and this is a PTO, a probe is sent and the method still returns true.
   */
  private boolean sendFromLevel(int level, boolean retransmit)
  {
    boolean sent = false;

    if (level == 0 || level == 1)
      sent = resendPacket(level, retransmit); // 如果需要重传的未确认数据包
    else if (level == 2)
      sent = sendAppPacket();

    if (sent)
      return true;

    if ( !retransmit)
      return false;

    // PTO 超时未发出任何包时发送探测包
    sendProbe(level);
    return true;
  }

  /**
   * Sends only the newest ACK found by scanning from the end; other pending frames stay queued for
   * buildAppPacket.
   */
  private boolean sendPendingFrame()
  {
    AckFrame ackFrame = null;
    for (int i = pendingFrames.size() - 1; i >= 0; i--)// 逆序处理帧
    {
      QuicFrame frame = (QuicFrame) pendingFrames.get(i);
      if (frame instanceof AckFrame)
      {
        ackFrame = (AckFrame) frame;

        pendingFrames.removeElementAt(i);
        break;
      }
    }

    if (ackFrame == null)// 未处理的确认帧===>不需要发送
      return false;

    ShortHeaderPacket packet = wrapShortFrame(ackFrame);
    sendPacket(packet);// 发送短包
    return true;
  }

  /**
   * Sends the first queued packet of the level. If there is none and this is a PTO, the oldest
   * unacked packet of that level is rebuilt with a new packet number and without its last ACK
   * frame, appended at index size(), and then taken out at that same index.
   */
  private boolean resendPacket(int level, boolean retransmit)
  {
    int idx = findPacketIndex(pendingPackets, level);// 处理包类型

    if (idx < 0)
    {
      if ( !retransmit)
        return false;
      // 如果是PTO 重传逻辑触发的
      // 获取指定加密级别（如 Initial 或 Handshake）中最久未被确认的包记录 (SentPacket)
      SentPacket sent = lossDetector.getOldestPacket(level);
      if (sent == null)
        return false;

      idx = pendingPackets.size();// 准备将重传生成的新包放到待发送队列的末尾

      Vector frames = sent.getPacket().getFrames();
      for (int i = frames.size() - 1; i >= 0; i--)// 获取该旧包内所有的帧清单	逆序处理帧
        if (frames.get(i) instanceof AckFrame)// 过滤掉最后一个ACK帧
        {
          frames.removeElementAt(i);
          break;
        }

      // 新包 QuicPacket 重传包wrappedPacket
      VersionedMessage wrappedPacket = (level == 0 ? buildInitialPacket(frames):buildHandshakePacket(frames));

      if (shouldLogLossDetection())
        logDebug("PTO timeout during handshake, resent an unacked packet: " + sent.getPacket().toString());

      pendingPackets.add(wrappedPacket); // 该重传包放在待发送队列的末尾
    }

    QuicPacket pkt = (QuicPacket) pendingPackets.get(idx); // 取出这个包
    pendingPackets.removeElementAt(idx); // 并从待发送队列移除

    sendPacket(pkt);
    return true;
  }

  private boolean sendAppPacket()
  {
    ShortHeaderPacket packet = buildAppPacket();
    if (packet == null)
      return false;

    sendPacket(packet); // 发送该包
    return true;
  }

  /**
   * The packet budget is 1200 bytes, or less when connection credit is smaller: credit 500 gives a
   * 500-byte budget, and credit 0 or below allows only one ACK frame. Pending frames are taken
   * newest first until one does not fit.
   */
  private ShortHeaderPacket buildAppPacket()
  {
    int pathMTU = 1200;// 设置最大传送单元 (MTU) 为 1200
    int frameSize = 0;
    Vector frames = new Vector();
    boolean onlyAck = false;

    long availConn = connFlowControl.available();
    if (availConn <= 0)
      onlyAck = true;
    else if (availConn < pathMTU)
      pathMTU = (int) availConn;

    // (a) 从挂起的帧中提取帧，只允许发送ACK时只取一个ACK帧
    for (int i = pendingFrames.size() - 1; i >= 0; i--)
    {
      QuicFrame frame = (QuicFrame) pendingFrames.get(i);

      if ( !onlyAck || frame instanceof AckFrame)
      {
        int newFrameSize = frame.getSize();

        if (frameSize + newFrameSize > pathMTU)
          break;

        frames.add(frame);
        frameSize += newFrameSize;
        pendingFrames.removeElementAt(i);

        if (onlyAck)
          break;
      }
    }

    // (b) 从可发送的流中提取流帧
    if (windowControl.getWindowSize() > 0 && !onlyAck && sendableStreams.size() > 0)
    {
      // 循环遍历可以发送数据的流（Stream）队列
      while (sendableStreams.size() > 0 && (128 + frameSize) <= pathMTU)
      {
        int idx = 0;

        StreamRecord stream = (StreamRecord) sendableStreams.get(idx);
        if (stream.getFlowControl().getAvailable() == 0)// 检查当前流的流量控制（Flow Control）容量
          while (stream.getFlowControl().getAvailable() == 0)
          {
            idx++;// 拿下一个流继续探测

            if (idx >= sendableStreams.size())
              break;

            stream = (StreamRecord) sendableStreams.get(idx);
          }

        if (idx >= sendableStreams.size())
          break;

        sendableStreams.removeElementAt(idx);
        // 从这条流中提取下一个发送帧
        StreamFrame dataRec = stream.nextFrame(pathMTU - frameSize);
        // 拿到的数据压入待封装帧队列中
        if (dataRec != null)
        {
          frames.add(dataRec);
          frameSize += dataRec.getSize();
        }
        else if (stream.isWriteFinished())
        {
          Vector streamFrames = stream.getPendingFrames();

          for (int i = 0; i < streamFrames.size(); i++)
          {
            QuicFrame frame = (QuicFrame) streamFrames.get(i);

            frames.add(frame);
            frameSize += frame.getSize();
          }

          onStreamClosed(stream.getStreamId());
          streams.removeStream(stream.getStreamId()); // 移除流
        }
        // 判断这个流重新放回可发送队列
        if ((!stream.isWriteFinished() && stream.hasData()) || (stream.isWriteFinished() && dataRec != null))
          sendableStreams.add(stream);
        else
          pendingStreamIds.remove(Long.valueOf(stream.getStreamId()));// 从待发送队列移除
      }
    }

    if (frames.size() == 0)
      return null;

    return buildShortPacket(frames);
  }

  /**
   * A probe is a PING plus padding. The Initial probe carries far more padding than the Handshake
   * and App probes, in line with the 1200-byte padding used for other Initial packets.
   */
  private void sendProbe(int level)
  {
    Vector frames = new Vector();
    frames.add(new PingFrame());

    QuicPacket packet = null;
    switch (level)
    {
      case 0:
        frames.add(new PaddingFrame(1199));
        packet = buildInitialPacket(frames);
        break;

      case 1:
        frames.add(new PaddingFrame(3));
        packet = buildHandshakePacket(frames);
        break;

      case 2:
        frames.add(new PaddingFrame(3));
        packet = buildShortPacket(frames);
        break;
    }

    sendPacket(packet);
  }

  /**
   * Runs on every sender iteration, so a DATA_BLOCKED or STREAM_DATA_BLOCKED frame is queued each
   * pass for as long as the blocked condition lasts.
   */
  private void queueFlowControlFrames()
  {
    if (windowControl.isDataBlocked()) // 准备向peer发送阻塞帧
      queueFrame(new DataBlockedFrame(windowControl.getBlockedLimit())); // 队列中添加帧

    for (int i = 0; i < sendableStreams.size(); i++)
    {
      StreamRecord stream = (StreamRecord) sendableStreams.get(i);
      if (stream.getFlowControl().isBlocked())
        queueFrame(new StreamDataBlockedFrame(stream.getStreamId(), stream.getFlowControl().getUpdateValue()));
    }
  }

  /**
   * Before confirmation, Initial and Handshake ACKs travel in their own packets through
   * pendingPackets. App-level ACKs always go to pendingFrames so buildAppPacket can bundle them
   * with data.
   */
  private void queueAckFrames()
  {
    if ( !handshakeConfirmed)
    {
      AckFrame ack = ackTracker.getAck(0, true);
      if (ack != null)
      {
        InitialPacket packet = wrapInitialFrame(ack);
        pendingPackets.add(packet);
      }

      ack = ackTracker.getAck(1, true);
      if (ack != null)
      {
        HandshakePacket packet = wrapHandshakeFrame(ack);
        pendingPackets.add(packet);
      }
    }

    AckFrame ack = ackTracker.getAck(2, true);
    if (ack != null)
      queueFrame(ack);
  }

  /**
   * A lossTime of 0 or below means no loss timer is armed.
   */
  private void checkLossTimer()
  {
    long timer = lossDetector.lossTime;
    if (timer > 0 && System.currentTimeMillis() > timer)
      lossDetector.onLossTimer();
  }

  /**
   * What gets built depends on state. In states 1 and 2 an Initial with our transport parameters,
   * an optional ACK and padding to 1200 bytes is queued; with 300 encoded bytes and a 20-byte ACK
   * the padding is 880. Initial keys are derived from the built packet's destination ID before the
   * sender encodes it.
   */
  public void sendCryptoData(byte[] data)
  {
    VersionedMessage packet = null;

    switch (state)
    {
      case 1:
      case 2:
      {
        Vector frames = new Vector();

        localParams.initialSourceConnectionId = connectionIds.getFirstChunk(); // 第一个连接ID

        logVerbose("Transport Parameter: " + localParams.toString());

        byte[] encoded = tlsContext.encodeTransportParams(localParams);// 传输层参数
        CryptoFrame crypto = new CryptoFrame(0L, encoded);
        frames.add(crypto);

        AckFrame ack = ackTracker.getAck(0, true);// 获取初始的Ack帧
        if (ack != null)
          frames.add(ack);
        frames.add(new PaddingFrame(1200 - encoded.length - (ack == null ? 0:ack.getSize())));// 用填充帧填充该分组（1200字节）
        packet = buildInitialPacket(frames);

        tlsContext.deriveInitialKeys(((InitialPacket) packet).getInitialDcid()); // 派生初始密钥

        pendingPackets.add(packet);
        break;
      }

      // In state 3, data must be non-null. After queuing the Handshake packet a client discards
      // its Initial keys and any Initial packets still queued.
      case 3:
      {
        Vector frames = new Vector();

        frames.add(new CryptoFrame(0L, data));

        AckFrame ack = ackTracker.getAck(1, true);
        if (ack != null)
          frames.add(ack);

        frames.add(new PaddingFrame(1200 - data.length - (ack == null ? 0:ack.getSize())));// 用填充帧填充该分组（1200字节）

        packet = buildHandshakePacket(frames);
        pendingPackets.add(packet);

        // 客户端发送 Handshake 包后丢弃 Initial 密钥
        if (isClient())
          discardKeys(0);

        break;
      }

      // In state 4 an empty short-header packet is sent at once, outside the queues.
      case 4:
      {
        ShortHeaderPacket shortHead = new ShortHeaderPacket();
        shortHead.setConnectionId(connectionIds.getLastChunk());
        shortHead.setPacketNumber(lossDetector.nextAppPn++);
        shortHead.setConnectionId(connectionIds.getLastChunk());

        sendPacket(shortHead);
        break;
      }
    } // switch (state)
  }

  /**
   * Encodes with the current keys into the shared buffer and registers the packet with the loss
   * detector before transmission. The server path sends a byte copy via tls; the client path
   * passes the buffer and its size. Any failure becomes event 508 and is not rethrown.
   */
  private void sendPacket(QuicPacket packet)
  {
    try
    {
      sendBuffer.reset();
      packet.encode(sendBuffer, tlsContext);// 加密传送数据

      lossDetector.onPacketSent(packet); // 包被发送

      if (getLogLevel() >= 2)
        logVerbose("==>" + packet.toString());

      if (tls != null)
      {
        byte[] buf = sendBuffer.toBytes();// 返回 存储数据的字节数组
        tls.send(buf, getRemoteTarget(), getRemotePort());
      }
      else
        onDatagramOut(sendBuffer.getBuffer(), 0, sendBuffer.size());
      // 收到数据后首次发送需确认的包时更新活动时间
      if (pendingAckTime > 0 && packet.isAckEliciting())
      {
        lastActivityTime = System.currentTimeMillis();
        pendingAckTime = 0;
      }
    }
    catch (Exception ex)
    {
      onEvent(508, "Failed to send packet.");
    }
  }

  /**
   * Returns the index of the first packet of the given level, or -1. For [Handshake, Initial] with
   * level 0 the result is 1; an unknown level on a non-empty list returns 0.
   */
  private int findPacketIndex(Vector packets, int level)
  {
    if (packets == null || packets.size() == 0)
      return -1;

    int i = 0;
    for (i = 0; i < packets.size(); i++)
    {
      QuicPacket packet = (QuicPacket) packets.get(i);
      if (level == 0)
      {
        if (packet instanceof InitialPacket)
          break;
      }
      else if (level == 1)
      {
        if (packet instanceof HandshakePacket)
          break;
      }
      else if (level == 2)
      {
        if (packet instanceof ShortHeaderPacket)
          break;
      }
      else
        break;
    }

    return (i >= packets.size() ? -1:i);
  }

  /**
   * Pads the single frame up to 1200 bytes, like other Initial packets.
   */
  private InitialPacket wrapInitialFrame(QuicFrame frame)
  {
    Vector frames = new Vector();
    frames.add(frame);
    // 用填充帧把初始数据包补足到1200字节
    frames.add(new PaddingFrame(1200 - frame.getSize()));
    // 收集帧 生成发送的包
    return buildInitialPacket(frames);
  }

  /**
   * Each call consumes the next Initial packet number from the loss detector, so a built packet
   * that is never sent still uses up a number.
   */
  private InitialPacket buildInitialPacket(Vector frames)
  {
    InitialPacket packet = new InitialPacket();
    packet.setVersion(connectionId);
    packet.setSrcAddress(connectionIds.getFirstChunk());
    packet.setDestAddress(connectionIds.getLastChunk());

    packet.setPacketNumber(lossDetector.nextInitialPn++);
    packet.setToken(token);
    // 将帧封装进包
    for (int i = 0; i < frames.size(); i++)
      packet.addFrame((QuicFrame) frames.get(i));

    return packet;
  }

  private HandshakePacket wrapHandshakeFrame(QuicFrame frame)
  {
    Vector frames = new Vector();
    frames.add(frame);

    return buildHandshakePacket(frames);
  }

  /**
   * Same as the Initial builder but numbered from the Handshake space and without a token.
   */
  private HandshakePacket buildHandshakePacket(Vector frames)
  {
    HandshakePacket packet = new HandshakePacket();
    packet.setVersion(connectionId);
    packet.setSrcAddress(connectionIds.getFirstChunk());
    packet.setDestAddress(connectionIds.getLastChunk());

    packet.setPacketNumber(lossDetector.nextHandshakePn++);
    packet.setSrcAddress(connectionIds.getFirstChunk());
    packet.setDestAddress(connectionIds.getLastChunk());

    for (int i = 0; i < frames.size(); i++)
      packet.addFrame((QuicFrame) frames.get(i));

    return packet;
  }

  private ShortHeaderPacket wrapShortFrame(QuicFrame frame)
  {
    Vector frames = new Vector();
    frames.add(frame);

    return buildShortPacket(frames);
  }

  /**
   * Any pending App ACK is appended to the caller's Vector, so every short-header packet,
   * including probes and CONNECTION_CLOSE, carries the current ACK.
   */
  private ShortHeaderPacket buildShortPacket(Vector frames)
  {
    AckFrame ack = ackTracker.getAck(2, true);// 附带待发送的App级ACK帧
    if (ack != null)
      frames.add(ack);

    ShortHeaderPacket packet = new ShortHeaderPacket();
    packet.setConnectionId(connectionIds.getLastChunk());
    packet.setPacketNumber(lossDetector.nextAppPn++);
    packet.setConnectionId(connectionIds.getLastChunk());

    for (int i = 0; i < frames.size(); i++)
      packet.addFrame((QuicFrame) frames.get(i));

    return packet;
  }

  /**
   * A server is always ready; a client is ready once the handshake is confirmed or a
   * Handshake-level ACK has arrived.
   */
  public boolean isReadyForAppData()
  {
    if (isClient())
      return (handshakeConfirmed || handshakeAcked);
    else
      return true;
  }

  public boolean isHandshakeConfirmed()
  {
    return handshakeConfirmed;
  }

  public boolean isSendEnabled()
  {
    return sendEnabled;
  }

  public TlsContext getTlsContext()
  {
    return tlsContext;
  }

  public RttEstimator getRttEstimator()
  {
    return rttEstimator;
  }

  public WindowControl getWindowControl()
  {
    return windowControl;
  }

  public TransportParameters getPeerParams()
  {
    return peerParams;
  }

  /**
   * Returns 0 while sending is disabled, otherwise the tighter of the two limits: connection
   * credit 5000 and window 3000 gives 3000.
   */
  public long getAvailableWindow()
  {
    if ( !isSendEnabled())
      return 0;

    return Math.min(connFlowControl.available(), windowControl.getWindowSize());
  }

  public void onPacketAcked(SentPacket sentPacket)
  {
    connFlowControl.onBytesAcked(sentPacket.size);
  }

  /**
   * Only short-header packets are inspected. Each acknowledged StreamFrame is acked on its stream,
   * with unknown streams logged, and each AckFrame it carried is passed to ackTracker.
   */
  public void onAckReceived(Vector packets)
  {
    connFlowControl.onAckedPackets(packets);

    for (int i = 0; i < packets.size(); i++)
    {
      QuicPacket packet = ((SentPacket) packets.get(i)).getPacket();

      if (packet instanceof ShortHeaderPacket)
      {
        Vector frames = packet.getFrames();

        for (int j = 0; j < frames.size(); j++)
        {
          QuicFrame frame = (QuicFrame) frames.get(j);
          if (frame instanceof StreamFrame)
          {
            StreamFrame record = (StreamFrame) frame;
            StreamRecord stream = streams.findStream(record.streamId);

            if (stream != null)
              stream.ackFrame(record);
            else
              logVerbose("Discard Ack Frames: " + record.toString());
          }
          else if (frame instanceof AckFrame)
            ackTracker.onAckFrame(packet.getLevel(), (AckFrame) frame);
        }
      }
    }
  }

  /**
   * Lost Initial and Handshake packets are requeued as the same objects with fresh packet numbers.
   * Lost short-header packets are split up: stream frames go back to their streams, which are
   * re-marked, and every other frame returns to pendingFrames. Frames of removed streams are
   * dropped.
   */
  public void onPacketsLost(Vector packets)
  {
    connFlowControl.onLostPackets(packets);

    for (int i = 0; i < packets.size(); i++)
    {
      QuicPacket packet = ((SentPacket) packets.get(i)).getPacket();

      long oldPn = packet.getPacketNumber();

      if (packet instanceof InitialPacket)
      {
        packet.setPacketNumber(lossDetector.nextInitialPn++);
        pendingPackets.add(packet);

        logVerbose("Retransmit packet: OldPkNum(" + oldPn + "), NewPkNum(" + packet.getPacketNumber() + ")");
      }
      else if (packet instanceof HandshakePacket)
      {
        packet.setPacketNumber(lossDetector.nextHandshakePn++);
        pendingPackets.add(packet);

        logVerbose("Retransmit packet: OldPkNum(" + oldPn + "), NewPkNum(" + packet.getPacketNumber() + ")");
      }
      else if (packet instanceof ShortHeaderPacket)
      {
        Vector frames = packet.getFrames();

        for (int j = 0; j < frames.size(); j++)
        {
          QuicFrame frame = (QuicFrame) frames.get(j);

          if (frame instanceof StreamFrame)
          {
            StreamFrame record = (StreamFrame) frame;
            StreamRecord stream = streams.findStream(record.streamId);
            if (stream == null)
              continue;

            stream.retransmitFrame(record);
            markStreamPending(stream);
          }
          else
            pendingFrames.add(frame);
        }
      }
      else
        closeWithError(-1, "Unhandled loss packet for: " + packet.getTypeName());
    }
  }

  /**
   * Maps levels 0, 1 and 2 to sender actions 1, 2 and 3, consumed by the next sender iteration. A
   * non-PTO request for level 2 is reported and ignored; levels 0 and 1 set the PTO action either
   * way.
   */
  public void scheduleSend(int level, boolean retransmit)
  {
    synchronized (stateLock)
    {
      if ( !retransmit && level == 2)
      {
        closeWithError(-1, "Error: Required to sending APP ack eliciting packet when it's not PTO timeout");
        return;
      }

      switch (level)
      {
        case 0:
          senderAction = 1;
          break;

        case 1:
          senderAction = 2;
          break;

        case 2:
          senderAction = 3; // PTO超时重传
          break;
      }
    }
  }

  public void onTick()
  {
  }

  /**
   * Drops the level's in-flight packets from loss detection and from connection flow control, then
   * removes its unsent packets. Only levels 0 and 1 set a discard flag.
   */
  public void discardKeys(int level)
  {
    Vector packets = lossDetector.removePacketsOfLevel(level);
    connFlowControl.discardPackets(packets);

    for (int i = pendingPackets.size() - 1; i >= 0; i--)
      if (( (QuicPacket) pendingPackets.get(i)).getLevel() == level)
        pendingPackets.removeElementAt(i);

    if (level == 0)
    {
      initialKeyDiscarded = true;
      logVerbose("Discard Initial Key");
    }
    else if (level == 1)
    {
      handshakeKeyDiscarded = true;
      logVerbose("Discard Handshake Key");
    }
  }

  public boolean canMigrate()
  {
    return false;
  }

  /**
   * Only queues the frame for the sender. For stream updates the stream must still exist, which
   * every caller here has just checked.
   */
  public void sendWindowUpdate(boolean streamLevel, long streamId)
  {
    if ( !streamLevel)
    {
      queueFrame(new MaxDataFrame(windowControl.nextMaxData()));
      return;
    }

    StreamRecord stream = streams.findStream(streamId);
    queueFrame(new MaxStreamDataFrame(streamId, stream.getFlowControl().getMaxData()));
  }

  /**
   * Idle timeout rule: local 30000 and peer 10000 give 10000; local 0 and peer 10000 give 10000.
   * Stream limits are re-initialised on every call.
   */
  public void applyPeerTransportParams()
  {
    peerParams = tlsContext.getPeerTransportParams();

    logVerbose("Transport Parameter (Peer): " + peerParams.toString());

    windowControl.setPeerLimit(peerParams.initialMaxData);

    if (peerParams.maxIdleTimeout == 0 || localParams.maxIdleTimeout == 0)
      idleTimeoutMs = Math.max((long) peerParams.maxIdleTimeout, (long) localParams.maxIdleTimeout);
    else
      idleTimeoutMs = (peerParams.maxIdleTimeout < localParams.maxIdleTimeout ? (long) peerParams.maxIdleTimeout:localParams.maxIdleTimeout);

    streams.initBidiStreams(localParams.initialMaxStreamsBidi);
    streams.initUniStreams(localParams.initialMaxStreamsUni);

    streams.setPeerBidiLimit(peerParams.initialMaxStreamsBidi);
    streams.setPeerUniLimit(peerParams.initialMaxStreamsUni);
  }

  /**
   * Makes App keys count as available, replaying parked App datagrams; a server also marks the
   * handshake done here.
   */
  public void onHandshakeConfirmed()
  {
    onKeyAvailable(2);
    if ( !isClient())
      onHandshakeDone();
  }

  /**
   * Clears both CRYPTO buffers before dropping Handshake keys, so further Handshake-level data is
   * ignored.
   */
  public void onHandshakeDone()
  {
    handshakeConfirmed = true;

    initialCrypto.reset();
    handshakeCrypto.reset();
    // 丢弃握手级加密密钥
    discardKeys(1);
  }

  public void queueFrame(QuicFrame frame)
  {
    pendingFrames.add(frame);
  }

  /**
   * Level 1 or 2 replays every parked raw datagram of that level through onDatagram, reporting
   * each failure separately, then clears the list. Level 0 does nothing.
   */
  public void onKeyAvailable(int level)
  {
    if (level == 0)
    {
    }
    else if (level == 1)
    {
      logDebug("Handshake key is available");
      // 尝试处理待处理的握手包
      if (pendingHandshakePackets.size() > 0)
      {
        logDebug("Pending Handshake packets count: " + pendingHandshakePackets.size() + ", try to decrypt them");

        for (int i = 0; i < pendingHandshakePackets.size(); i++)
        {
          try
          {
            onDatagram( (byte[]) pendingHandshakePackets.get(i), getSourceHost(), getSourcePort());
            flushPending();
          }
          catch (Exception ex)
          {
            closeWithError(AsnException.codeOf(ex), "Failed to parse the queued handshake packet: " + AsnException.describe(ex));
          }
        }

        pendingHandshakePackets.clear();
      }
    }
    else if (level == 2)
    {
      logDebug("App key is available");
      // 尝试处理待处理的APP包
      if (pendingAppPackets.size() > 0)
      {
        logDebug("Pending App packets count: " + pendingAppPackets.size() + ", try to decrypt them");

        for (int i = 0; i < pendingAppPackets.size(); i++)
        {
          try
          {
            onDatagram( (byte[]) pendingAppPackets.get(i), getSourceHost(), getSourcePort());
            flushPending();
          }
          catch (Exception ex)
          {
            closeWithError(AsnException.codeOf(ex), "Failed to parse the queued App packet: " + AsnException.describe(ex));
          }
        }

        pendingAppPackets.clear();
      }
    }
  }

  /**
   * The id check in pendingStreamIds keeps a stream from appearing twice in sendableStreams.
   */
  private void markStreamPending(StreamRecord stream)
  {
    if (HashUtil.get(pendingStreamIds, Long.valueOf(stream.getStreamId())) == null)
    {
      HashUtil.put(pendingStreamIds, Long.valueOf(stream.getStreamId()), Long.valueOf(stream.getStreamId()));
      sendableStreams.add(stream);
    }
  }

  /**
   * Resets only per-connection state: the TlsContext is reset rather than replaced, and
   * configuration fields, window sizes and state itself are left as they are.
   */
  private void initState()
  {
    if (tlsContext == null)
      tlsContext = new TlsContext(this);
    else
      tlsContext.reset();

    peerParams = null;
    connectionIds = new ByteChunkList();
    streams = new StreamManager(this);// 创建流管理

    lossDetector = new LossDetector(this);
    ackTracker = new AckTracker(this);
    rttEstimator = new RttEstimator();
    connFlowControl = new ConnectionFlowControl(this);
    windowControl = new WindowControl(this, initialStreamWindow, maxStreamWindow);

    senderAction = 0;

    handshakeConfirmed = false;
    handshakeAcked = false;

    pendingStreamIds = new Hashtable();
    sendableStreams = new Vector();
    pendingFrames = new Vector();
    pendingPackets = new Vector();

    initialKeyDiscarded = false;
    handshakeKeyDiscarded = false;

    idleTimeoutMs = -1;
    pendingAckTime = -1;
    lastActivityTime = -1;
    token = ByteConstants.EMPTY;

    initialCrypto.reset();
    handshakeCrypto.reset();

    pendingHandshakePackets.clear();
    pendingAppPackets.clear();
  }

  /**
   * No-op hook; since the class is not final, a subclass can override it to learn the connect
   * result.
   */
  public void onConnected(int errorCode, String message)
  {
  }

  public void onDisconnected(int errorCode, String message)
  {
  }

  @Override
  public void onEvent(int error, String message)
  {
  }

  /**
   * Every log* method ends here, so log output is discarded unless a subclass overrides this.
   */
  public void logMessage(int level, String message, String levelText)
  {
  }

  public void onStreamCreated(long streamId)
  {
  }

  /**
   * Called for a STREAM frame with no offset or offset 0, before its data is delivered.
   */
  public void onStreamOpened(long streamId)
  {
  }

  /**
   * Receives data returned by the stream's receiveFrame, always with offset 0 and the full array
   * length.
   */
  public void onStreamData(long streamId, byte[] bytes, int offset, int len)
  {
  }

  public void onStreamClosed(long streamId)
  {
  }

  public void onStatus(String text)
  {
  }

  public void onHandshakeData(byte[] handshake_data, String base64CertBytes, String signatureAlgorithm, String signatureBase64, boolean[] verifyFlag)
  {
  }

  public void onAuthCheck(String fingerprint, byte[] dgst, String algo, String signatureBase64, String hostname, boolean[] verifyFlag)
  {
  }

  public void onSetting(String key, String value)
  {
  }

  public void onEventInfo(String connectionId, String connecting, String state, int[] progressArr, String[] cipherArr, String[] kexArr, String[] macArr)
  {
  }
}
