/*
 * MySQL syntax: identifiers in back quotes and statement parameters written as "?"; names are
 * kept as written.
 */
package ObroVo;

class MySqlSyntax extends ValueResolver {
    private static final FunctionRegistry SYNTAX = new FunctionRegistry("`%s`", "?", false, true, false, true, true);

    @Override
    public FunctionRegistry functionRegistry() {
        return SYNTAX;
    }
}
