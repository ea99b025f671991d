/*
 * Computes an HMAC over data fed in blocks: write sets algorithm and key, writeBlock feeds each
 * block and on the last one stores the digest that read returns, and flush resets it. read gives
 * an empty array until then.
 */
package ObroVo;

public class DeflatingStreamWriter implements BinaryStore
{
	private HmacDigest _digest;
	private byte[] ret = new byte[0];

	@Override
	public void write(String algorithm, byte[] key) throws ProtocolException
	{
		_digest = new HmacDigest(algorithm);
		_digest.setKey(key);
		_digest.reset();
	}

	@Override
	public void writeBlock(byte[] block, boolean last) throws ProtocolException
	{
		if(last)
		{
			_digest.update(block, 0, block.length);
			ret = _digest.getDigest();
		}
		else
			_digest.update(block, 0, block.length, null, 0);
	}

	@Override
	public void flush() throws ProtocolException
	{
		_digest.reset();
	}

	@Override
	public byte[] read() {
		return ret;
	}
}
