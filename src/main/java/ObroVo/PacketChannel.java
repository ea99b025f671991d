/*
 * Package-private contract for a blocking or non-blocking packet transport: ranged read and write,
 * raw writes, error handling, flush and close.
 */
package ObroVo;

/**
 * Packet channel interface.
 */
interface PacketChannel {
	public int read(byte[] buffer, int offset, int length) throws AsnException;

	public void write(byte[] buffer, int offset, int length, int priority,
			int timeout) throws AsnException;

	public void writeBytes(byte[] bytes);

	public void handleError(AsnException e);

	public void flush();

	public void setBlocking(boolean blocking);

	public void close();
}
