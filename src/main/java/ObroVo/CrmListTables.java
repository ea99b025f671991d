/*
 * Lists CRM tables: it initializes from the operation context, builds a metadata XML parser tied
 * to this action, and makes a legacy SOAP connection.
 */
package ObroVo;

public class CrmListTables extends RetrieveAllEntitiesAction implements
		Executable {
	public CrmListTables() {
	}

	@Override
	public void execute(OperationContext data)
			throws ConnectorException2 {
		initialize(data);
		String url = data.getStringParam("crmurl");
		XmlParserBase parser = XmlParserBase.createMetadataXmlParser(this);
		SoapConnection sc = SoapConnection.createLegacy(
				settings,
				parser, connection);
		try {
			// The service address is built from the crmurl parameter; any connector failure here
			// is rethrown as a ListTablesException carrying the original message and cause.
			sc.setHeader(
					url + "/XRMServices/2011/Organization.svc",
					soapBody);
		} catch (ConnectorException2 e) {
			throw CoreExceptions.newError(
					"ListTablesException", ExceptionUtil.getMessage(e),
					e, new Object[] {});
		}
	}
}
