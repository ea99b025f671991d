package ObroVo;

import java.util.HashMap;

/**
 * Holds a text value, starting empty, and an initially empty attribute map.
 */
class ConnectionParams {
   public String text;
   public HashMap attributes;

   ConnectionParams() {
      this.text = "";
      this.attributes = new HashMap();
   }
}
