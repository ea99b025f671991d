package ObroVo;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Encoder of the block output streams. By default it codes the data as raw deflate blocks
 * (RFC 1951) on java.util.zip.Deflater and writes them to the Sink; given a StreamingEncoder it
 * hands the data to that encoder instead, which returns its output through writeBlock. Headers
 * and trailers are written around the coded data with writeByte and writeSingle.
 */
class DeflateEncoder {

	private final Sink				sink;
	private final StreamingEncoder	engine;
	private final Deflater			deflater;
	private final byte[]			output		= new byte[8192];
	private boolean					finished	= false;

	public DeflateEncoder(Sink sink) {
		this.sink = sink;
		this.engine = null;
		this.deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	}

	public DeflateEncoder(Sink sink, StreamingEncoder engine) {
		this.sink = sink;
		this.engine = engine;
		this.deflater = null;
	}

	public void write(byte[] block, int off, int len) throws IOException {
		if(finished) throw new IOException("The encoder was already finished.");
		if(engine != null) {
			engine.encode(block, off, len);
			return;
		}
		deflater.setInput(block, off, len);
		while(!deflater.needsInput()) drain(Deflater.NO_FLUSH);
	}

	/**
	 * Codes the rest of the data and ends the coded stream.
	 */
	public void finish() throws IOException {
		if(finished) return;
		finished = true;
		if(engine != null) {
			engine.finish();
			return;
		}
		deflater.finish();
		while(!deflater.finished()) drain(Deflater.NO_FLUSH);
		deflater.end();
	}

	/**
	 * With sync flush on in the sink, codes all pending data and ends it on a byte boundary.
	 */
	public void flush() throws IOException {
		if(finished || engine != null || !sink.isSyncFlush()) return;
		int n;
		do {
			n = drain(Deflater.SYNC_FLUSH);
		} while(n == output.length);
	}

	/**
	 * Writes already coded bytes, the output of the StreamingEncoder, to the sink.
	 */
	public void writeBlock(byte[] block, int len) throws IOException {
		sink.writeBytes(block, 0, len);
	}

	/**
	 * Writes one byte to the sink as it is, outside the coded data.
	 */
	public void writeByte(int value) {
		try {
			sink.writeByte(value);
		} catch(IOException ex) {
			throw new AsnException(ex);
		}
	}

	/**
	 * Writes a 32-bit value to the sink as it is, least significant byte first.
	 */
	public void writeSingle(int value) throws IOException {
		for(int i = 0; i < 4; i++) sink.writeByte(value >>> (8 * i) & 0xFF);
	}

	private int drain(int mode) throws IOException {
		int n = deflater.deflate(output, 0, output.length, mode);
		if(n > 0) sink.writeBytes(output, 0, n);
		return n;
	}
}
