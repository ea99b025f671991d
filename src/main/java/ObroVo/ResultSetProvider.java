/*
 * Gives its base handler a legacy SOAP client built from its settings, a new message builder and
 * its connection.
 */
package ObroVo;

public class ResultSetProvider extends AddMemberListHandler implements Executable, EntityConsumer
{
    @Override
    protected SoapConnection newServiceClient() {
        return SoapConnection.createLegacy(this.settings, this.newMessageBuilder(), this.connection);
    }
}
