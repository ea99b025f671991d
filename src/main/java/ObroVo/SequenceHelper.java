package ObroVo;

/**
 * Sequence function built with the DEFAULT setting; it has no other behavior.
 */
class SequenceHelper extends SequenceFunctionBase
{
	public SequenceHelper()
	{
        super(DEFAULT);
	}	
}
