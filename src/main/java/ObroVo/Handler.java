package ObroVo;

/**
 * Marks the handlers that the engine passes rows and events to.
 */
public interface Handler {
}
