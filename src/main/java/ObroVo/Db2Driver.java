/*
 * Binds the base connection to one fixed driver class name, and createInstance returns fresh
 * copies of itself.
 */
package ObroVo;

class Db2Driver extends ConnectionBase2 {

  public Db2Driver() {
    super.setDriverClassName("cdata.jdbc.db2.DB2Driver");
  }

  @Override
  public String getDriverClassName() {
    return "cdata.jdbc.db2.DB2Driver";
  }

  @Override
  protected ConnectionBase2 createInstance() {
    return new Db2Driver();
  }
}
