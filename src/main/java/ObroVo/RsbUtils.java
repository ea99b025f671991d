package ObroVo;

/**
 * Helpers of the script engine for script file names and script text.
 */
public class RsbUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A script path with forward slashes, without "./" steps and with ".." steps applied.
     */
    public static String normalize(ExecutionContext2 context, String path) {
        if (path == null) {
            return null;
        }
        String p = path.trim().replace('\\', '/');
        boolean absolute = p.startsWith("/");
        String[] parts = p.split("/");
        java.util.LinkedList<String> kept = new java.util.LinkedList<String>();
        for (String part : parts) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..") && !kept.isEmpty() && !kept.getLast().equals("..")) {
                kept.removeLast();
            } else {
                kept.add(part);
            }
        }
        StringBuilder sb = new StringBuilder(absolute ? "/" : "");
        for (int i = 0; i < kept.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(kept.get(i));
        }
        return sb.toString();
    }

    /**
     * The file name of a path, without its directories.
     */
    public static String fileNameOf(String path) {
        String p = path.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /**
     * The name of the script in a file: its file name without the extension.
     */
    public static String nameOf(String path) {
        String fileName = fileNameOf(path);
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Reads the text of a script file with the given encoding, from the settings' file source or
     * from the default one.
     */
    public static String encode(EncodeSettings settings, String path, String encoding) throws ConnectorException2 {
        FileSource source = settings != null && settings.source != null ? settings.source : new DefaultFileSource(null);
        String base = settings != null ? settings.baseDirectory : "";
        return source.read(path, base, isBlank(encoding) ? Encodings.DEFAULT : encoding);
    }
}
