package ObroVo;

/*
 * The exception of the driver's core, engine and CRM layers (unchecked: many callers catch it
 * around members that do not declare it). Beside its message it
 * carries a code: the first constructor argument, which names the failing component
 * ("CreateSchema", "[Oracle CDC]") or holds a server fault code that callers compare.
 * LocaleMessages attaches the text of the cause's stack trace as its detail.
 */
public class ConnectorException2 extends RuntimeException {
    private final String code;
    private String detail;

    public ConnectorException2(String code, String message) {
        super(message);
        this.code = code;
    }

    public ConnectorException2(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The stack trace text of the cause, or null when none was attached. */
    public String getDetail() {
        return detail;
    }

    public void setStackTraceText(String stackTraceText) {
        this.detail = stackTraceText;
    }
}
