/*
 * Runs an HTTP/3 client over a QUIC Transport. init builds the transport with this object as its
 * listener, and connect resets all per-connection state. connect then opens the control stream,
 * sends SETTINGS, and opens the QPACK encoder and decoder streams. A request goes through
 * buildHeaders, openRequestStream, sendHeaders and then sendBody. Incoming bytes arrive in
 * onStreamData, which buffers them per stream in streamBuffers. It names each stream the peer
 * opens from its first byte and parses frames, which handleFrame passes to config.dispatch: code 0
 * for each header pair, 1 when the headers end, 2 for body data and 3 when the response is
 * complete.
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of http/3 protocol over QUIC transport
 * 
 * This class uses the Transport class as QUIC transport/connection and the QpackTableCodec to encode and decode the request/response headers
 */
public class Http3Connection implements QuicTransportListener
{
	private ConnectionConfig config = null;
	private Transport transport = null;
	private QpackTableCodec qpack = null;
	/**
	 * Every stream id starts at -1, which reset restores, meaning the stream has not been opened
	 * yet.
	 */
	private long ourControlStreamId	= -1;
	private long peerControlStreamId	= -1;
	private long ourEncoderStreamId	= -1;
	private long peerEncoderStreamId	= -1;
	private long ourDecoderStreamId	= -1;
	private long peerDecoderStreamId	= -1;
	/**
	 * Maps each push stream id to the push id read from that stream's first bytes.
	 */
	private Hashtable	pushStreams	= new Hashtable();
	/**
	 * This field is only set here, so it stays above zero and connect always sends it as a
	 * header-list-size setting.
	 */
	private long maxHeaderListSize = Integer.MAX_VALUE;
	/**
	 * Advertised as our QPACK maximum table capacity, which is 1 MiB.
	 */
	private long chunkSize = 1048576;
	private long qpackBlockedStreams = 10;
	private long peerQpackCapacity = -1;
	/**
	 * Holds the name/value list of the most recent PUSH_PROMISE; each new promise replaces it.
	 */
	private Vector pushHeaders	= new Vector();
	/**
	 * Holds bytes received but not yet consumed. compactStreamBuffer replaces each entry with a
	 * new buffer that holds only the unread bytes.
	 */
	private Hashtable streamBuffers	= new Hashtable();	//stream-id => buffered stream data
	/**
	 * Used as a set: the key and the value are both the request stream id.
	 */
	private Hashtable requestStreams = new Hashtable();
	/**
	 * Holds the last content-length header value, or -1 when none is known; isResponseComplete
	 * reads it.
	 */
	private long contentLength = -1;
	/**
	 * Also decides whether the transport logs at all, because reset passes 0 as the transport log
	 * level when this is false.
	 */
	private boolean keepAliveEnabled = false;
	
	/**
	 * init needs config to build the transport, so config must not be null.
	 */
	public Http3Connection(ConnectionConfig config)
	{
		this.config = config;

		init();
	}
	
	public long getMaxHeaderListSize()
	{
		return maxHeaderListSize;
	}
	
	public boolean isKeepAliveEnabled()
	{
		return keepAliveEnabled;
	}

	public void setKeepAliveEnabled(boolean keepAliveEnabled)
	{
		this.keepAliveEnabled = keepAliveEnabled;
	}

	public String getConnectionInfo()
	{
		return transport.getConnectionInfo();
	}
	
	public boolean isConnected()
	{
		return transport.isConnected();
	}
	
	/**
	 * true calls connect and false calls disconnect; no connection state is checked first.
	 */
	public void setConnected(boolean isconnected)
	{
		if (isconnected)
		{
			connect();
		}
		else
		{
			disconnect();
		}
	}

