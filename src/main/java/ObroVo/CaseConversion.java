/*
 * Turns a string argument into its converted form through a named function, compiled once and
 * bound to the metadata's response reader. When the compiled function is volatile, UPPER and LOWER
 * are still computed here, while any other name becomes a call expression left for later
 * evaluation. A non-volatile function is invoked at once with a single string argument. Only
 * string results replace the original argument.
 */
package ObroVo;

class CaseConversion {
    private FunctionDescriptor function;
    private int argIndex;
    private SessionHolder context;
    private Object[] args = new Object[1];
    private StringBuilder sb;

    /**
     * An empty function name leaves function, context and sb unset, so hasFunction returns false
     * and convert must not be called.
     */
    public CaseConversion(int argIndex, String functionName, MetadataSource metadata) throws Exception {
        this.function = StringUtils.isEmpty(functionName) ? null : this.compileFunction(metadata, functionName);
        this.argIndex = argIndex;
        if (this.function != null) {
            this.context = new FunctionEvaluator.Session(((ClientConfig)metadata).getResponseReader());
            this.args = new Object[1];
            this.sb = new StringBuilder();
        }

    }

    /**
     * The function is compiled as a call taking one STRING parameter, then bound to the response
     * reader.
     */
    private FunctionDescriptor compileFunction(MetadataSource metadata, String values) throws Exception {
        ExpressionList list = new ExpressionList();
        ParameterInfo arg = new ParameterInfo(DataType.STRING, "any");
        list.add(arg);
        FunctionExpression callExpression = new FunctionExpression(values, list);
        return FunctionCompiler.INSTANCE.compile((ValueExpression)callExpression).bind(((ClientConfig)metadata).getResponseReader());
    }

    public int getArgIndex() {
        return this.argIndex;
    }

    public ValueExpression convert(ValueExpression original) throws Exception {
        String s = original.getParameter().getString("");
        Object result = null;
        if (this.function.isVolatile()) {
            // UPPER and LOWER are applied directly; other functions stay as a call.
            if (StringUtils.equalsIgnoreCase(this.function.getName(), "UPPER")) {
                result = s == null ? null : s.toUpperCase();
            } else if (StringUtils.equalsIgnoreCase(this.function.getName(), "LOWER")) {
                result = s == null ? null : s.toLowerCase();
            } else {
                ExpressionList args = new ExpressionList();
                args.add(original);
                return new FunctionExpression(this.function.getName(), args);
            }
        } else {
            // The single-slot args array is reused on every call, overwriting the previous
            // argument.
            this.args[0] = s;
            result = this.function.invoke(this.context, this.args);
        }

        // A non-string result, including null, leaves the original expression in place.
        if (result instanceof String) {
            return new ParameterInfo(new BoundParameter(DataType.STRING, (String)result));
        } else {
            return original;
        }
    }

    public boolean hasFunction() {
        return this.function != null;
    }

    public String getFunctionName() {
        return this.function != null ? this.function.getName() : "";
    }
}
