package ObroVo;

/**
 * A SELECT whose FROM names one of the connection's system tables (sys_tables, sys_tablecolumns,
 * ...); it is answered from the metadata rather than sent to the source.
 */
public class SystemTableQuery extends QueryExpression2 {

    public SystemTableQuery(ValueResolver resolver) {
        super(resolver);
    }

    @Override
    public Object clone() {
        SystemTableQuery copy = new SystemTableQuery(resolver);
        copy.copyFrom(this);
        return copy;
    }
}
