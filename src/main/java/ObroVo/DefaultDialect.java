package ObroVo;

/**
 * The dialect of a driver that reads and writes SQL the standard way: every hook of
 * ValueResolver keeps its default, and the functions are those of FunctionRegistry.DEFAULT.
 */
class DefaultDialect extends ValueResolver
{
    public static final FunctionRegistry FUNCTIONS = FunctionRegistry.DEFAULT;
}
