/*
 * Receives len bytes of buf, starting at index off.
 */
package ObroVo;

interface ByteSink {
    void write2(byte[] buf, int off, int len);
}
