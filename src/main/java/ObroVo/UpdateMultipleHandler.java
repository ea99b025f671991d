/*
 * Sends a batch of update requests for several entities in one call to the CRM organization
 * service. execute checks the required settings, builds one update fragment per entity with
 * buildUpdateBatch, wraps them in a single execute-multiple envelope, and passes that to a SOAP
 * connection. The connection's parser reports back through accept, which writes each result's
 * outcome to the context. createClient and getProxyContext are overridable hooks that supply the
 * connection and response parser.
 */
package ObroVo;

import java.util.ArrayList;

public class UpdateMultipleHandler extends BaseCrmRequest implements Executable, EntityConsumer {
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        this.initialize(context);
        // The URL, persisted server version and entity count must be present. The indexed entity
        // set, id and attribute settings are checked with requireNonZero.
        CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, this.settings);
        CrmConnectionKeys.requireValue("_persist_serverversion", this.settings);
        CrmConnectionKeys.requireValue("entitycount", this.settings);

        CrmConnectionKeys.requireNonZero(CrmConnectionKeys.entitySet, this.settings);
        CrmConnectionKeys.requireNonZero(CrmConnectionKeys.idProperty, this.settings);
        CrmConnectionKeys.requireNonZero(CrmConnectionKeys.requestAttributes, this.settings);

        try {
            String requestXml = this.buildUpdateBatch();
            String crmUrl = this.settings.getProperty(CrmConnectionKeys.crmUrl);
            String endpoint = crmUrl + "/XRMServices/2011/Organization.svc";
            XmlParserBase parser = this.getProxyContext();
            SoapConnection client = this.createClient(parser);
            client.setHeader(endpoint, requestXml);
        } catch (ConnectorException2 ex) {
            throw ex;
        } catch (Exception e) {
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
        }
    }

    @Override
    public void accept(Object result) throws ConnectorException2 {
        // The result must be a list of OperationResult. Every item overwrites the same success,
        // errorcode and errormessage parameters and calls completeRequest once, so an empty list
        // sets nothing and completes nothing.
        ArrayList<OperationResult> results = (ArrayList) result;

        for (int i = 0; i < results.size(); ++i) {
            OperationResult item = results.get(i);
            if (item.success) {
                this.context.setStringParam("success", "true");
            } else {
                this.context.setStringParam("success", "false");
                this.context.setStringParam("errorcode", item.errorCode);
                this.context.setStringParam("errormessage", item.errorMessage);
            }

            this.context.completeRequest();
        }

    }

    protected SoapConnection createClient(final XmlParserBase parser) {
        return SoapConnection.create(this.settings, parser, this.connection);
    }

    protected XmlParserBase getProxyContext() {
        return XmlParserBase.createExecuteMultipleResponseParser(this);
    }

    protected String buildUpdateBatch() throws ConnectorException2 {
        // The count comes from entitycount, with 0 passed to parseInt as the fallback. A count of
        // 0 wraps an empty batch.
        int count = StringUtils.parseInt(this.settings.getProperty("entitycount"), 0);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < count; ++i) {
            String entityName = this.settings.getProperty(CrmConnectionKeys.entitySet, i);
            String id = this.settings.getProperty(CrmConnectionKeys.idProperty, i);
            String requestXml = this.settings.getProperty(CrmConnectionKeys.requestAttributes, i);
            if (StringUtils.isNullOrEmpty(entityName)) {
                throw CoreExceptions.newError("CoreException", "The EntitySet attribute is null or empty", new Object[0]);
            }

            if (StringUtils.isNullOrEmpty(id)) {
                throw CoreExceptions.newError("CoreException", "The Id attribute is null or empty", new Object[0]);
            }

            // Fragments are appended in index order. The template receives the entity name,
            // attribute XML, id, and the request type and name, in that order. The attribute XML
            // is not checked for emptiness here, unlike the name and id.
            builder.append(StringUtils.format(targetRequestXml, new String[]{entityName, requestXml, id, "UpdateRequest", "Update"}));
        }

        return wrapExecuteMultiple(builder.toString());
    }
}
