/*
 * Block cipher that expands the key once into a four-int schedule and applies XteaCore.cryptBlock
 * to each block, with iterations as the round count.
 */
package ObroVo;

class XteaCipher extends BlockCipher
{
	private int[] roundKey = new int[4];
	private int rounds = 32;

	XteaCipher(byte[] key, byte[] iv, int padding, int salt, int iterations, int blockSize)
	{
		super(iv, 8, 8, padding, salt, blockSize);
		XteaCore.expandKey(key, roundKey);
		rounds = iterations;

		initialized = true;
		ready = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		XteaCore.cryptBlock(block, roundKey, rounds);
	}
}
