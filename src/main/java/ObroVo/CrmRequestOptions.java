package ObroVo;

class CrmRequestOptions extends BinlogEvent {
	public int maxRows;
	public int timeout;
	public int flags;
	public String sqlText;
	public String connectionString;

	public CrmRequestOptions() {
		super(2);
	}
}
