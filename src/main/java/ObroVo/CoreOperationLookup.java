package ObroVo;

/**
 * The last place ClassRegistry looks for an operation: a name that is no registered operation is
 * read as the name of an operation class, given in full or as a class of this package (ClassRegistry
 * asks with and without its registry prefix).
 */
class CoreOperationLookup {
    public static Class findClass(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String className = name;
        Class found = load(className);
        if (found == null && className.indexOf('.') < 0) {
            found = load(CoreOperationLookup.class.getPackage().getName() + "." + className);
        }
        return found;
    }

    private static Class load(String className) {
        try {
            Class type = Class.forName(className);
            return Executable.class.isAssignableFrom(type) ? type : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
