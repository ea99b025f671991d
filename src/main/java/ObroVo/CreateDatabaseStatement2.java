/*
 * Renders a DatabaseDefinition as a CREATE DATABASE statement with optional IF NOT EXISTS and
 * comma-separated name = 'value' options.
 */
package ObroVo;

final class CreateDatabaseStatement2 extends AbstractSqlStatement {

    public String toSql() {
        // Any other statement type renders as an empty string.
        if (!(this.statement instanceof DatabaseDefinition)) {
            return "";
        }
        DatabaseDefinition createStatement = (DatabaseDefinition) this.statement;
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE DATABASE ");
        if (createStatement.isIfNotExists()) {
            buffer.append("IF NOT EXISTS ");
        }
        buffer.append(createStatement.getDatabaseName());
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < createStatement.getOptionCount(); ++i) {
            if (options.length() > 0) {
                options.append(", ");
            }
            DatabaseOption dbo = createStatement.getOption(i);
            options.append(dbo.name).append(" = '");
            // Only the DBURL value, matched without case, has its single quotes doubled, so a
            // value it's becomes 'it''s'; other values are inserted as given.
            if (StringUtils.equalsIgnoreCase("DBURL", dbo.name)) {
                options.append(StringUtils.replace(dbo.value, "'", "''"));
            } else {
                options.append(dbo.value);
            }
            options.append("'");
        }
        // With zero options the text still ends in a single space.
        buffer.append(" ").append(options.toString());
        return buffer.toString();
    }
}
