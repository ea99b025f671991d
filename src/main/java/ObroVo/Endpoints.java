package ObroVo;

/**
 * The service endpoints that a connection talks to; a connection hands them out through
 * ClientConfig.getEndpoints.
 */
public interface Endpoints {
}
