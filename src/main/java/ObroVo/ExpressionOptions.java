package ObroVo;

import java.util.ArrayList;

class ExpressionOptions {
   public boolean enabled = true;
   public String prefix = "";
   public String suffix = "";
   public String separator = "";
   public ArrayList<ExpressionItem> items = new ArrayList<>();
}
