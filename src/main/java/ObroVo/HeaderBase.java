package ObroVo;

/*
 * Common base of the small header, part and value holders of the component library. They are
 * Cloneable, so their clone() can copy them with super.clone(), and those that read a charset
 * parameter (MIME and form parts) report it through getCharset(); the base has none.
 */
public class HeaderBase implements Cloneable {

    /** The content of a part that holds no data yet. */
    protected static final byte[] EMPTY_CONTENT = new byte[0];

    /** The charset given for this header or part, or null when none was given. */
    public String getCharset() {
        return null;
    }
}
