package ObroVo;

/**
 * Base of the SQL functions that the engine evaluates itself: each function has a name, a
 * result type (java.sql.Types) and a range of argument counts.
 */
public abstract class ScalarFunction {

    private final String name;

    private final int resultType;

    private final int minArgs;

    private final int maxArgs;

    protected ScalarFunction(String name, int resultType, int minArgs, int maxArgs) {
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return this.name;
    }
}
