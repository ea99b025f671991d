/*
 * A row that an operation hands to its response collector: the values of a response item
 * (FetchQuery), and whether it is the last row of the response.
 */
package ObroVo;

public class ExecuteResult extends ConnectionProperties2 {
    private final FetchQuery query;
    private boolean last;

    public ExecuteResult(FetchQuery query) {
        this(query, false);
    }

    public ExecuteResult(FetchQuery query, boolean last) {
        this.query = query;
        this.last = last;
        setColumnIndexes(query.getColumnIndexes());
        setValues(query.getValues());
    }

    public FetchQuery getQuery() {
        return this.query;
    }

    public void setFinal(boolean last) {
        this.last = last;
    }
}
