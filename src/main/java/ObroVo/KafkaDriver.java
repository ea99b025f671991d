/*
 * SQL dialect for Kafka connections that turns on ALTER and column addition, turns off
 * transactions, and rewrites ADD COLUMN as a CREATE for the whole table. initialize runs the base
 * setup first, then edits the capabilities object that getCapabilities returns. For ADD COLUMN,
 * toSql reads the existing columns, drops Offset, Timestamp and Partition, appends the new columns
 * and renders the CREATE with the base dialect. alterTable clears several alteration flags before
 * delegating.
 */
package ObroVo;

public class KafkaDriver extends BaseDialect
{
    public KafkaDriver(MetadataSource connectionConfig)
    {
        super(connectionConfig);
    }

    /**
     * Matches any URL that contains kafka in any letter case; URLs that StringUtils.isEmpty treats
     * as empty are rejected.
     */
    public static boolean acceptsUrl(String url)
    {
        if (StringUtils.isEmpty(url))
            return false;

        return
            (StringUtils.containsIgnoreCase(url, "kafka") ||
            StringUtils.containsIgnoreCase(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver"));
    }

    public String getProductName()
    {
        return "ApacheKafka";
    }

    protected void initialize(boolean customShaping) throws Exception
    {
        super.initialize(customShaping);
        applyKafkaSettings();
    }

    private void applyKafkaSettings()
    {
        // Stores the capabilities object in the field and edits it in place.
        this.capabilities = getCapabilities();
        capabilities.supportsAlterTable = true;

        String[] origCmds = capabilities.supportedCommands;

        // The array is one slot longer so ALTER lands after the existing commands, e.g. three
        // commands become four with ALTER last.
        String[] cmds = new String[origCmds.length + 1];

        System.arraycopy(origCmds, 0, cmds, 0, origCmds.length);
        cmds[cmds.length - 1] = "ALTER";

        capabilities.supportedCommands = cmds;

        capabilities.supportsTransactions = false;
        capabilities.allowsColumnAddition = true;
    }

    public String toSql(JoinQueryExpression expression) throws Exception
    {
        // Only a TableRequest whose operation is an AddColumnOperation is rewritten; every other
        // expression goes straight to the base dialect.
        if (expression instanceof TableRequest && (((TableRequest) expression).getOperation() instanceof AddColumnOperation))
        {
            AddColumnOperation op = (AddColumnOperation) ((TableRequest) expression).getOperation();
            TableName tableName = expression.getTable();
            // Reads the table's current columns, passing null as the column filter.
            ColumnMetadata[] existingColumns = getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), (String) null);
            CreateRequest createTableStatement = new CreateRequest(null);
            createTableStatement.setTable(tableName);
            ExpressionList<Column> columnList = new ExpressionList<Column>();
            for (ColumnMetadata col : existingColumns)
            {
                // Offset, Timestamp and Partition, matched in any case, are skipped, so the
                // generated CREATE lists only the other existing columns.
                if (StringUtils.equalsIgnoreCase(col.getColumnName(), "Offset") || StringUtils.equalsIgnoreCase(col.getColumnName(), "Timestamp") || StringUtils.equalsIgnoreCase(col.getColumnName(), "Partition"))
                    continue;
                Column column = ColumnFactory.fromMetadata(col);
                columnList.add(column);
            }
            // New columns follow the existing ones, so the old columns come first and the added
            // ones after.
            for (Column column : op.getItems())
            {
                columnList.add(column);
            }
            createTableStatement.setColumns(columnList);
            return super.toSql(createTableStatement);
        }
        return super.toSql(expression);
    }

    @Override
    public AlterTableResult alterTable(ColumnAlterSpec resultSet, TableName tableName, BulkOptions transferOptions) throws Exception
    {
        // Disable data type, size, drop and name alteration of columns
        BulkOptions options = transferOptions.copy();
        // Example: flags 0x3D (bits 1, 4, 8, 0x10 and 0x20) become 0x01, so bit 1 and any
        // unrelated bits remain; without bit 1 the options are passed on unchanged.
        if (options.hasFlag(1))
        {
            options.flags &= ~8;
            options.flags &= ~0x20;
            options.flags &= ~4;
            options.flags &= ~0x10;
            log(2, LogCategory.WARNING.forSource(getProductName()), "The column data type/size/drop/name alteration are disabled.", new Object[0]);
        }

        return super.alterTable(resultSet, tableName, options);
    }
}
