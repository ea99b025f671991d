package ObroVo;

/**
 * FunctionTranslator 的一个实现，用于将 NOW 函数表达式转换为 CURRENT_TIMESTAMP 函数。
 */
final class NowFunctionTranslator implements FunctionTranslator {
    /**
     * 将 NOW 函数表达式替换为 CURRENT_TIMESTAMP 表达式。
     *
     * @param val 表示 NOW 函数的 ColumnExpression。
     * @return 对应的 CURRENT_TIMESTAMP 表达式；不是 NOW 函数时返回原表达式。
     * @throws Exception 处理过程中发生的错误。
     */
    @Override
    public ValueExpression translate(ColumnExpression val) throws Exception {
        // 如果函数不属于 NOW 函数，则不进行操作。
        if (!(StringUtils.equalsIgnoreCase("NOW", val.getName())))
            return val;
        FunctionExpression f = (FunctionExpression)val;

        // 根据是否带别名返回对应的 CURRENT_TIMESTAMP 函数表达式。
        return val.hasAlias()
                ?   new FunctionExpression("CURRENT_TIMESTAMP", f.getAlias(), f.getArguments())
                :   new FunctionExpression("CURRENT_TIMESTAMP", f.getArguments())
		;
            
    }

    /**
     * 判断列表达式是否是一个应被替换的 NOW 函数表达式。
     *
     * @param val 要检查的列表达式。
     * @return 如果表达式是应被替换的 NOW 函数，则返回 true；否则返回 false。
     */
    @Override
    public boolean matches(ColumnExpression val) {
        if (!(val instanceof FunctionExpression)) {
            return false;
        }
        FunctionExpression f = (FunctionExpression)val;

        // 检查该函数是否为参数列表为空的 NOW 函数。
        return StringUtils.equalsIgnoreCase("NOW", f.getName()) && 0 == f.getArguments().size();
    }
}
