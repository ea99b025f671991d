package ObroVo;

/**
 * The state of LEAD: the rows after the current one are not read yet when the row is taken in, so
 * the value is the default (NULL) until a later row sets it: the state keeps the row's place in the
 * values recorded in order and reads the value recorded the offset's number of rows after it when it
 * is asked for.
 */
public class DefaultValueState extends OffsetState {
    private int position;
    private int offset;

    @Override
    public void update(int offset, boolean ignoreNulls, BindContext context) {
        this.position = getHistory().size() - 1;
        this.offset = offset;
        reset();
    }

    @Override
    public Object getObject() {
        return position + offset < getHistory().size() ? getHistory().get(position + offset) : null;
    }
}