	/**
	 * This method must run before any request, because it sets the encoder and decoder stream ids
	 * that sendHeaders and handleFrame write to.
	 */
	public void connect()
	{
		// Runs first so that stream ids, buffers and the QPACK table from a previous connection do
		// not mix with the new one.
		reset();
		
		//connect QUIC transport first
		transport.setConfig("ConnectionTimeout=" + config.getTimeout());
		transport.connectionOptions = config.getConnectionOptions();
		
		transport.connect(config.getRemoteHost(), config.getRemotePort());

		//open our control stream
		ourControlStreamId = transport.openUnidirectionalStream();
		
		//send SETTINGS frame to the peer via our control stream
		Vector frames = new Vector();
		// These limits must match the ones given to qpack.setLimits at the end of this method,
		// since the peer encodes headers according to this SETTINGS frame.
		Http3Settings s = new Http3Settings();
		s.setQpackMaxTableCapacity(chunkSize);
		s.setQpackMaxBlockedStreams(qpackBlockedStreams);
		frames.add(s);
		
		if (getMaxHeaderListSize() > 0)
		{
			HeaderListSizeSetting hls = new HeaderListSizeSetting();
			hls.setValue(getMaxHeaderListSize());
			frames.add(hls);
		}
		
		// Type 0 is written as a varint before the frames, because the first byte of a
		// unidirectional stream names its type.
		sendFrames(ourControlStreamId, frames, 0/*stream-type=0 (control stream)*/, false);
		
		//open our encoder/decoder one-way stream
		//QPACK instructions/ACK to peer will be sent to these streams
		
		ourEncoderStreamId = transport.openUnidirectionalStream();	//stream-type=2 (QPACK encoder)
		// The single leading byte 2 marks this stream as a QPACK encoder stream, and the byte 3
		// below marks the decoder stream.
		transport.write(ourEncoderStreamId, new byte[]{2}, 0, 1);
		
		ourDecoderStreamId = transport.openUnidirectionalStream();	//stream-type=3 (QPACK decoder)
		transport.write(ourDecoderStreamId, new byte[]{3}, 0, 1);

		log(3, "Open Our Encoder Stream(id=" + ourEncoderStreamId + ")", "Info");
		log(3, "Open Our Decoder Stream(id=" + ourDecoderStreamId + ")", "Info");

		// true applies these limits to our decoding side; the SETTINGS handler calls this with
		// false to apply the peer's limits to our encoder.
		qpack.setLimits(true, chunkSize, qpackBlockedStreams);
	}
	
	public void disconnect()
	{
		transport.disconnect();
	}

	public void flush()
	{
		transport.flush();
	}

	public String execute(ConfigProperty prop) throws AsnException
	{
		return transport.execute(prop);
	}

	/**
	 * Builds the pseudo headers and the request headers of a request.
	 */
	public Vector buildHeaders(String scheme, String method, String path)
	{
		// The result is a flat list of alternating names and values, which is the form
		// qpack.encodeHeaders receives.
		Vector headers = new Vector();
		
		//pseudo headers
		headers.add(":method");
		// For example, method "get" with path "/a" gives ":method" "GET", ":scheme" <scheme>,
		// ":path" "/a", and ":authority" "host:port".
		headers.add(method.toUpperCase());
		headers.add(":scheme");
		headers.add(scheme);
		headers.add(":path");
		headers.add(path);
		headers.add(":authority");
		headers.add(config.getHost() + ":" + config.getPort());
		
		// The HTTP/1-style header text from config is reused and split on CRLF into name/value
		// pairs.
		String firstLineAndHeaders = config.buildRequestHeaders(method, false);
		String[] rawHeaders = StringUtil.split(firstLineAndHeaders, "\r\n");

		for (int i=0; i<rawHeaders.length; i++)
		{
			String line = rawHeaders[i];
			int p = line.indexOf(":");
			// A line without a colon has no header name and is skipped.
			if (p < 0)
			{
				continue;
			}
			
			String name = line.substring(0,p).trim();
			String value = line.substring(p+1).trim();
			// Host is dropped because :authority already carries it, and Connection is dropped
			// because HTTP/3 does not allow connection-specific header fields.
			if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Connection"))
			{
				headers.add(name);
				headers.add(value);
			}
		}
		
		return headers;
	}

