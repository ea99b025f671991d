/*
 * Callback for extraction events: status, progress, messages, named events, record headers and
 * keyed data each arrive through their own notification method.
 */
package ObroVo;

public interface RecordCallback extends ExtractCallback {
   void notifyStatus(int code, String message);

   void notifyProgress(int current, String message);

   void notifyMessage(int number, String message);

   void notifyEvent(String name, String details);

   void notifyRecord(int numberofcolumns, long timestamp, int hash, byte[] headeraffinity);

   void notifyData(String businesskey, byte[] messageaffinity);
}
