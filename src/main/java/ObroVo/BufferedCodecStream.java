package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered Sink in front of an output stream. Each block leaving the buffer goes to the stream,
 * when there is one, and to the ByteSink, when there is one (a component that hands the output
 * on through its events).
 */
class BufferedCodecStream implements Sink {

	private final OutputStream		output;
	private final ByteSink			listener;
	private final byte[]			buffer		= new byte[8192];
	private int						count		= 0;
	private boolean					syncFlush	= false;

	public BufferedCodecStream(OutputStream output, ByteSink listener) {
		this.output = output;
		this.listener = listener;
	}

	@Override
	public void writeByte(int value) throws IOException {
		if(count == buffer.length) drain();
		buffer[count++] = (byte)value;
	}

	@Override
	public void writeBytes(byte[] block, int off, int len) throws IOException {
		while(len > 0) {
			if(count == buffer.length) drain();
			int n = Math.min(len, buffer.length - count);
			System.arraycopy(block, off, buffer, count, n);
			count += n;
			off += n;
			len -= n;
		}
	}

	@Override
	public void setSyncFlush(boolean value) {
		syncFlush = value;
	}

	@Override
	public boolean isSyncFlush() {
		return syncFlush;
	}

	@Override
	public void flush() throws IOException {
		drain();
		if(output != null) output.flush();
	}

	@Override
	public void close() throws IOException {
		drain();
		if(output != null) output.close();
	}

	private void drain() throws IOException {
		if(count == 0) return;
		if(output != null) output.write(buffer, 0, count);
		if(listener != null) listener.write2(buffer, 0, count);
		count = 0;
	}
}
