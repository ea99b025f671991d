/*
 * Binlog event, passing 2 to its base, with query fields.
 */
package ObroVo;

class CrmRequestOptions extends BinlogEvent {
	public int threadId;
	public int executionTime;
	public int errorCode;
	public String query;
	public String schema;

	public CrmRequestOptions() {
		super(2);
	}
}
