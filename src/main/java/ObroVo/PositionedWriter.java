/*
 * Something that takes blocks of bytes and reports a position reached by them: a running
 * checksum reports its current value, a window its write offset.
 */
package ObroVo;

interface PositionedWriter {
	void write(byte[] buffer, int offset, int length);

	long getPosition();
}
