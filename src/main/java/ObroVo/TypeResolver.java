package ObroVo;

/**
 * Finds the class of an operation by its registered name (prefix, module and operation), and an
 * object that is known by a name.
 */
public interface TypeResolver {
    Class findClass(String name) throws ConnectorException2;

    Object getObject(String name) throws ConnectorException2;
}
