package ObroVo;

/**
 * Cursor that uses the column definitions passed at construction time.
 */
class ParameterizedQuery extends BaseCursor {

    /**
     * @param session - The client configuration.
     * @param firstCommand - The result passed on to the base cursor.
     * @param cols - The column definitions.
     */
    public ParameterizedQuery(ClientConfig session, ColumnAlterSpec firstCommand,
            ColumnMetadata[] cols) {
        super(session, firstCommand);
        // use passed meta data definitions
        this.columns = cols;
    }

}
