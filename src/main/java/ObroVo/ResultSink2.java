package ObroVo;

/**
 * A sink for receiving events from a statement execution.
 *
 */
public interface ResultSink2
{
	public void setFlags(int count, boolean[] serviceOperations);

	public void setCount(int count);

	public void addRow(String key, int count, int updateStatement, String messageId, boolean[] serviceOperations2);

	public void addNames(String[] keys, boolean[] primaryKeys );
	
	public void addBlob(byte[] oldValues, String itemId, long type, int newValues );
}
