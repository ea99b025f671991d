/*
 * Declares two hooks for subclasses: rewriting one column expression and deciding whether an entry
 * is accepted.
 */
package ObroVo;

abstract class AbstractTransformer {

    protected abstract ColumnExpression transform(ColumnExpression aColumn);
    protected abstract boolean acceptEntry(int aSchemaIndex, String someEntries, String aColumn, String aPollProfile, String anEntry);

}
