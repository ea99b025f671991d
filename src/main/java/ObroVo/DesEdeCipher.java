/*
 * Triple-DES block cipher that expands key schedules from byte offsets 0, 8 and 16 of the key and
 * runs EDE encryption or decryption on each block.
 */
package ObroVo;

class DesEdeCipher extends BlockCipher
{
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	DesEdeCipher(byte[] key, byte[] salt, int mode, int count, int schemeId)
	{
		super(salt, 8, 8, mode, count, schemeId);
		DesKeySchedule.expand(key, 0, key1);
		DesKeySchedule.expand(key, 8, key2);

		// if DESede 24 bytes, else if DESede-2Key 16 bytes.
		if (key.length == 24)
		{
			key3 = new int[32];
			DesKeySchedule.expand(key, 16, key3);
		}
		else
		{
			// A 16-byte key reuses the first schedule as the third, so K3 equals K1.
			key3 = key1; // 2-key operation
		}

		initialized = true;
		 ready = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		// check if inverse (decryptor)
		if ((mode == 4) || (mode == 3))
		{
			DesCore.decryptEde(block, key1, key2, key3);
		}
		else
		{
			DesCore.encryptEde(block, key1, key2, key3);
		}
	}
}
