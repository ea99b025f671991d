package ObroVo;

/**
 * Helpers for '/'-separated paths: normalize them, resolve a location against a default one, and
 * split a path into its first step and the rest.
 */
final class PathUtils {

    private PathUtils() {
    }

    /**
     * Turns backslashes into slashes and drops empty and "." steps; ".." removes the step before
     * it. A leading slash (or drive letter) is kept.
     */
    public static String normalize(String path) {
        if (path == null) {
            return "";
        }
        String p = path.replace('\\', '/');
        boolean absolute = p.startsWith("/");
        java.util.LinkedList<String> steps = new java.util.LinkedList<String>();
        for (String step : p.split("/")) {
            if (step.length() == 0 || step.equals(".")) {
                continue;
            }
            if (step.equals("..") && !steps.isEmpty() && !steps.getLast().equals("..")) {
                steps.removeLast();
            } else {
                steps.add(step);
            }
        }
        return (absolute ? "/" : "") + String.join("/", steps);
    }

    /**
     * The location itself when it is absolute (it starts with a slash, a drive letter or a
     * scheme such as http:), else the location under the default location. The context is the
     * run of the script that asks.
     */
    public static String resolve(ExecutionContext2 context, String defaultLocation, String location) {
        if (location == null || location.length() == 0) {
            return defaultLocation == null ? "" : defaultLocation;
        }
        String l = location.replace('\\', '/');
        if (l.startsWith("/") || l.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) {
            return location;
        }
        if (defaultLocation == null || defaultLocation.length() == 0) {
            return location;
        }
        String base = defaultLocation.replace('\\', '/');
        return base.endsWith("/") ? base + l : base + "/" + l;
    }

    /**
     * Splits the path at its first slash (atFirst) or its last one: first gets the part before
     * it and rest the part after it. A path without a slash goes whole into first when split at
     * the first slash, into rest when split at the last. A leading slash is ignored.
     */
    public static void split(String path, TextBuffer first, TextBuffer rest, boolean atFirst) {
        String p = path == null ? "" : path;
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        int at = atFirst ? p.indexOf('/') : p.lastIndexOf('/');
        if (at < 0) {
            first.setText(atFirst ? p : "");
            rest.setText(atFirst ? "" : p);
        } else {
            first.setText(p.substring(0, at));
            rest.setText(p.substring(at + 1));
        }
    }
}
