package ObroVo;

/**
 * What the nodes of a query plan are evaluated in: how values compare (see BindContext) and the
 * readers that write values as text for the client (primary) or the source.
 */
public class EvalContext extends BindContext {
    private final ExpressionContext expressions;

    public EvalContext(ExpressionContext expressions, boolean caseSensitive) {
        super(caseSensitive, 16);
        this.expressions = expressions;
    }

    public ExpressionContext getExpressionContext() {
        return expressions;
    }

    /**
     * Writes values as text for the client (primary) or for the source.
     */
    public FormatTransformation getFormatter(boolean primary) {
        TypedValueReader reader = expressions == null ? null : (primary ? expressions.getFormatter() : expressions.getTypeConverter());
        return new FormatTransformation(reader != null ? reader : new EndpointValueReader(null));
    }

    /**
     * The date formats that values of the source are read with.
     */
    public DateFormatOptions getFormatOptions() {
        TypedValueReader reader = expressions == null ? null : expressions.getTypeConverter();
        return reader instanceof EndpointValueReader ? ((EndpointValueReader) reader).getOptions() : DateFormatOptions.factory.create();
    }
}
