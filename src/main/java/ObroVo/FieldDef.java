package ObroVo;

/*
 * A field of a service operation's request or response: its name ("*" for all the columns of the
 * query) and its XSD type (empty for string).
 */
public class FieldDef {
    public String name = "";
    public String type = "";
}
