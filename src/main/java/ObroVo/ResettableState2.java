/*
 * Groups the dynamic table with the encoder and decoder stream buffers so a single reset call
 * clears all three together.
 */
package ObroVo;

/**
 * Set of variables which are modified during decoding and can be reset.
 */
class ResettableState2
{
	public DynamicTable dynamicTable;
	public TextBuffer encoderStream;
	public TextBuffer decoderStream;
	
	public ResettableState2()
	{
		dynamicTable = new DynamicTable();
		encoderStream = new TextBuffer();
		decoderStream = new TextBuffer();
	}
	
	public void reset()
	{
		dynamicTable.clear();
		encoderStream.clear();
		decoderStream.clear();
	}
}
