/*
 * Callbacks for reporting named values of several kinds and a six-field record; reportLong and
 * reportShort both take an int.
 */
package ObroVo;

public interface ProtocolEventSink
{
    void reportInt(final String p0, final int p1);
    
    void reportText(final String p0, final String p1);
    
    void reportLong(final String p0, final int p1);
    
    void reportShort(final String p0, final int p1);
    
    void reportRecord(final String p0, final String p1, final String p2, final String p3, final double p4, final boolean p5);
}
