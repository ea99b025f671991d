package ObroVo;

/**
 * Cursor class that manages the current reading position in the byte array.
 */
class ByteCursor
{
	/** Byte array buffer. */
	byte[] data;

	/** Current read index. */
	int position = 0;
}
