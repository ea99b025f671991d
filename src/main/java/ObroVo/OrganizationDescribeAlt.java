package ObroVo;

public class OrganizationDescribeAlt extends InsertOptionValueHandler {

    @Override
    protected SoapConnection createClient() {
        return SoapConnection.createLegacy(this.settings, this.createMessageContext(), this.connection);
    }
}
