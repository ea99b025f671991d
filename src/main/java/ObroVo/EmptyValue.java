package ObroVo;

/**
 * The marker that stands for an explicit NULL among the string cells of a row, where a null
 * cell means "no value given". It is U+0000, which no XML document (and so no CRM value) holds.
 */
public final class EmptyValue {
    public static final String VALUE = "\u0000";

    private EmptyValue() {
    }
}
