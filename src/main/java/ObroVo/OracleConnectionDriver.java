package ObroVo;

class OracleConnectionDriver extends JdbcDriverBase
{
    @Override
    public String getDriverClassName()
    {
        return "oracle.jdbc.driver.OracleDriver";
    }

    @Override
    protected ConnectionBase2 createDriver()
    {
        return new OracleConnectionDriver();
    }
}
