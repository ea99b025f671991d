/*
 * Standard SQL syntax: identifiers in double quotes and statement parameters written as "?".
 */
package ObroVo;

class SqlSyntax extends ValueResolver {
    private static final FunctionRegistry SYNTAX = new FunctionRegistry("\"%s\"", "?", false, false, true, false, true);

    @Override
    public FunctionRegistry functionRegistry() {
        return SYNTAX;
    }
}
