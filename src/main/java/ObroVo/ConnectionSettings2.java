package ObroVo;

class ConnectionSettings2 {

  public String value = "";

  public boolean enabled = false;

  public String server;
  public String database;
}
