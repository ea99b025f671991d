/*
 * Named long values 0, -1 and 1, kept as static fields.
 */
package ObroVo;

class LongConstants
{
    public static long ZERO = 0;
    public static long MINUS_ONE = -1;
    public static long ONE = 1;
}
