/*
 * Declares a byte sink with a settable position, a length and access to an underlying
 * OutputStream.
 */
package ObroVo;

import java.io.OutputStream;

interface WindowSink {
	void write(byte[] paramArray, int paramInt1, int paramInt2);

	long getPosition();

	void setPosition(long paramLong);

	OutputStream getStream();

	long getLength();

}
