/*
 * Supplies a SOAP connector built from this action's settings, request factory and connection.
 */
package ObroVo;

public class ExecuteOperation extends AssignAction
{
    @Override
    protected SoapConnection createConnector() {
        return SoapConnection.create(this.settings, this.createRequestFactory(), this.connection);
    }
}
