/*
 * Single-method contract for types that report an element count.
 */
package ObroVo;

public interface Countable
{
    int getCount();
}
