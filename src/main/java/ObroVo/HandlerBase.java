package ObroVo;

/**
 * Marker at the root of the result handler interfaces: it declares nothing.
 */
public interface HandlerBase {
}
