package ObroVo;

class CloudSqlDriver extends AbstractDriver {
	@Override
	public String getDriverName() {
		return "com.google.cloud.sql.Driver";
	}

	@Override
	protected ConnectionBase2 newInstance() {
		return new CloudSqlDriver();
	}
}
