package ObroVo;

/**
 * Reads and writes values with the date formats of an endpoint (the client's or the source's).
 */
public class EndpointValueReader extends TypedValueReader {
    private final DateFormatOptions options;

    public EndpointValueReader(DateFormatOptions options) {
        this.options = options != null ? options : DateFormatOptions.factory.create();
    }

    public DateFormatOptions getOptions() {
        return options;
    }

    @Override
    public Object convert(Object value, int sqlType, int scale, DateFormatOptions formats) throws Exception {
        return (formats != null ? formats : options).convert(value, sqlType, scale);
    }

    @Override
    public String toValue(Object value) {
        return options.format(value);
    }
}
