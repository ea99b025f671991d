/*
 * Rewrites query text by replacing each known SELECT * FROM ASYS_ metadata query it contains with
 * the text a subclass supplies for that query, checked in list order.
 */
package ObroVo;

abstract class SystemTableQueryRewriter implements StringTransform {
   private static final String[] metadataQueries = new String[]{"SELECT * FROM ASYS_TABLES", "SELECT * FROM ASYS_VIEWS", "SELECT * FROM ASYS_TABLECOLUMNS", "SELECT * FROM ASYS_VIEWCOLUMNS", "SELECT * FROM ASYS_PROCEDURES", "SELECT * FROM ASYS_FUNCTIONS", "SELECT * FROM ASYS_PROCEDUREPARAMETERS", "SELECT * FROM ASYS_FUNCTIONPARAMETERS", "SELECT * FROM ASYS_CONSTRAINTS", "SELECT * FROM ASYS_CHECKCONSTRAINTS", "SELECT * FROM ASYS_CONSTRAINTCOLUMNS", "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", "SELECT * FROM ASYS_FOREIGNKEYS", "SELECT * FROM ASYS_VIEWCONSTRAINTS", "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", "SELECT * FROM ASYS_VIEWFOREIGNKEYS"};
   protected CoreConnection source;

   public SystemTableQueryRewriter(CoreConnection con) {
      this.source = con;
   }

   @Override
   public String transform(String query) {
      for(int i = 0; i < metadataQueries.length; ++i) {
         // Each replacement works on the running result, so a later pattern sees text already
         // rewritten by earlier ones.
         if (StringUtils.contains(query, metadataQueries[i], true)) {
            String replacement = this.replacementFor(metadataQueries[i]);
            query = StringUtils.replace(query, metadataQueries[i], replacement);
         }
      }

      return query;
   }

   protected abstract String replacementFor(String query);

   protected static String joinQuoted(String[] items) {
      // Example: {"a", "b"} gives 'a', 'b'; a null or empty array gives null.
      if (items != null && items.length != 0) {
         StringBuilder sb = new StringBuilder();

         for(int i = 0; i < items.length; ++i) {
            if (sb.length() > 0) {
               sb.append(", ");
            }

            sb.append("'").append(items[i]).append("'");
         }

         return sb.toString();
      } else {
         return null;
      }
   }
}
