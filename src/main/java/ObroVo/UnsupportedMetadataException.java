package ObroVo;

/**
 * Thrown by a metadata call that the source does not support; the system tables pass it on
 * instead of logging it.
 */
class UnsupportedMetadataException extends ConnectorException2 {
    public UnsupportedMetadataException(String code, String message) {
        super(code, message);
    }
}
