/*
 * Runs a list of statements one at a time behind a single statement object. A position marks the
 * current statement, and the constructor sets it to 0. advance moves the position forward and
 * copies that statement's query, text and type into the inherited fields. execute runs only the
 * current statement and wraps its result in a MultipleResultSet that refers back to this sequence.
 * Flags are the bitwise union of every member's flags, and close closes every member.
 */
package ObroVo;

public class StatementSequence
    extends CrmBaseStatement {
    private CrmBaseStatement[] statements = null;
    private MultipleResultSet resultSet = null;
    private int position = -1;

    public StatementSequence(CoreConnection connection, CrmBaseStatement[] statements) throws Exception {
        this.connection = connection;
        this.statements = statements;
        this.resultSet = null;
        this.position = 0;
    }

    /**
     * Past the last statement, advance parks the position at -2 and returns false. A later call
     * raises it only to -1, so it keeps returning false. Because execute runs the statement at
     * position 0 first, the first advance moves on to index 1.
     */
    public boolean advance() {
        ++this.position;
        if(this.position > -1 && this.position < this.statements.length) {
            CrmBaseStatement statement = this.current();
            this.statement = statement.getQuery();
            this.statementText = statement.getStatementText();
            this.statementType = statement.getStatementType();
            return true;
        } else {
            this.statement = null;
            this.position = -2;
            return false;
        }
    }

    public CrmBaseStatement current() {
        if(this.statements == null) {
            return null;
        } else {
            // Returns null for any position outside the array, such as -2 after advance passes the
            // end.
            return this.position < this.statements.length && this.position >= 0 ? this.statements[this.position] : null;
        }
    }

    @Override
    public ColumnAlterSpec execute(EmptyList parameters) throws Exception {
        this.parameters = parameters;
        CrmBaseStatement statement = this.current();
        // Throws when there is no current statement, for example after advance has returned false
        // or after close.
        if(statement == null) {
            throw new ConnectorException2("CDataStatement", Messages.format("No statement to execute."));
        } else {
            this.resultSet = new MultipleResultSet(this, statement.execute(this.parameters));
            return this.resultSet;
        }
    }

    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return null;
    }

    @Override
    public int getFlags() {
        int flags = 0;
        if(this.statements != null) {
            CrmBaseStatement[] all = this.statements;
            int count = all.length;

            for(int index = 0; index < count; ++index) {
                CrmBaseStatement statement = all[index];
                flags |= statement.getFlags();
            }
        }
        return flags;
    }

    @Override
    public void close() throws Exception {
        // Closing carries on past failures so every member gets closed. Only the first exception
        // is rethrown, and only after the fields are cleared.
        Exception firstError = null;
        if(this.statements != null) {
            CrmBaseStatement[] all = this.statements;
            int count = all.length;

            for(int index = 0; index < count; ++index) {
                CrmBaseStatement statement = all[index];

                try {
                    statement.close();
                } catch (Exception ex) {
                    if(firstError == null) {
                        firstError = ex;
                    }
                }
            }

            this.position = -1;
            this.statements = null;
            this.statement = null;
        }

        if(firstError != null) {
            throw firstError;
        }
    }
}
