/*
 * Turns a parsed SQL query tree into pieces of a service query: a comma-separated source column
 * list, an order-by string and a Criteria XML block. Column metadata comes from a ColumnFilter per
 * table, looked up by the lowercased table name, which maps query columns to source names, data
 * types and picklist values. Criteria are built by appendCondition recursing over the WHERE tree:
 * logical nodes become FilterOperator/Filters groups through appendFilterGroup, and each
 * comparison becomes a ConditionExpression through appendFilterExpression, which maps values,
 * resolves the XSD type and escapes the text. Conditions on columns the filter does not know are
 * left out.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QueryExpressionXmlBuilder {
  /**
   * Returns the SourceColumnName of each selected column, comma-joined, with "*" for SELECT * or
   * table.*; columns qualified by another table are skipped. Example: SELECT a, t.b, o.c FROM t
   * gives "A,B" if a and b map to A and B; a null query gives "".
   */
  public static String getSourceColumns(QueryExpressionNode query, Hashtable<String, ColumnFilter> columns) throws ConnectorException2 {
    if (query == null)
      return "";
    TableName tableName = query.getTable();
    Vector<String> selectedColumns = new Vector<>();
    ExpressionList selectColumns = query.getColumns();
    for (int i = 0; i < selectColumns.size(); i++) {
      ColumnExpression ce = (ColumnExpression)selectColumns.get(i);
      TableName tn = ce.getTable();
      if (ce instanceof AllColumnsExpression) {
        if (tn == null) {
          selectedColumns.add("*");
        } else if (StringUtils.equalsIgnoreCase(tn.getName(), tableName.getName())) {
          selectedColumns.add("*");
        }
      } else if (tn == null) {
        // An unqualified column is taken to belong to the query's single table.
        selectedColumns.add(columns.get(tableName.getName().toLowerCase()).getProperty(ce.getColumnName(), "SourceColumnName"));
      } else if (StringUtils.equalsIgnoreCase(tn.getName(), tableName.getName())) {
        selectedColumns.add(columns.get(tableName.getName().toLowerCase()).getProperty(ce.getColumnName(), "SourceColumnName"));
      } 
    } 
    StringBuilder sb = new StringBuilder();
    Enumeration<String> en = selectedColumns.elements();
    while (en.hasMoreElements()) {
      String sourceColumn = en.nextElement();
      if (sb.length() == 0) {
        sb.append(sourceColumn);
      } else {
        sb.append(",").append(sourceColumn);
      } 
    } 
    return sb.toString();
  }
  
  /**
   * Top-level conditions use forFilter false, so a lone comparison becomes bare Conditions while
   * comparisons under AND/OR get FilterExpression wrappers; mapping is on, so picklist values are
   * translated and StatusCode is rejected.
   */
  public static String buildCriteriaXml(QueryExpressionNode query, Hashtable<String, ColumnFilter> columns) throws ConnectorException2 {
    StringBuilder sb = new StringBuilder();
    appendCondition(sb, query.getWhere(), columns, query.getTable(), true, false);
    // {0} receives the accumulated conditions; if there is no WHERE or every column is unknown,
    // the Criteria element is empty.
    return StringUtils.format("        <a:Criteria xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" >\n{0}        </a:Criteria>\n", new String[] { sb.toString() });
  }
  
  /**
   * Builds "src asc"/"src desc" items joined by commas. An ORDER BY name that is not a table
   * column is looked up among the select labels, so ORDER BY n with SELECT name AS n sorts by the
   * source column of name; names found in neither are dropped.
   */
  public static String buildOrderBy(QueryExpressionNode query, Hashtable<String, ColumnFilter> columns) throws ConnectorException2 {
    TableName tableName = query.getTable();
    StringBuilder sb = new StringBuilder();
    ColumnFilter cf = columns.get(tableName.getName().toLowerCase());
    Hashtable<String, String> selectedColumns = new Hashtable<>();
    ExpressionList selectColumns = query.getColumns();
    for (int i = 0; i < selectColumns.size(); i++)
      selectedColumns.put(((ColumnExpression)selectColumns.get(i)).getLabel(), ((ColumnExpression)selectColumns.get(i)).getColumnName()); 
    ExpressionList orderItems = query.getOrderBy();
    for (int j = 0; j < orderItems.size(); j++) {
      OrderItem item = (OrderItem)orderItems.get(j);
      String columnName = item.getColumnName();
      // The inner if/else is the whole body of this if, so known columns skip the alias lookup.
      if (!cf.hasColumn(columnName))
        if (selectedColumns.containsKey(columnName)) {
          columnName = selectedColumns.get(columnName);
        } else {
          continue;
        }  
      String cn = cf.getProperty(columnName, "SourceColumnName");
      if (sb.length() > 0) {
        // Any sort order other than Asc is written as desc.
        sb.append(",").append(cn).append(item.getSortOrder().equals(SortOrder.Asc) ? " asc" : " desc");
        continue;
      } 
      sb.append(cn).append(item.getSortOrder().equals(SortOrder.Asc) ? " asc" : " desc");
    } 
    return sb.toString();
  }
  
  /**
   * Appends XML for one WHERE node; nodes other than logical filters, negated comparisons and
   * comparisons, including null, append nothing.
   */
  private static String appendCondition(StringBuilder filterLimitSB, ValueExpression expr, Hashtable<String, ColumnFilter> columns, TableName tableName, boolean mapping, boolean forFilter) throws ConnectorException2 {
    if (expr instanceof LogicalFilter) {
      appendFilterGroup(filterLimitSB, (LogicalFilter)expr, tableName, columns, mapping);
    } else if (expr instanceof NegatedComparison) {
      // negated comparison: each operator is replaced by its inverse
      NegatedComparison nce = (NegatedComparison)expr;
      ComparisonCondition comparisonCondition = (ComparisonCondition)nce.getCondition();
      // E.g. >= gives LessThan and IS gives NotNull; an operator not listed leaves operation as
      // "".
      String opr = comparisonCondition.getOperatorText().toUpperCase();
      String operation = "";
      if (opr.equals("=")) {
        operation = "NotEqual";
      } else if (opr.equals(">=")) {
        operation = "LessThan";
      } else if (opr.equals("<>") || opr.equals("!=")) {
        operation = "Equal";
      } else if (opr.equals("<=")) {
        operation = "GreaterThan";
      } else if (opr.equals("<")) {
        operation = "GreaterEqual";
      } else if (opr.equals(">")) {
        operation = "LessEqual";
      } else if (opr.equals("LIKE")) {
        operation = "NotLike";
      } else if (opr.equals("NOT LIKE")) {
        operation = "Like";
      } else if (opr.equals("IS")) {
        operation = "NotNull";
      } else if (opr.equals("IS NOT")) {
        operation = "Null";
      } else if (opr.equals("CONTAINS")) {
        operation = "DoesNotContain";
      } 
      String column = "";
      if (comparisonCondition.getLeft() instanceof ColumnReference)
        column = ((ColumnReference)comparisonCondition.getLeft()).getName();
      // With the column on the right the inverted operator is also mirrored: NOT (5 < col) gives
      // GreaterEqual, then LessEqual, i.e. col <= 5.
      if (StringUtils.isEmpty(column) && comparisonCondition.getRight() instanceof ColumnReference) {
        column = ((ColumnReference)comparisonCondition.getRight()).getName();
        operation = flipOperator(operation);
      }
      ColumnFilter cf = columns.get(tableName.getName().toLowerCase());
      // A column unknown to the table's filter drops the whole condition without error.
      if (!cf.hasColumn(column))
        return ""; 
      String filterToValue = "";
      // Only a bound parameter supplies the value, the right side first; anything else leaves it
      // "".
      if (comparisonCondition.getRight() instanceof ParameterInfo)
        filterToValue = ((ParameterInfo)comparisonCondition.getRight()).getParameter().getString((String)null); 
      else if (comparisonCondition.getLeft() instanceof ParameterInfo)
        filterToValue = ((ParameterInfo)comparisonCondition.getLeft()).getParameter().getString((String)null); 
      String filterToValues = cf.getProperty(column, "Values");
      String extraCombineKey = cf.getProperty(column, "ExtraCombineKey");
      String filterToLabel = cf.getProperty(column, "sourcecolumnname");
      String dataType = cf.getProperty(column, "datasourcedatatype");
      // A column with ExtraCombineKey packs two values joined by the pipe delimiter; exactly two
      // parts produce two conditions, the second on the extra key attribute with the
      // extraCombineType type, and any other count produces none. Example: "A|7" gives one
      // condition with A and one with 7.
      if (!StringUtils.isEmpty(extraCombineKey)) {
        String[] values = StringUtils.split(filterToValue, CrmCommandBase.pipeDelimiter);
        if (values.length == 2) {
          appendFilterExpression(filterLimitSB, filterToLabel, operation, values[0], cf.getProperty(column, "datasourcedatatype"), filterToValues, mapping, forFilter);
          String combineValue = values[1];
          appendFilterExpression(filterLimitSB, cf.getProperty(column, "extraCombineKey"), operation, combineValue, cf.getProperty(column, "extraCombineType"), filterToValues, mapping, forFilter);
        } 
      } else {
        appendFilterExpression(filterLimitSB, filterToLabel, operation, filterToValue, dataType, filterToValues, mapping, forFilter);
      } 
    } else if (expr instanceof ComparisonCondition) {
      ComparisonCondition cmp = (ComparisonCondition)expr;
      String opr = "";
      // Same flow as the negated branch, but the operator is taken as written.
      String oprAfterUpper = cmp.getOperatorText().toUpperCase();
      if (oprAfterUpper.equals("=")) {
        opr = "Equal";
      } else if (oprAfterUpper.equals(">=")) {
        opr = "GreaterEqual";
      } else if (oprAfterUpper.equals("<>") || oprAfterUpper.equals("!=")) {
        opr = "NotEqual";
      } else if (oprAfterUpper.equals("<=")) {
        opr = "LessEqual";
      } else if (oprAfterUpper.equals("<")) {
        opr = "LessThan";
      } else if (oprAfterUpper.equals(">")) {
        opr = "GreaterThan";
      } else if (oprAfterUpper.equals("IS")) {
        opr = "Null";
      } else if (oprAfterUpper.equals("IS NOT")) {
        opr = "NotNull";
      } else if (oprAfterUpper.equals("CONTAINS")) {
        opr = "Contains";
      } else if (oprAfterUpper.equals("LIKE")) {
        opr = "Like";
      } else if (oprAfterUpper.equals("NOT LIKE")) {
        opr = "NotLike";
      } 
      String column = "";
      if (cmp.getLeft() instanceof ColumnReference)
        column = ((ColumnReference)cmp.getLeft()).getName();
      // Mirrors the operator when the column is on the right: 5 < col becomes GreaterThan, i.e.
      // col > 5.
      if (StringUtils.isEmpty(column) && cmp.getRight() instanceof ColumnReference) {
        column = ((ColumnReference)cmp.getRight()).getName();
        opr = flipOperator(opr);
      }
      ColumnFilter cf = columns.get(tableName.getName().toLowerCase());
      if (!cf.hasColumn(column))
        return ""; 
      String filterToValue = "";
      if (cmp.getRight() instanceof ParameterInfo)
        filterToValue = ((ParameterInfo)cmp.getRight()).getParameter().getString((String)null); 
      else if (cmp.getLeft() instanceof ParameterInfo)
        filterToValue = ((ParameterInfo)cmp.getLeft()).getParameter().getString((String)null); 
      String filterToValues = cf.getProperty(column, "Values");
      String extraCombineKey = cf.getProperty(column, "ExtraCombineKey");
      String filterToLabel = cf.getProperty(column, "sourcecolumnname");
      String dataType = cf.getProperty(column, "datasourcedatatype");
      if (!StringUtils.isEmpty(extraCombineKey)) {
        String[] values = StringUtils.split(filterToValue, CrmCommandBase.pipeDelimiter);
        if (values.length == 2) {
          appendFilterExpression(filterLimitSB, filterToLabel, opr, values[0], cf.getProperty(column, "datasourcedatatype"), filterToValues, mapping, forFilter);
          String combineValue = values[1];
          appendFilterExpression(filterLimitSB, cf.getProperty(column, "extraCombineKey"), opr, combineValue, cf.getProperty(column, "extraCombineType"), filterToValues, mapping, forFilter);
        } 
      } else {
        appendFilterExpression(filterLimitSB, filterToLabel, opr, filterToValue, dataType, filterToValues, mapping, forFilter);
      } 
    } 
    return filterLimitSB.toString();
  }
  
  /**
   * When mapping is on, a statuscode data type is refused and the value goes through picklist
   * mapping before typing. The value is escaped after resolveXsdType, so a boolean is lowercased
   * first. forFilter picks the template wrapped in b:FilterExpression, which nested groups need,
   * over bare a:Conditions.
   */
  private static void appendFilterExpression(StringBuilder sb, String filterToAttributeName, String operator, String filterToValue, String dataType, String filterToValues, boolean mapping, boolean forFilter) throws ConnectorException2 {
    if (mapping) {
      if (StringUtils.equalsIgnoreCase(dataType, "statuscode"))
        throw CoreExceptions.newError("CoreException", "Specifying the StatusCode field in the WHERE clause is not supported.", new Object[0]); 
      filterToValue = CrmCommandBase.mapPicklistValue(filterToAttributeName, dataType, filterToValue, filterToValues, null);
    } 
    String[] xsd = resolveXsdType(filterToAttributeName, dataType, filterToValue);
    xsd[3] = escapeXmlText(xsd[3]);
    // Placeholders: {0} attribute, {1} operator, {2} XSD type, {3} its namespace, {4} escaped
    // value.
    sb.append(StringUtils.format(forFilter ? "            <b:FilterExpression>\n              <a:Conditions>\n                <a:ConditionExpression>\n                  <a:AttributeName>{0}</a:AttributeName>\n                  <a:Operator>{1}</a:Operator>\n                  <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n                    <b:anyType i:type=\"c:{2}\" xmlns:c=\"{3}\">{4}</b:anyType>\n                  </a:Values>\n                </a:ConditionExpression>\n              </a:Conditions>\n            </b:FilterExpression>\n" : "            <a:Conditions>\n              <a:ConditionExpression>\n                <a:AttributeName>{0}</a:AttributeName>\n                <a:Operator>{1}</a:Operator>\n                <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n                  <b:anyType i:type=\"c:{2}\" xmlns:c=\"{3}\">{4}</b:anyType>\n                </a:Values>\n              </a:ConditionExpression>\n            </a:Conditions>\n", new String[] { xsd[0], operator, xsd[1], xsd[2], xsd[3] }));
  }
  
  /**
   * Replaces the five XML special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;; null stays null.
   */
  private static String escapeXmlText(String value) {
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Mirrors an ordering operator for when operands swap sides; everything else, such as Equal or
   * Like, is returned unchanged.
   */
  private static String flipOperator(String opr) {
    if (opr.equals("GreaterEqual"))
      return "LessEqual";
    if (opr.equals("LessEqual"))
      return "GreaterEqual";
    if (opr.equals("GreaterThan"))
      return "LessThan";
    if (opr.equals("LessThan"))
      return "GreaterThan";
    return opr;
  }
  
  /**
   * Operators other than And and Or write nothing, leaving the Filters group without an operator.
   */
  private static void appendFilterOperator(StringBuilder filterLimitSB, LogicalOperator logical) throws ConnectorException2 {
    if (logical.equals(LogicalOperator.And)) {
      filterLimitSB.append("          <b:FilterOperator>And</b:FilterOperator>\n");
    } else if (logical.equals(LogicalOperator.Or)) {
      filterLimitSB.append("          <b:FilterOperator>Or</b:FilterOperator>\n");
    } 
  }
  
  /**
   * The operator element precedes the Filters element, and both sides are written with forFilter
   * true; a side that is itself a LogicalFilter recurses, nesting another operator and Filters
   * block inside.
   */
  private static void appendFilterGroup(StringBuilder sb, LogicalFilter filter, TableName tableName, Hashtable<String, ColumnFilter> columns, boolean mapping) throws ConnectorException2 {
    appendFilterOperator(sb, filter.getOperator());
    sb.append("          <b:Filters>\n");
    appendCondition(sb, filter.getLeft(), columns, tableName, mapping, true);
    appendCondition(sb, filter.getRight(), columns, tableName, mapping, true);
    sb.append("          </b:Filters>\n");
  }
  
  /**
   * Maps the data source type, ignoring case, to an XSD type name and namespace, returned as
   * {attribute, type, namespace, value}. E.g. money gives decimal in the XML Schema namespace and
   * lookup gives guid in the serialization namespace. Types that leave the namespace empty, such
   * as calendarrules, partylist and virtual, and unknown types all throw.
   */
  private static String[] resolveXsdType(String filterToAttributeName, String dataType, String filterToValue) throws ConnectorException2 {
    String xsd = "";
    String xsdType = dataType.toLowerCase();
    if (xsdType.equals("bigint")) {
      xsdType = "long";
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("boolean")) {
      // Boolean values are lowercased, so TRUE becomes true.
      filterToValue = filterToValue.toLowerCase();
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("calendarrules")) {
      xsd = "";
    } else if (xsdType.equals("datetime")) {
      xsd = "http://www.w3.org/2001/XMLSchema";
      xsdType = "dateTime";
    } else if (xsdType.equals("decimal")) {
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("double")) {
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("entityname")) {
      xsd = "";
    } else if (xsdType.equals("integer")) {
      xsdType = "int";
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("lookup") || xsdType.equals("owner") || xsdType.equals("customer")) {
      xsdType = "guid";
      xsd = "http://schemas.microsoft.com/2003/10/Serialization/";
    } else if (xsdType.equals("managedproperty")) {
      xsd = "";
    } else if (xsdType.equals("memo")) {
      xsd = "http://www.w3.org/2001/XMLSchema";
      xsdType = "string";
    } else if (xsdType.equals("money")) {
      xsd = "http://www.w3.org/2001/XMLSchema";
      xsdType = "decimal";
    } else if (xsdType.equals("partylist")) {
      xsd = "";
    } else if (xsdType.equals("picklist")) {
      xsdType = "int";
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("state")) {
      xsdType = "int";
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("status")) {
      xsdType = "int";
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("string")) {
      xsd = "http://www.w3.org/2001/XMLSchema";
    } else if (xsdType.equals("guid") || xsdType.equals("uniqueidentifier")) {
      xsdType = "guid";
      xsd = "http://schemas.microsoft.com/2003/10/Serialization/";
    } else if (xsdType.equals("virtual")) {
      xsd = "";
    } 
    if (StringUtils.isEmpty(xsd))
      throw CoreExceptions.newError("QueryItemImplException", "The data type {0} is not currently supported.", dataType); 
    return new String[] { filterToAttributeName, xsdType, xsd, filterToValue };
  }
}
