package ObroVo;

import java.util.List;

/**
 * What the last insert of a connection generated: the table, the name of its key column and the
 * rows that came back; getGeneratedKeys builds its result from them.
 */
public class GeneratedKeyInfo
{
    private final TableName table;
    private final String keyName;
    private final List<ConnectionProperties2> rows;

    public GeneratedKeyInfo(TableName table, String keyName, List<ConnectionProperties2> rows)
    {
        this.table = table;
        this.keyName = keyName;
        this.rows = rows;
    }

    public TableName getTable()
    {
        return this.table;
    }

    public String getKeyName()
    {
        return this.keyName;
    }

    public List<ConnectionProperties2> getRows()
    {
        return this.rows;
    }
}
