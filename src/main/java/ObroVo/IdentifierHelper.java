/*
 * Writes a name the way a database stores an unquoted identifier: lower case when the syntax
 * stores lower case, upper case when it stores upper case, as it is otherwise.
 */
package ObroVo;

final class IdentifierHelper {
    private IdentifierHelper() {
    }

    public static String normalize(String name, FunctionRegistry syntax) {
        if (name == null || syntax == null) {
            return name;
        }
        if (syntax.isLowerCase()) {
            return name.toLowerCase();
        }
        if (syntax.isUpperCase()) {
            return name.toUpperCase();
        }
        return name;
    }
}
