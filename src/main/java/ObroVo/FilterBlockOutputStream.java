/*
 * OutputStream that compresses written bytes with a DeflateEncoder into a buffered sink over the
 * wrapped stream. Subclasses may override writeHeader and writeTrailer: the header is written
 * lazily before the first write, or at close if nothing was written, and the trailer after the
 * encoder finishes. close finishes the encoder, writes the trailer, then flushes and closes the
 * sink, and does nothing once closed. Writes and flushes after close throw IOException.
 */
package ObroVo;

import java.io.IOException;
import java.io.OutputStream;

class FilterBlockOutputStream extends java.io.OutputStream {

	protected DeflateEncoder			encoder			= null;
	protected Sink						sink			= null;

	protected boolean					headerWritten	= false;

	boolean								closed			= true;


	/**
	 * Leaves encoder and sink null, so a subclass must assign both before anything is written,
	 * flushed or closed.
	 */
	public FilterBlockOutputStream() {
		this.sink 	= null;
		this.encoder = null;

		closed = false;
	}

	public FilterBlockOutputStream(OutputStream stream) {
		this.sink 	= new BufferedCodecStream(stream, null);
		this.encoder = new DeflateEncoder(sink);

		headerWritten = false;
		closed = false;
	}

	void setSyncFlush(boolean newval) {
		if(sink != null) sink.setSyncFlush(newval);
	}

	void writeByte(int value) {
		encoder.writeByte(value);
	}

	protected void writeHeader() throws IOException {}

	protected void writeTrailer() throws IOException {}

	@Override
	public void write(int value) throws IOException {
		byte[] t = new byte[1];

		t[0] = (byte)value;
		write(t, 0, 1);
	}

	@Override
	public void write(byte[] block) throws IOException {
		write(block, 0, block.length);
	}


	@Override
	public void write(byte[] block, int off, int len) throws IOException {
		if(closed) throw new IOException("Output stream was already closed.");
		// Range check, e.g. off 2 with len 5 on a 6-byte array throws.
		if(off < 0 || off+len > block.length) throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");

		if(!headerWritten) {
			writeHeader();
			headerWritten = true;
		}

		encoder.write(block, off, len);
	}

	@Override
	public void close() throws IOException {
		if(closed) return;

		if(!headerWritten) {
			writeHeader();
		}

		encoder.finish();

		writeTrailer();

		sink.flush();
		sink.close();

		closed = true;
	}

	@Override
	public void flush() throws IOException {
		if(closed) throw new IOException("Output stream was already closed.");

		encoder.flush();
		sink.flush();
	}

	protected void writeSingle(int value) throws IOException {
		encoder.writeSingle(value);
	}
}
