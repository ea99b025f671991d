package ObroVo;

public class ExecuteOperation extends SoapOperation
{
    @Override
    protected SoapConnection createConnection() {
        return SoapConnection.create(this.endpoint, this.getAuthentication(), this.settings);
    }
}
