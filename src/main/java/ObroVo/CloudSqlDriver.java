/*
 * Connection driver variant that reports the Cloud SQL JDBC driver class and creates new instances
 * of itself.
 */
package ObroVo;

class CloudSqlDriver extends ConnectionBase2 {
	@Override
	public String getDriverClassName() {
		return "com.google.cloud.sql.Driver";
	}

	@Override
	protected ConnectionBase2 createInstance() {
		return new CloudSqlDriver();
	}
}
