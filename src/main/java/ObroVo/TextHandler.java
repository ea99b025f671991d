package ObroVo;

/**
 * Takes the characters that a reader hands over, as a range of a buffer.
 */
interface TextHandler
{
	void characters(char[] text, int startIndex, int endIndex);
}
