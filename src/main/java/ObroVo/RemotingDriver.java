package ObroVo;

/**
 * Opens the engine connection of a database that the remoting server serves, from the
 * connection string the database was configured with.
 */
public interface RemotingDriver {
  CoreConnection connect(String connectionString) throws Exception;
}
