/*
 * Rewrites aggregate function calls that use one of the alternative names in a fixed table into
 * that row's target name, keeping the arguments and, when present, the alias. matches checks that
 * the expression is a function whose name equals one of the replaceable names. translate repeats
 * the lookup and builds the replacement expression.
 */
package ObroVo;

/**
 * FunctionTranslator 的实现，它将聚合函数的别名转换为对应的目标名称。
 * 例如将 STDDEV_POP、STDDEV 转换为 STDEVP，将 VAR_POP、VARIANCE 转换为 VARP。
 */
final class AggregateAliasNormalizer implements FunctionTranslator {
    /**
     * 别名映射。
     * 每个数组的最后一项为目标函数名称，其余各项为会被替换的别名。
     */
    private static final String[][] aggregateAliases = 
        {
            {"STDDEV_POP", "STDDEV", "STDEVP"},
            {"VAR_POP", "VARIANCE", "VARP"}
        };

    /**
     * 将聚合函数别名转换为其对应的目标名称。
     * 如果在映射中找到函数名称，则返回使用目标名称的表达式。
     *
     * @param val 表示聚合函数的 ColumnExpression。
     * @return 转换后的列表达式，如果不需要转换，则返回原始表达式。
     * @throws Exception 如果在转换过程中发生错误，则抛出异常。
     */
    @Override
    public ValueExpression translate(ColumnExpression val) throws Exception {
        // The cast throws for anything that is not a function, so callers are expected to have
        // checked matches first.
        FunctionExpression f = (FunctionExpression) val;
        String alias = null;

        // 在别名映射中搜索当前函数名称
        for (int i = 0; i < aggregateAliases.length; ++i) {
            String[] l = aggregateAliases[i];
            // The loop stops before the last entry because that entry is the target, not a
            // replaceable name. For the row STDDEV_POP, STDDEV, STDEVP, the name STDDEV sets alias
            // to STDEVP. The comparison is case-sensitive.
            for (int j = 0; j < l.length - 1; ++j) {
                if (l[j].equals(val.getName())) {
                    alias = l[l.length - 1];
                    break;
                }
            }
            if (alias != null) break;
        }

        if (alias == null) return val; // 不是需要替换的别名

        // 根据函数是否带别名来创建新的 FunctionExpression
        return f.hasAlias() ? 
            new FunctionExpression(alias, f.getAlias(), f.getArguments()) :
            new FunctionExpression(alias, f.getName(), f.getArguments());
    }

    /**
     * 检查表达式是否为需要替换的聚合函数别名。
     * 将给定的函数名与映射中的别名进行比较。
     *
     * @param val 要检查的 ColumnExpression。
     * @return 如果表达式使用了映射中的别名，则为 true；否则为 false。
     */
    @Override
    public boolean matches(ColumnExpression val) {
        if (!(val instanceof FunctionExpression)) 
            return false;

        // 检查函数名称是否与任何别名匹配
        for (int i = 0; i < aggregateAliases.length; ++i) {
            String[] l = aggregateAliases[i];
            for (int j = 0; j < l.length - 1; ++j) {
                if (l[j].equals(val.getName()))
                    return true;
            }
        }

        return false; // 未找到别名
    }
}
