/*
 * Stores a name and three integers and exposes them through the FunctionDescriptor accessors:
 * getMinArgs returns id, getMaxArgs returns maxVersion and getResultType returns minVersion.
 * Subclasses always report themselves as aggregate, non-volatile and non-deterministic.
 */
package ObroVo;

abstract class AbstractSetting implements FunctionDescriptor {
    private final String name;
    private final int id;
    private final int minVersion;
    private final int maxVersion;

    public AbstractSetting(String name, int id, int minVersion, int maxVersion) {
        this.name = name;
        this.id = id;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMinArgs() {
        return id;
    }

    @Override
    public int getMaxArgs() {
        return maxVersion;
    }

    @Override
    public int getResultType() {
        return minVersion;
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
