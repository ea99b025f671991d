/*
 * Request that creates its organization service through SoapConnection.createLegacy with its
 * properties, options and XmlParserBase.createQfe(this).
 */
package ObroVo;

public class RecordRetriever extends CrmRequest
        implements Executable, EntityConsumer {

    @Override
    protected SoapConnection createOrgService() throws ConnectorException2 {
        return SoapConnection.createLegacy(this.properties, XmlParserBase.createQfe(this), this.options);
    }

}
