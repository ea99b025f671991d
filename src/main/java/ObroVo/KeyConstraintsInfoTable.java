/*
 * Builds a key-constraint metadata result from each schema connection in the entry store. Each
 * ColumnInfo3 from getPrimaryKeys and each IndexColumn from getForeignKeys becomes one row. A
 * schema filter narrows the connections to one, and a table filter skips table discovery; without
 * it, tables are listed through each connection's getStatistics. A metadata call that throws is
 * logged and treated as returning nothing, so one failing schema or table does not stop the rest.
 * Rows are grouped by schema, then by table, with primary key rows before foreign key rows.
 */
package ObroVo;

import java.util.ArrayList;

final class KeyConstraintsInfoTable extends AbstractTableMetadataBuilder
{
    public KeyConstraintsInfoTable(EntryStore baseConnection, ColumnMetadata[] mdr) throws Exception
    {
        super(baseConnection, mdr);
    }

    public ColumnAlterSpec buildRows() throws Exception
    {
        ArrayList rows = new ArrayList();

        // if there is a filter placed on this metadata, the metadata query will be filtered to return rows for just the specified schema
        boolean useFilteredSchema = (StringUtils.isEmpty(schemaName) == false);

        // Starts empty, so a schema filter that names an unknown schema yields no rows.
        EntryStore connections = new EntryStore();

        if (useFilteredSchema)
        {
            SchemaConnection conn = entryStore.findEntry(schemaName);
            if (conn != null)
                connections.entries.add(conn);
        }
        else
        {
            // Without a schema filter the store itself is iterated, not a new EntryStore.
            connections = entryStore;
        }

        boolean useFilteredTable = (StringUtils.isEmpty(tableName) == false);

        ArrayList tableList = new ArrayList();

        for (SchemaConnection conn : connections.entries)
        {
            // The list is reused for every schema, so it is cleared before each one.
            tableList.clear();

            if (useFilteredTable)
            {
                // With a table filter the same name is queried in every selected schema, and its
                // existence is not checked.
                tableList.add(tableName);
            }
            else
            {
                TableInfo[] allTables = null;

                try
                {
                    // Only the names of the returned tables are used.
                    allTables = conn.connection.getStatistics(null, null, null);
                }
                catch (Exception ex)
                {
                    if (logger != null)
                        logger.log(0, sourceName, StringUtils.getMessage(ex));
                }

                // A listing that failed or came back null skips this schema entirely.
                if (allTables == null)
                    continue;

                for (TableInfo table : allTables)
                {
                    tableList.add(table.getName());
                }
            }

            for (String tblName : (ArrayList<String>)tableList)
            {
                // populate primary key info
                ColumnInfo3[] pkInfo = new ColumnInfo3[0];

                // If getPrimaryKeys throws, pkInfo stays the empty array and this table adds no
                // primary key rows.
                try
                {
                    pkInfo = conn.connection.getPrimaryKeys(null, null, tblName);
                }
                catch (Exception ex)
                {
                    if (logger != null)
                        logger.log(0, sourceName, StringUtils.getMessage(ex));
                }

                for (ColumnInfo3 primKey : pkInfo)
                {
                    ConnectionProperties2 ms = MetadataRowFactory.create();
                    addPrimaryKeyRow(ms, primKey, conn);
                    rows.add(ms);
                }

                // populate foreign key info
                IndexColumn[] fk = new IndexColumn[0];

                try
                {
                    // The strictness argument is fixed at 2.
                    fk = conn.connection.getForeignKeys(null, null, tblName, 2);
                }
                catch (Exception ex)
                {
                    if (logger != null)
                        logger.log(0, sourceName, StringUtils.getMessage(ex));
                }

                for (IndexColumn foreignKey : fk)
                {
                    ConnectionProperties2 ms = MetadataRowFactory.create();
                    addForeignKeyRow(ms, foreignKey, conn);
                    rows.add(ms);
                }
            }
        }

        // The row layout comes from the columns field set up by the base class.
        return new ResultSetImpl(rows, columns);
    }

    private void addPrimaryKeyRow(ConnectionProperties2 ms, ColumnInfo3 pk, SchemaConnection conn) throws ConnectorException2
    {
        // The catalog is always the literal def; the schema comes from the connection, not from
        // the key.
        ms.set("CONSTRAINT_CATALOG", "def");
        ms.set("CONSTRAINT_SCHEMA", conn.schemaName);
        // Every primary key row uses the constraint name PRIMARY and leaves the position-in-unique
        // and all referenced fields null.
        ms.set("CONSTRAINT_NAME", "PRIMARY");

        ms.set("TABLE_CATALOG", "def");
        ms.set("TABLE_SCHEMA", conn.schemaName);
        ms.set("TABLE_NAME", pk.getTableName());

        ms.set("COLUMN_NAME", pk.getColumnName());
        // The ordinal becomes text by string concatenation, e.g. 2 becomes "2".
        ms.set("ORDINAL_POSITION", (pk.getOrdinal() + ""));

        ms.set("POSITION_IN_UNIQUE_CONSTRAINT", (String) null);
        ms.set("REFERENCED_TABLE_SCHEMA", (String) null);
        ms.set("REFERENCED_TABLE_NAME", (String) null);
        ms.set("REFERENCED_COLUMN_NAME", (String) null);
    }

    private void addForeignKeyRow(ConnectionProperties2 ms, IndexColumn fk, SchemaConnection conn) throws ConnectorException2
    {
        ms.set("CONSTRAINT_CATALOG", "def");
        ms.set("CONSTRAINT_SCHEMA", conn.schemaName);
        ms.set("CONSTRAINT_NAME", fk.getConstraintName());

        ms.set("TABLE_CATALOG", "def");
        ms.set("TABLE_SCHEMA", conn.schemaName);
        ms.set("TABLE_NAME", fk.getTableName());

        ms.set("COLUMN_NAME", fk.getColumnName());
        ms.set("ORDINAL_POSITION", (fk.getOrdinal() + ""));

        // Foreign key rows reuse the column's own ordinal as its position in the referenced unique
        // constraint.
        ms.set("POSITION_IN_UNIQUE_CONSTRAINT", (fk.getOrdinal() + ""));

        // Set to this connection's schema, so every referenced table is reported under the
        // referencing table's schema.
        ms.set("REFERENCED_TABLE_SCHEMA", conn.schemaName);
        ms.set("REFERENCED_TABLE_NAME", fk.getReferencedTableName());
        ms.set("REFERENCED_COLUMN_NAME", fk.getReferencedColumnName());
    }
}
