/*
 * Declares the callbacks a parser calls to pass on typed values, columns, text, attributes, binary
 * blocks and bytes, and to mark entering and leaving numbered states, on top of ExtractCallback.
 */
package ObroVo;

public interface ParserCallback extends ExtractCallback {
    void writeTypedValue(final String p0, final int p1, final String p2);
    
    void writeColumn(final String p0, final String p1, final boolean p2, final long p3, final String p4);
    
    void enterState(final int p0);
    
    void setAttribute(final int p0, final String p1);
    
    void writeText(final int p0, final String p1);
    
    void exitState(final int p0);
    
    void writeBlock(final int p0, final long p1, final int p2, final byte[] p3);
    
    void writeBytes(final String p0, final byte[] p1);
}
