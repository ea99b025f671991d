/*
 * Parses lines of a file listing whose column order comes from a format string. The format is
 * split into column names once; each parseValues call pairs the next value line's tokens with
 * those names by position and keeps the file name, size and time found. The parsed flag tells
 * whether the last value line was fully processed.
 */
package ObroVo;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfoParser {
   private String[] columns = null;
   private String line = null;
   private boolean parsed = false;
   private long size = 0L;
   private String time = "";
   private String name = "";

   FileInfoParser(String format) {
      this.setLine(format);
   }

   public String getLine() {
      return this.line;
   }

   /**
    * Splits on spaces and semicolons, so a format such as "filetime;filetime filename" gives three
    * columns.
    */
   public void setLine(String format) {
      Vector columnList = new Vector();

      String token;
      for(StringTokenizer tokenizer = new StringTokenizer(format, " ;"); tokenizer.hasMoreTokens(); columnList.add(token.trim())) {
         token = tokenizer.nextToken();
      }

      this.columns = (String[])columnList.toArray(new String[0]);
      this.line = format;
   }

   public boolean isParsed() {
      return this.parsed;
   }

   public long getSize() {
      return this.size;
   }

   public String getTime() {
      return this.time;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Results are reset before parsing and parsed is set only at the end, so a non-numeric filesize
    * value throws NumberFormatException and leaves parsed false.
    */
   public void parseValues(String values) {
      StringTokenizer tokenizer = new StringTokenizer(values, " ;");
      this.parsed = false;
      this.size = 0L;
      this.time = "";
      this.name = "";

      // Pairing stops at the shorter of the column list and the value tokens; values under unknown
      // column names are skipped, and names match ignoring case.
      for(int i = 0; i < this.columns.length && tokenizer.hasMoreTokens(); ++i) {
         String value = tokenizer.nextToken();
         String column = this.columns[i];
         if(column.equalsIgnoreCase("filename")) {
            // Values are split on the same delimiters, so a file name containing a space or
            // semicolon spills into the next column.
            this.name = value;
         } else if(column.equalsIgnoreCase("filetime")) {
            // Several filetime columns are joined with single spaces; columns "filetime filetime
            // filename" with values "A B c.txt" give time "A B" and name "c.txt".
            if(this.time.length() > 0) {
               this.time += " ";
            }

            this.time += value;
         } else if(column.equalsIgnoreCase("filesize")) {
            this.size = Long.parseLong(value);
         }
      }

      this.parsed = true;

   }
}
