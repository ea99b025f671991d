/*
 * Splits a plain UPDATE into up to three UPDATE requests by each SET column's data-source type:
 * State or Status columns, then Owner columns, then all the others. Column types come from a table
 * map loaded through the CoreConnection and keyed by lower-cased table name. Each request is a
 * clone of the original update with only its group's columns, rendered to SQL by the default
 * DatabaseProvider and parsed back. Non-updates and updates with a SELECT source return null.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;

public class UpdateColumnGrouper implements ColumnExpander
{

    public UpdateColumnGrouper()
    {
    }

    @Override
    public ProtocolRequest[] expand(CoreConnection coreconnection, ProtocolRequest oracleconnectionproperties)
            throws ConnectorException2
    {
        QueryExpression oraclequeryunit = oracleconnectionproperties.getConnection();
        if (oraclequeryunit == null)
            return null;
        if (oraclequeryunit.getType() != StatementType.UPDATE)
            return null;
        if (oraclequeryunit.getUpdate() != null && oraclequeryunit.getUpdate().getSelect() != null)
            return null;
        ArrayList arraylist = new ArrayList();
        Hashtable hashtable;
        try
        {
            // Loader failures are rethrown as a CoreException ConnectorException2 that keeps the
            // cause.
            hashtable = coreconnection.loadTable(oraclequeryunit.getUpdate());
        }
        catch (Exception exception)
        {
            throw new ConnectorException2("CoreException", exception.getMessage(), exception);
        }
        ExpressionList oraclecolumnlist = new ExpressionList();
        ExpressionList oraclecolumnlist1 = new ExpressionList();
        ExpressionList oraclecolumnlist2 = new ExpressionList();
        ExpressionList oraclecolumnlist3 = oraclequeryunit.getUpdate().getColumns();
        for (int i = 0; i < oraclecolumnlist3.size(); i++)
        {
            ColumnExpression oraclecolumnunit = (ColumnExpression) oraclecolumnlist3.get(i);
            // An unqualified column takes the update's own table name.
            String s = oraclecolumnunit.getTable() == null ? oraclequeryunit.getUpdate().getTableName() : oraclecolumnunit.getTableName();
            // Columns whose table is missing from the map join no group; if none match, an empty
            // array is returned rather than null.
            if (hashtable.containsKey(s.toLowerCase()))
            {
                ColumnFilter oraclecolumnfilter = (ColumnFilter) hashtable.get(s.toLowerCase());
                String dataType = oraclecolumnfilter.getProperty(oraclecolumnunit.getColumnName(), "datasourcedatatype");
                if (StringUtils.equalsIgnoreCase(dataType, "State") || StringUtils.equalsIgnoreCase(dataType, "Status"))
                    oraclecolumnlist.add(oraclecolumnunit);
                else if (StringUtils.equalsIgnoreCase(dataType, "Owner"))
                    oraclecolumnlist1.add(oraclecolumnunit);
                else
                    oraclecolumnlist2.add(oraclecolumnunit);
            }
        }

        // Empty groups produce no request: SET Status, Owner and Name gives three requests in that
        // order, while SET Name alone gives one.
        if (oraclecolumnlist.size() > 0)
        {
            try
            {
                DatabaseProvider oracledatabase = DatabaseProvider.createDefault();
                // Cloning leaves the original update's column list intact for the later groups;
                // the cast requires the update to be a JoinQueryExpression.
                JoinQueryExpression oraclejoinquery = (JoinQueryExpression) oraclequeryunit.getUpdate().clone();
                oraclejoinquery.setColumns(oraclecolumnlist);
                // Rendering to SQL and parsing again gives each request its own newly parsed
                // query.
                arraylist.add(new ProtocolRequest(QueryExpression.parse(oracledatabase.toSql(oraclejoinquery)), 1));
            }
            catch (Exception exception1)
            {
                throw new ConnectorException2("CoreException", exception1.getMessage(), exception1);
            }
        }
        if (oraclecolumnlist1.size() > 0)
        {
            try
            {
                DatabaseProvider oracledatabase1 = DatabaseProvider.createDefault();
                JoinQueryExpression oraclejoinquery1 = (JoinQueryExpression) oraclequeryunit.getUpdate().clone();
                oraclejoinquery1.setColumns(oraclecolumnlist1);
                arraylist.add(new ProtocolRequest(QueryExpression.parse(oracledatabase1.toSql(oraclejoinquery1)), 1));
            }
            catch (Exception exception2)
            {
                throw new ConnectorException2("CoreException", exception2.getMessage(), exception2);
            }
        }
        if (oraclecolumnlist2.size() > 0)
        {
            try
            {
                DatabaseProvider oracledatabase2 = DatabaseProvider.createDefault();
                JoinQueryExpression oraclejoinquery2 = (JoinQueryExpression) oraclequeryunit.getUpdate().clone();
                oraclejoinquery2.setColumns(oraclecolumnlist2);
                arraylist.add(new ProtocolRequest(QueryExpression.parse(oracledatabase2.toSql(oraclejoinquery2)), 1));
            }
            catch (Exception exception3)
            {
                throw new ConnectorException2("CoreException", exception3.getMessage(), exception3);
            }
        }
        // Requests keep the order they were added in: State/Status, then Owner, then the rest.
        ProtocolRequest ardpconnectionproperties[] = new ProtocolRequest[arraylist.size()];
        arraylist.toArray(ardpconnectionproperties);
        return ardpconnectionproperties;
    }
}
