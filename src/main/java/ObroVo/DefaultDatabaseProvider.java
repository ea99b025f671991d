/*
 * The SQL writer of a dialect that has no provider class of its own: standard SQL, with the
 * dialect's hooks and its syntax.
 */
package ObroVo;

class DefaultDatabaseProvider extends DatabaseProvider {

    public DefaultDatabaseProvider(ValueResolver resolver) {
        super(resolver);
        FunctionRegistry syntax = resolver == null ? null : resolver.defaultFormat();
        if (syntax != null) {
            setFunctionRegistry(syntax);
        }
    }

    @Override
    public DatabaseProvider copy() {
        DefaultDatabaseProvider copy = new DefaultDatabaseProvider(getValueResolver());
        copy.setFunctionRegistry(getFunctionRegistry());
        return copy;
    }
}
