package ObroVo;

import java.util.Vector;

/**
 *  This class is used to get SavedQueryView list.
 *
 */
public class SavedQueryViewsProcedure extends CrmCommandBase implements Executable, ResponseCollector {
    /**
     * The saved query List property, separated by ','.
     */
    private String[] filterNames;
    /**
     *  The saved queries.
     */
    private Vector savedQueries = new Vector();

    /**
     * Property, include saved query column sets in result list.
     */
    private boolean includeColumnSets = false;

    /**
     *  Returns no update text.
     *@return The text.
     */
    @Override
    public String getText() {
        return null;
    }

    /**
     *  Return a list of saved query.
     *@param  context        The context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        initialize(context);
        ensureSession();

        includeColumnSets = StringUtils.toBoolean(connection.getSetting("IncludeSavedQueryColumnSets"), false);

        String filter = connection.getSetting("SavedQueryFilter");
        if (StringUtils.isEmpty(filter)) {
            return;
        }
        filterNames = StringUtils.split(filter, true, ",");
        try {
            listSavedQueryViews(context);
        } catch (ConnectorException2 ce) {
            translateException(ce);
        }
    }

    /**
     *  Collects a saved query from the execute result.
     *
     *@param  infoProvider   The info provider.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    @Override
    public void collect(ConnectionProperties2 infoProvider) throws ConnectorException2 {
        FetchQuery qry = ((ExecuteResult) infoProvider).getQuery();
        savedQueries.add(qry);
    }

    /**
     *  Lists the saved query views.
     *
     *@param  context        The context.
     *@exception  ConnectorException2  The ConnectorException2.
     */
    private void listSavedQueryViews(OperationContext context) throws ConnectorException2 {
        String nextRequest = null;
        Vector allSavedQueries = new Vector();
        do {
            ConnectionProperties2 parms = context.getParams();
            parms.putAll(properties);
            boolean hasNextPage = true;
            parms.set("FetchXml",
                    "<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\">\n  <entity name=\"savedquery\">\n    <attribute name=\"name\"/>\n    <attribute name=\"fetchxml\"/>\n    <attribute name=\"columnsetxml\"/>\n    <attribute name=\"description\"/>\n    <attribute name=\"returnedtypecode\"/>\n  </entity>\n</fetch>");
            if (!StringUtils.isEmpty(nextRequest)) {
                // the paging token holds the results returned, the page count and the cookie
                String[] pageInfo = StringUtils.split(nextRequest, "\r\n");
                if (pageInfo.length != 3) {
                    hasNextPage = false;
                } else {
                    parms.set("resultsreturned", pageInfo[0]);
                    parms.set("pagecount", pageInfo[1]);
                    parms.set("cookiestring", pageInfo[2]);
                }
            }
            if (!hasNextPage) {
                break;
            }
            savedQueries.clear();
            context.execute(messageBuilder.getCreateOperation(), parms, this);
            if (savedQueries.isEmpty()) {
                break;
            }
            nextRequest = ((FetchQuery) savedQueries.get(savedQueries.size() - 1)).getValue("rows@next");
            allSavedQueries.addAll(savedQueries);
        } while (!StringUtils.isEmpty(nextRequest));

        for (int i = 0; i < allSavedQueries.size(); i++) {
            FetchQuery qry = (FetchQuery) allSavedQueries.get(i);
            String viewName = qry.getValue("Name");            
            if (isFilteredQuery(viewName)) {
                String fetchXml = qry.getValue("FetchXml");
                String columnSets = qry.getValue("ColumnSetXml");
                String description = qry.getValue("Description");
                String returnType = qry.getValue("ReturnedTypeCode");
                if (CrmMetadataConstants.isNotReservedEntity(returnType)) {
                    if (!StringUtils.isEmpty(fetchXml)) {
                        context.setStringParam("TableName", viewName);
                        this.context.setStringParam("TableType", "VIEW");
                        context.setStringParam("Description", description);
                        context.setStringParam("other:fetchxml", fetchXml);
                        context.setStringParam("BaseCatalogName", connection.getCatalog());
                        context.setStringParam("BaseSchemaName", connection.getSchema());
                        context.completeRequest();
                    } else if (includeColumnSets && !StringUtils.isEmpty(columnSets) && !StringUtils.equalsIgnoreCase(returnType, "none") 
                            && !StringUtils.isEmpty(returnType)) {
                        context.setStringParam("TableName", viewName);
                        this.context.setStringParam("TableType", "VIEW");
                        context.setStringParam("Description", description);
                        context.setStringParam("other:columnset", columnSets);
                        context.setStringParam("other:returntypecode", returnType);
                        context.setStringParam("BaseCatalogName", connection.getCatalog());
                        context.setStringParam("BaseSchemaName", connection.getSchema());
                        context.completeRequest();
                    }
                }
            }
        }

    }

    /**
     * Checks if a saved query exists in the filter list.
     * @param visibleQueryName The checked saved query name.
     * @return True if the saved query is in the filter list.
     */
    private boolean isFilteredQuery(String visibleQueryName) {
        boolean isFiltered = false;
        for (int i = 0; i < filterNames.length; i++) {
            if (StringUtils.matches(visibleQueryName, filterNames[i])) {
                isFiltered = true;
                break;
            }
        }
        return isFiltered;
    }
}
