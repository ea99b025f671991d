package ObroVo;

/*
 * Carries an AsnException out of methods that may not throw it (provider SPI methods and the
 * like), keeping its code and message; the AsnException is the cause.
 */
public class ProviderRuntimeException extends RuntimeException {
    private final int code;

    public ProviderRuntimeException(AsnException cause) {
        super(cause.getMessage(), cause);
        this.code = cause.getCode();
    }

    public int getCode() {
        return code;
    }
}
