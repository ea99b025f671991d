package ObroVo;

/**
 * The type of a value with the precision and scale of a column of that type.
 */
public class ColumnTypeInfo extends ResultType {
    public final int precision;
    public final int scale;

    public ColumnTypeInfo(int type, int size, int precision, int scale) {
        super(type, size);
        this.precision = precision;
        this.scale = scale;
    }
}
