package ObroVo;

// Kind of a literal or bound parameter value in the SQL model; ConnectionHelper.mapSqlTypeToDataType maps java.sql.Types onto it.
public enum DataType {
        NULL,
        STRING,
        NUMBER,
        BOOLEAN,
        DATETIME,
        BINARY
}
