package ObroVo;

/**
 * Splits dotted names such as "schema.name": the qualifier is the part before the last dot ("" when
 * there is none) and the simple name the part after it.
 */
final class QualifiedNames {

    private QualifiedNames() {
    }

    public static String getQualifier(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    public static String getSimpleName(String name) {
        if (name == null) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
