/*
 * Callback that receives a single int value and returns nothing.
 */
package ObroVo;

public interface IntCallback {
    void accept(int value);
}
