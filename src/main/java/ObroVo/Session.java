package ObroVo;

/*
 * The session of the request being served: the endpoint url it was called at.
 */
public interface Session {
    String getEndpoint();
}
