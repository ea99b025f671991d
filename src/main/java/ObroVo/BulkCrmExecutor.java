/*
 * Turns a parsed data-modification statement into CRM requests. execute reads the picklist
 * setting, then executeQuery builds a column filter from connection metadata and a column map
 * keyed by lower-case name. It dispatches on query shape: ArrayValue statements go to a single
 * upsert or to bulk sending, and ScalarValue statements go to a single create or to bulk sending,
 * depending on whether a source query exists. Each path writes into the shared properties object
 * and runs an action through the context. collect appends every response to results, which is
 * cleared before each statement. Single-row paths report the affected row count and each returned
 * Id through completeRequest.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BulkCrmExecutor extends CrmCommandBase implements Executable, ResponseCollector {
  /**
   * Holds the FetchQuery responses added by collect while an action runs; the single-row paths and
   * executeBulk read it back after execution.
   */
  Vector results = new Vector();
  /** Whether picklist values are given by their names (UseNameForPicklistValue). */
  private boolean usePicklistNames = true;

  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    initialize(context);
    ensureSession();
    // Read once per execute and used by sendBatch and executeUpsert; executeCreate reads the same
    // setting from the connection again.
    usePicklistNames = connection.getBoolean(AttributeNames.useNameForPicklistValue, true);
    try {
      executeQuery(context, messageBuilder);
    } catch (ConnectorException2 ex) {
      translateException(ex);
    }
  }

  private void executeQuery(OperationContext context, CrmConnectionBase operation) throws
    ConnectorException2 {
    try {
      JoinQueryExpression queryExpr = query.getStatement();
      TableName tableName = queryExpr.getTable();
      String tableSchemaName = tableName.getSchema();
      String tableLabel = tableName.getName();
      ColumnFilter columnFilter = new ColumnFilter(ConnectionHelper.listColumns(
        (MetadataSource) connection, tableName.getCatalog(), tableSchemaName, tableLabel));
      Hashtable columnMap = buildColumnMap(columnFilter, queryExpr);
      applyOwnerId(columnMap);
      if (queryExpr instanceof ArrayValue) {
        String serverVersion = properties.getProperty("_persist_serverversion");
        // An empty version string skips this check. Otherwise the upsert is refused only when
        // isVersionBelow reports a version below 8 and the string also sorts before "7.1"; for
        // example "5.0" sorts before "7.1", so it is refused if isVersionBelow agrees.
        if (!StringUtils.isEmpty(serverVersion) && CrmDeleteExecutor.isVersionBelow(serverVersion, 8) && serverVersion.compareTo("7.1") < 0) {
          throw new ConnectorException2("CoreException",
                                  "Upsert queries (UPDATE-SELECT) are not supported in CRM 2011.");
        }
        ArrayValue arrayValue = (ArrayValue) queryExpr;
        // Without a source query the values are literals and one request is sent; with one, the
        // selected rows are sent in batches.
        if (arrayValue.getSourceQuery() == null) {
          executeUpsert(operation, arrayValue, columnFilter, columnMap);
        } else {
          executeBulk(operation, (DataModificationQuery) arrayValue, columnFilter, columnMap);
        }
      } else {
        ScalarValue scalarValue = (ScalarValue) queryExpr;
        if (scalarValue.getSourceQuery() == null) {
          executeCreate(operation, scalarValue, columnFilter, columnMap);
        } else {
          String serverVersion = properties.getProperty("_persist_serverversion");
          // INSERT-SELECT is refused when the stored server version is below 6; an empty version
          // skips the check.
          if (!StringUtils.isEmpty(serverVersion) && CrmDeleteExecutor.isVersionBelow(serverVersion, 6)) {
            throw new ConnectorException2("CoreException",
                                    "Batch INSERT queries (INSERT-SELECT) are not supported in CRM 4.0 and 2011.");
          }
          executeBulk(operation, (DataModificationQuery) scalarValue, columnFilter, columnMap);
        }
      }
      // ConnectorException2 is rethrown unchanged; any other exception is wrapped as CoreException
      // with the message that ExceptionUtil extracts.
      return;
    } catch (ConnectorException2 ex) {
      throw ex;
    } catch (Exception e) {
      throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e), e);
    }
  }

  /**
   * Fills the request properties for the rows from start to end (inclusive) of one batch.
   */
  private void sendBatch(ConnectionProperties2[] rows, int start, int end, DataModificationQuery query,
                                ColumnFilter cf, Hashtable cm, boolean multipleRecords) throws
      ConnectorException2 {
    // executeBulk always passes a start below rows.length, so this return is not reached from
    // there. A start equal to rows.length still passes, runs no iterations and sets entitycount to
    // "0".
    if (rows.length < start) {
      return;
    }
    try {
      int batchCounter = 0;
      // Rows are addressed by absolute index, but properties are filled by batchCounter from 0, so
      // each batch fills slots 0 to n-1. With 250 rows and a batch size of 100, the call for k = 2
      // copies rows 200 to 249 into slots 0 to 49 and sets entitycount to 50.
      for (int rowNum = start; rowNum <= end && rowNum < rows.length; rowNum++) {
        ConnectionProperties2 row = rows[rowNum];
        // Null when the row has no key column, in which case no entity id is set for this slot.
        String entityId = getKeyColumnValue(cf, row);
        String tableName = query.getTableName();
        String entitySet = metadataCache.getEntitySetName(tableName);
        properties.set(AttributeNames.
                                  entitySet, entitySet, batchCounter);
        if (!StringUtils.isEmpty(entityId)) {
          properties.set(AttributeNames.
                                    entityId, entityId, batchCounter);
        }
        String requestAttributes = CrmXmlWriter.buildAttributesFiltered(row,
          entitySet, cf, cm, usePicklistNames, multipleRecords);
        if (!StringUtils.isEmpty(requestAttributes)) {
          properties.set(AttributeNames.
                                    requestAttributes, requestAttributes,
                                    batchCounter);
        }
        String alternateAttributes = CrmXmlWriter.buildKeyAttributes(row,
          cf, cm, buildAlternateKeys(cf, cm), usePicklistNames);
        if (!StringUtils.isEmpty(alternateAttributes)) {
          properties.set(AttributeNames.
                                    alternateAttributes, alternateAttributes,
                                    batchCounter);
        }
        batchCounter++;
      }
      // Written after the loop, so it equals the number of rows actually copied, which can be
      // below end - start + 1 on the last batch.
      properties.set("entitycount", batchCounter + "");
      return;
    } catch (Exception e) {
      throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e),
                              e);
    }
  }

  /**
   * Sends an UPDATE with literal values as a single upsert request.
   */
  private void executeUpsert(CrmConnectionBase operation,
    ArrayValue upsertquery, ColumnFilter columnFilter,
    Hashtable columnMap) throws ConnectorException2 {
    String tableName = upsertquery.getTableName();
    // The check is made on the resolved entity set name, so a table that resolves to an empty name
    // is rejected here.
    String tableSchemaName = metadataCache.getEntitySetName(tableName);
    if (StringUtils.isEmpty(tableSchemaName)) {
      throw CoreExceptions.newError("CoreException",
        "The table name was not specified.");
    }
    Executable action = operation.getQueryOperation();
    try {
      String requestAttributes = CrmXmlWriter.buildAttributes(null, tableSchemaName,
        columnFilter, columnMap, usePicklistNames);
      // Taken from a key column's bound parameter; an empty result leaves entityId unset, and the
      // request then relies on the attributes and on any alternate keys.
      String entityId = findEntityIdValue(columnFilter, columnMap);
      // A single literal row is described as a batch of one starting at index 0; these values are
      // set without the slot index that sendBatch uses.
      properties.set("entitycount",
                                         "1");
      properties.set("entityStartIndex", "0");
      properties.set(AttributeNames.
                                entitySet,
                                tableSchemaName);
      if (!StringUtils.isEmpty(entityId)) {
        properties.set(AttributeNames.entityId,
                                  entityId);
      }
      String alternateAttributes = CrmXmlWriter.buildKeyAttributes(null, columnFilter,
        columnMap, buildAlternateKeys(columnFilter, columnMap),
        usePicklistNames);
      if (!StringUtils.isEmpty(alternateAttributes)) {
        properties.set(AttributeNames.alternateAttributes,
                                  alternateAttributes);
      }
      properties.set(AttributeNames.
                                requestAttributes, requestAttributes);
    } catch (Exception e) {
      throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e),
                              e);
    }
    // Clearing first makes the count and Ids below reflect only this request.
    results.clear();
    ((CrmExecutor) context).execute(action, properties, this);
    // Any unsuccessful response throws with its errormessage before anything is reported, so
    // partial results are never passed to the context from here.
    int counter = 0;
    for (int i = 0; i < results.size(); i++) {
      FetchQuery response = (FetchQuery) results.
          get(i);
      if (!StringUtils.toBoolean(response.getValue("success"), false)) {
        throw new ConnectorException2("CoreException",
                                response.getValue("errormessage"));
      }
      counter++;
    }
    context.setStringParam("@affectedrows", counter + "");
    // After the first loop every remaining response is successful, so each one gives an Id. For
    // example, two responses produce @affectedrows "2", then two further completeRequest calls,
    // one per Id.
    context.completeRequest();
    for (int i = 0; i < results.size(); i++) {
      FetchQuery response = (FetchQuery) results.
          get(i);
      if (StringUtils.toBoolean(response.getValue("success"), false)) {
        context.setStringParam("Id", response.getValue("Id"));
        context.completeRequest();
      }
    }
  }

  /**
   * Sends an INSERT with literal values; list members and campaign items use their own actions.
   */
  private void executeCreate(CrmConnectionBase operation,
    ScalarValue insertquery, ColumnFilter columnFilter,
    Hashtable columnMap) throws ConnectorException2 {
    String tableLogicalName = insertquery.getTableName();
    // Unlike executeUpsert, the empty check is made on the logical name before it is mapped to an
    // entity set.
    if (StringUtils.isEmpty(tableLogicalName)) {
      throw CoreExceptions.newError("CoreException",
        "The table name was not specified.");
    }
    // The default action is replaced for the two tables that need special requests: listmember
    // uses the execute operation with list parameters, and campaignitem uses the associate
    // operation with campaign parameters. Neither of those branches builds request attributes.
    Executable action = operation.getUpdateOperation();
    String tableName = metadataCache.getEntitySetName(tableLogicalName);
    properties.
        set(AttributeNames.entitySet, tableName);
    try {
      if (StringUtils.equalsIgnoreCase(tableLogicalName, "listmember")) {
        action = operation.getExecuteOperation();
        setAddMemberListParams(insertquery, properties);
      } else if (StringUtils.equalsIgnoreCase(tableLogicalName, "campaignitem")) {
        action = operation.getAssociateOperation();
        setAddCampaignItemParams(insertquery, properties);
      } else {
        String requestAttributes = CrmXmlWriter.buildAttributes(null,
          tableName, columnFilter, columnMap, connection.getBoolean(
          AttributeNames.useNameForPicklistValue, true));
        properties.set(AttributeNames.
                                  requestAttributes, requestAttributes);
      }
    } catch (ConnectorException2 ex) {
      throw ex;
    } catch (Exception e) {
      throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e),
                              e);
    }
    results.clear();
    ((CrmExecutor) context).execute(action, properties, this);
    // Same reporting rule as executeUpsert: the first failure throws, and otherwise the count is
    // reported first and then each Id.
    int counter = 0;
    for (int i = 0; i < results.size(); i++) {
      FetchQuery response = (FetchQuery) results.
          get(i);
      if (!StringUtils.toBoolean(response.getValue("success"), false)) {
        throw new ConnectorException2("CoreException",
                                response.getValue("errormessage"));
      }
      counter++;
    }
    context.setStringParam("@affectedrows",
                         StringUtils.valueOf(counter));
    context.completeRequest();
    for (int i = 0; i < results.size(); i++) {
      FetchQuery response = (FetchQuery) results.
          get(i);
      if (StringUtils.toBoolean(response.getValue("success"), false)) {
        context.setStringParam("Id", response.getValue("Id"));
        context.completeRequest();
      }
    }
  }

  /**
   * Sends an INSERT-SELECT or UPDATE-SELECT in batches of getBatchSize() rows.
   */
  private void executeBulk(CrmConnectionBase operation,
    DataModificationQuery insertquery, ColumnFilter columnFilter,
    Hashtable columnMap) throws ConnectorException2 {
    String tableLogicalName = insertquery.getTableName();
    // These two tables need per-row special requests, so they are refused before any rows are
    // fetched.
    if (StringUtils.equalsIgnoreCase(tableLogicalName, "listmember") ||
        StringUtils.equalsIgnoreCase(tableLogicalName, "campaignitem")) {
      throw CoreExceptions.newError("ExecutePostExceptions",
                             "The table '{0}' does not support BULK operations.",
                             tableLogicalName);
    }
    Executable action = null;
    boolean multipleRecords = false;
    // ArrayValue statements use the search operation and mark attributes as multi-record;
    // ScalarValue statements use the delete operation. Any other type leaves action null and is
    // rejected below.
    if (insertquery instanceof ArrayValue) {
      action = operation.getSearchOperation();
      multipleRecords = true;
    } else if (insertquery instanceof ScalarValue) {
      action = operation.getDeleteOperation();
    }
    if (action == null) {
      throw CoreExceptions.newError("CoreException",
                             "Batch INSERT queries (INSERT-SELECT) aren\'t supported in CRM 4.0 and 2011.");
    }
    int batchSize = getBatchSize();
    // The source query is turned back into text and run to get the rows to send; its result
    // determines how many batches follow.
    ConnectionProperties2[] rows = fetchResultRows(
      ((QueryExpression2) insertquery.getSourceQuery()).
      toString());
    int rowCount = rows.length;
    // Ceiling division: 250 rows with a batch size of 100 gives 2 + 1 = 3 batches, and 200 rows
    // gives 2. Zero rows gives no iterations, so no request is sent.
    int iter = (rowCount % batchSize != 0) ? rowCount / batchSize + 1 : rowCount /
        batchSize;
    // Cleared once, so responses from all batches accumulate and are handed together to
    // writeResultInfo.
    results.clear();
    for (int k = 0; k < iter; k++) {
      // The end index is inclusive: for k = 0 and a batch size of 100 the range is 0 to 99.
      // sendBatch refills the shared properties before each execute call.
      sendBatch(rows, k * batchSize, (k + 1) * batchSize - 1, insertquery, columnFilter, columnMap, multipleRecords);
      ((CrmExecutor) context).execute(action, properties, this);
    }
    writeResultInfo(results);
  }

  @Override
  public void collect(ConnectionProperties2 rowset) throws ConnectorException2 {
    // The rowset must be an ExecuteResult, since it is cast without a check; only its query is
    // kept.
    ExecuteResult listMemberResult = (ExecuteResult) rowset;
    FetchQuery response = listMemberResult.getQuery();
    results.add(response);
  }

  /**
   * Copies the list id and the entity id of a list member insert into the request properties.
   */
  private void setAddMemberListParams(DataModificationQuery insertquery,
                                      ConnectionProperties2 properties) throws ConnectorException2 {
    try {
      String listId = "", entityId = "";
      TableName tableName = insertquery.getTable();
      String tableSchemaName = tableName.getSchema();
      String tableLabel = tableName.getName();
      ColumnFilter columnFilter = new ColumnFilter(ConnectionHelper.listColumns(
        (MetadataSource) connection, tableName.getCatalog(), tableSchemaName, tableLabel));
      ExpressionList listExpr = insertquery.getColumns();
      // Columns are matched by internal column name, not by the name in the statement. A constant
      // column uses its own parameter, and otherwise the value expression's parameter is used if
      // there is one. If a name repeats, the later value wins.
      for (int i = 0; i < listExpr.size(); i++) {
        ColumnExpression valueExpr = (ColumnExpression) listExpr.get(i);
        String attributeName = columnFilter.getProperty(valueExpr.getColumnName(), "internalcolumnname");
        if (StringUtils.equalsIgnoreCase(attributeName, "entityid_id")) {
          if (valueExpr.isConstant()) {
            entityId = valueExpr.getParameter().getString("");
          } else {
            if (valueExpr.getValueExpression() != null) {
              entityId = valueExpr.getValueExpression().getParameter().getString("");
            }
          }
        } else if (StringUtils.equalsIgnoreCase(attributeName, "listid_id")) {
          if (valueExpr.isConstant()) {
            listId = valueExpr.getParameter().getString("");
          } else {
            if (valueExpr.getValueExpression() != null) {
              listId = valueExpr.getValueExpression().getParameter().getString("");
            }
          }
        }
      }
      // Both ids must be present; the list id is checked first, so it is reported when both are
      // missing.
      if (StringUtils.isEmpty(listId)) {
        throw CoreExceptions.newError("AddMemberListException",
                                      "The ListId_Id is null or empty");
      }
      if (StringUtils.isEmpty(entityId)) {
        throw CoreExceptions.newError("AddMemberListExceptionn",
                                      "The EntityId is null or empty.");
      }
      properties.set(AttributeNames.listId, listId);
      properties.set(AttributeNames.entityId, entityId);
    } catch (Exception e) {
      throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e),
                              e);
    }
  }

  /**
   * Copies the entity id, entity type and campaign id of a campaign item insert into the
   * request properties.
   */
  private void setAddCampaignItemParams(DataModificationQuery insertquery,
                                        ConnectionProperties2 properties) throws ConnectorException2 {
    try {
      String entityId = "", entityType = "", campaignId = "";
      TableName tableName = insertquery.getTable();
      String tableSchemaName = tableName.getSchema();
      String tableLabel = tableName.getName();
      ColumnFilter columnFilter = new ColumnFilter(ConnectionHelper.listColumns(
        (MetadataSource) connection, tableName.getCatalog(), tableSchemaName, tableLabel));
      ExpressionList listExpr = insertquery.getColumns();
      for (int i = 0; i < listExpr.size(); i++) {
        ColumnExpression valueExpr = (ColumnExpression) listExpr.get(i);
        String attributeName = columnFilter.getProperty(valueExpr.getColumnName(), "internalcolumnname");
        // The value is extracted for every column before matching. Columns other than entityid,
        // campaignid_id and entitytype are read and then ignored.
        String value = "";
        if (valueExpr.isConstant()) {
          value = valueExpr.getParameter().getString("");
        } else {
          if (valueExpr.getValueExpression() != null) {
            value = valueExpr.getValueExpression().getParameter().getString("");
          }
        }
        if (StringUtils.equalsIgnoreCase(attributeName, "entityid")) {
          entityId = value;
        } else if (StringUtils.equalsIgnoreCase(attributeName, "campaignid_id")) {
          campaignId = value;
        } else if (StringUtils.equalsIgnoreCase(attributeName, "entitytype")) {
          entityType = value;
        }
      }
      // Only entity id and campaign id are required; entityType may remain empty and is still set.
      if (StringUtils.isEmpty(entityId)) {
        throw CoreExceptions.newError("AddCampaignItem",
                                      "The EntityId is null or empty.");
      }
      if (StringUtils.isEmpty(campaignId)) {
        throw CoreExceptions.newError("AddCampaignItem",
                                      "The CampaignId_Id is null or empty.");
      }
      properties.set(AttributeNames.entityId, entityId);
      properties.set(AttributeNames.entityType, entityType);
      properties.set(AttributeNames.campaignItemId,
                                campaignId);
    } catch (Exception e) {
      throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(e),
                              e);
    }
  }

  /**
   * Maps the lower-case column names of the query to their expressions and rejects
   * read-only columns without a mapping attribute.
   */
  private Hashtable buildColumnMap(ColumnFilter columnFilter,
                                          JoinQueryExpression query) throws
      ConnectorException2 {
    Hashtable columnMap = new Hashtable();
    ExpressionList exprList = query.getColumns();
    for (int i = 0; i < exprList.size(); i++) {
      ColumnExpression valueExpr = (ColumnExpression) exprList.
          get(i);
      // Every statement column must exist in the table metadata, or the whole statement is
      // rejected before any request is built.
      if (!columnFilter.hasColumn(valueExpr.getColumnName())) {
        throw new ConnectorException2("CoreException",
                                StringUtils.format("Unknown column {0}.",
            new String[] {valueExpr.getColumnName()}));
      }
      // A read-only column is accepted only when it has a MappingAttribute property.
      if (columnFilter.isReadOnly(valueExpr.getColumnName())) {
        if (StringUtils.isEmpty(
            columnFilter.getProperty(valueExpr.getColumnName(),
                                 "MappingAttribute"))) {
          throw new ConnectorException2("CoreException",
                                  StringUtils.format(
              "Could not update the read-only column {0}.",
              new String[] {valueExpr.getColumnName()}));
        }
      }
      // The key is lower-cased, so two columns whose names differ only in case share one entry,
      // and the later column replaces the earlier one.
      columnMap.put(valueExpr.getColumnName().toLowerCase(), valueExpr);
    }
    return columnMap;
  }

  /**
   * Returns the value of the last key column found in the row, or null.
   */
  private String getKeyColumnValue(ColumnFilter cf, ConnectionProperties2 row) throws ConnectorException2 {
    String entityId = null;
    String[] names = row.getNames();
    // The loop does not stop at the first match, so with several key columns the last one in
    // getNames order wins.
    for (int i = 0; i < names.length; i++) {
      if (cf.isKeyColumn(names[i])) {
        entityId = row.getProperty(names[i]);
      }
    }
    return entityId;
  }

  /**
   * Returns the first non-null bound parameter value of a primary key column, or "".
   */
  private String findEntityIdValue(ColumnFilter cf, Hashtable cm) throws ConnectorException2 {
    String entityid = "";
    // Hashtable enumeration order is not defined, so if several key columns have values, which one
    // is chosen is not fixed.
    Enumeration enumer = cm.elements();
    while (enumer.hasMoreElements()) {
      ColumnExpression column = (ColumnExpression) enumer.nextElement();
      if (cf.isKeyColumn(column.getColumnName())) {
        ValueExpression valueExpr = column.getValueExpression();
        if (valueExpr != null) {
          // Only ParameterInfo values with a non-NULL data type count; a NULL parameter lets the
          // search continue, and the first usable one ends it.
          if (valueExpr instanceof ParameterInfo) {
            BoundParameter displayvalue = valueExpr.getParameter();
            if (displayvalue.getDataType() != DataType.NULL) {
              entityid = displayvalue.getString("");
              break;
            }
          }
        }
      }
    }
    return entityid;
  }
}
