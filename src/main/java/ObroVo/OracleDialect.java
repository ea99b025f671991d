/*
 * Database provider built with default SQL syntax and standard settings. Both copy and clone
 * return a newly configured instance.
 */
package ObroVo;

class OracleDialect extends DatabaseProvider {

  public OracleDialect() {
    super(new SqlSyntax());
    configure(ProviderSettings.STANDARD.getValue());
  }

  @Override
  public String getProviderName() {
    return "Oracle";
  }

  @Override
  public DatabaseProvider copy() {
    return new OracleDialect();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
