package ObroVo;

/**
 * Writes values as text with a value reader's formats (dates with its date formats).
 */
public class FormatTransformation {
    private final TypedValueReader reader;

    public FormatTransformation(TypedValueReader reader) {
        this.reader = reader;
    }

    public String format(Object value) {
        if (value == null) {
            return null;
        }
        return reader.toValue(value);
    }
}
