package ObroVo;

/**
 * Marker at the root of the contract interfaces: it declares nothing.
 */
public interface BaseContract {
}
