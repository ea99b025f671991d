/*
 * Holds connection details: server, database, username, schema, password, port, client id, client
 * secret and tenant. All are set once through the constructor; the no-argument form makes every
 * string "" and the port 0. Only client id, secret and tenant have getters here, and clone defers
 * entirely to the base class.
 */
package ObroVo;

public class ServerInfo extends HeaderBase {
  private String username;
  private String password;
  private String schema;
  private String server;
  private long port;
  private String database;
  private String clientId;
  private String clientSecret;
  private String tenant;


  public ServerInfo(String server, String database, String username, String schema, String password, long port, String clientId, String clientSecret, String tenant) {
    this.server = server;
    this.database = database;
    this.username = username;
    this.schema = schema;
    this.password = password;
    this.port = port;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.tenant = tenant;
  }

  public ServerInfo() {
    this.server = "";
    this.database = "";
    this.username = "";
    this.schema = "";
    this.password = "";
    this.port = 0L;
    this.clientId = "";
    this.clientSecret = "";
    this.tenant = "";
  }

  public String getClientId() {
    return this.clientId;
  }

  public String getClientSecret() {
    return this.clientSecret;
  }

  public String getTenant() {
    return this.tenant;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