	public long openRequestStream()
	{
		// Registering the id lets onStreamData parse frames on this stream; data on a stream in
		// none of the maps is only logged.
		long s = transport.openBidirectionalStream();
		
		//associate the request/response stream to the pool
		HashUtil.put(requestStreams, Long.valueOf(s), Long.valueOf(s));
		
		return s;
	}

	public void sendHeaders(long streamId, Vector headers, boolean last)
	{
		HeaderBlock headersBlock = new HeaderBlock();
		HeaderBlock encoderInstructions = new HeaderBlock();
		qpack.encodeHeaders(headers, encoderInstructions, headersBlock);
		
		// Encoder instructions go out before the HEADERS frame that depends on them.
		if (encoderInstructions.length() > 0)
		{
			transport.write(ourEncoderStreamId, encoderInstructions.toByteArray(), 0, encoderInstructions.length());
		}
		
		
		HeadersFrame f = new HeadersFrame();
		f.setPayload(headersBlock.toByteArray());

		log(3, "==> stream id: " + streamId + ", frame: " + f.toString(), "Frame");
		
		//convert the frame to byte array
		ByteBuffer buf = new ByteBuffer();
		f.writeTo(buf);
		
		//send to server
		transport.send(streamId, buf.toByteArray(), 0, buf.length(), last);
	}
	
	public void sendBody(long streamId, InputStream in, boolean close)
	{
		try
		{
			config.logStatus("Sending Body", "Info");

			// Each read can fill up to 5 MiB, and each read becomes one DATA frame.
			int sent = 0;

			byte[] b = new byte[5*1024*1024];	//allocate 5Mb memory for this frame

			// The loop stops when read returns -1 or 0.
			while ((sent = in.read(b, 0, b.length)) > 0)
			{
				//print the request
				if (config.getLogLevel() >= 3)
				{
					String msg = StringUtil.fromBytes(StringUtil.format(StringUtil.ENCODING_HEX, b, 0, sent, true));
					config.logData(msg, "RequestBody");
				}

				//the body is split into DATA frames of at most the buffer size
				DataFrame f = new DataFrame();
				
				// A partial read is copied so the frame payload length equals the bytes read; a
				// full read uses the buffer as it is.
				f.setPayload(sent == b.length? b:StringUtil.copy(b, 0, sent));
				
				// Type -1 means no stream-type byte is written, which request streams do not need.
				sendFrame(streamId, f, -1/*no type*/, false);
			}
			
			//end the request stream with an empty DATA frame
			DataFrame end = new DataFrame();
			end.setPayload(new byte[0]);
			sendFrame(streamId, end, -1/*no type*/, true);
		} 
		catch (Exception e)
		{
			String msg = "Failed to send body: "+AsnException.describe(e);

			// Any failure, including a transport error while sending, is rethrown as an
			// AsnException with code 151.
			throw new AsnException(e, 151, msg);
		}
		finally
		{
			// The stream is closed only when the caller asked for it, and close errors are ignored
			// so they do not hide the main result.
			if (close)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					
				}
			}

