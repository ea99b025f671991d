package ObroVo;

/**
 * An error in a script, raised while it is parsed or run; it tells which element failed.
 */
public class ScriptException extends ConnectorException2 {
    private final ScriptElement element;

    public ScriptException(String code, String message, ScriptElement element) {
        super(code, message);
        this.element = element;
    }

    public ScriptException(String code, String message, ScriptElement element, Throwable cause) {
        super(code, message, cause);
        this.element = element;
    }

    public ScriptElement getElement() {
        return this.element;
    }

    /**
     * The message of an error with the place of the failing element, when the error names one,
     * and the messages of its causes.
     */
    public static String format(ConnectorException2 e) {
        return format((Exception) e);
    }

    public static String format(Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
        if (e instanceof ScriptException && ((ScriptException) e).element != null) {
            sb.append(" [").append(((ScriptException) e).element.getLocation()).append(']');
        }
        Throwable cause = e.getCause();
        while (cause != null && cause != e) {
            if (cause.getMessage() != null && sb.indexOf(cause.getMessage()) < 0) {
                sb.append(": ").append(cause.getMessage());
            }
            if (cause.getCause() == cause) {
                break;
            }
            cause = cause.getCause();
        }
        return sb.toString();
    }
}
