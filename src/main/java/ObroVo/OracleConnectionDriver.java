/*
 * Connection driver that names the Oracle JDBC driver class; createInstance returns a new instance
 * of the same driver.
 */
package ObroVo;

class OracleConnectionDriver extends ConnectionBase2
{
    @Override
    public String getDriverClassName()
    {
        return "oracle.jdbc.driver.OracleDriver";
    }

    @Override
    protected ConnectionBase2 createInstance()
    {
        return new OracleConnectionDriver();
    }
}
