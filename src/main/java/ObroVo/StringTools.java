package ObroVo;

/**
 * Small text helpers: emptiness and equality tests, the message of an error, numbers from text
 * and parameters read from a "name=value;name=value" text.
 */
public final class StringTools {
    private StringTools() {
    }

    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isNullOrEmpty(s);
    }

    /**
     * Equality without regard to case; two nulls are equal.
     */
    public static boolean equalsText(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    /**
     * The message of the error, or its class name when it has none.
     */
    public static String errorMessage(Exception e) {
        return StringUtils.getErrorMessage(e);
    }

    public static int toInt(String s, int defaultValue) {
        return StringUtils.toInt(s, defaultValue);
    }

    /**
     * Reads "name=value" pairs separated by ';' or line breaks into the properties; a property that
     * already has a value keeps it unless overwrite is set.
     */
    public static void loadProperties(String text, ConnectionProperties2 properties, boolean overwrite) {
        if (StringUtils.isNullOrEmpty(text) || properties == null) {
            return;
        }
        for (String pair : text.split("[;\\r\\n]+")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (name.length() > 0 && (overwrite || StringUtils.isNullOrEmpty(properties.getProperty(name)))) {
                properties.set(name, value);
            }
        }
    }
}
