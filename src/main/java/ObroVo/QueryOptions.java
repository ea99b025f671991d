package ObroVo;

import java.util.ArrayList;
import java.util.List;

public abstract class QueryOptions {

    public final static QueryOptions DEFAULT=new DefaultQueryOptions();

    public QueryOptions() {
        this.caseSensitive=false;
        this.fetchSize=150000;
        this.sorted=false;
        this.offset=0;
        this.filter=null;
        this.joinTypes=new ArrayList<JoinType>();
        this.joinTypes.add(JoinType.INNER);
        this.joinTypes.add(JoinType.RIGHT);
        this.autoClose=true;
        this.lazy= false;
        this.limit=10;
        this.verbose=false;
        this.cached=false;
        this.readOnly=false;
    }

    /**
     * Clone 
     */
    public QueryOptions copy() {
    	return null;
    }
    
    private boolean caseSensitive;

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSorted() {
        return sorted;
    }

    public int getOffset() {
        return offset;
    }

    public String getFilter() {
        return filter;
    }

    public List<JoinType> getJoinTypes() {
        return joinTypes;
    }

    public void setFetchSize(int fetchSize) {
        if(fetchSize>0 && fetchSize<150000){
            this.fetchSize = fetchSize;
        }

    }

    public int getFetchSize() {
        return fetchSize;
    }

    private int fetchSize;
    private boolean sorted;
    private int offset;
    private String filter;
    private List<JoinType> joinTypes;
    private boolean autoClose;

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isLazy() {
        return lazy;
    }

    private boolean lazy;
    private int limit;

    public int getLimit() {
        return limit;
    }

    private boolean verbose;
    private boolean cached;
    private boolean readOnly;

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
