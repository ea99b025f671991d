/*
 * Feeds the same input to two digests and outputs both results back to back as one block. The
 * constructor sets the output size in bits and then calls reset, which must run before any
 * processing because it is what creates both digest objects. Each reset replaces the two digests,
 * discarding any state they held.
 */
package ObroVo;

public class CompositeDigest extends AbstractByteTransform {
	private AbstractByteTransform firstDigest;
	private AbstractByteTransform secondDigest;

	public CompositeDigest() throws CryptoException {
		// This is 288 bits, so flushOutput allocates 288 / 8 = 36 bytes to hold both results.
		outputOffset = 288;
		reset();
	}

	@Override
	protected void processBytes(byte[] inputBytes, int inOff, int len) throws CryptoException {
		if (inputBytes == null)
			throw new NullParameterException("data");

		firstDigest.compress(inputBytes, inOff, len, inputBytes, inOff);
		secondDigest.compress(inputBytes, inOff, len, inputBytes, inOff);
	}

	@Override
	protected byte[] flushOutput() throws CryptoException {
		byte[] tempBytes = new byte[0];
		firstDigest.decompress(tempBytes, 0, tempBytes.length);
		secondDigest.decompress(tempBytes, 0, tempBytes.length);

		byte[] hash1 = CryptoUtil.getResult(firstDigest);
		byte[] hash2 = CryptoUtil.getResult(secondDigest);

		// both results are concatenated into one output block
		outputBuffer = new byte[outputOffset / 8];
		System.arraycopy(hash1, 0, outputBuffer, 0, hash1.length);
		System.arraycopy(hash2, 0, outputBuffer, hash1.length, hash2.length);
		return outputBuffer;
	}

	@Override
	public void reset() throws CryptoException {
		firstDigest = new Md5Digest();
		secondDigest = new Sha1Digest();
	}
}
