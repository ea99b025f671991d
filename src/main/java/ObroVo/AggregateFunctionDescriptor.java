/*
 * Stores a function's name, its fewest and most arguments and its result type (a java.sql.Types
 * code) for the FunctionDescriptor accessors.
 * Subclasses always report themselves as aggregate, non-volatile and non-deterministic.
 */
package ObroVo;

abstract class AggregateFunctionDescriptor implements FunctionDescriptor {
    private final String name;
    private final int minArgs;
    private final int resultType;
    private final int maxArgs;

    public AggregateFunctionDescriptor(String name, int minArgs, int resultType, int maxArgs) {
        this.name = name;
        this.minArgs = minArgs;
        this.resultType = resultType;
        this.maxArgs = maxArgs;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMinArgs() {
        return minArgs;
    }

    @Override
    public int getMaxArgs() {
        return maxArgs;
    }

    @Override
    public int getResultType() {
        return resultType;
    }

    @Override
    public boolean isVolatile() {
        return false;
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }
}
