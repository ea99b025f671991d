package ObroVo;

/**
 * The timeouts that a connection applies to its requests; a connection hands them out through
 * ClientConfig.getTimeouts.
 */
public interface TimeoutSettings {
}
