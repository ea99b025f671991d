/*
 * Represents a COPY-from-standard-input statement whose text is built once in the constructor and
 * returned by toString; visiting it does nothing.
 */
package ObroVo;

public class CopyStatement extends JoinQueryExpression
{
    private String sourceName;
    private String options;
    private String copyCommand;
    private ExpressionList<ColumnExpression> columns;

    public CopyStatement(TableName table, ExpressionList<ColumnExpression> columns, String sourceName, String options, ValueResolver resolver) {
        super(resolver);

        this.table = table;
        this.columns = columns;

        this.sourceName = sourceName;
        this.options = options;
        // Runs after table, columns and options are assigned, because the builder reads all three.
        this.copyCommand = this.buildCopyCommand();
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {}

    @Override
    public Object clone() {
        // Builds a new instance from the same references, so the command text is built again.
        return new CopyStatement(this.table, this.columns, this.sourceName, this.options, this.resolver);
    }

    private String buildCopyCommand() {
        StringBuilder builder = new StringBuilder();
        builder.append("COPY ").append(this.table.getQuoted('"', '"'));
        // The column list is left out when there are no columns or the first is an all-columns
        // expression; for columns a and b the text is COPY <table>(a, b) FROM STDIN WITH
        // <options>.
        if (this.columns != null && this.columns.size() > 0 && !(this.columns.get(0) instanceof AllColumnsExpression)) {
            builder.append("(");

            for (int index = 0; index < this.columns.size(); ++index) {
                builder.append(this.columns.get(index).getName());
                if (index != this.columns.size() - 1) {
                    builder.append(", ");
                }
            }

            builder.append(")");
        }

        builder.append(" FROM STDIN WITH " + this.options);
        return builder.toString();
    }

    @Override
    public ExpressionList<ColumnExpression> getColumns() {
        return this.columns;
    }

    @Override
    public String toString() {
        return this.copyCommand;
    }
}
