package ObroVo;

/**
 * Cipher with an 8 byte block whose key schedule is derived from the given key.
 */
class XteaStreamCipher extends BlockCipher
{
	private int keySchedule[];

	XteaStreamCipher(byte[] key, byte[] iv, int mode, int padding, int direction)
	{
		//set the block size at 8 bytes = 64 bits
		super(iv, 8, 8, mode, padding, direction);

		keySchedule = CipherUtil.expandKey(key);

		initialized = true;

		ready = true;
	}

	/**
	 * Process the entire block in the buffer.
	 */
	@Override
	protected void processBlock() throws Exception
	{
		if (mode == 4 || mode == 3)
		{
			CipherUtil.decryptBlock(block, keySchedule);
		}
		else
		{
			CipherUtil.encryptBlock(block, keySchedule);
		}
	}
}
