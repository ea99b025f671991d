/*
 * Table provider known only by its alias; the second base-table argument is always null.
 */
package ObroVo;

class NamedTable extends BaseTable implements TableProvider {
    public NamedTable(String alias, QueryContextProvider queryContextProvider) {
        super(alias, null, queryContextProvider);
    }
}
