/*
 * The dialect of a statement written for a target database: it writes with the target's syntax
 * (quoting and parameters), which setRegistry gives it.
 */
package ObroVo;

class FunctionNameHandler extends ValueResolver {
    private FunctionRegistry registry = FunctionRegistry.DEFAULT;

    public void setRegistry(FunctionRegistry registry) {
        this.registry = registry == null ? FunctionRegistry.DEFAULT : registry;
    }

    @Override
    public FunctionRegistry functionRegistry() {
        return this.registry;
    }
}
