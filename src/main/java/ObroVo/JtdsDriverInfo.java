/*
 * Connection description bound to the jTDS JDBC driver class; createInstance yields a fresh
 * instance of the same kind.
 */
package ObroVo;

class JtdsDriverInfo extends ConnectionBase2
{
    public JtdsDriverInfo() {
        super.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
    }
    
    @Override
    public String getDriverClassName() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }
    
    @Override
    protected ConnectionBase2 createInstance() {
        return new JtdsDriverInfo();
    }
}
