/*
 * Rejects every statement routed here with an INFORMATION_SCHEMA error, quoting the query text or,
 * when that text is empty, the statement rendered in MySQL dialect.
 */
package ObroVo;

final class InformationSchemaUnsupported extends SchemaQueryStatement {
    @Override
    protected ColumnAlterSpec loadSchema() throws Exception {
        throw SqlErrors.create("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[]{StringUtils.isEmpty(this.query.getText()) ? new MySqlDialect().formatQuery(this.query.getStatement()) : this.query.getText()});
    }
}
