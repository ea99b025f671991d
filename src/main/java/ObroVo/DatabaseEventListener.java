/*
 * Callback interface for status, info, warning and detail messages carrying a code, and for table,
 * column, index, key and relation events carrying names and positions.
 */
package ObroVo;

import java.util.EventListener;

public interface DatabaseEventListener extends EventListener {
   void notifyStatus(int code, String message);

   void notifyTable(String table, int index, String message);

   void notifyInfo(int code, String message);

   void notifyWarning(int code, String message);

   void notifyColumn(String column, int index);

   void notifyDetail(int code, String name, String message);

   void notifyIndex(String table, int tableIndex, String index, int position, String column, int[] columns);

   void notifyKey(String table, int tableIndex, String key, int position, String column);

   void notifyRelation(String table, int tableIndex, String relation, int position, String column, int start, int end);
}
