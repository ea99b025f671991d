/*
 * Supplies a SOAP connection built by SoapConnection.createLegacy from the inherited settings,
 * message context and connection.
 */
package ObroVo;

public class OrganizationDescribeAlt extends InsertOptionValueHandler {

    @Override
    protected SoapConnection createConnection() {
        return SoapConnection.createLegacy(this.settings, this.createMessageContext(), this.connection);
    }
}
