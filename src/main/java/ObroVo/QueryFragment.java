package ObroVo;

/**
 * A part of a query that is run on its own and streams its rows into the query around it. It is
 * the configuration of the context it runs in (the values it binds), and it is attached to the
 * environment of the query and to the metadata its columns are described into.
 */
public interface QueryFragment extends InsertValues {
    void attachSession(QueryEnvironment session);

    void attachMetadata(ResultMetadata metadata);
}
