/*
 * Reads the changes of one CRM entity since a data version, page by page, and emits each change as
 * an output row. execute sends a RetrieveEntityChanges request and repeats it while moreRecords is
 * true; accept, fed by the response parser created with this instance, updates moreRecords and the
 * paging cookie for the next request, then sets the row parameters for each change. The
 * SoapConnection is created once and reused for every page.
 */
package ObroVo;

public class RetrieveEntityChangesOperation extends BaseCrmRequest implements Executable, EntityConsumer {
    /**
     * Placeholders: 0 the entity name from the table setting, 1 the data version, 2 the paging
     * cookie, 3 a single column name from the column set setting; every page asks for up to 5000
     * records with page number 1.
     */
    protected static String requestTemplate = "\n  <soap:Body>\n   <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n       <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" i:type=\"a:RetrieveEntityChangesRequest\">\n           <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n               <a:KeyValuePairOfstringanyType>\n                   <b:key>EntityName</b:key>\n                   <b:value xmlns:c=\"http://www.w3.org/2001/XMLSchema\" i:type=\"c:string\">{0}</b:value>\n               </a:KeyValuePairOfstringanyType>\n               <a:KeyValuePairOfstringanyType>\n                   <b:key>DataVersion</b:key>\n                   <b:value xmlns:c=\"http://www.w3.org/2001/XMLSchema\" i:type=\"c:string\">{1}</b:value>\n               </a:KeyValuePairOfstringanyType>\n               <a:KeyValuePairOfstringanyType>\n                   <b:key>PageInfo</b:key>\n                   <b:value i:type=\"a:PagingInfo\">\n                       <a:Count>5000</a:Count>\n                       <a:PageNumber>1</a:PageNumber>\n                       <a:PagingCookie>{2}</a:PagingCookie>\n                       <a:ReturnTotalRecordCount>false</a:ReturnTotalRecordCount>\n                   </b:value>\n               </a:KeyValuePairOfstringanyType>\n               <a:KeyValuePairOfstringanyType>\n                   <b:key>Columns</b:key>\n                   <b:value i:type=\"a:ColumnSet\">\n                       <a:AllColumns>false</a:AllColumns>\n                       <a:AttributeExpressions/>\n                       <a:Columns xmlns:c=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n                           <c:string>{3}</c:string>\n                       </a:Columns>\n                   </b:value>\n               </a:KeyValuePairOfstringanyType>\n           </a:Parameters>\n           <a:RequestId i:nil=\"true\"/>\n           <a:RequestName>RetrieveEntityChanges</a:RequestName>\n       </request>\n   </Execute>\n </soap:Body>\n</soap:Envelope>";
    /**
     * Set by accept from the response and read by the execute loop; buildRequest sends
     * pagingCookie with the next page.
     */
    boolean moreRecords = false;
    String pagingCookie = "";

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        this.initialize(context);
        AttributeNames.requireValue(AttributeNames.table, this.settings);
        String strURL = this.settings.getProperty(AttributeNames.crmUrl);
        XmlParserBase parser = this.createClientDescriptor();
        SoapConnection conn = this.createClient(parser);

        // Requests further pages while the response reports more records.
        do {
            // The request is rebuilt on each pass so it carries the cookie stored by the latest
            // accept call; in this class only accept changes moreRecords, so the loop stops once a
            // response reports no more records.
            String strRequest = this.buildRequest(context);

            try {
                conn.setHeader(strURL + "/XRMServices/2011/Organization.svc", strRequest);
            } catch (ConnectorException2 e) {
                throw e;
            } catch (Exception ex) {
                throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
            }
        } while (this.moreRecords);

    }

    protected String buildRequest(OperationContext context) throws ConnectorException2 {
        return StringUtils.format(requestTemplate, new String[]{this.settings.getProperty(AttributeNames.table), this.getDataVersion(), this.pagingCookie,
                this.settings.getProperty(AttributeNames.COLUMN_SET)});
    }

    protected XmlParserBase createClientDescriptor() {
        return XmlParserBase.createExecuteResponseParser(this);
    }

    protected SoapConnection createClient(XmlParserBase definition) {
        return SoapConnection.create(this.settings, definition, this.connection);
    }

    protected String encodeCookie(String cookie) {
        // XML-escapes the cookie so it can sit inside the PagingCookie element; null stays null.
        return cookie != null ? StringUtils.escapeXml(cookie) : null;
    }

    /**
     * A version without an exclamation mark, such as v1, becomes v1! followed by a fixed
     * timestamp, while v1!x is kept; v1! also splits into one part, since split drops trailing
     * empty strings, and becomes v1!! plus the timestamp.
     */
    protected String getDataVersion() throws ConnectorException2 {
        String dataVersion = this.settings.getProperty(AttributeNames.dataVersion);
        String[] parts = dataVersion.split("!");
        if (parts.length == 1) {
            dataVersion = parts[0] + "!" + "12/05/2023 00:00:00";
        }

        return dataVersion;
    }

    /**
     * Returns the text before the first exclamation mark, so v1!x gives v1.
     */
    protected String getEntityVersion(String versionName) {
        String[] parts = versionName.split("!");
        return parts[0];
    }

    @Override
    public void accept(Object value) throws ConnectorException2 {
        QueryState result = (QueryState) value;
        this.moreRecords = StringUtils.toBoolean(result.defaultValue, false);
        // The stored cookie is escaped for the next request, while the PagingCookie output below
        // carries the raw text.
        this.pagingCookie = this.encodeCookie(result.comment);
        EntityChange[] arr = result.parameters;

        // An empty change array emits no rows but still updates the paging state; each change
        // emits one row through completeRequest.
        for (int i = 0; i < arr.length; ++i) {
            this.context.setStringParam("DataVersion", this.getEntityVersion(result.name));
            this.context.setStringParam("MoreRecords", result.defaultValue);
            this.context.setStringParam("PagingCookie", result.comment);
            EntityChange change = arr[i];
            this.context.setStringParam("ChangeType", change.type);
            this.context.setStringParam("Id", change.id);

            // Keys and values are paired by position as key0 with value0, key1 with value1, so
            // values must be at least as long as keys.
            for (int j = 0; j < change.keys.length; ++j) {
                this.context.setStringParam("key" + j, change.keys[j]);
                this.context.setStringParam("value" + j, change.values[j]);
            }

            this.context.completeRequest();
        }
    }
}
