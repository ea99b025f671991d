package ObroVo;

import java.io.InputStream;

interface SizedInputStream {
	/**
	 * Read all or a portion of the data from the input stream into a buffer.
	 * 
	 * @param buf      The buffer the data is read into.
	 * @param bufPos   The starting point in the buffer for writing the data read.
	 * @param bufLen   The maximum number of bytes that may be read from the input
	 *                 stream.
	 * @return - The number of bytes read.
	 */
	int read(byte[] buf, int bufPos, int bufLen);

	long getPosition();

	long getSize();

	InputStream getStream();
}
