package ObroVo;

/**
 * An INSERT statement: INSERT INTO table (columns) VALUES (...)[, (...)] or
 * INSERT INTO table (columns) SELECT ...
 */
public class ScalarValue extends DataModificationQuery {

    public ScalarValue(ValueResolver resolver) {
        super(resolver);
    }

    @Override
    public Object clone() {
        ScalarValue copy = new ScalarValue(resolver);
        copy.copyFrom(this);
        return copy;
    }
}
