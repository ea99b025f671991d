package ObroVo;

/**
 * Block cipher with 8-byte blocks that uses the key schedule of BlockTransform.
 */
class FeedbackCipherMode extends BlockCipher
{
	/**
	 * The key schedule as an array of words.
	 */
	private int[] wordKey = new int[16];
	
	/**
	 * The key schedule as an array of bytes.
	 */
	private byte[] byteKey = new byte[16];
	
	/**
	 * The number of rounds.
	 */
	private int rounds = 16;
	
	/**
	 * Creates the cipher and expands the key.
	 * 
	 * @param key               The key.
	 */
	FeedbackCipherMode(final byte[] key, final byte[] initializer, final int operationVal, final int sequenceNumber, final int inputBlockSize)
	{
		super(initializer, 8, 8, operationVal, sequenceNumber, inputBlockSize);

		this.rounds = BlockTransform.initKey(key, this.wordKey, this.byteKey);
		this.initialized = true;
		this.ready = true;
	}

	/**
	 * Process a block; modes 3 and 4 use the inverse transform.
	 */
    @Override
    protected void processBlock() throws Exception
    {
    	if (this.mode == 4 || this.mode == 3)
    	{
    		BlockTransform.inverseBlock(this.block, this.wordKey, this.byteKey, this.rounds);
    	}
    	else
    	{
    		BlockTransform.forwardBlock(this.block, this.wordKey, this.byteKey, this.rounds);
    	}
    }
}