			config.logStatus("Finished sending body", "Info");
		}
	}
	
	public void closeStream(long streamId)
	{
		//the request stream is closed by us
		transport.resetStream(streamId, 256L);
		requestStreams.remove(Long.valueOf(streamId));
	}
	
	public void init()
	{
		// Every transport callback (stream data, close, errors, logs) comes back to this instance.
		transport = new Transport(this, config.getContext());	//the rr data come through this object
		transport.setConfig("KeepAlive=true");
		// Sets the application protocol to "h3", the ALPN id for HTTP/3.
		transport.setApplicationProtocol("h3");
		transport.setConfig("MaxCloseDelay=0");	//do not allow delay
		// reset reads config.getLogLevel(), so config must still be set.
		reset();
	}

	public void release()
	{
		// After this call, any method that uses config will fail, so this should be the last call.
		config = null;
	}
	
	private void reset()
	{
		// A new codec throws away the dynamic table that both sides built during the previous
		// connection.
		qpack = new QpackTableCodec(this);
		
		transport.setLogLevel(keepAliveEnabled? config.getLogLevel() : 0);	//log only if keep-alive is enabled
		
		ourControlStreamId	= -1;
		peerControlStreamId	= -1;
		ourEncoderStreamId	= -1;
		peerEncoderStreamId	= -1;
		ourDecoderStreamId	= -1;
		peerDecoderStreamId	= -1;
		pushStreams.clear();
		streamBuffers.clear();
		requestStreams.clear();
		contentLength = -1;
	}

	/**
	 * All frames are encoded into one buffer and sent in a single call. A non-negative type is
	 * written first as a varint.
	 */
	private void sendFrames(long streamId, Vector frames, int type, boolean last)
	{
		//encode the frames into single frame and send it
		ByteBuffer buf = new ByteBuffer();
		
		if (type >= 0)
		{
			buf.writeVarInt(type);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int i=0; i<frames.size(); i++)
		{
			Frame f = (Frame)frames.get(i);
			f.writeTo(buf);
			
			if (i > 0)
			{
				sb.append("\r\n");
			}
			
			// One log line is built per frame and logged together after the send.
			sb.append("Sending (StreamId:" + streamId + ", StreamName:" + describeStream(streamId) + ")" + "\r\n" + "==> " + f.toString());
		}
		
		transport.send(streamId, buf.toByteArray(), 0, buf.length(), last);
		
		log(3, sb.toString(), "Info");
	}

	private void sendFrame(long streamId, Frame frame, int type, boolean last)
	{
		//encode the frame and send it
		ByteBuffer buf = new ByteBuffer();
		
		if (type >= 0)
		{
			buf.writeVarInt(type);
		}
		
		frame.writeTo(buf);
		
		transport.send(streamId, buf.toByteArray(), 0, buf.length(), last);
		
		log(3, "Sending (StreamId:" + streamId + ", StreamName:" + describeStream(streamId) + ")", "Info");
		log(3, "==> " + frame.toString(), "Frame");
	}

	/**
	 * Copies the bytes from start to the end into a new buffer and replaces the map entry with it.
	 * For example, a length of 10 and a start of 4 keep 6 bytes. Callers must use the returned
	 * buffer, because the old one no longer matches the map.
	 */
	private ByteBuffer compactStreamBuffer(long streamId, ByteBuffer streamBuffer, int start)
	{
		//keep only the bytes not handled yet
		ByteBuffer rest = new ByteBuffer(StringUtil.copy(streamBuffer.toByteArray(), start, streamBuffer.length() - start));
		HashUtil.put(streamBuffers, Long.valueOf(streamId), rest);
		return rest;
	}

	/**
	 * Receives one complete frame whose bytes have already been removed from the stream buffer.
	 */
	private void handleFrame(long streamId, Frame frame)
	{
		log(3, "Receiving (StreamId:" + streamId + ", StreamName:" + describeStream(streamId) + ")", "Info");
		log(3, "<== " + frame.toString(), "Frame");

		switch((int)frame.getType())
		{
			case 0:	//DATA
			{
				DataFrame f = (DataFrame)frame;
				
				config.dispatch(2, f.getPayload());
				
				// A response can finish on a DATA frame or on a HEADERS frame with no body, so
				// both cases check completion.
				if (isResponseComplete(streamId))
				{
					//send for transaction to be closed
					config.dispatch(3, "");
				}
				
				break;
			}
			case 1:	//HEADERS
			{
				Vector headers = new Vector();
				ByteBuffer ack = new ByteBuffer();
				// Decoding may produce decoder-stream acknowledgements for dynamic table entries
				// that the peer needs to receive.
				qpack.decodeHeaders(((HeadersFrame)frame).getPayload(), headers, streamId, ack);
				
				//if server encodes something in the encoder-stream, we sent ack instructions back
				if (ack.length() > 0)
				{
					transport.sendDirect(ourDecoderStreamId, ack.toByteArray(), 0, ack.length(), false);
				}
				
				//move :status to the front
				moveStatusFirst(headers);
				
				Vector entry = new Vector();
				// Each pair is dispatched on its own; the same entry Vector is cleared and
				// refilled for every pair.
				for (int i=0; i<headers.size(); i+=2)
				{
					entry.clear();
					entry.add(headers.get(i));
					entry.add(headers.get(i+1));
					config.dispatch(0, entry);
				}
				
				// This runs before the completion check so the check sees this response's
				// content-length.
				parseContentLength(headers);
				
				//done for response headers
				config.dispatch(1, "");
				
				if (isResponseComplete(streamId))
				{
					//send for transaction to be closed
					config.dispatch(3, "");
				}

				break;
			}
			
			case 5:	//PUSH_PROMISE
			{
				pushHeaders.clear();
				ByteBuffer buf = new ByteBuffer();
				// The promised headers are decoded only so that the QPACK state and
				// acknowledgements stay in step; they are not dispatched.
				qpack.decodeHeaders(((PushPromiseFrame)frame).getPayload(), pushHeaders, streamId, buf);
				if (buf.length() > 0)
				{
					//if server encodes something in the encoder-stream, we sent ack instructions back
					transport.sendDirect(ourDecoderStreamId, buf.toByteArray(), 0, buf.length(), false);
				}
				
				break;
			}

			case 4:		//SETTINGS from peer (via control stream)
			{
				Http3Settings setting = (Http3Settings)frame;
				// The peer's maximum field section size is stored, and its QPACK limits go to our
				// encoder side (false).
				peerQpackCapacity = setting.getMaxFieldSectionSize();
				qpack.setLimits(false, setting.getQpackMaxTableCapacity(), setting.getQpackMaxBlockedStreams());
				break;
			}

			// Other frame types, such as GOAWAY or unknown types, are logged above and otherwise
			// ignored.
			default:
				break;
		}
	}

	/**
	 * Find the quic stream object by stream ID
	 */
	private QuicStream findStream(long streamId)
	{
		Vector streams = transport.getStreams();
		
		for (int i=0; i<streams.size(); i++)
		{
			QuicStream s = (QuicStream)streams.get(i);
			if (s.getId() == streamId)
			{
				return s;
			}
		}
		
		return null;
	}

	/**
	 * Used only for log text. Stream ids that are still -1 never match a real stream id.
	 */
	private String describeStream(long streamId)
	{
		if (streamId == ourControlStreamId)
		{
			return "Our Control Stream";
		}
		else if (streamId == peerControlStreamId)
		{
			return "Peer Control Stream";
		}
		else	if (streamId == ourEncoderStreamId)
		{
			return "Our Encoder Stream";
		}
		else if (streamId == peerEncoderStreamId)
		{
			return "Peer Encoder Stream";
		}
		else if (streamId == ourDecoderStreamId)
		{
			return "Our Decoder Stream";
		}
		else if (streamId == peerDecoderStreamId)
		{
			return "Peer Decoder Stream";
		}
		else if (requestStreams.containsKey(streamId))
		{
			return "Request/Response Stream";
		}
		else if (pushStreams.containsKey(streamId))
		{
			return "Push Stream";
		}
		else
		{
			return "Unknown stream";
		}
	}
	
	/**
	 * p > 0 means the header is present but not first; p == 0 needs no change and -1 means it is
	 * absent. For example, [a, 1, :status, 200] becomes [:status, 200, a, 1].
	 */
	private void moveStatusFirst(Vector headers)
	{
		int p = headers.indexOf(":status");
		
		if (p > 0)
		{
			//move this header to the first place
			String value = (String)headers.get(p+1);

			// The value is removed before the name so that index p still points to the name.
			headers.removeElementAt(p+1);
			headers.removeElementAt(p);
			
			headers.insertElementAt(":status", 0);
			headers.insertElementAt(value, 1);
		}
	}
	
	private void parseContentLength(Vector headers)
	{
		for (int i=0; i<headers.size(); i+=2)
		{
			if (StringUtil.equalsIgnoreCase((String)headers.get(i), "content-length"))
			{
				// If there are several content-length headers, the last one wins.
				contentLength = StringUtil.parseLong((String)headers.get(i+1));
			}
		}
	}
	
	/**
	 * The checks run in this order: an unknown stream counts as complete; unread buffered bytes
	 * mean not complete; a finished stream is complete; otherwise content-length decides. For
	 * example, a length of 100 and 100 bytes received means complete.
	 */
	private boolean isResponseComplete(long streamId)
	{
		QuicStream r = findStream(streamId);

		if (r == null)
		{
			return true;
		}
		
		ByteBuffer streamBuffer = (ByteBuffer)HashUtil.get(streamBuffers, Long.valueOf(streamId));
		// Bytes still buffered mean a frame is only partly read, so the response cannot be
		// complete yet.
		if (streamBuffer != null && streamBuffer.length() > 0)
		{
			return false;
		}
		
		if (r.isFinished())
		{
			return true;
		}
		
		
		if (contentLength > 0 && config.getBytesReceived() >= contentLength)
		{
			return true;
		}
		
		return false;
	}

	public void log(int level, String msg, String type)
	{
		config.log(level, msg, type);
	}

	@Override
	public void onStreamOpened(long streamId)
	{
	}

	@Override
	public void onStreamData(long streamId, byte[] data, int offset, int len)
	{
		try
		{
			ByteBuffer streamBuffer = (ByteBuffer)HashUtil.get(streamBuffers, Long.valueOf(streamId));
			if (streamBuffer == null)
			{
				//1st time we open this stream
				QuicStream s = findStream(streamId);
				
				if (s.getDirection() == 3)
				{
					// The first byte names the stream type: 0 control, 1 push, 2 QPACK encoder, 3
					// QPACK decoder.
					byte b = data[0];	//stream type
					
					if (b == 0)
					{
						log(3, "Peer Control Stream opened(id=" + streamId + ")", "Info");
						peerControlStreamId = streamId;
					}
					else if (b == 1)
					{
						//the push id identifies this stream
						ByteBuffer pushIdBuf = new ByteBuffer(StringUtil.copy(data, 1, data.length-1));	//1st byte is stream type
						// The varint push id follows the type byte; its length is skipped here and
						// the type byte is skipped below.
						long pushId = pushIdBuf.readVarLong();
						HashUtil.put(pushStreams, Long.valueOf(streamId), Long.valueOf(pushId));
						log(3, "Peer Push Stream opened(id=" + streamId + ", push id=" + pushId + ")", "Info");
						
						offset += pushIdBuf.getPosition();
						len -= pushIdBuf.getPosition();
					}
					else if (b == 2)
					{
						log(3, "Peer Encoder Stream opened(id=" + streamId + ")", "Info");
						peerEncoderStreamId = streamId;
					}
					else if (b == 3)
					{
						log(3, "Peer Decoder Stream opened(id=" + streamId + ")", "Info");
						peerDecoderStreamId = streamId;
					}
					else
					{
						// No buffer is stored for this stream, so its next data is treated as
						// first data again.
						setError(202, "Unknown Server Initiated Unidirectional Stream: " + streamId + ", ignore the data: " + StringUtil.toPrintable(data));
						return;
					}

					// Skips the type byte so that only frame or instruction bytes are buffered.
					offset ++;
					len --;
				}
				
				//new stream buffer
				streamBuffer = new ByteBuffer();

				HashUtil.put(streamBuffers, Long.valueOf(streamId), streamBuffer);
			}
			
			//append new data to the stream buffer
			streamBuffer.setPosition(streamBuffer.length());	//getting ready to write
			
			streamBuffer.write(data, offset, len);
			
			if (streamBuffer.length() == 0)
			{
				return;	//ignore since we don't have any frames or data buffered
			}
			
			// Rewinds so that parsing starts at the oldest unread byte.
			streamBuffer.rewind();	//ready for reading
			
			if (streamId == peerEncoderStreamId)
			{
				ByteBuffer ackBuf = new ByteBuffer();
				// Instructions are read until the codec stops; compactStreamBuffer then keeps any
				// bytes it did not consume.
				qpack.processEncoderInstructions(streamBuffer, ackBuf);
				
				if (ackBuf.length() > 0)
				{
					//if server encodes something in the encoder-stream, we sent ack instructions back
					transport.sendDirect(ourDecoderStreamId, ackBuf.toByteArray(), 0, ackBuf.length(), false);
				}
				compactStreamBuffer(streamId, streamBuffer, streamBuffer.getPosition());
			}
			else if (streamId == peerDecoderStreamId)
			{
				qpack.processDecoderInstructions(streamBuffer);
				compactStreamBuffer(streamId, streamBuffer, streamBuffer.getPosition());
			}
			else if (streamId == peerControlStreamId || pushStreams.containsKey(streamId) || requestStreams.containsKey(streamId))
			{
				while (streamBuffer.remaining() > 0)
				{
					int start = streamBuffer.getPosition();
					// Frame.read returns null when the buffer holds only part of a frame, and the
					// position goes back to start so those bytes are kept.
					Frame f = Frame.read(streamBuffer);
					if (f == null)	//not enough data for next frame
					{
						//keep the unread bytes for new data to be added later
						compactStreamBuffer(streamId, streamBuffer, start);
						return;
					}
					
					// Compacting before handleFrame matters because isResponseComplete treats any
					// bytes left in this stream's buffer as an unfinished response.
					streamBuffer = compactStreamBuffer(streamId, streamBuffer, streamBuffer.getPosition());
					handleFrame(streamId, f);		
				}	
			}
			else
			{
				log(3, "Unknown stream(id=" + streamId + "), ignore the data", "Info");
			}
		}
		catch(Exception e)
		{
			String msg = "Error: " + AsnException.describe(e);
			log(1, msg, "Info");

			config.reportException(e);
		}
	}

	@Override
	public void onStreamEvent(long streamId)
	{
	}

	@Override
	public void onStreamClosed(long streamId)
	{
		// Removes the stream from every map so its stale buffer or registration cannot affect
		// later lookups.
		log(3, describeStream(streamId) + " is close(id=" + streamId + ")", "Info");

		//any streams closed will be removed
		if (requestStreams.containsKey(streamId))
		{
			requestStreams.remove(streamId);
		}
		
		if (streamBuffers.containsKey(streamId))
		{
			streamBuffers.remove(streamId);
		}

		if (pushStreams.containsKey(streamId))
		{
			pushStreams.remove(streamId);
		}
	}

	@Override
	public void onMessage(String msg)
	{
		this.config.handleMessage(msg);
	}
	
	@Override
	public void onHandshake(byte[] data, String version, String cypherSuite, String sourceAddr, boolean[] features)
	{
		config.setHandshakeInfo(data, version, cypherSuite, sourceAddr, features);
	}

	@Override
	public void onNotification(int featureCode, String featureString)
	{
		config.handleNotification(featureCode, featureString);
	}

	@Override
	public void onError(int error, String msg)
	{
		// Error 0 and error 256 are not reported as exceptions; handleError is still called for
		// every error.
		if (error > 0 && error != 256)
		{
			this.config.reportException(new AsnException(error, msg));
		}

		config.handleError(error, msg);
	}

	@Override
	public void setError(int error, String msg)
	{
		config.setError(error, msg);
	}

	@Override
	public void onLog(int level, String msg, String type)
	{
		// The "[QUIC]" prefix marks messages that come from the transport.
		config.log(level, "[QUIC]" + msg, type);
	}
}
