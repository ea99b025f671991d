/*
 * A handle to data that the driver holds for its caller, such as a result.
 */
package ObroVo;

public interface DataHandle {
}
