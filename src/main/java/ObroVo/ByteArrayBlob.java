/*
 * Exposes a byte array as a read-only java.sql.Blob. length, getBytes and both getBinaryStream
 * methods read straight from the array, and the ranged reads use JDBC's 1-based positions, which
 * checkRange validates first. The search, write and truncate methods throw an SQLException built
 * by SqlExceptions, and free does nothing.
 */
package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

class ByteArrayBlob implements java.sql.Blob {
	private byte[] data;

	/**
	 * Stores the caller's array reference itself, so later changes to that array show through this
	 * blob.
	 */
	public ByteArrayBlob(byte[] blob) {
		data = blob;
	}

	@Override
	public long length() throws SQLException {
		return data.length;
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		checkRange(pos, length);
		byte[] buf = new byte[length];
		// The 1-based pos becomes a 0-based offset, so pos 3 with length 2 copies data[2] and
		// data[3].
		System.arraycopy(data, (int) pos - 1, buf, 0, length);
		return buf;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(data);
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw SqlExceptions.newSqlException("position() is not supported.");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw SqlExceptions.newSqlException("position() is not supported.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw SqlExceptions.newSqlException("setBytes() is not supported.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int length) throws SQLException {
		throw SqlExceptions.newSqlException("setBytes() is not supported.");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw SqlExceptions.newSqlException("setBinaryStream() is not supported.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw SqlExceptions.newSqlException("truncate() is not supported.");
	}

	@Override
	public void free() throws SQLException {
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		checkRange(pos, length);
		// Uses the same 1-based to 0-based conversion as getBytes, with the range already
		// validated by checkRange.
		return new ByteArrayInputStream(data, (int) pos - 1, (int) length);
	}

	/**
	 * Rejects a start index outside the array, then rejects a span that runs past the end. For
	 * example, with 5 bytes, pos 4 and len 3, index 3 passes but 3+3=6 > 5 raises the length
	 * error. An empty array fails every call, since index 0 >= 0.
	 */
	private void checkRange(long pos, long len) throws SQLException {
		int index = (int) pos - 1;
		if (index < 0 || index >= data.length) {
			throw SqlExceptions.newSqlException(
					Messages.format("{0} out of range: The '{1}' must be between {2} and {3}.",
							new Object[]{"Index", "pos", 1, length()}));
		}
		if ((index + len) > data.length) {
			throw SqlExceptions.newSqlException(
					Messages.format("{0} out of range: The '{1}' must be less than {2}.",
							new Object[]{"Length", "length", data.length}));
		}
	}
}
