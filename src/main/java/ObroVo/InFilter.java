package ObroVo;

import java.util.ArrayList;
import java.util.List;

public class InFilter extends QuerySource {

   InFilter(
      final MetadataRequest request,
      final String id,
      final ExpressionNode options,
      final boolean rowSet,
      final IndexDefinition context,
      final EvalContext initCallback) {
      super(request, id, options, rowSet, true, context, initCallback);
   }

   @Override
   protected QuerySource newInstance(
      final MetadataRequest request,
      final String id,
      final ExpressionNode options,
      final boolean rowSet,
      final IndexDefinition context,
      final EvalContext initCallback) {

      return new InFilter(request, id, options, rowSet, context,
         initCallback);
   }

   /**
    * Verifies that the query result set is acceptable.
    * @param resultSet Query result set
    * @return true if the result set can be a list
    * of filter values.
    */
   @Override
   protected boolean isValidResultSet(final ColumnAlterSpec resultSet) throws Exception {
      // result set must have only one column
      return (resultSet.getColumnCount() == 1);
   }

   /**
    * Returns a set of filter result values
    * from the supplied query result set.
    *
    * @param resultSet Query result set.
    *
    * @return Result set of filter values
    */
   @Override
   protected SqlValue createResults(final ColumnAlterSpec resultSet)
      throws Exception {

      // get the result for the only column in the result set
      final int resultId =
         resultSet.getColumns()[0].getOrdinal();

      final ResultMap resultMap = new ResultMap(resultId,
         getSettings());

      while (resultSet.next()) {
         // get the result value from the column
         final Object value = resultSet.getValue(0);
         if (value != null) {
            // insert result if not null
            resultMap.addEntry(new ResultEntry(value, resultId,
               getSettings().getFormatOptions()));
         }
      }

      return resultMap;
   }

   public String getSql() throws Exception {
      return buildSql();
   }

   /**
    * Return a list of lists of expression parameters,
    * one string parameter per non-null filter value.
    *
    * @return Database literal values.
    */
   public List<List<ValueExpression>> getParameters()
      throws Exception {

      return buildParameters();
   }

   protected List<List<ValueExpression>> buildParameters()
         throws Exception {

      final ResultMap resultMap = (ResultMap) getResults();

      // check to ensure that there is at least one value
      // in the filter result
      if (resultMap.size() == 0) {
         return null;
      }

      final List<List<ValueExpression>> filterVals =
         new ArrayList<List<ValueExpression>>();

      FormatTransformation trans;

      // loop through the result entries
      for (final SqlValue val : resultMap.keySet()) {

         // skip null values
         if (val.isNull()) {
            continue;
         }

         trans = getSettings().getFormatter(false);

         // get the string value
         final String strVal =
            trans.format(val.getValue());

         final List<ValueExpression> lhs =
            new ArrayList<ValueExpression>();
         lhs.add(new ParameterInfo(new BoundParameter(DataType.STRING,
            strVal)));

         filterVals.add(lhs);

      }

      return filterVals;
   }


   /**
    * Returns database specific SQL that represents this filter.
    *
    * @return SQL that represents this filter
    */
   protected String buildSql()
         throws Exception {
      // get the result map
      final ResultMap resultMap = (ResultMap) getResults();

      // check to ensure that there is at least one value
      // in the filter result
      if (resultMap.size() == 0) {
         return null;
      }

      final StringBuilder sql = new StringBuilder();

      sql.append("IN (");

      int cnt = 0;

      FormatTransformation trans;

      // loop through the result entries
      for (final SqlValue val : resultMap.keySet()) {

         // skip null values
         if (val.isNull()) {
            continue;
         }

         // append a comma separating string literal
         // values for subsequent results
         if (cnt != 0) {
            sql.append(", ");
         }

         trans = getSettings().getFormatter(false);

         // get and escape the string value and append
         // it onto the SQL filter
         final String strVal =
            trans.format(val.getValue());

         if (strVal != null) {
            sql.append("'").append(strVal.replace("'", "''")).append("'");
         }

         cnt++;
      }

      if (cnt == 0) {
         return null;
      }

      sql.append(")");

      return sql.toString();
   }

}
