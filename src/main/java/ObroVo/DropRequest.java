package ObroVo;

/**
 * A DROP statement for a table or a view: DROP TABLE [IF EXISTS] name, DROP [LOCAL] VIEW name.
 */
public class DropRequest extends JoinQueryExpression {

    private String objectType = "TABLE";

    private boolean ifExists;

    public DropRequest(ValueResolver resolver) {
        super(resolver);
    }

    /**
     * What is dropped: TABLE (the default), VIEW or LOCAL VIEW.
     */
    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public void setIfExists(boolean ifExists) {
        this.ifExists = ifExists;
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            table.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        DropRequest copy = new DropRequest(resolver);
        copy.copyFrom(this);
        copy.objectType = objectType;
        copy.ifExists = ifExists;
        return copy;
    }
}
