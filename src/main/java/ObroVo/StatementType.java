package ObroVo;

// Kind of a SQL statement held by a QueryExpression; UNPARSED marks text that was not parsed, SP a stored procedure call.
public enum StatementType {
        UNKNOWN,
        UNPARSED,
        SELECT,
        INSERT,
        UPDATE,
        UPSERT,
        DELETE,
        CREATE,
        DROP,
        ALTERTABLE,
        SP
}
