package ObroVo;

/**
 * Makes the requests that a connection sends to its service; a connection hands it out through
 * ClientConfig.getRequestFactory.
 */
public interface RequestFactory {
}
