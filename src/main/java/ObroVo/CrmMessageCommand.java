package ObroVo;

/**
 * Base of the procedures that send one organization request (AssociateRequest,
 * DisassociateRequest, ExecuteWorkflow): buildRequest puts the request name and body into the
 * properties, the request goes out through the connection's execute operation, and the values
 * of its response (Success and what the response returns, such as Id) make the output row.
 */
abstract class CrmMessageCommand extends CrmCommandBase implements Executable, ResponseCollector {

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        initialize(context);
        ensureSession();
        try {
            buildRequest(context);
            context.execute(messageBuilder.getRevokeOperation(), properties, this);
        } catch (ConnectorException2 e) {
            translateException(e);
        }
    }

    /** Puts the name and the body of the request into the properties. */
    protected abstract void buildRequest(OperationContext context) throws ConnectorException2;

    /** Names the request and records the kind of change it makes on the connection. */
    protected void initRequest(String requestName, String kind) throws ConnectorException2 {
        properties.set("requestname", requestName);
        setConnectionProperty(requestName, kind);
    }

    /** A GUID without braces, checked for its form. */
    protected static String normalizeId(String id) throws ConnectorException2 {
        String value = id == null ? null : id.trim();
        if (value != null && value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return BaseCrmRequest.validateGuid(value);
    }

    /** A failed response raises its error; otherwise its values become the output row. */
    @Override
    public void collect(ConnectionProperties2 response) throws ConnectorException2 {
        if (!StringUtils.toBoolean(response.getProperty("success"), true)) {
            throw new ConnectorException2(StringUtils.defaultIfNull(response.getProperty("errorcode"), "CoreException"),
                    StringUtils.defaultIfNull(response.getProperty("errormessage"), "The request failed."));
        }
        for (String name : response.getNames()) {
            if (!name.equalsIgnoreCase("success")) {
                context.setStringParam(name, response.getProperty(name));
            }
        }
        context.setStringParam("Success", "true");
        context.completeRequest();
    }
}
