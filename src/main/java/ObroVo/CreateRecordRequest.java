/*
 * Sends a batch of create requests, one per configured entity, in a single wrapped SOAP call, and
 * turns the parsed reply into output rows. execute checks the required settings, builds the
 * payload with buildCreateRequests, and posts it through a connection whose parser is handed this
 * object. accept takes an ExecuteMultipleResults and writes rows by setting values and column
 * indexes on the shared output parameters, then calling completeRequest once per row.
 */
package ObroVo;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class CreateRecordRequest extends BaseCrmRequest implements Executable, EntityConsumer {
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    initialize(context);

    // These checks fail before any request text is built or sent.
    AttributeNames.requireValue(AttributeNames.crmUrl, settings);
    AttributeNames.requireValue("entitycount", settings);
    AttributeNames.requireNonZero(AttributeNames.entitySet, settings);
    AttributeNames.requireNonZero(AttributeNames.requestAttributes, settings);
    AttributeNames.requireNonZero("_persist_serverversion", settings);

    try {
      final String requestExp = buildCreateRequests(context);
      final String baseUrl = settings.getProperty(AttributeNames.crmUrl);

      SoapConnection sender = createRemoteCall(createRequestContext());
      // The request goes to the organization service endpoint under the configured base URL.
      sender.setHeader(baseUrl + "/XRMServices/2011/Organization.svc", requestExp);
    }
    catch (ConnectorException2 error) {
      // Connector errors pass through unchanged; any other exception is rewrapped as a
      // CoreException carrying only its message.
      throw error;
    }
    catch (Exception error) {
      // Create a new exception
      throw CoreExceptions.newError(
          "CoreException",
          ExceptionUtil.getMessage(error));
    }
  }

  @Override
  public void accept(Object results) throws ConnectorException2 {
    // A result of any other type fails here with ClassCastException.
    ExecuteMultipleResults exOptions = (ExecuteMultipleResults) results;

    // a row for each request that succeeded, then, where one failed (it returned no results), its error
    if (!exOptions.items.isEmpty()) {
      ExecuteMultipleResultItem response = null;
      Set<String> keys = null;
      HashMap columns = new HashMap();
      columns.put("success", 0);
      columns.put("requestindex", 1);
      Vector row = null;
      int index = 0;
      int column = 0;
  
      for (int i = 0 ; i < exOptions.items.size(); i++) {
        row = new Vector();
        // A fresh map and row for each item, so every completed row carries its own layout:
        // success at 0, requestindex at 1, result keys from 2 on.
        columns = new HashMap();
        columns.put("success", 0);
        columns.put("requestindex", 1);
        response = exOptions.items.get(i);
        // Skipping applies only when the batch failed; if it succeeded, an item with empty results
        // still yields a row holding just the two fixed columns.
        if (!exOptions.succeeded && response.results.isEmpty())
          continue;
        // A missing or non-numeric request index becomes 0.
        index = StringUtils.parseInt(response.requestIndex, 0);
        row.add("true");
        row.add(index + "");
        column = 2;
        keys = response.results.keySet();
        // Column order follows the result map's key set, e.g. keys id and name land in columns 2
        // and 3.
        for (String key : keys) {
          columns.put(key, column);
          row.add(response.results.get(key));
          column++;
        }

        ConnectionProperties2 cp = context.getOutputParams();
        cp.setHasData(true);
        cp.setColumnIndexes(columns);
        cp.setValues(row);

        context.completeRequest();
      }
    }
    // The error row has its own four-column layout and is emitted after any success rows.
    if (!exOptions.succeeded) {
      HashMap map = new HashMap();

      map.put("success", 0);
      map.put("errorcode", 1);
      map.put("errormessage", 2);
      map.put("requestindex", 3);

      Vector row = new Vector();
      row.add("false");
      row.add(exOptions.errorCode);
      row.add(exOptions.errorMessage);
      row.add(exOptions.requestIndex);

      ConnectionProperties2 cp = context.getOutputParams();
      cp.setHasData(true);
      cp.setColumnIndexes(map);
      cp.setValues(row);

      context.completeRequest();
    }
  }

  /**
   * Overridable hooks that choose the connection and the parser execute uses.
   */
  protected SoapConnection createRemoteCall(XmlParserBase context) {
    return SoapConnection.create(settings, context, connection);
  }

  protected XmlParserBase createRequestContext() {
    return XmlParserBase.createExecuteMultipleResultsParser(this);  
  }

  // Build one create request per entity and wrap them into a single request.
  protected String buildCreateRequests(OperationContext context) throws ConnectorException2 {
    // A missing or non-numeric entitycount parses to 0, so the loop adds nothing and
    // wrapExecuteMultiple gets an empty payload.
    final int    count      = StringUtils.parseInt(settings.getProperty("entitycount"), 0);
    String requestPayload   = "";

    for (int i = 0; i < count; i++) {
      // Each entity's set name and attributes are read from settings by index i.
      final String entitySet         = settings.getProperty(AttributeNames.entitySet, i);
      final String requestAttributes = settings.getProperty(AttributeNames.requestAttributes, i);

      if (StringUtils.isEmpty(entitySet)) {
        throw CoreExceptions.newError(
            "CoreException",
            "The EntitySet attribute is null or empty");
      }

      // The payload grows by one formatted targetRequestXml per entity, each tagged with a fresh
      // random UUID and the CreateRequest and Create names.
      requestPayload += StringUtils.format(
          targetRequestXml, entitySet, requestAttributes, UUID.randomUUID().toString(), "CreateRequest", "Create");
    }

    return wrapExecuteMultiple(requestPayload);
  }
}
