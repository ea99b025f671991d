package ObroVo;

/**
 * An UPSERT statement: UPSERT INTO table (columns) VALUES (...) or ... SELECT ..., which
 * updates the rows whose keys exist and inserts the others.
 */
public class ArrayValue extends DataModificationQuery {

    public ArrayValue(ValueResolver resolver) {
        super(resolver);
    }

    @Override
    public Object clone() {
        ArrayValue copy = new ArrayValue(resolver);
        copy.copyFrom(this);
        return copy;
    }
}
