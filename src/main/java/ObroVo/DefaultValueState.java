package ObroVo;

/**
 * The state of LEAD: the rows after the current one are not read yet when the row is taken in, so
 * the value is the default (NULL) until a later row sets it.
 */
public class DefaultValueState extends OffsetState {
    @Override
    public void update(int offset, boolean ignoreNulls, BindContext context) {
        this.value = null;
        this.sqlType = java.sql.Types.NULL;
        reset();
    }
}
