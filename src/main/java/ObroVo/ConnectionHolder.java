/*
 * Pairs a JDBC Connection with an autoCommit flag, true unless given, and a cacheable flag that
 * always starts true.
 */
package ObroVo;

import java.sql.Connection;

public class ConnectionHolder {
   public Connection connection;
   public boolean autoCommit;
   public boolean cacheable;

   public ConnectionHolder(Connection connection) {
      this(connection, true);
   }

   public ConnectionHolder(Connection connection, boolean autoCommit) {
      this.autoCommit = true;
      this.cacheable = true;
      this.connection = connection;
      this.autoCommit = autoCommit;
   }
}
