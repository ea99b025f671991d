/*
 * Callback contract for XML extraction events. On top of ExtractCallback, it adds notifications
 * for level starts and ends, named and integer values, attribute details, and raw or named binary
 * data.
 */
package ObroVo;

public interface XmlEventListener
    extends ExtractCallback
{
     void onNamedIntValue(
        String name,
        int value,
        String text);

     void onAttributeDetails(
        String attName,
        String nsPrefix,
        boolean missingAttributes,
        long dupAttributes,
        String attributeValue);

     void onEnd(int level);

    void onNamedValue(int level,
                      String name);

    void onEndNamed(
         int level,
         String name);

    void onBegin(int level);

	 void onBinaryValue(int level, long position, int length, byte[] data);

    void onBytesNamed(String name, byte[] data);
}
