package ObroVo;

/*
 * The exception of the bundled component library (ASN.1 and certificates, crypto, compression,
 * SSH, QUIC/HTTP3, LDAP, messaging). It is unchecked, and carries a numeric error code beside its
 * message; 0 is the generic code, given also to exceptions that are wrapped without one.
 */
public class AsnException extends RuntimeException {
    private final int code;

    public AsnException(String message) {
        this(0, message);
    }

    public AsnException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** Wraps another exception, keeping its code (when it has one) and its message. */
    public AsnException(Throwable cause) {
        this(cause, codeOf(cause), describe(cause));
    }

    public AsnException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of an AsnException, 0 for any other exception. */
    public static int codeOf(Throwable e) {
        return (e instanceof AsnException) ? ((AsnException) e).getCode() : 0;
    }

    /** The message of the exception, or its class name when it has none. */
    public static String describe(Throwable e) {
        return ExceptionUtil.getMessage(e);
    }
}
