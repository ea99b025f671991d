package ObroVo;

/**
 * The names of the aggregate and window functions that the query engine evaluates itself.
 */
public final class FunctionNames {
    public static final String COUNT = "COUNT";
    public static final String COUNT_BIG = "COUNT_BIG";
    public static final String AVG = "AVG";
    public static final String VAR_SAMP = "VAR_SAMP";
    public static final String VAR_POP = "VAR_POP";
    public static final String STDDEV_SAMP = "STDDEV_SAMP";
    public static final String STDDEV_POP = "STDDEV_POP";
    public static final String MAX = "MAX";
    public static final String MIN = "MIN";
    public static final String SUM = "SUM";
    public static final String SUM_INTEGRAL = "SUM_INTEGRAL";
    public static final String FIRST_VALUE = "FIRST_VALUE";
    public static final String LAG = "LAG";
    public static final String LEAD = "LEAD";
    public static final String CUME_DIST = "CUME_DIST";
    public static final String NTILE = "NTILE";
    public static final String RANK = "RANK";

    private FunctionNames() {
    }
}
