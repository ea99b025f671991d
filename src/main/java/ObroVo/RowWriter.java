/*
 * Table event handler that also takes flag ranges and flat ten-field records.
 */
package ObroVo;

public interface RowWriter extends TableEventHandler
{
	void fillFlags(int start, int count, boolean[] flags);

	void writeRecord(String name, String label, String type, String source, int position, String target, String alias, String value, long size, boolean enabled);
}
