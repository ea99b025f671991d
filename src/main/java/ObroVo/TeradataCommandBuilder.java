/*
 * Creates its client from the config, the given endpoint and options through SoapConnection.
 */
package ObroVo;

public class TeradataCommandBuilder extends RetrieveVersionHandler{

	@Override
	protected SoapConnection createClient(XmlParserBase e) throws ConnectorException2 {
		 return SoapConnection.createLegacy(this.settings, e, this.connection);
	}

}
