/*
 * Request that creates its organization service through SoapConnection.createLegacy with its
 * properties, options and XmlParserBase.createGenericResponseParser(this).
 */
package ObroVo;

public class RecordRetriever extends RemoveItemCampaignAction
        implements Executable, EntityConsumer {

    @Override
    protected SoapConnection createOrgService() throws ConnectorException2 {
        return SoapConnection.createLegacy(this.settings, XmlParserBase.createGenericResponseParser(this), this.connection);
    }

}
