package ObroVo;

class JtdsDriverInfo extends JdbcDriverBase
{
    public JtdsDriverInfo() {
        super.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
    }
    
    @Override
    public String getDriverClassName() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }
    
    @Override
    protected ConnectionBase2 createDriver() {
        return new JtdsDriverInfo();
    }
}
