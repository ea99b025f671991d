/*
 * Serves as the base for commands that talk to a CRM service. `initialize` must run first: it
 * loads the query, connection and parameters from the `OperationContext` into fields and fills the
 * shared `properties` bag from the input parameters and connection settings. `ensureSession` then
 * either fills in server settings for token-based schemes or runs a session request, writing each
 * returned value to both the bag and the connection. The instance methods depend on that order.
 * The static helpers read FetchXML and column-set XML, rebuild filter XML, map picklist labels to
 * values and copy equality filters from a WHERE clause into a bag. Per-record outcomes of bulk
 * operations become rows of the `LastResultInfo` table in the connection's session store.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class CrmCommandBase {

    public static String hashDelimiter = "#";
    public static String pipeDelimiter = "|";

    /**
     * Statement being run. `fetchResultRows` takes its column list to name result values by
     * position.
     */
    protected QueryExpression query;
    /**
     * Set by `initialize`. `getServerVersion`, `getLanguageCode` and `getPricingPrecision` cast it
     * to `CrmExecutor`, so for those paths the context passed in must also be a `CrmExecutor`.
     */
    protected OperationContext context = null;
    /**
     * Source of every setting read here. Session and server values are written back to it with
     * `setSetting`, so later reads of the same connection see them.
     */
    protected CoreConnection connection;
    /**
     * Parameter values bound when `fetchResultRows` runs its SELECT.
     */
    protected EmptyList parameters;
    /**
     * True when the connection's `InternetFacingDeployment` flag is true; otherwise whatever
     * `ConnectionFactory.isInternetFacing` reports.
     */
    protected boolean internetFacing;
    /**
     * Scheme captured once in `initialize`; `translateException` uses it, while `ensureSession`
     * and `fillMissingServerSettings` read the setting again.
     */
    protected String authScheme;
    /**
     * Property bag handed to every operation this command executes; filled by `initialize` and
     * extended with session values by `execute`.
     */
    protected ConnectionProperties2 properties = null;

    /**
     * Deployment kind reported by `ConnectionFactory`; only the online value changes what
     * `initialize` writes to the bag.
     */
    protected CrmVersion deploymentType;
    /**
     * Created in `initialize` only while still null, so a resolver assigned before that call is
     * kept and passed to `retrieveHelper`.
     */
    protected LogicalNameResolver metadataCache = null;
    /**
     * Boolean form of the connection's `useNameForPicklistValue` setting.
     */
    protected boolean localizedNames;
    /**
     * Built from the connection in `initialize`. Supplies the endpoint URL, the token validity
     * check and the operations run for server version, language code and pricing precision.
     */
    protected CrmConnectionBase messageBuilder = null;

    /**
     * Built after `metadataCache` is guaranteed non-null, because it receives that resolver.
     */
    protected FetchXmlBuilder retrieveHelper;
    protected ConnectionLogger sessionConfig = null;

    /// <summary>
    /// Initialize command: takes query, connection and parameters from the context
    /// and copies the connection settings into the property bag.
    /// </summary>
    protected void initialize(OperationContext context) throws ConnectorException2 {
        // get the query object from the indexing map

        this.context = context;
        
        // The three attributes are cast without checks. The connection must be present, since
        // nearly every later line dereferences it.
        query = (QueryExpression) context.getRawAttribute("query");
        connection = (CoreConnection) context.getRawAttribute("connection");
        parameters = (EmptyList) context.getRawAttribute("parameters");

        // Created before the bag is filled, because its endpoint URL is one of the first values
        // stored.
        messageBuilder = ConnectionFactory.createConnection(connection);
        properties = new ConnectionProperties2();
        // Input parameters are copied first, so every `set` below overrides an input value with
        // the same key.
        properties.copyFrom(context.getInputParams());
        sessionConfig = connection.getConnection();
        
        // Copied only when the context holds a non-empty value; an empty one leaves the bag
        // untouched.
        if (!StringUtils.isNullOrEmpty(this.context.getStringParam("iterator@key"))) {
            properties.set("iterator@key", this.context.getStringParam("iterator@key"));
        }        

        // add CRM connection url to properties
        properties.set(CrmConnectionKeys.crmUrl, this.messageBuilder.getEndpointUrl());

        // The raw setting strings are copied as they are, including an absent value.
        properties.set(CrmConnectionKeys.useNameForPicklistValue, connection.getSetting(CrmConnectionKeys.useNameForPicklistValue));
        properties.set(CrmConnectionKeys.exposeVirtualSubColumn, connection.getSetting(CrmConnectionKeys.exposeVirtualSubColumn));
        properties.set(CrmConnectionKeys.includeCalculatedColumns, connection.getSetting(CrmConnectionKeys.includeCalculatedColumns));

        // Resolved once here; only `VERSION_ONLINE` adds a fixed CRM version to the bag.
        deploymentType = ConnectionFactory.getCrmVersion(connection);

        // Set the CRM Version for CRM Online
        if (deploymentType == CrmVersion.VERSION_ONLINE) {
            properties.set(CrmConnectionKeys.crmVersion, CrmConnectionKeys.crmOnlineVersion);
        }
        
        /* if InternetFacingDeployment is not set,
         * ask the connection factory
         */
        internetFacing = connection.getBoolean("InternetFacingDeployment", false);
        // An explicit `true` on the connection wins. Only `false` or an absent flag falls through
        // to the factory check.
        if (internetFacing == false) {
            internetFacing = ConnectionFactory.isInternetFacing(connection);
        }

        // -- get logical name resolver
        if (metadataCache == null) {
                metadataCache = new LogicalNameResolver(connection);
        }

        // Must follow the resolver creation above, since it takes `metadataCache` as an argument.
        retrieveHelper = new FetchXmlBuilder(this.connection, this.metadataCache);
        
        // Defaults to `true` when the setting yields no boolean.
        localizedNames = StringUtils.toBoolean(connection.getSetting(CrmConnectionKeys.useNameForPicklistValue), true);
        // Either flag alone is accepted. Both set to `true` stop initialization with an error
        // before any further properties are copied.
        if (connection.getBoolean("useDisplayNames", false) && connection.getBoolean("useSchemaNames", false)) {
            throw CoreExceptions.newError("ADOCoreException", "UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.");
        }
        // Kept for `translateException`, which chooses the OAuth-specific expiry exception from
        // it.
        authScheme = connection.getSetting("authscheme");
        // just copy the appropriate connection properties in the property bag
        ConnectionParameterCopier.copyConnectionSettings(context, connection, properties);
        // the timeout of the data access: the statement's query timeout, else the connection's Timeout
        Object timeout = context.getRawAttribute("timeout");
        // Only a positive `Integer` is used. For example, 30 stores "30"; 0, a negative number or
        // a non-Integer leaves whatever the copier above wrote.
        if (timeout instanceof Integer && ((Integer) timeout).intValue() > 0) {
            properties.set(CrmConnectionKeys.TIMEOUT, timeout.toString());
        }
        // the connection's CallerId, unless the operation was given its own
        if (StringUtils.isNullOrEmpty(properties.getProperty(CrmConnectionKeys.callerId))) {
            // The connection's value is copied only when the bag has no caller id yet;
            // `applyOwnerId` can later replace it per statement.
            properties.set(CrmConnectionKeys.callerId, connection.getSetting(CrmConnectionKeys.callerId));
        }
        // Set unconditionally after the copy, so an input or connection value under this key does
        // not survive.
        properties.set("OAuthVersion", "2.0");

        // Adds the callback flag only when `IsCDataApp` parses as `true`; absent or unparseable
        // values count as `false`.
        if (StringUtils.toBoolean(this.properties.getProperty("IsCDataApp"), false)) {
            this.properties.set("useCDataCallback", "true");
        }
                
        // The `OAuthRequestHandler` subclass skips the OAuth settings step below; every other
        // command applies it.
        if (this instanceof OAuthRequestHandler) {
            return; // the OAuth procedures get their token themselves
        }
        // A fresh `OAuthSettings` supplies the client and callback settings objects that the
        // applier fills from the connection and bag.
        OAuthSettings oAuthSettings = new OAuthSettings();
        OAuthSettingsApplier.apply(this.connection, this.properties,
                                   oAuthSettings.getClientSettings(),
                                   oAuthSettings.getCallbackSettings(), OAuthSettingsApplier.defaultOptions);
    }

    /**
     * Requires a completed `initialize`. The four token-based schemes, matched case-insensitively,
     * skip session creation. Any other scheme runs `execute` when the connection has no stored
     * security data or the `messageBuilder` judges the token expired. A valid session leaves
     * everything as it is.
     */
    protected void ensureSession() throws ConnectorException2 {
        // token based schemes need no session
        String authScheme = connection.getSetting("authscheme");
        if (StringUtils.equalsIgnoreCase(authScheme, "OAuth") ||
                StringUtils.equalsIgnoreCase(authScheme, "AzureAD") ||
                StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal") ||
                StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")) {
            fillMissingServerSettings(); // but they need the server settings that a sign-in reads
            return;
        }

        // May be null when no session was created yet; it is passed as is to the validity check.
        String expiredTm = connection.getSetting("_persist_sessionexpiredtime");
        // The check short-circuits: when the security data is empty, `isTokenValid` is not called
        // and a new session is created directly.
        if (StringUtils.isNullOrEmpty(connection.getSetting("_persist_sessionsecuritydata")) || !messageBuilder.isTokenValid(properties, expiredTm)) {
            // we dont have valid session!
            // create new session now..
            execute(context);
        }
    }

    /// <summary>
    /// First time authentication, authenticate user and get additional session info
    /// like server version, language code and pricing precision.
    /// </summary>
    private void execute(OperationContext context) throws ConnectorException2 {

        // A `ConnectorException2` from the request or from the three follow-up lookups is rethrown
        // as `SessionCreationException`, keeping the original code and message.
        try {

                // create request for session handling
                SessionRequest request = new SessionRequest(false);

                // The request's output lands in `result.values`, read key by key below.
                OperationResult result = new OperationResult();
                // execute request
                context.execute(request, properties, result);

                // Each of the five session values is stored twice: in the bag for the rest of this
                // command and on the connection for later commands. An empty value is skipped, so
                // a previous value of that key stays.
                if (!StringUtils.isNullOrEmpty(result.values.getProperty("_persist_sessionassertionid"))) {
                    properties.set(CrmConnectionKeys.assertionId, result.values.getProperty("_persist_sessionassertionid"));
                    connection.setSetting("_persist_sessionassertionid", result.values.getProperty("_persist_sessionassertionid"));
                }
                if (!StringUtils.isNullOrEmpty(result.values.getProperty("_persist_sessionprooftoken"))) {
                    properties.set(CrmConnectionKeys.proofToken, result.values.getProperty("_persist_sessionprooftoken"));
                    connection.setSetting("_persist_sessionprooftoken", result.values.getProperty("_persist_sessionprooftoken"));
                }
                // This is the value whose absence on the connection makes `ensureSession` create a
                // session.
                if (!StringUtils.isNullOrEmpty(result.values.getProperty("_persist_sessionsecuritydata"))) {
                    properties.set(CrmConnectionKeys.securityData, result.values.getProperty("_persist_sessionsecuritydata"));
                    connection.setSetting("_persist_sessionsecuritydata", result.values.getProperty("_persist_sessionsecuritydata"));
                }
                // Read back by `ensureSession` as the expiry passed to the token validity check.
                if (!StringUtils.isNullOrEmpty(result.values.getProperty("_persist_sessionexpiredtime"))) {
                    properties.set(CrmConnectionKeys.expiredTime, result.values.getProperty("_persist_sessionexpiredtime"));
                    connection.setSetting("_persist_sessionexpiredtime", result.values.getProperty("_persist_sessionexpiredtime"));
                }
                if (!StringUtils.isNullOrEmpty(result.values.getProperty("_persist_sessioncrmticket"))) {
                    properties.set(CrmConnectionKeys.crmTicket, result.values.getProperty("_persist_sessioncrmticket"));
                    connection.setSetting("_persist_sessioncrmticket", result.values.getProperty("_persist_sessioncrmticket"));
                }

                // Runs after the session values are in the bag, so these lookups go out with the
                // new session.
                String languageCode = getLanguageCode();
                String serverVersion = getServerVersion();
                String pricingPrecision = getPricingPrecision();

                // The bag key is `languageCode`, while the connection key is
                // `_persist_languagecode`.
                properties.set("languageCode", languageCode);
                properties.set("_persist_serverversion", serverVersion);
                properties.set(CrmConnectionKeys.pricingDecimalPrecision, pricingPrecision);

                connection.setSetting("_persist_languagecode", languageCode);
                connection.setSetting("_persist_serverversion", serverVersion);
                connection.setSetting("_persist_pricingprecision", pricingPrecision);
        }
        catch (ConnectorException2 e) {
            throw new SessionCreationException(e.getCode(), StringUtils.getMessage(e), e);
        }

    }

    /**
     * Does nothing for other schemes. For the four token-based schemes, each of the three server
     * values is fetched only when the bag lacks it, and is then stored in both the bag and the
     * connection. Calling it twice therefore costs no extra requests once the values are present.
     */
    protected void fillMissingServerSettings() throws ConnectorException2 {
        String authScheme = connection.getSetting("authscheme");
        if (StringUtils.equalsIgnoreCase(authScheme, "OAuth") ||
                StringUtils.equalsIgnoreCase(authScheme, "AzureAD") ||
                StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal") ||
                StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")) {
            // Needs `context` to be a `CrmExecutor`, because `getServerVersion` casts it.
            if (StringUtils.isNullOrEmpty(properties.getProperty("_persist_serverversion"))) {
                String serverVersion = getServerVersion();
                properties.set("_persist_serverversion", serverVersion);
                connection.setSetting("_persist_serverversion", serverVersion);
            }
            if (StringUtils.isNullOrEmpty(properties.getProperty("_persist_languagecode"))) {
                String languageCode = this.getLanguageCode();
                properties.set("_persist_languagecode", languageCode);
                connection.setSetting("_persist_languagecode", languageCode);
            }
            if (StringUtils.isNullOrEmpty(properties.getProperty("_persist_pricingprecision"))) {
                String pricingPrecision = getPricingPrecision();
                properties.set("_persist_pricingprecision", pricingPrecision);
                connection.setSetting("_persist_pricingprecision", pricingPrecision);
            }
        }
    }

    /**
     * Matching ignores case because the input is lowercased first. Lookup, owner, GUID and
     * option-set types all become `"string"`; an unknown type throws. Example: `"Money"` becomes
     * `"money"`, which maps to `"decimal"`.
     */
    protected String mapAttributeType(String type) throws ConnectorException2 {
        String dataType;

        String lowerType = type.toLowerCase();
        if (lowerType.equals("uniqueidentifier"))
            dataType = "string"; // GUID as text
        else if (lowerType.equals("picklist"))
            dataType = "string";
        else if (lowerType.equals("multipicklist"))
            dataType = "string";
        else if (lowerType.equals("primarykey"))
            dataType = "string";
        else if (lowerType.equals("bigint"))
            dataType = "long";
        else if (lowerType.equals("money"))
            dataType = "decimal";
        else if (lowerType.equals("memo"))
            dataType = "string";
        else if (lowerType.equals("virtual"))
            dataType = "string";
        else if (lowerType.equals("decimal"))
            dataType = "decimal";
        else if (lowerType.equals("float"))
            dataType = "double";
        else if (lowerType.equals("boolean"))
            dataType = "bool";
        else if (lowerType.equals("string"))
            dataType = "string";
        else if (lowerType.equals("lookup"))
            dataType = "string";
        else if (lowerType.equals("entityname"))
            dataType = "string";
        else if (lowerType.equals("state"))
            dataType = "string";
        else if (lowerType.equals("datetime"))
            dataType = "datetime";
        else if (lowerType.equals("integer"))
            dataType = "int";
        else if (lowerType.equals("owner"))
            dataType = "string";
        else if (lowerType.equals("status"))
            dataType = "string";
        else if (lowerType.equals("managedproperty"))
            dataType = "string";
        else if (lowerType.equals("customer"))
            dataType = "string";
        else if (lowerType.equals("partylist"))
            dataType = "string";
        else if (lowerType.equals("double"))
            dataType = "double";
        else
            throw CoreExceptions.newError("ADOCoreException", "The type {0} could not be resolved.", type);

        // Reached only when one of the branches matched, since the final else throws.
        return dataType;
    }

    /**
     * Builds one `LastResultInfo` row. The values go in the order Success, ErrorStatusCode,
     * ErrorMessage, ErrorDescription, AffectedRows, ObjectId, matching positions 0 to 5 that
     * `writeResultInfo` puts in `affectedDict`. Example failure with a null code and message:
     * "false", "0", "", "", "0", id. A success gives "true", "", "", "", "1", id.
     */
    protected void saveResultInfo(OperationContext context, HashMap affectedDict, String objectId, boolean result, String errStatusCode, String errMessage) throws ConnectorException2 {
        // instantiate property bag
        ConnectionProperties2 bag = new ConnectionProperties2();
        // Marks the bag as a data row for the session store rather than a plain property set.
        bag.setResultRow(true);

        // get session store
        SessionStore store = connection.getSessionStore();
        Vector values = new Vector();
        values.add(result ? "true" : "false");
        if (!result) {
            // A missing status code becomes "0" and a missing message becomes "", so failure rows
            // never hold null in these columns.
            values.add(StringUtils.isNullOrEmpty(errStatusCode) ? "0" : errStatusCode);
            values.add(StringUtils.isNullOrEmpty(errMessage) ? "" : errMessage);
            values.add(""); // ErrorDescription
            values.add("0"); // AffectedRows
        } else {
            values.add(""); // ErrorStatusCode
            values.add(""); // ErrorMessage
            values.add(""); // ErrorDescription
            values.add("1"); // AffectedRows
        }
        values.add(objectId); // ObjectId
        // Column name to position mapping, so the store can place each value of the `Vector` by
        // index.
        bag.setColumnIndexes(affectedDict);
        bag.setValues(values);

        // save row
        try {
            // Any store failure is rethrown as `ConnectorException2` carrying the original
            // message.
            store.insertRow("LastResultInfo", bag);
        } catch (Exception ex) {
            throw new ConnectorException2("", ExceptionUtil.getMessage(ex), ex);
        }
        
        // After the row is saved, the OAuth settings are applied again, this time with no client
        // or callback settings objects.
        properties.set("OAuthVersion", "2.0");
        OAuthSettingsApplier.apply(this.connection, this.properties, null, null, OAuthSettingsApplier.defaultOptions);
    }

    /**
     * Returns 100 unless the `batchsize` setting gives more. Values below 100 are raised to 100,
     * and text that does not parse keeps 100. Example: "50" gives 100, "500" gives 500.
     */
    protected int getBatchSize() throws ConnectorException2 {
        int batchSize = 100;
        String tmp = connection.getSetting("batchsize");

        if (!StringUtils.isNullOrEmpty(tmp)) {
            batchSize = StringUtils.toInt(tmp, batchSize);
            if (batchSize < 100)
                batchSize = 100; // check minimum boundary
        }
        return batchSize;
    }

    /// <summary>
    /// Runs the SELECT of a bulk command; a row's values are named by the SELECT's columns
    /// and by the command's columns in their order (a null value as null:name)
    /// </summary>
    protected ConnectionProperties2[] fetchResultRows(String select) throws ConnectorException2 {

        // Collects one bag per result row; converted to an array at the end.
        Vector bags = new Vector();
        ColumnAlterSpec rows = null;
        try {
            // Parses the SELECT text and runs it with the command's own parameter values.
            rows = new StatementCreator().createDescriptorFor(connection, QueryExpression.parse(select)).execute(parameters);
            ColumnMetadata[] columns = rows.getColumns();
            // Column list of the command's own statement; its i-th entry names the i-th result
            // column.
            ExpressionList targets = query.getStatement().getColumns();
            while (rows.next()) {
                ConnectionProperties2 bag = new ConnectionProperties2();
                for (int i = 0; i < columns.length; i++) {
                    // Every value is read as VARCHAR and stored as text.
                    Object value = rows.getValueAt(i, java.sql.Types.VARCHAR);
                    // Example: result column "accountid" at position 0, command column "Id", value
                    // "A1" stores accountid=A1 and Id=A1. A null value stores "null:accountid" and
                    // "null:Id", both with "". Positions past the command's column count get only
                    // the SELECT's name.
                    for (String name : new String[] {columns[i].getColumnName(),
                            i < targets.size() ? ((ColumnExpression) targets.get(i)).getName() : null}) {
                        if (name != null) {
                            bag.set(value == null ? "null:" + name : name, value == null ? "" : value.toString());
                        }
                    }
                }
                bags.add(bag);
            }
            // Closed on the normal path here, and in the catch block below on failure.
            rows.close();
        } catch (Exception ex) {
            // An error while closing is swallowed so that the original exception is the one
            // reported.
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception ignored) {
                }
            }
            throw new ConnectorException2("", ExceptionUtil.getMessage(ex), ex);
        }

        return (ConnectionProperties2[]) bags.toArray(new ConnectionProperties2[bags.size()]);
    }

    /// <summary>
    /// Write result info for bulk command
    /// </summary>
    protected void writeResultInfo( Vector multipleResults) throws ConnectorException2 {
        // get session store
        SessionStore store = connection.getSessionStore();
        // The table is dropped first, so each call leaves only the results of this batch.
        try {
            store.dropTable("LastResultInfo");
        } catch (Exception ex) {
            throw new ConnectorException2("", ExceptionUtil.getMessage(ex), ex);
        }

        // create columns for session info

        ColumnMetadata[] columns = {
                    new ColumnMetadata("Id", 12, 36)
        };
        try {
            store.createColumns(columns);
        } catch (Exception ex) {
            throw new ConnectorException2("", ExceptionUtil.getMessage(ex), ex);
        }
        
        // save affected rows affectedDict
        HashMap affectedDict = new HashMap();
        // Positions 0 to 5 must follow the value order built in `saveResultInfo`.
        int position = 0;
        affectedDict.put("Success", position++);
        affectedDict.put("ErrorStatusCode", position++);
        affectedDict.put("ErrorMessage", position++);
        affectedDict.put("ErrorDescription", position++);
        affectedDict.put("AffectedRows", position++);
        affectedDict.put("Id", position++);

        // Each entry must be a `FetchQuery`. `success` is read case-insensitively as a boolean and
        // defaults to `false`; error code and message are read only for failures.
        for (int i = 0; i < multipleResults.size(); i++) {
            FetchQuery obj = (FetchQuery) multipleResults.get(i);
            String errStatus = "";
            String statusMessage = "";
            boolean result = StringUtils.toBoolean(obj.getValue("success"), false);
            if (!result) { // error....
                errStatus = obj.getValue("errorcode");
                statusMessage = obj.getValue("errormessage");
            }
            // Writes one row for every result, successful or not.
            this.saveResultInfo(context, affectedDict, obj.getValue("Id"), result, errStatus, statusMessage);
            if (result) { // a record row per changed record gives the statement's count
                // `Id` is set before `completeRequest`, so each completed request reports the id
                // of its own record.
                context.setStringParam("Id", obj.getValue("Id"));
                context.completeRequest();
            }
        }
    }

    /// <summary>
    /// Strip Guid braces
    /// </summary>
    protected String stripBraces(String id) throws ConnectorException2 {
        // Removes braces only when both are present. `"{abc}"` becomes `"abc"`, while `"{abc"` and
        // `"abc}"` come back unchanged.
        if (id.startsWith("{") && id.endsWith("}")) {
      	  id = id.substring(1, id.length()-1);
        }
        return id;
    }

    /// <summary>
    /// Retrieves server version from current messagebuilder
    /// </summary>
    protected String getServerVersion() throws ConnectorException2 {
        // Runs the builder's `getMergeOperation` endpoint through the context. Success means the
        // result's `success` equals `"true"` ignoring case; anything else throws with code
        // `GetServerVersion2011` and both error fields in the message.
        OperationResult result = new OperationResult();
		Executable endpoint = messageBuilder.getMergeOperation();
		((CrmExecutor)this.context).execute(endpoint, this.properties, result);

        boolean success = StringUtils.equalsIgnoreCase(result.values.getProperty("success"), "true");
        if (success)
            return result.values.getProperty("serverversion");
        else {
            String errorCode = result.values.getProperty("errorcode");
            String errorMessage = result.values.getProperty("errormessage");
            // throw exception
            throw new ConnectorException2("GetServerVersion2011", StringUtils.format("Failed to obtain server version, error code: {0}, error message: {1}.", new String[]{errorCode, errorMessage}));
        }
    }

    /**
     * Uses the `languageCode` setting, or "1033" when empty. Only the value `auto`, in any case,
     * triggers the grant operation, whose first result row supplies the code; an empty code there
     * also falls back to "1033".
     */
    protected String getLanguageCode() throws ConnectorException2 {
        String languageCode = connection.getSetting("languageCode");
        if (StringUtils.isNullOrEmpty(languageCode))
            languageCode = "1033";
        if (StringUtils.equalsIgnoreCase(languageCode, "auto")) {
    		Executable endpoint = messageBuilder.getGrantOperation();
            ConnectionProperties2[] bags = ((CrmExecutor)this.context).executeMulti(endpoint, this.properties);
            if (bags != null)
                languageCode = StringUtils.defaultIfEmpty(bags[0].getProperty("languageCode"), "1033");
        }
        return languageCode;
    }

    /**
     * The `_defaultprecision` setting wins over `defaultprecision`; with neither set, "2" is used.
     * Example: "" and "4" give "4". `auto`, in any case, asks the grant operation for
     * `pricingdecimalprecision`, with "2" when that value is empty.
     */
    protected String getPricingPrecision() throws ConnectorException2 {
        String pricingPrecision = connection.getSetting("_defaultprecision");
        if (StringUtils.isNullOrEmpty(pricingPrecision)) {
            pricingPrecision = connection.getSetting("defaultprecision");
            if (StringUtils.isNullOrEmpty(pricingPrecision))
                pricingPrecision = "2";
        } 
        
        if (pricingPrecision.toLowerCase().equals("auto")) {
    		Executable endpoint = messageBuilder.getGrantOperation();
            ConnectionProperties2[] bags = ((CrmExecutor)this.context).executeMulti(endpoint, this.properties);
            if (bags != null) {
                pricingPrecision = StringUtils.defaultIfEmpty(bags[0].getProperty("pricingdecimalprecision"), "2");
            }
        }
        return pricingPrecision;
    }

    /// <summary>
    /// Passes the caller id given among the columns as an additional property
    /// to the CRM operation.
    /// </summary>
    protected void applyOwnerId(Hashtable alternateKeys) throws ConnectorException2 {
        // Keys are lowercased column names, so the caller id key is lowercased for the lookup.
        // Only a non-empty value replaces the caller id that `initialize` put in the bag. Any
        // error while reading the value is rethrown as `ConnectorException2`.
        if (alternateKeys.containsKey(CrmConnectionKeys.callerId.toLowerCase())) { 
            String userId = "";
            ColumnExpression columnId = (ColumnExpression)alternateKeys.get(CrmConnectionKeys.callerId.toLowerCase());
            try {
                // either a direct value or a parameter
                if (columnId.hasValue()) {
                    userId = columnId.getParameter().getString("");
                } else if (columnId.isParameter()) {
                    userId = columnId.getParameter().getString("");
                }

                if (!StringUtils.isNullOrEmpty(userId)) {
                    properties.set(CrmConnectionKeys.callerId, userId);
                }

            } catch (Exception e) {
                throw new ConnectorException2( "", ExceptionUtil.getMessage(e), e);
            }
        }
    }

    /**
     * For each inserted column, reads the `MappingAttribute` property of the matching column
     * filter. A mapping is split on ";" and lowercased into the list stored under the lowercased
     * column name. Example: column "AcctNo" with "accountnumber;Name" gives {"acctno":
     * ["accountnumber", "name"]}. A second mapped column throws, because the list is already
     * filled.
     */
    protected Hashtable<String, ArrayList<String>> buildAlternateKeys(ColumnFilter columnFilters, Hashtable insertValues) throws ConnectorException2 {
        Enumeration insertEnum = insertValues.elements();
        ArrayList<String> arrayList = new ArrayList();
        Hashtable alternateKeys = new Hashtable();
        while(insertEnum.hasMoreElements()) {
            ColumnExpression columnExpr = (ColumnExpression)insertEnum.nextElement();
            String mappingAttrName = columnFilters.getColumn(columnExpr.getName()).getProperty("MappingAttribute");
            if (!StringUtils.isNullOrEmpty(mappingAttrName)) {
                if (arrayList.size() > 0) {
                    throw new ConnectorException2( "CoreException", "Only one alternate key could used in upsert.");
                }
                String[] strings = StringUtils.split(mappingAttrName, true, ";");
                for (int n=0; n < strings.length; n++) {
                    arrayList.add(strings[n].toLowerCase());
                }
                
                alternateKeys.put(columnExpr.getName().toLowerCase(), arrayList);
            }
        }
        
        return alternateKeys;
    }

    /**
     * Writes directly to the connection, not to the `properties` bag.
     */
    protected void setConnectionProperty(String propertyName, String stringValue) throws ConnectorException2 {
        connection.setSetting(propertyName, stringValue);
    }

    /**
     * Never returns normally: both paths throw. The expired-token text is compared with the
     * exception code ignoring case. It becomes `OAuthSessionExpiredException` only when the scheme
     * read in `initialize` is `OAuth`, otherwise `SessionExpiredException`. Any other code is
     * wrapped as a `CoreException`.
     */
    public ConnectorException2 translateException(ConnectorException2 exception) throws ConnectorException2 {
        // session expiration gets its own exception type
        if (StringUtils.equalsIgnoreCase(exception.getCode(), "The security context token is expired or is not valid")) {
            if (StringUtils.equalsIgnoreCase(this.authScheme, "OAuth"))
                throw new OAuthSessionExpiredException("CoreException", exception);
            else
                throw new SessionExpiredException("CoreException", exception);
        }
        
        throw CoreExceptions.newError("CoreException", StringUtils.getMessage(exception), exception);
    }    
    
    /// <summary>
    /// Matches the incoming value with the mapping option set and returns the associated value.
    /// The option set holds one entry per line; the parts of an entry are divided by tab:
    /// label value [language]
    /// </summary>
    public static String mapPicklistValue(String memberName, String memberType, String picklistValue, String mappingOptionSet, String languageCode) throws ConnectorException2 {
        // An empty option set, an empty value or `EmptyValue.VALUE` passes the value through
        // untouched.
        if (StringUtils.isNullOrEmpty(mappingOptionSet) || StringUtils.isNullOrEmpty(picklistValue) ||
            EmptyValue.VALUE.equals(picklistValue)) {
            return picklistValue;
        }

        // One entry per line; the check below returns the input when the split yields nothing.
        String[] mappingOptionSets = mappingOptionSet.split("\n");
        // just pass on if no option sets are specified
        if (mappingOptionSets == null || mappingOptionSets.length <= 0) {
            return picklistValue;
        }

        StringBuilder usablePickListValuesBuilder = new StringBuilder();

        // Member types not named in the branches below, such as `string`, fall through and return
        // the value unchanged.
        memberType = memberType.toLowerCase();
        // For lookup, owner and customer members, the lowercased value must equal a whole line of
        // the set, and that line replaces the value. Example: "Account" against "account\ncontact"
        // gives "account". A miss throws, listing the lines joined by commas.
        if (memberType.equals("lookup") ||
            memberType.equals("owner") ||
            memberType.equals("customer")) { // just throw invalid list message if value cannot be resolved...
            boolean exists = false;
            for (int i = 0; i < mappingOptionSets.length; i++) {
                if (picklistValue.toLowerCase().equals(mappingOptionSets[i])) {
                    picklistValue = mappingOptionSets[i];
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                throw CoreExceptions.newError("ADOCoreException", "The value of {0} must be one of the values present in the following list: {1}", memberName, mappingOptionSet.replace('\n', ','));
            }
        } else if (memberType.equals("picklist") || memberType.equals("status") || memberType.equals("state")) {
            // Example: line "Active\t1\t1033" with value "active" and language "1033" yields "1";
            // with language "1036" it does not match. Two-part lines, or any line when no language
            // code is given, match on the label alone and yield the second part. With a language
            // code, lines of other lengths are skipped.
            boolean exists = false;
            for (int i = 0; i < mappingOptionSets.length; i++) {
                if (!StringUtils.isNullOrEmpty(mappingOptionSets[i])) {
                  String[] pair = mappingOptionSets[i].split("\t");
                  if(pair.length != 2 && languageCode !=null) {
                      if(pair.length == 3 ) {
                        // Labels are gathered only for the error message; they cover the lines
                        // checked before a match.
                        usablePickListValuesBuilder.append(pair[0]).append(",");
                        // the value must match and the entry must have the requested language
                        if (picklistValue.toLowerCase().equals(pair[0].toLowerCase())
                                && languageCode.equals(pair[2].toLowerCase())) {
                          exists = true;
                          picklistValue = pair[1];
                          break;
                        }
                      }
                  } else {
                    usablePickListValuesBuilder.append(pair[0]).append(",");
                    if (picklistValue.toLowerCase().equals(pair[0].toLowerCase())) {
                        exists = true;
                        picklistValue = pair[1];
                        break;
                    }
                  }
              }
            }
            if(!exists) {
                throw CoreExceptions.newError("ADOCoreException", "The value of {0} must be one of the values present in the following list: {1}", 
                        memberName, usablePickListValuesBuilder.substring(0, usablePickListValuesBuilder.length()-1));
            }
        }
        else if (memberType.equals("multipicklist")) {
    		// Each ";"-separated part is lowercased and looked up in the label-to-value table from
    		// `parseKeyValueLines`. Mapped values are joined with ",". Example: "Red;Blue" against
    		// "red\t1\nblue\t2" gives "1,2". Empty parts are skipped; any unknown part throws,
    		// listing every label.
    		String[] picklistValues = StringUtils.split(picklistValue, true, ";", true);
    		for (int i = 0; i < mappingOptionSets.length; i++) {
    		      String [] pair = mappingOptionSets[i].split("\t");
    		      if(pair.length > 0) {
    			usablePickListValuesBuilder.append(pair[0]).append(",");
        		  } 
        	    }
    				
    		boolean isValueValid = true;
    		
    		StringBuilder mappedValueBuilder = new StringBuilder();
    		Hashtable statusHash = parseKeyValueLines(mappingOptionSet, true);
    		for(int j=0; j < picklistValues.length; j++) {
    		    String picklistVal = picklistValues[j];
    		    if(StringUtils.isNullOrEmpty(picklistVal)){
    		      continue;
    		    }		
    		    String key2Find = picklistVal.toLowerCase();
    		    if(statusHash.containsKey(key2Find)) {
    			mappedValueBuilder.append(statusHash.get(key2Find)).append(",");
    		    } else {
    			isValueValid = false;
    			break;
    		    }
    		}
    		if(!isValueValid) {
    		    throw CoreExceptions.newError("ADOCoreException", "The value of {0} must be one of the values present in the following list: {1}", 
                                memberName, usablePickListValuesBuilder.substring(0, usablePickListValuesBuilder.length()-1));
    		}else {
    		    // Drops the trailing comma left by the join loop.
    		    mappedValueBuilder.setLength(mappedValueBuilder.length()-1);
    		    picklistValue = mappedValueBuilder.toString();
    		}
        }
    	return picklistValue;
    }

    /**
     * Fills `metaFields` with lowercased entity names mapped to their attribute names. Example: an
     * entity "Account" holding attribute "name" and a link-entity "contact" with attribute
     * "fullname" gives {"account": ["name"], "contact": ["fullname"]}. The main entity is
     * registered first, so its attributes have a list to land in.
     */
    protected static void loadFetchEntities(String fetchXml, Hashtable<String, Vector> metaFields) throws ConnectorException2 {
        // de-serialize the xml
      XmlPathReader xmlReader = new XmlPathReader();
        // parse the fetch xml
        xmlReader.load(fetchXml);

        // get the entity name
        String mainEntityPath = "/fetch/entity";
        xmlReader.selectPath(mainEntityPath);

        String entityName = null;
        int length = xmlReader.getAttributeCount();
        for (int j = 0; j < length; j++) {

            if (StringUtils.equalsIgnoreCase(xmlReader.getAttributeName(j), "name")) {
                entityName = xmlReader.getAttributeValue(j);
                metaFields.put(entityName.toLowerCase(), new Vector<String>());
            }
        }

        // Walks attributes and link-entities below `/fetch/entity`, recursing into nested
        // link-entities.
        collectChildAttributes(mainEntityPath, entityName, xmlReader, metaFields);

    }
    
    /**
     * Adds the value of the current node's `name` attribute to that entity's list, keeping its
     * original case. The entity, looked up lowercased, must already be registered; otherwise a
     * `CreateSchema` error is raised.
     */
    protected static void collectAttributeNames(XmlPathReader xReader, 
                                                       String entityName,
                                                       Hashtable<String,
                                                                      Vector>
                                                           metaFields) throws ConnectorException2 {
        int length = xReader.getAttributeCount();
        for (int j = 0; j < length; j++) {
            String attrName = null;
            if (StringUtils.equalsIgnoreCase(xReader.getAttributeName(j), "name")) {
                attrName = xReader.getAttributeValue(j);
            }

            if (!StringUtils.isNullOrEmpty(attrName)) {
                entityName = entityName.toLowerCase();
                if (!metaFields.containsKey(entityName))
                    throw new ConnectorException2("CreateSchema", StringUtils.format("Missed the entity '{0}' from FetchXml", new String[]{entityName}));
                metaFields.get(entityName).add(attrName);
            }
        }
    }

    /**
     * Takes the first `name` attribute of the current link-entity and registers an empty list for
     * it before walking its children. A link-entity without a name is skipped together with
     * everything inside it.
     */
    protected static void collectEntityAttributes(String path, XmlPathReader xReader,
                                                         Hashtable<String,
                                                                        Vector>
                                                             metaFields) throws ConnectorException2 {
        String entityName = null;
        int length = xReader.getAttributeCount();
        for (int j = 0; j < length; j++) {
            if (StringUtils.equalsIgnoreCase(xReader.getAttributeName(j), "name")) {
                entityName = xReader.getAttributeValue(j);
                break;
            }
        }

        if (StringUtils.isNullOrEmpty(entityName))
            return;

        metaFields.put(entityName.toLowerCase(), new Vector<String>());
        collectChildAttributes(path, entityName, xReader, metaFields);

    }

    /**
     * Separate 1-based counters are needed because a path index counts only siblings with the same
     * name. Example: children attribute, link-entity, attribute are reached as `attribute[1]`,
     * `link-entity[1]` and `attribute[2]`. Children with other names are ignored.
     */
    protected static void collectChildAttributes(String path, String entityName,
                                                        XmlPathReader xReader,
                                                        Hashtable<String,
                                                                       Vector>
                                                            metaFields) throws ConnectorException2 {
        String attribStr = "attribute";
        String linkEntityStr = "link-entity";

        int entityIdx = 1;
        int attribIdx = 1;

        int length = xReader.getChildCount();
        for (int j = 0; j < length; j++) {
            String name = xReader.getChildName(j);
            if (StringUtils.equalsIgnoreCase(name, attribStr)) {
                xReader.selectPath(path + "/" + name + "[" + attribIdx + "]");
                collectAttributeNames(xReader, entityName, metaFields);
                attribIdx++;
            } else if (StringUtils.equalsIgnoreCase(name, linkEntityStr)) {
                // linked entity
                String pathLinked = path + "/" + name + "[" + entityIdx + "]";
                xReader.selectPath(pathLinked);
                collectEntityAttributes(pathLinked, xReader, metaFields);
                entityIdx++;
            }

            // Each visit moves the reader, and link-entity recursion moves it deeper, so the
            // parent is selected again before the next child is read.
            xReader.selectPath(path);
        }
    }
  
  /// <summary>
  /// Parses a string representation of the columnset
  /// </summary>
  protected static String parseColumnSetFilter(String columnSet, 
                                                      Vector filterString,
                                                      Vector ascOrderBy,
                                                      Vector descOrderBy) {
    // Fills the three caller-supplied vectors in document order: column texts into `filterString`,
    // ascend texts into `ascOrderBy`, descend texts into `descOrderBy`. Returns the inner XML of
    // the filter child, or null when the column set has none.
    XmlPathReader reader = new XmlPathReader();
      reader.load(columnSet);

      String columnSetLiteral = "columnset";
      String columnLiteral = "column";
      String filterLiteral = "filter";
      String ascendLiteral = "ascend";
      String descendLiteral = "descend";
      String columnSetPathParent = "/" + columnSetLiteral;

    reader.selectPath(columnSetPathParent);
      String filerXml = null;
      int colIdx = 1;
      int ascIdx = 1;
      int descIdx = 1;

      int length = reader.getChildCount();
      for (int j = 0; j < length; j++) {
          String name = reader.getChildName(j);
          if (StringUtils.equalsIgnoreCase(name, columnLiteral)) {
              reader.selectPath(columnSetPathParent + "/" + columnLiteral + "[" + colIdx + "]");
              filterString.add(reader.getText());
              colIdx++;

              // Going back to the parent keeps the child names read in this loop in step with the
              // reader's position.
              reader.selectPath(columnSetPathParent);
          } else if (StringUtils.equalsIgnoreCase(name, ascendLiteral)) {
              reader.selectPath(columnSetPathParent + "/" + ascendLiteral + "[" + ascIdx + "]");
              ascOrderBy.add(reader.getText());
              ascIdx++;

              reader.selectPath(columnSetPathParent);
          } else if (StringUtils.equalsIgnoreCase(name, descendLiteral)) {
              reader.selectPath(columnSetPathParent + "/" + descendLiteral + "[" + descIdx + "]");
              descOrderBy.add(reader.getText());
              descIdx++;

              reader.selectPath(columnSetPathParent);
          } else if (StringUtils.equalsIgnoreCase(name, filterLiteral)) {
              // The path has no index, so the filter element is selected by name alone; its inner
              // XML is the return value.
              String pathFilter = columnSetPathParent + "/" + filterLiteral;
              reader.selectPath(pathFilter);
              filerXml = reader.getInnerXml();

              reader.selectPath(columnSetPathParent);
          }
      }
      return filerXml;
  }

  /**
   * One escaped `<attribute>` element per column, each ending with CRLF. Example: ["name"] gives
   * `<attribute name="name"/>` plus CRLF; an empty vector gives "".
   */
  protected static String buildAttributeXml(Vector columns) {
      StringBuilder attrBuilder = new StringBuilder();
      final String txt = "<attribute name=\"{0}\"/>\r\n";
      for (int k = 0; k < columns.size(); k++) {
          attrBuilder.append(StringUtils.format(txt, new String[]{
                StringUtils.escapeXml((String) columns.get(k), false, true)}));
      }          

      return attrBuilder.toString();
  }

  /**
   * All ascending orders come before all descending ones, whatever order they had in the source.
   * Example: asc ["a"] and desc ["b"] give `<order attribute="a" descending="false" />` then
   * `<order attribute="b" descending="true" />`.
   */
  protected static String buildOrderXml(Vector ascOrderBy, Vector descOrderBy) {
      StringBuilder orderBuilder = new StringBuilder();
      final String txt = "<order attribute=\"{0}\" descending=\"{1}\" />\r\n";
      for (int k = 0; k < ascOrderBy.size(); k++) {
          orderBuilder.append(StringUtils.format(txt, new String[]{
                StringUtils.escapeXml((String) ascOrderBy.get(k), false, true),
                "false"}));
      }

      for (int k = 0; k < descOrderBy.size(); k++) {
          orderBuilder.append(StringUtils.format(txt, new String[]{
                StringUtils.escapeXml((String) descOrderBy.get(k), false, true),
                "true"}));
      }

      return orderBuilder.toString();
  }


  /**
   * Returns null for empty input. Otherwise rebuilds the root `filter` element with its own
   * attributes copied unescaped, in `Hashtable` order, which need not match the source. Only
   * `condition` children are kept, each rebuilt by `buildConditionXml`.
   */
  protected static String buildFilterXml(String filterString) {
    if (StringUtils.isNullOrEmpty(filterString))
      return null;

    XmlPathReader xReader = new XmlPathReader();
      xReader.load(filterString);

      String filterPath = "/" + "filter";
    xReader.selectPath(filterPath);

      Hashtable attributes = new Hashtable();

      int length = xReader.getAttributeCount();
      for (int j = 0; j < length; j++) {
          attributes.put(xReader.getAttributeName(j), xReader.getAttributeValue(j));
      }

    String conditionLiteral = "condition";
    String strMainTag = "filter";

      int condIdx = 1;

      StringBuilder bldrReturn = new StringBuilder();
    // The opening tag gets a space after the name and after each attribute, e.g. `<filter
    // type="and" >`.
    bldrReturn.append("<" + strMainTag).append(" ");
      

      Enumeration keys = attributes.keys();
      while(keys.hasMoreElements()) {
          String key = (String)keys.nextElement();
          String value = (String)attributes.get(key);
          bldrReturn.append(key).append("=\"").append(value).append("\" ");
      }

    bldrReturn.append(">");

      length = xReader.getChildCount();
      for (int j = 0; j < length; j++) {
          // Conditions are addressed as `condition[n]`, counting only condition siblings.
          if (StringUtils.equalsIgnoreCase(xReader.getChildName(j), conditionLiteral)) {
              xReader.selectPath(filterPath + "/" + conditionLiteral + "[" + condIdx + "]");
              bldrReturn.append(buildConditionXml(xReader));
              condIdx++;

            xReader.selectPath(filterPath);
          }
      }

      bldrReturn.append("</" + strMainTag + ">");
      return bldrReturn.toString();
  }
    
    /**
     * Reads `column`, `value` and `operator` from the current node, with attribute names matched
     * ignoring case. If any of the three is missing or empty, it returns "" and the condition
     * disappears from the filter. The output names the column `attribute`, e.g. `<condition
     * attribute="name" value="x" operator="eq" />`.
     */
    protected static String buildConditionXml(XmlPathReader xReader) {
        String[] conditionAttributes = new String[3];

        int length = xReader.getAttributeCount();

        for (int k = 0; k < length; k++) {
            String conditionAttrib = xReader.getAttributeName(k);
            if (StringUtils.equalsIgnoreCase(conditionAttrib, "column")) {
                conditionAttributes[0] = xReader.getAttributeValue(k);
            } else if (StringUtils.equalsIgnoreCase(conditionAttrib, "value")) {
                conditionAttributes[1] = xReader.getAttributeValue(k);
            } else if (StringUtils.equalsIgnoreCase(conditionAttrib, "operator")) {
                conditionAttributes[2] = xReader.getAttributeValue(k);
            }
        }

        if (StringUtils.isNullOrEmpty(conditionAttributes[0]) ||
            StringUtils.isNullOrEmpty(conditionAttributes[1]) ||
            StringUtils.isNullOrEmpty(conditionAttributes[2]))
            return "";

        // build the condition xml
        String conditionTxt = "<condition attribute=\"{0}\" value=\"{1}\" operator=\"{2}\" />\r\n";
        return StringUtils.format(conditionTxt, new String[]{
                StringUtils.escapeXml(conditionAttributes[0], false, true),
                StringUtils.escapeXml(conditionAttributes[1], false, true),
                StringUtils.escapeXml(conditionAttributes[2], false, true)});
    }
    
     /**
      * A null query or a statement without a body leaves the bag unchanged; otherwise the WHERE
      * tree is walked.
      */
     protected static void applyQueryFilters(QueryExpression query, 
                                                   ConnectionProperties2 bag) throws ConnectorException2 {
         if (query == null) return;
          JoinQueryExpression joinquery = query.getStatement();
          if (joinquery != null) {
              AbstractTask filterQuery = joinquery.getWhere();
              applyFilterExpression(filterQuery, bag);
          }
        }
        
     /**
      * Copies each `column = parameter` comparison into the bag under the column name. AND nodes
      * are walked on both sides; other operators, other node types and comparisons against
      * literals add nothing. Example: `WHERE Id = ? AND Name = ?` with parameters "5" and "x"
      * gives Id=5 and Name=x.
      */
     private static void applyFilterExpression(AbstractTask rightJoinQuery,
                                                       ConnectionProperties2 bag) throws ConnectorException2 {
          if (rightJoinQuery instanceof ComparisonCondition) {
              ComparisonCondition compareQuery = (ComparisonCondition)rightJoinQuery;
              if (compareQuery.getOperator() == ComparisonOperator.EQUAL &&
                  compareQuery.getLeft() instanceof ColumnReference &&
                  compareQuery.getRight() instanceof ParameterInfo) {
                  ColumnReference column = (ColumnReference)compareQuery.getLeft();
                  String paramValue = ((ParameterInfo)compareQuery.getRight()).getParameter().getString("");
                  // A column that appears twice keeps the value found last in the walk.
                  bag.set(column.getColumnName(), paramValue);
               }
            } else if (rightJoinQuery instanceof LogicalFilter) {
                LogicalFilter logicalfilter = (LogicalFilter) rightJoinQuery;
              if (logicalfilter.getOperator() == LogicalOperator.And) { // only AND filters are walked
                  if (logicalfilter.getLeft() instanceof AbstractTask) {
                      applyFilterExpression((AbstractTask)logicalfilter.getLeft(), bag);
                  }
                  if (logicalfilter.getRight() instanceof AbstractTask) {
                      applyFilterExpression((AbstractTask)logicalfilter.getRight(), bag);
          }
        }
      }
    }

        /// <summary>
        /// Parses key/value lines. Keys and values are divided by tab, a line ends with newline.
        /// </summary>
        private static Hashtable parseKeyValueLines(String lines, boolean uniformCase) {
    		// Keeps only non-empty lines that split into exactly two tab-separated parts. With
    		// `uniformCase`, maps the lowercased first part to the second part, e.g. "Red\t1"
    		// gives {"red": "1"}; without it, maps the second part to the first, giving {"1":
    		// "Red"}. For duplicate keys, the later line wins.
    		Hashtable ht = new Hashtable();
    		String[] keyValues = StringUtils.split(lines, "\n");
    		for(int i= 0; i < keyValues.length; i++) {
    			String oneValue = keyValues[i];
    			if(!StringUtils.isNullOrEmpty(oneValue)) {
    				String[] keyValue = StringUtils.split(oneValue, "\t");
    				if(keyValue.length == 2) {
    					if(uniformCase) {
    						ht.put(keyValue[0].toLowerCase(), keyValue[1]);
    					}else {
    						ht.put(keyValue[1], keyValue[0]);
    					}
    				}
    			}
    		}		
    		return ht;
        }

}
