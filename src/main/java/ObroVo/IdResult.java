package ObroVo;

class IdResult {

  public String value = "";

  public boolean enabled = false;

  public String server;
  public String database;
}
