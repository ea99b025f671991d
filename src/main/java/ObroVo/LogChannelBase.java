package ObroVo;

import java.util.Vector;

/**
 * Base of the named objects that a script reaches by name (objectName) and that work out their
 * properties themselves rather than reading them from a row: getValue reads a property, setValue
 * writes one, getPropertyNames lists those whose names match a pattern, and getObject returns the
 * object that a name leads to.
 */
abstract class LogChannelBase extends FetchQuery {
    protected String objectName = "";

    public abstract FetchQuery getObject(String name, boolean create);

    public abstract void setValue(String name, String value);

    public abstract Vector getPropertyNames(String pattern, boolean matchCase);
}
