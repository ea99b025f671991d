/*
 * Callback contract with five notification methods for counts, named ranges, string values, binary
 * data and flag arrays.
 */
package ObroVo;

public interface ResultListener2 {
    void onCount(int n);

    void onNamedRange(String s, int n, int n2, String s2, boolean[] array);

    void onStringValues(String[] array, boolean[] array2);

    void onBinaryData(byte[] array, String s, long n, int n2);

    void onFlags(int n, boolean[] array);
}
