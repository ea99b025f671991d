/*
 * The names of the inputs, settings and column attributes that the CRM operations pass to each
 * other in their property bags (the scripts' inputs, the request settings built by the commands,
 * the column attributes of the metadata), and the checks the operations make on required ones.
 * The bags match names without regard to case; the names are kept in lower case where the
 * scripts and the connection give them so.
 */
package ObroVo;

public class AttributeNames {
    // The request settings of an operation
    public static final String crmUrl = "crmurl";
    public static final String crmVersion = "crmversion";
    /** The CRMVersion value of CRM Online; set as crmVersion for an online deployment. */
    public static final String crmOnlineVersion = "CRMOnline";
    public static final String url = "url";
    public static final String organizationName = "organizationname";
    public static final String organizationId = "organizationid";
    public static final String user = "user";
    public static final String password = "password";
    public static final String verbosity = "verbosity";
    public static final String callerId = "CallerId";
    public static final String stsUrl = "stsurl";
    public static final String urnAddress = "urnaddress";
    public static final String soapAction = "soapaction";
    public static final String pricingDecimalPrecision = "pricingdecimalprecision";
    public static final String useNameForPicklistValue = "usenameforpicklistvalue";
    public static final String exposeVirtualSubColumn = "exposevirtualsubcolumn";
    public static final String includeCalculatedColumns = "includecalculatedcolumns";

    // The session values of a sign-in
    public static final String securityData = "securitydata";
    public static final String assertionId = "assertionid";
    public static final String proofToken = "prooftoken";
    public static final String expiredTime = "expiredtime";
    public static final String crmTicket = "crmticket";

    // The inputs of the operations
    public static final String table = "table";
    public static final String idProperty = "id";
    public static final String entitySet = "entityset";
    public static final String entityId = "entityid";
    public static final String entityType = "entitytype";
    public static final String requestId = "requestid";
    public static final String requestAttributes = "requestattributes";
    public static final String alternateAttributes = "alternateattributes";
    public static final String assigneeId = "assigneeid";
    public static final String assigneeType = "assigneetype";
    public static final String targetId = "targetid";
    public static final String listId = "listid";
    public static final String campaignItemId = "campaignitemid";
    public static final String stateCode = "statecode";
    public static final String statusCode = "statuscode";
    public static final String subject = "subject";
    public static final String dataVersion = "dataversion";
    public static final String optionSetInt = "optionsetint";
    public static final String optionSetString = "optionsetstring";
    public static final String globalOptionSet = "globaloptionset";

    // The parts of a paged query
    public static final String fetchXml = "fetchxml";
    public static final String select = "select";
    public static final String query = "query";
    public static final String orderBy = "orderby";
    public static final String top = "top";
    public static final String offset = "offset";
    public static final String pageSize = "pagesize";
    public static final String pageCount = "pagecount";
    public static final String cookieString = "cookiestring";
    public static final String resultsReturned = "resultsreturned";
    /** The column set of a QueryExpression, read as the select list. */
    public static final String COLUMN_SET = select;
    /** The criteria of a QueryExpression, read as the query. */
    public static final String CRITERIA = query;
    public static final String ORDERS = orderBy;
    public static final String PAGE_SIZE = pageSize;
    public static final String PAGE_NUMBER = pageCount;
    /** The rows to read from the start of the page, read as top. */
    public static final String ROW_LIMIT = top;
    /** The rows to skip from the start of the page, read as offset. */
    public static final String ROW_OFFSET = offset;

    // The attributes of a column
    public static final String key = "key";
    public static final String type = "type";
    public static final String readOnly = "readonly";
    public static final String displayNameAttribute = "displayname";
    public static final String displayName = displayNameAttribute;
    public static final String crmDisplayName = "crmdisplayname";
    public static final String internalName = "internalname";
    public static final String logicalName = "logicalname";
    public static final String schemaName = "schemaname";
    public static final String description = "description";
    public static final String referenceName = "referencename";
    public static final String referenceTo = "referenceTo";
    public static final String precision = "precision";
    public static final String scale = "scale";
    public static final String size = "size";
    public static final String values = "values";
    public static final String dateTimeBehavior = "datetimebehavior";
    public static final String changeTrackingEnabled = "changetrackingenabled";
    public static final String partyId = "partyid";
    /**
     * Marks a virtual sub-column (a column read from another one, its parentName): set to "true"
     * as a column attribute, and appended to the alias of the attribute read for it, so that the
     * value can be told apart in the result.
     */
    public static final String virtualSubColumnMarker = "_virtualsubcolumn";
    public static final String parentName = "parentname";
    public static final String ALTERNATE_KEY = virtualSubColumnMarker;
    public static final String ALTERNATE_COLUMN = parentName;
    // The state columns that a state change reads from a row
    public static final String stateColumn = stateCode;
    public static final String statusColumn = statusCode;
    public static final String substatusColumn = subject;

    // The sub-columns of a lookup (id, name, logical name) and of a party list; each with the
    // reference name it is read by and the name it is shown with.
    public static final String idKey = "id";
    public static final String idAttribute = "Id";
    public static final String name = "name";
    public static final String nameAttribute = "Name";
    public static final String logicalNameKey = "logicalname";
    public static final String logicalNameAttribute = "LogicalName";
    public static final String ids = "ids";
    public static final String idsAttribute = "Ids";
    public static final String names = "names";
    public static final String namesAttribute = "Names";
    public static final String logicalNames = "logicalnames";
    public static final String logicalNamesAttribute = "LogicalNames";

    protected AttributeNames() {
    }

    /** Fails when the bag has no value for the name. */
    public static void requireValue(String name, ConnectionProperties2 bag) throws ConnectorException2 {
        if (bag == null || StringUtils.isNullOrEmpty(bag.getProperty(name))) {
            throw CoreExceptions.newError("CoreException", "The attribute {0} is required.", name);
        }
    }

    /** Fails when the bag has no indexed value for the name (name#1, name#2, ...). */
    public static void requireNonZero(String name, ConnectionProperties2 bag) throws ConnectorException2 {
        if (bag == null || bag.getCount(name) == 0) {
            throw CoreExceptions.newError("CoreException", "At least one value of the attribute {0} is required.", name);
        }
    }
}
