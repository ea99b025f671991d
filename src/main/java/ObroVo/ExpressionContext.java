package ObroVo;

import java.util.Hashtable;

/**
 * What the evaluation of an expression needs besides the row: the connection settings, the
 * readers that convert values with the date formats of the primary and the secondary endpoint,
 * and named values that functions keep between the rows of one evaluation.
 */
public class ExpressionContext {

    private final ClientConfig config;

    private final TypedValueReader formatter;

    private final TypedValueReader typeConverter;

    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

    /**
     * @param formatter     the reader for values as the client sees them; null for one over the
     *                      primary endpoint of the settings
     * @param typeConverter the reader for values as the source gives them; null for one over
     *                      the secondary endpoint of the settings
     */
    public ExpressionContext(ClientConfig config, TypedValueReader formatter, TypedValueReader typeConverter) {
        this.config = config;
        this.formatter = formatter != null ? formatter : new EndpointValueReader(config.getPrimaryEndpoint());
        this.typeConverter = typeConverter != null ? typeConverter
                : new EndpointValueReader(config.getSecondaryEndpoint());
    }

    public ClientConfig getConfig() {
        return this.config;
    }

    public TypedValueReader getFormatter() {
        return this.formatter;
    }

    public TypedValueReader getTypeConverter() {
        return this.typeConverter;
    }

    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    /**
     * Keeps a value under the name; a null value removes the name.
     */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            this.attributes.remove(name);
        } else {
            this.attributes.put(name, value);
        }
    }
}
