package ObroVo;

/**
 * A table of a query plan as its queries see it: the alias it is known by, the table it reads
 * (null when it is known by its alias only) and the context its queries run in.
 */
public interface TableProvider {
    String getAlias();

    TableName getTable();

    QueryContext getContext();
}
