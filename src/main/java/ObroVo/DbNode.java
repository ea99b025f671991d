package ObroVo;

/**
 * A database object shown as the user object of a node of the object explorer trees: a catalog,
 * a schema, a table or a user defined view. The tree shows its name.
 */
abstract class DbNode
{
    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }
}
