package ObroVo;

/**
 * An error of the EDI components, with its code (for example 1011 for a missing control number).
 */
class EdiException extends AsnException {
    public EdiException(int code, String message) {
        super(code, message);
    }

    /** The message of an EDI error, with its code. */
    public static String getMessageText(EdiException e) {
        return "[" + e.getCode() + "] " + e.getMessage();
    }
}
