/*
 * Helpers over lists of name/value pairs: merging a table into a list, looking up a value by name,
 * listing the names and building a list from column metadata properties, plus a flag byte encoder
 * and a conversion of column metadata to ColumnInfo5.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// the lists hold alternating names and values
public class NameValueLists {
   private static String[] emptyStrings = new String[0];

   public static List<String> mergeIntoList(List<String> list, Hashtable table) {
      // Existing keys are searched only when the list had entries on entry; a key found
      // case-insensitively has its value replaced in place, otherwise the pair is appended. An
      // empty or null table returns the list as given, possibly null.
      boolean hasExisting = list != null && list.size() > 0;
      if (table != null && table.size() > 0) {
         if (list == null) {
            list = new ArrayList(table.size() * 2);
         }

         Enumeration keys = table.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String val = (String)table.get(key);
            if (hasExisting) {
               int existing = indexOfKey(list, key, false);
               if (existing > -1) {
                  list.set(existing + 1, val);
                  continue;
               }
            }

            list.add(key);
            list.add(val);
         }
      }

      return list;
   }

   public static String lookupValue(List<String> list, String key) {
      if (list == null) {
         return null;
      } else {
         // Example: for key Timeout the search tries Timeout, then OTHER:Timeout, both
         // case-insensitively; no match gives null.
         int idx = indexOfKey(list, key, true);
         return idx > -1 ? list.get(idx + 1) : null;
      }
   }

   public static List<String> namesOf(ColumnMetadata meta) {
      if (meta == null) {
         return null;
      } else {
         return meta.getTypeNames();
      }
   }

   public static String[] keysOf(List<String> list) {
      String[] keys = null;
      if (list != null) {
         // Keys are the even positions, so [a, 1, b, 2] yields {a, b}; a null list gives the
         // shared empty array.
         keys = new String[list.size() / 2];

         for(int i = 0; i < list.size(); i += 2) {
            keys[i / 2] = list.get(i);
         }
      }

      return keys == null ? emptyStrings : keys;
   }

   public static List<String> toPairList(ColumnMetadata meta) {
      String[] names = meta.getPropertyNames();
      List list = new ArrayList<>(names.length * 2);

      for(String name : names) {
         list.add(name);
         list.add(meta.getProperty(name));
      }

      return list;
   }

   public static byte encodeFlags(boolean writable, boolean readable, boolean boolGetIt, boolean boolPecifier, boolean boolSorted, boolean boolKnownValues, boolean boolEntityId) {
      // Bits from low to high: boolGetIt 1, boolPecifier 2, boolSorted 4, boolKnownValues 8,
      // boolEntityId 16, writable 32, readable 64; readable with boolSorted gives 68.
      byte entityId1 = 0;
      if (boolGetIt) {
         entityId1 = (byte)(entityId1 | 1);
      }

      if (boolPecifier) {
         entityId1 = (byte)(entityId1 | 2);
      }

      if (boolSorted) {
         entityId1 = (byte)(entityId1 | 4);
      }

      if (boolKnownValues) {
         entityId1 = (byte)(entityId1 | 8);
      }

      if (boolEntityId) {
         entityId1 = (byte)(entityId1 | 16);
      }

      if (writable) {
         entityId1 = (byte)(entityId1 | 32);
      }

      if (readable) {
         entityId1 = (byte)(entityId1 | 64);
      }

      return entityId1;
   }

   public static ColumnInfo5[] toColumnInfoArray(ColumnMetadata[] meta) {
      if (meta == null) {
         return new ColumnInfo5[0];
      } else {
         ColumnInfo5[] newinfo = new ColumnInfo5[meta.length];

         for(int i = 0; i < meta.length; ++i) {
            // Entries already of that type are reused; others are built with the table name and
            // the column name each passed twice.
            if (meta[i] instanceof ColumnInfo5) {
               newinfo[i] = (ColumnInfo5)meta[i];
            } else {
               newinfo[i] = ColumnInfo5.fromMetadata(meta[i].getOrdinal(), meta[i].getTableName(), meta[i].getTableName(), meta[i].getColumnName(), meta[i].getColumnName(), meta[i]);
            }
         }

         return newinfo;
      }
   }

   // with prefixes set, an unprefixed key is also looked up as "OTHER:" + key
   private static int indexOfKey(List<String> list, String key, boolean prefixes) {
      if (list != null && key != null) {
         int size = list.size();

         // Only even positions are compared, so a value equal to the key is never matched.
         for(int i = 0; i < size; i += 2) {
            if (key.equalsIgnoreCase(list.get(i))) {
               return i;
            }
         }

         if (prefixes && !startsWithPrefix(key, "OTHER:")) {
            return indexOfKey(list, "OTHER:" + key, false);
         }
      }

      return -1;
   }

   private static boolean startsWithPrefix(String s, String pattern) {
      if (s != null && pattern != null) {
         // True only when s is longer than the prefix, contains a colon and starts with the prefix
         // ignoring case, so OTHER: alone does not count.
         if (s.length() <= pattern.length()) {
            return false;
         } else {
            return s.indexOf(":") == -1 ? false : s.regionMatches(true, 0, pattern, 0, pattern.length());
         }
      } else {
         return false;
      }
   }
}
