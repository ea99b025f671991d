/*
 * Runs an SQL UPDATE against a CRM entity. The SET columns decide whether it is a plain attribute
 * update, a state/status change or an owner assignment, and an attached SELECT turns it into a
 * batched bulk update over the rows that SELECT returns. Each path writes its request into the
 * shared metadataSource properties, clears results, hands this object to the context's CrmExecutor
 * as collector, and then reports the responses. resolveUpdateType must run first on every path,
 * since it fills the column table that applyOwnerId and the update methods read.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UpdateOperation extends CrmCommandBase implements Executable, ResponseCollector
{
    // Responses gathered by collectResult while a request is executed.
	Vector results = new Vector();
    // The request properties (the properties of CrmCommandBase) that the update fills.
    private ConnectionProperties2 metadataSource;



	@Override
    public String getText()
    {
        return "";
    }

    @Override
    public void execute(
      OperationContext requestContext) throws ConnectorException2
    {
        // initialize and ensureSession run outside the try, so their exceptions bypass
        // translateException.
        initialize(requestContext);
        ensureSession();
        metadataSource = properties;

        try
        {
            // executeUpdate wraps every other exception as ConnectorException2, so this catch sees
            // all failures from the update itself.
            executeUpdate(requestContext, messageBuilder);
        }
        catch (ConnectorException2 ex)
        {
            translateException(ex);
        }
    }

    // Wraps the entire body so that any other exception is translated into a ConnectorException2.
    public void executeUpdate(
      OperationContext requestContext, CrmConnectionBase connectionBase) throws ConnectorException2
    {
        try
        {
            JoinQueryExpression wrapper = query.getStatement();
            TableName tableName = wrapper.getTable();

            // Both table checks use the statement as first parsed, before any expansion, and run
            // before anything is sent.
            if (StringUtils.equalsIgnoreCase(tableName.getName(), "listmember"))
                throw CoreExceptions.newError("CoreException", "The ListMember table does not support the update operation");

            if (StringUtils.equalsIgnoreCase(tableName.getName(),"campaignitem"))
                throw CoreExceptions.newError("CoreException", "The CampaignItem table does not support the update operation.");

            Executable updateCmd = null;
            // A statement that is not a BinaryValue falls through and nothing is updated.
            if (wrapper instanceof BinaryValue)
            {
                BinaryValue updateSql = (BinaryValue)wrapper;
                // resolveUpdateType fills this table with the SET columns, keyed by lower-cased
                // name. In the expansion loop, the same table carries over from one expanded
                // request to the next.
                Hashtable list = new Hashtable();

                String schema = tableName.getSchema();
                String catalog = tableName.getCatalog();
                Object updateTable = null;

                // filter holds the column metadata of the target table. It is used to check column
                // names and read-only flags and to read column properties such as
                // datasourcedatatype and internalcolumnname.
                ColumnFilter filter = new ColumnFilter(ConnectionHelper.listColumns((MetadataSource) connection,
                  catalog, schema, tableName.getName()));

                if (updateSql.getSelect() == null)
                {
                    // Big Update (May be multiple updates)
                    UpdateColumnGrouper gen = new UpdateColumnGrouper();
                    // The grouper turns the statement into one or more requests. A null or empty
                    // result means nothing is sent.
                    ProtocolRequest[] array = gen.expand(connection, new ProtocolRequest(query, 1));
                    if ((array != null) && (array.length > 0))
                    {
                        for (ProtocolRequest req : array)
                        {
                            // Each expanded request has its own parsed query, which must receive
                            // the original parameter values before its statement is read.
                            bindLike(query, req.getConnection());
                            wrapper = req.getConnection().getStatement();
                            if (!(wrapper instanceof BinaryValue))
                                return;

                            updateSql = (BinaryValue)wrapper;
                            // Dispatch follows resolveUpdateType. A StateUpdateCommand goes to
                            // updateByState and an AssignExecutor goes to updateByOwner. Anything
                            // else, including null for a normal update, goes to updateSingle with
                            // the getWhoAmIOperation action.
                            updateCmd = resolveUpdateType(connectionBase, filter, updateSql, list);

                            applyOwnerId(list);

                            // Simple update. Use Query's condition to find the one update.
                            if ((updateCmd instanceof StateUpdateCommand))
                                updateByState(updateCmd, updateSql, filter, list);
                            else if ((updateCmd instanceof AssignExecutor))
                                updateByOwner(updateCmd, updateSql, filter, list);
                            else
                                updateSingle(connectionBase.getWhoAmIOperation(), updateSql, filter, list);
                        }

                    }
                    // The expansion path returns here even when the grouper produced no requests.
                    return;
                }

                // From here on the statement has a SELECT, so this is a bulk update.
                updateCmd = resolveUpdateType(connectionBase, filter, updateSql, list);
                applyOwnerId(list);
                // All three branches apply the same check: a non-empty server version setting
                // below 6 rejects UPDATE-SELECT before any rows are fetched, while a missing or
                // empty setting skips the check. The branches differ only in the action passed on:
                // the resolved command for these two types, and the connection's fetch operation
                // otherwise.
                if ((updateCmd instanceof OrganizationResponseWriter))
                {
                    String server = metadataSource.getSetting("_persist_serverversion");
                    if (!(StringUtils.isNullOrEmpty(server)) && CrmDeleteExecutor.isVersionBelow(server, 6))
                        throw new ConnectorException2("CoreException", "Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.");
                    updateBulk(updateCmd, updateSql, updateSql.getSelect(), filter, list);
                }
                else if ((updateCmd instanceof AssignOperation))
                {
                    String server = metadataSource.getSetting("_persist_serverversion");
                    if (!(StringUtils.isNullOrEmpty(server)) && CrmDeleteExecutor.isVersionBelow(server, 6))
                        throw new ConnectorException2("CoreException", "Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.");
                    updateBulk(updateCmd, updateSql, updateSql.getSelect(), filter, list);
                }
                else
                {
                    String server = metadataSource.getSetting("_persist_serverversion");
                    if (!(StringUtils.isNullOrEmpty(server)) && CrmDeleteExecutor.isVersionBelow(server, 6))
                        throw new ConnectorException2("CoreException", "Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.");
                    updateBulk(connectionBase.getFetchOperation(), updateSql, updateSql.getSelect(), filter, list);
                }
            }
        }
        catch (ConnectorException2 ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            // Any non-connector exception is wrapped with its message as a CoreException, keeping
            // the original as the cause.
            throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex), ex);
        }
    }

    // An expanded update is parsed again from its text: a named placeholder takes the value bound to
    // the one of the same name in the statement; '?' placeholders are matched from the last one back,
    // as the expansion keeps the condition (the last placeholders) and drops some of the set values.
    private static void bindLike(QueryExpression from, QueryExpression to)
    {
        // If either parameter list is missing, nothing is bound.
        if (from.getParameters() == null || to.getParameters() == null)
            return;
        Vector sources = new Vector();
        Vector targets = new Vector();
        for (ParameterInfo source : from.getParameters())
            if (source.isPlaceholder() && !source.isNamed())
                sources.add(source);
        for (ParameterInfo target : to.getParameters())
        {
            if (target.isPlaceholder() && !target.isNamed())
                targets.add(target);
            else if (target.isNamed())
                for (ParameterInfo source : from.getParameters())
                    if (StringUtils.equalsIgnoreCase(target.getName(), source.getName()))
                        target.bind(source.getParameter());
        }
        // Example: if the statement has four unnamed placeholders s0 to s3 and the expanded one
        // has two, t0 and t1, the loop binds t1 to s3 and t0 to s2, then stops when the targets
        // run out.
        for (int i = targets.size() - 1, k = sources.size() - 1; i >= 0 && k >= 0; i--, k--)
            ((ParameterInfo) targets.get(i)).bind(((ParameterInfo) sources.get(k)).getParameter());
    }

    /**
     * Updates one record whose id comes from the WHERE clause. The condition must be a single
     * comparison whose left column exists in filter and reports isCurrency, and whose right side
     * supplies the id.
     */
    private void updateSingle(Executable action, BinaryValue binaryValue, ColumnFilter filter, Hashtable list)
      throws ConnectorException2
    {
        String table = binaryValue.getTableName();
        if (StringUtils.equalsIgnoreCase(table, "listmember"))
        {
            throw CoreExceptions.newError("CoreException", "The ListMember table does not support the update operation");
        }
        if (StringUtils.equalsIgnoreCase(table,"campaignitem"))
            throw CoreExceptions.newError("CoreExceptin", "The CampaignItem table does not support the update operation.");

        // Any WHERE other than a single ComparisonCondition is refused. The comparison operator
        // itself is not checked, only its two sides.
        AbstractTask c = binaryValue.getWhere();
        if (!(c instanceof ComparisonCondition))
            throw CoreExceptions.newError("CoreException", "The Id must be specified in an update.");

        try
        {
            String field = "";
            String id = "";
            ComparisonCondition cond = (ComparisonCondition)c;
            if ((cond.getLeft() instanceof ColumnReference))
                field = ((ColumnReference)cond.getLeft()).getName();
            // If the right side is not a ParameterInfo, id stays as the empty string it started
            // with.
            if ((cond.getRight() instanceof ParameterInfo))
                id = ((ParameterInfo)cond.getRight()).getParameter().getString(null);

            if ((!filter.hasColumn(field)) || (!filter.getColumn(field).isCurrency()))
                throw CoreExceptions.newError("CoreException", "The Id must be specified in an update.");

            String entity = metadataCache.getEntitySetName(table);
            metadataSource.setSetting(CrmConnectionKeys.entitySet, entity);
            metadataSource.setSetting(CrmConnectionKeys.idProperty, id);

            // No source row is passed (null), so the attribute XML is built from the SET
            // expressions in list. The useNameForPicklistValue connection flag, true by default,
            // is passed through.
            String xml = CrmXmlWriter.buildAttributes(null, entity, filter, list, connection.getBoolean(
              CrmConnectionKeys.useNameForPicklistValue, true));
            metadataSource.setSetting(CrmConnectionKeys.requestAttributes, xml);

            // Clearing before execute keeps responses from an earlier expanded request out of this
            // count.
            results.clear();
            ((CrmExecutor)context).execute(action, metadataSource, this);
            int rowcount = 0;
            // The first response whose success value is not true aborts with its errormessage,
            // before anything is reported. Otherwise rowcount ends equal to results.size().
            for(int i=0; i < results.size(); i++)
            {
                String errormsg = "";
                FetchQuery result = (FetchQuery) results.get(i);
                if (!StringUtils.toBoolean(result.getValue("success"), false))
                {
                    errormsg = result.getValue("errormessage");
                    throw new ConnectorException2("CoreException", errormsg);
                }
                rowcount++;
            }
            // One completed request carries @affectedrows, then one more is completed per
            // response, each with Id taken from the Id setting of the request properties. For
            // example, two responses give three completeRequest calls.
            context.setStringParam("@affectedrows", rowcount+"" );
            context.completeRequest();
            for(int i=0; i < results.size(); i++)
            {
                // Iterate over all return values supplied by Dynamics CRM.
                FetchQuery result = (FetchQuery) results.get(i);
                context.setStringParam("Id", metadataSource.getSetting("Id"));
                context.completeRequest();
            }

        }
        catch (ConnectorException2 ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex), ex);
        }
    }

    /**
     * Assigns an owner to one record. The record id comes from the WHERE comparison, checked as in
     * updateSingle. The new owner's id and type come from the SET columns whose datasourcedatatype
     * is owner, told apart by their referencename property.
     */
    private void updateByOwner(Executable action, BinaryValue binaryValue, ColumnFilter filter, Hashtable list)
      throws ConnectorException2
    {
        String assignteeType = null;
        String assigneeId = null;

        AbstractTask c = binaryValue.getWhere();
        if (!(c instanceof ComparisonCondition))
            throw CoreExceptions.newError("CoreException", "The Id must be specified in an update.");

        try
        {
            String field = "";
            String id = "";
            ComparisonCondition cond = (ComparisonCondition)c;
            if ((cond.getLeft() instanceof ColumnReference))
                field = ((ColumnReference)cond.getLeft()).getName();
            if ((cond.getRight() instanceof ParameterInfo))
                id = ((ParameterInfo)cond.getRight()).getParameter().getString(null);

            if ((!filter.hasColumn(field)) || (!filter.getColumn(field).isCurrency()))
                throw CoreExceptions.newError("CoreException", "The Id must be specified in an update.");

            // Unlike updateByState, table receives the raw table name here rather than the entity
            // set name, and no attribute XML is built.
            metadataSource.setSetting("table", binaryValue.getTableName());
            metadataSource.setSetting(CrmConnectionKeys.idProperty, id);

            Enumeration keys = list.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                String datatype = filter.getProperty(key, "datasourcedatatype");
                String internalname = filter.getProperty(key, "internalcolumnname"); // never used.
                if (StringUtils.equalsIgnoreCase(datatype, "owner"))
                {
                    String referenceName = filter.getProperty(key, "referencename");
                    if (StringUtils.equalsIgnoreCase(referenceName, "id"))
                    {
                        ColumnExpression expr = (ColumnExpression)list.get(key);
                        // A constant is read with null as its default and a parameter with an
                        // empty string. In both cases an empty value leaves that part of the
                        // assignee unset.
                        if (expr.isConstant())
                             assigneeId= expr.getParameter().getString(null);
                        else if (expr.isParameter())
                            assigneeId= expr.getParameter().getString("");
                    }
                    else if (StringUtils.equalsIgnoreCase(referenceName, "logicalname"))
                    {
                        ColumnExpression expr = (ColumnExpression)list.get(key);
                        if (expr.isConstant())
                            assignteeType = expr.getParameter().getString(null);
                        else if (expr.isParameter())
                            assignteeType = expr.getParameter().getString("");
                    }
                }
            }

            // Both the assignee id and the assignee type are specified.
            if ((!StringUtils.isNullOrEmpty(assigneeId)) && (!StringUtils.isNullOrEmpty(assignteeType)))
            {
                // The assignee settings are written only when both parts are non-empty. Otherwise
                // the request goes out without them, and any values written by an earlier request
                // stay in the properties.
                metadataSource.setSetting(CrmConnectionKeys.assigneeId, assigneeId);
                metadataSource.setSetting(CrmConnectionKeys.assigneeType, assignteeType);
            }

            results.clear();
            ((CrmExecutor)context).execute(action, metadataSource, this);

            // Failure handling and reporting match updateSingle: a failed response aborts with its
            // errormessage, and each Id is again read from the request properties.
            int rowcount = 0;
            for(int i=0; i < results.size(); i++)
            {
                String errormsg = "";
                FetchQuery result = (FetchQuery) results.get(i);
                if (!StringUtils.toBoolean(result.getValue("success"), false))
                {
                    errormsg = result.getValue("errormessage");
                    throw new ConnectorException2("CoreException", errormsg);
                }
                rowcount++;
            }
            context.setStringParam("@affectedrows", rowcount+"" );
            context.completeRequest();
            for(int i=0; i < results.size(); i++)
            {
                // Iterate over all return values supplied by Dynamics CRM.
                FetchQuery result = (FetchQuery) results.get(i);
                context.setStringParam("Id", metadataSource.getSetting("Id"));
                context.completeRequest();
            }


        }
        catch (ConnectorException2 ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex), ex);
        }
    }

    /**
     * Changes the state and status of one record. The id comes from the WHERE comparison, and each
     * SET column whose internalcolumnname is statecode or statuscode is stored as a setting under
     * that internal name.
     */
    private void updateByState(Executable action, BinaryValue updateSql, ColumnFilter filter, Hashtable list)
      throws ConnectorException2
    {
        TableName tableName = updateSql.getTable();
        AbstractTask accAt = updateSql.getWhere();
        if (!(accAt instanceof ComparisonCondition))
            throw CoreExceptions.newError("CoreException", "The Id must be specified in an update.");
        try
        {
            String field = "";
            String id = "";
            ComparisonCondition cond = (ComparisonCondition)accAt;
            if ((cond.getLeft() instanceof ColumnReference))
                field = ((ColumnReference)cond.getLeft()).getName();
            if ((cond.getRight() instanceof ParameterInfo))
                id = ((ParameterInfo)cond.getRight()).getParameter().getString(null);
            if ((!filter.hasColumn(field)) || (!filter.getColumn(field).isCurrency()))
                throw CoreExceptions.newError("CoreException", "The Id must be specified in an update.");
            metadataSource.setSetting(CrmConnectionKeys.idProperty, id);
            // table receives the entity set name here, not the raw table name.
            metadataSource.setSetting("table", metadataCache.getEntitySetName(tableName.getName()));

            Enumeration keys = list.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                String internalname = filter.getProperty(key, "internalcolumnname");
                if ((StringUtils.equalsIgnoreCase(internalname, "statecode")) || (StringUtils.equalsIgnoreCase(internalname, "statuscode")))
                {
                    String value = "";
                    ColumnExpression expr = (ColumnExpression)list.get(key);
                    if (expr.isConstant())
                        value = expr.getParameter().getString(null);
                    else if (expr.isParameter())
                        value = expr.getParameter().getString("");
                    // Empty values are skipped. So a SET that gives only statecode leaves
                    // statuscode unset, or at a value written by an earlier request.
                    if (!StringUtils.isNullOrEmpty(value))
                    {
                        metadataSource.setSetting(internalname, value);
                    }
                }
            }
            results.clear();
            ((CrmExecutor)context).execute(action, metadataSource, this);
            int rowcount = 0;
            for(int i=0; i < results.size(); i++)
            {
                String errormsg = "";
                FetchQuery result = (FetchQuery) results.get(i);
                if (!StringUtils.toBoolean(result.getValue("success"), false))
                {
                    errormsg = result.getValue("errormessage");
                    throw new ConnectorException2("CoreException", errormsg);
                }
                rowcount++;
            }
            context.setStringParam("@affectedrows", rowcount+"" );
            context.completeRequest();
            for(int i=0; i < results.size(); i++)
            {
                // Iterate over all return values supplied by Dynamics CRM.
                FetchQuery result = (FetchQuery) results.get(i);
                // Unlike the other single updates, each output Id is read from its own response
                // rather than from the request properties.
                context.setStringParam("Id", result.getValue("Id"));
                context.completeRequest();
            }

        }
        catch (ConnectorException2 ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex), ex);
        }
    }

    /**
     * Runs an UPDATE-SELECT. It fetches the rows of the SELECT, splits them into batches of
     * getBatchSize() rows, and fills the request properties for each batch with the setter that
     * matches the action. It then executes each batch and reports all gathered responses together
     * through writeResultInfo.
     */
    private void updateBulk(Executable action, BinaryValue updateSql, QueryExpressionNode select, ColumnFilter filter, Hashtable list)
      throws ConnectorException2
    {
        String table = updateSql.getTableName();
        if ((StringUtils.equalsIgnoreCase(table, "listmember")) || (StringUtils.equalsIgnoreCase(table, "campaignitem")))
        {
            throw CoreExceptions.newError("ExecutePostExceptions",
              "The table '{0}' does not support BULK operations.",
              table);
        }

        int batch = getBatchSize();
        ConnectionProperties2[] records = fetchResultRows(select.toString());
        int count = records.length;
        // This is ceiling division. For example, 250 rows with a batch of 100 give 3 iterations
        // (rows 0 to 99, 100 to 199 and 200 to 249), and no rows give none. A batch size of 0
        // throws ArithmeticException.
        int iterations = count%batch == 0 ? count/batch : count/batch+1;

        // key becomes the first SET column that exists in filter and reports isCurrency, or stays
        // empty if none does. When several columns match, Hashtable enumeration order decides
        // which one is picked.
        String key = "";
        Enumeration keys = list.keys();
        while (keys.hasMoreElements())
        {
            key = (String)keys.nextElement();
            if ((filter.hasColumn(key)) && (filter.getColumn(key).isCurrency()))
                break;
            key = "";
        }
        // results is cleared only once, so responses from all batches accumulate for
        // writeResultInfo.
        results.clear();
        for (int i = 0; i < iterations; i++)
        {
            // The last index passed can run past the array; each setter stops at records.length.
            if ((action instanceof OrganizationResponseWriter))
                setBatchStateFields(records, i*batch, (i+1)*batch-1, key, updateSql, filter, list);
            else if ((action instanceof AssignOperation))
                setBatchOwnerFields(records, i*batch, (i+1)*batch-1, updateSql, filter);
            else
                setBatchKeyFields(records, i*batch, (i+1)*batch-1, key, updateSql, filter, list);

            ((CrmExecutor)this.context).execute(action, this.metadataSource, this);
        }
        writeResultInfo(results);
    }

    /**
     * Fills one batch for a plain bulk update. For each row, the id is read from the row under key
     * and the attribute XML is built from the row together with list. The id, XML and entity set
     * are stored as settings indexed from 0 within the batch.
     */
    private void setBatchKeyFields(ConnectionProperties2[] records, int startIndex, int lastIndex, String key, BinaryValue sqlStatement,
                                   ColumnFilter cols, Hashtable list)
      throws ConnectorException2
    {
        // A startIndex equal to records.length still passes this check, and the method then writes
        // an entitycount of 0.
        if (records.length < startIndex) // is there anything here?
            return;
        try {
            int count = 0;
            for (int i = startIndex; (i <= lastIndex)&&(i < records.length); i++)
            {
                ConnectionProperties2 cp = records[i];

                String table = sqlStatement.getTableName();
                String entitySetName = metadataCache.getEntitySetName(table);
                String id = cp.getProperty(key);

                // Send all the parameters over that make sense...
                String xml = CrmXmlWriter.buildAttributes(cp, entitySetName, cols, list, connection.getBoolean(
                  CrmConnectionKeys.useNameForPicklistValue, true));

                metadataSource.setIndexedSetting(CrmConnectionKeys.idProperty, id, count);
                metadataSource.setIndexedSetting(CrmConnectionKeys.requestAttributes, xml, count);
                metadataSource.setIndexedSetting(CrmConnectionKeys.entitySet, entitySetName, count);
                count++;
            }
            // entitycount gives the number of indexed entries this batch wrote. Higher indexes
            // left from an earlier, larger batch are not removed from the properties.
            metadataSource.setSetting("entitycount", count+"");
        }
        catch (Exception ex)
        {
            throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex), ex);
        }
    }

    /**
     * Fills one batch for a bulk owner assignment. The owner id and type columns are found among
     * the SET columns by their datasourcedatatype and referencename. Each row's Id, owner id and
     * owner type are then copied into indexed settings.
     */
    private void setBatchOwnerFields(ConnectionProperties2[] records, int startIndex, int lastIndex, BinaryValue sqlStatement,
                                     ColumnFilter filter)
      throws ConnectorException2
    {
        if (records.length < startIndex) // is there anything here?
            return;
        // If no SET column is found for a part, its column name stays null and each row is then
        // queried with a null property name.
        String assigneeIdColumn = null;
        String assigneeTypeColumn = null;

        ExpressionList colList = sqlStatement.getColumns();
        for (int i = 0; i < colList.size(); i++)
        {
            String key = ((ColumnExpression)colList.get(i)).getName();
            String dataSourceDataType = filter.getProperty(key, "datasourcedatatype");
            if (StringUtils.equalsIgnoreCase(dataSourceDataType, "owner"))
            {
                String referenceName = filter.getProperty(key, "referencename");
                if (StringUtils.equalsIgnoreCase(referenceName, "id"))
                {
                    assigneeIdColumn = key;
                }
                else if (StringUtils.equalsIgnoreCase(referenceName, "logicalname"))
                {
                    assigneeTypeColumn = key;
                }
            }
        }

        int count = 0;
        String entitySetName = metadataCache.getEntitySetName(sqlStatement.getTableName());

        // Settings are indexed by record position; the start index is passed along.
        for (int i = startIndex; (i <= lastIndex)&&(i < records.length); i++)
        {
            ConnectionProperties2 cp = records[i];
            // For example, the second batch of 100 writes indexes 100 to 199, with
            // entitystartindex 100 and entitycount 100.
            metadataSource.setIndexedSetting(CrmConnectionKeys.entitySet,entitySetName, i);
            metadataSource.setIndexedSetting(CrmConnectionKeys.targetId, cp.getProperty("Id"), i);
            metadataSource.setIndexedSetting(CrmConnectionKeys.assigneeId, cp.getProperty(assigneeIdColumn), i);
            metadataSource.setIndexedSetting(CrmConnectionKeys.assigneeType, cp.getProperty(assigneeTypeColumn), i);
            count++;
        }
        metadataSource.setSetting("entitycount", count+"");
        metadataSource.setSetting("entitystartindex", startIndex+"");
    }

    /**
     * Fills one batch for a bulk state change. Each row supplies an id (under key), a state, a
     * status and a substatus, and buildRequest turns these into request XML stored at dense
     * indexes starting from 0.
     */
    private void setBatchStateFields(ConnectionProperties2[] records, int startIndex, int lastIndex,
                                     String key, BinaryValue sqlStatement, ColumnFilter filter, Hashtable list)
      throws ConnectorException2
    {
        if (records.length < startIndex) // is there anything here?
            return;

        boolean usenames = connection.getBoolean(CrmConnectionKeys.useNameForPicklistValue, true);
        int count = 0;
        for (int i = startIndex; (i <= lastIndex)&&(i < records.length); i++)
        {
            ConnectionProperties2 cp = records[i];
            String id = cp.getProperty(key);
            String entityName = metadataCache.getEntitySetName(sqlStatement.getTableName());
            String status = cp.getProperty(CrmConnectionKeys.stateColumn);
            String substatus = cp.getProperty(CrmConnectionKeys.substatusColumn);
            String type = cp.getProperty(CrmConnectionKeys.statusColumn);
            // A row with an empty state or status is skipped without taking an index, so
            // entitycount counts only the rows sent. For example, 100 rows with 3 such rows give
            // indexes 0 to 96 and an entitycount of 97.
            if ((StringUtils.isNullOrEmpty(status)) || (StringUtils.isNullOrEmpty(type)))
                continue;
            // With the picklist-name flag on, state and status go through mapPicklistValue with
            // the Values property of their column; substatus is sent as read.
            if (usenames)
            {
                status = mapPicklistValue(CrmConnectionKeys.stateColumn, "State", status, filter.getProperty(CrmConnectionKeys.stateColumn, "Values"), null);
                type = mapPicklistValue(CrmConnectionKeys.statusColumn, "Status", type, filter.getProperty(CrmConnectionKeys.statusColumn, "Values"), null);
            }
            String xml = CrmXmlWriter.buildRequest(entityName, id, status, type, substatus);
            metadataSource.setIndexedSetting(CrmConnectionKeys.requestAttributes, xml, count);
            count++;
        }
        // entitystartindex is written as the batch start, even though the entries here are
        // numbered from 0.
        metadataSource.setSetting("entitycount", count+"");
        metadataSource.setSetting("entitystartindex", startIndex+"");
    }

    @Override
    public void collect(ConnectionProperties2 record) throws ConnectorException2
    {
        // This object is handed to the executor as collector, so the responses read after execute
        // are the ones appended here. Any record other than an ExecuteResult fails the cast with a
        // ClassCastException.
        ExecuteResult eResult = (ExecuteResult)record;
        FetchQuery fetchResult = eResult.getQuery();

        results.add(fetchResult);
    }

    /** Determines the action for a state or owner update; returns null for a normal update. */
    private  Executable resolveUpdateType(CrmConnectionBase cnn, ColumnFilter filter, BinaryValue updateSql, Hashtable list)
      throws ConnectorException2
    {
        // If the statecode/statuscode is being updated.
        boolean isstateupdate = false;
        // If the owner is being updated.
        boolean isassignee = false;
        boolean issimpleupdate = false;
        // Every SET column is validated and then added to list under its lower-cased name,
        // whatever its kind.
        ExpressionList colList = updateSql.getColumns();
        for (int i = 0; i < colList.size(); i++)
        {
            ColumnExpression column = (ColumnExpression)colList.get(i);
            if (!filter.hasColumn(column.getName()))
                throw new ConnectorException2("CoreException", StringUtils.format("Unknown column {0}.", new String[] { column.getName() }));
            if (filter.isReadOnly(column.getName()))
                throw new ConnectorException2("CoreException", StringUtils.format("Could not update the read-only column {0}.", new String[] { column.getName() }));

            String dataSourceDataType = filter.getProperty(column.getName(), "datasourcedatatype");
            String columnname = filter.getProperty(column.getName(), "internalcolumnname");
            // State columns are recognised by internalcolumnname and owner columns by
            // datasourcedatatype; a column that matches both counts only as a state column.
            if ((StringUtils.equalsIgnoreCase(columnname, "statecode")) || (StringUtils.equalsIgnoreCase(columnname, "statuscode")))
            {
                isstateupdate = true;
                list.put(column.getName().toLowerCase(), column);
                continue;
            }
            if (StringUtils.equalsIgnoreCase(dataSourceDataType, "owner"))
            {
                isassignee = true;
                list.put(column.getName().toLowerCase(), column);
                continue;
            }
            // With a SELECT, key columns may sit alongside state or owner columns without counting
            // as plain values.
            if ((updateSql.getSelect() != null) && (filter.isKeyColumn(column.getName())))
                list.put(column.getName().toLowerCase(), column);
            else
            {
                issimpleupdate = true;
                list.put(column.getName().toLowerCase(), column);
            }
        }
        // Example: SET statecode = 1, statuscode = 2 gives a state update, and adding name = 'x'
        // raises the first error. Owner and state columns together, with no plain column, give a
        // state update because state is checked first.
        if (issimpleupdate)
        {
            if (isstateupdate)
                throw CoreExceptions.newError("CoreException", "You cannot include any other fields when updating StateCode and StatusCode.");
            if (isassignee)
                throw CoreExceptions.newError("CoreException", "You cannot include any other fields when updating OwnerId.");
        }
        if (isstateupdate)
        {
            if (updateSql.getSelect() != null)
                return cnn.getImportOperation(); // bulk state update
            else
                return new StateUpdateCommand(); // single state update
        }
        if (isassignee)
        {
            if (updateSql.getSelect() != null)
                return cnn.getCommitOperation(); // bulk owner update
            else
                return new AssignExecutor(); // single owner update
        }
        return null; // normal update.
    }
}
