package ObroVo;

/**
 * Gives the query context that the queries of a plan part run in.
 */
public interface QueryContextProvider {
    QueryContext getContext();
}
