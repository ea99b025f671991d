package ObroVo;

/*
 * Gives the text of an exception for error messages and logs: its message, or its class name
 * when it has none.
 */
public class ExceptionUtil {

    public static String getMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        return (message == null || message.length() == 0) ? e.getClass().getName() : message;
    }
}
