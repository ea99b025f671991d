/*
 * Contract for a chunked transform that reports completion and size minimums and compresses or
 * decompresses byte ranges.
 */
package ObroVo;

public interface CryptoTransform {
	boolean isFinished();
	int getMinInputSize();
	int getMinOutputSize();
	int compress(byte[] input, int offset, int length, byte[] output, int availableOutputSize) throws Exception;
	byte[] decompress(byte[] input, int offset, int length) throws Exception;
}
