/*
 * Builds a paged RetrieveMultiple SOAP request, either from a caller's FetchXml or as a
 * QueryExpression with entity, order, column set and page info, and turns the parsed records into
 * output rows. execute reads the paging and row-limit parameters, resets per-call state, builds
 * the request with buildQuery and posts it with a parser that is handed this object. accept then
 * runs once per record, writing the record held from the previous call as a row and applying the
 * top and offset limits. While more records remain it stores a rows@next token holding the row
 * count, the next page number and the paging cookie.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

//
// This class builds the FetchXml expression for a QueryExtended request.
//
public class PagedQueryRequest extends BaseCrmRequest implements Executable, EntityConsumer {
  /**
   * Page size used when the caller gives none; sent as text, e.g. "50".
   */
  private static int defaultPageSize = 50;

  // The PagedQueryRequest generates FetchExpression for the Query calls
  private static String FETCH_TEMPLATE =
      "\n"+
      "  <soap:Body>\n" +
      "    <RetrieveMultiple xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
      "      <query i:type=\"b:FetchExpression\" xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
      "        <b:Query>{0}" +
      "\n        </b:Query>\n" +
      "      </query>\n" +
      "    </RetrieveMultiple>\n" +
      "  </soap:Body>\n" +
      "</soap:Envelope>";

  //
  // The PagedQueryRequest implements paging by using QueryExpressions.
  //
  private static String QUERY_TEMPLATE =
      "\n"+
      "  <soap:Body>\n" +
      "    <RetrieveMultiple xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n" +
      "      <query i:type=\"b:QueryExpression\"\n" +
      "      xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\"\n"+
      "      xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">{2}{4}\n" +
      "        <b:EntityName>{0}</b:EntityName>\n" +
      "        <b:Orders>{1}\n" +
      "        </b:Orders>{3}\n" +
      "      </query>\n" +
      "    </RetrieveMultiple>\n" +
      "  </soap:Body>\n" +
      "</soap:Envelope>";

  //
  // PageInfo template with the page size, the page number and the paging cookie.
  //
  private static String PAGE_INFO_TEMPLATE =
      "\n"+
      "         <b:PageInfo>\n" +
      "           <b:Count>{0}</b:Count>\n" +
      "           <b:PageNumber>{1}</b:PageNumber>\n" +
      "           <b:PagingCookie>{2}</b:PagingCookie>\n" +
      "           <b:ReturnTotalRecordCount>true</b:ReturnTotalRecordCount>\n" +
      "         </b:PageInfo>";

  //
  // Order template, specify which column(s) need to be sorted.
  //
  private static String ORDER_TEMPLATE =
      "\n"+
      "           <b:OrderExpression>\n" +
      "              <b:AttributeName>{0}</b:AttributeName>\n" +
      "              <b:OrderType>{1}</b:OrderType>\n" +
      "           </b:OrderExpression>";

  /**
   * {0} is "true" when no explicit columns are listed, {1} holds the per-column entries.
   */
  private static String COLUMN_SET_TEMPLATE =
      "\n"+
      "        <b:ColumnSet>\n" +
      "          <b:AllColumns>{0}</b:AllColumns>\n" +
      "          <b:Columns>{1}\n" +
      "          </b:Columns>\n" +
      "        </b:ColumnSet>";

  /**
   * One array entry per selected column name; buildColumnSet escapes each name before it fills
   * {0}.
   */
  private static String COLUMN_TEMPLATE =
      "\n"+
      "              <arr:string xmlns:arr=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">{0}</arr:string>";

  /**
   * These live on the instance: if a later call gives no cookie or page count, buildQuery reuses
   * the values from an earlier call.
   */
  private int    pageNumber    = 1;
  private String pagingCookie  = "";

  // We build the result based on the page data. If we already have one and it is completed, we move on
  // to the next one.
  protected RetrieveMultipleResult currentResult = null;
  /**
   * maxRows and skipRows use -1 for no limit; rowCount counts records seen, starting from
   * resultsReturned when given, and accept compares it with both.
   */
  protected int     maxRows      = -1;
  protected int     skipRows     = -1;  // Skipped row number settings
  protected int     rowCount     = 0;
  protected boolean queryPassThrough = false;
  protected boolean useLabels    = false;
  protected boolean stripSuffix  = false;
  protected String  outputKeyPrefix = "";

  private HashMap columnIndex = null; // Inorder to reproduce the same column order over paged data

  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    initialize(context);
    AttributeNames.requireValue(AttributeNames.crmUrl, settings);
    AttributeNames.requireValue("_persist_serverversion", settings);

    // Counting resumes from a prior call's resultsReturned, so top and offset apply across pages;
    // a non-numeric value gives 0.
    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.resultsReturned))) {
      rowCount = StringUtils.parseInt(context.getStringParam(AttributeNames.resultsReturned), 0);
    }

    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.top))) {
      // Non-numeric top or offset values fall back to -1, which means no limit.
      maxRows = StringUtils.parseInt(context.getStringParam(AttributeNames.top), -1);
    }

    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.offset))) {
      skipRows = StringUtils.parseInt(context.getStringParam(AttributeNames.offset), -1);
    }

    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.useNameForPicklistValue))) {
      // Any non-empty value is parsed with default true; an absent parameter leaves the field as
      // an earlier call set it.
      useLabels = StringUtils.parseBoolean(context.getStringParam(AttributeNames.useNameForPicklistValue), true);
    }

    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.exposeVirtualSubColumn))) {
      stripSuffix = StringUtils.parseBoolean(context.getStringParam(AttributeNames.exposeVirtualSubColumn), false);
    }

    // May be null; accept checks it with isEmpty before prefixing keys.
    outputKeyPrefix = context.getStringParam("OutputKeyPrefix");
    queryPassThrough = StringUtils.parseBoolean(context.getStringParam("querypassthrough"), false);
  
    // Cleared so the first accept of this call only stores a record, and so column positions are
    // assigned from 0 again.
    currentResult = null;
    columnIndex = new HashMap();

    final String baseUrl    = context.getStringParam(AttributeNames.crmUrl);
    // buildQuery runs before the try, so its ConnectorException2 errors propagate exactly as
    // thrown.
    final String requestExp = buildQuery(context);

    SoapConnection sender = createRemoteCall(createRequestContext());

    try {
      // Posts to the organization service endpoint; non-connector failures become a CoreException
      // with the cause's message.
      sender.setAttribute(baseUrl + "/XRMServices/2011/Organization.svc", requestExp);
    }
    catch (ConnectorException2 error) {
      throw error;
    }
    catch (Exception error) {
      // Create a new exception
      throw CoreExceptions.newError(
          "CoreException",
          ExceptionUtil.getMessage(error));
    }
  }

  @Override
  // Each call delivers the next record; the record kept from the previous call is written out as a row.
  public void accept(Object dataSets) throws ConnectorException2 {
    RetrieveMultipleResult current = (RetrieveMultipleResult) dataSets;

    // Output lags one record: records A, B, C give row A on the second call and row B on the
    // third, while C stays held.
    if (currentResult == null) {
      currentResult = current;
      return;
    }

    // a row past the top or before the offset is left out
    if ((maxRows != -1 && rowCount >= maxRows) || rowCount < skipRows) {
      // Skipped records still count, e.g. with skipRows 2 the held records at rowCount 0 and 1 are
      // dropped and output starts at rowCount 2.
      rowCount++;
      if (StringUtils.parseBoolean(current.moreRecords, false) && (maxRows == -1 || rowCount < maxRows)) {
        // The token is refreshed even for skipped records, so paging can carry on past them, and
        // stops once rowCount reaches top.
        context.setStringParam("rows@next", rowCount + "\r\n" + (pageNumber + 1) + "\r\n" + current.pagingCookie);
      }
      currentResult = current;
      return;
    }

    Vector row = new Vector();
    boolean stripSuffixFlag = false;

    // Sized to the columns seen so far; positions this record lacks stay null.
    row.setSize(columnIndex.size());

    // Copy the entries from current into the row
    Enumeration e = currentResult.entries.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();

      stripSuffixFlag = false;
      // Only a key longer than the virtual sub-column marker and ending with it is flagged, and
      // only while stripSuffix is on.
      if (stripSuffix && 
          key.length() > AttributeNames.virtualSubColumnMarker.length() && 
          key.endsWith(AttributeNames.virtualSubColumnMarker)) {

        stripSuffixFlag = true;
      }

      RetrieveMultipleResult.Entry entry = (RetrieveMultipleResult.Entry)currentResult.entries.get(key);
      Object value = entry.value;

      // If userLabels have been enabled, use the labels instead of the Values
      if (useLabels || stripSuffixFlag) {
        // Only option-set types switch to the label from values; other types keep entry.value even
        // with labels on.
        if (StringUtils.equalsIgnoreCase(entry.type, "optionsetvalue") ||
            StringUtils.equalsIgnoreCase(entry.type, "optionsetvaluecollection")) {

          value = currentResult.values.get(key);
        }
      }

      // Prefix the Key
      if (!StringUtils.isEmpty(outputKeyPrefix)) {
        // The prefix does not apply for aliases
        if (StringUtils.isEmpty(entry.alias)) {
          // e.g. prefix "Acct" and key name give acct.name; the prefix is lowercased, the key is
          // not.
          key = StringUtils.format("{0}.{1}", outputKeyPrefix.toLowerCase(), key);
        }
      }

      if (stripSuffixFlag) {
        // The marker is cut after prefixing, so a marked key maps onto the plain column of the
        // same name and shares its index.
        int end = key.length() - AttributeNames.virtualSubColumnMarker.length();
        key = key.substring(0, end);
      }

      // New keys take the next index, so column order follows first appearance across the call,
      // e.g. a and b on one record, then c on a later one give 0, 1, 2.
      if (!columnIndex.containsKey(key)) {
        int index = columnIndex.size();

        // Add the index and set the size.
        columnIndex.put(key, index);
        row.setSize(columnIndex.size());

        row.set(index, value);
      }
      else { // Use the original index
        row.set(((Integer)columnIndex.get(key)).intValue(), value);
      }
    }

    ConnectionProperties2 cp = context.getOutputParams();
    cp.setHasData(true);
    // The same columnIndex map is passed on every row and grows as records add keys.
    cp.setColumnIndexes(columnIndex);
    cp.setValues(row);

    // previousCount is the position of the emitted record, checked against top and offset below.
    int previousCount = rowCount;
    rowCount++;

    if (StringUtils.parseBoolean(current.moreRecords, false) && (maxRows == -1 || rowCount < maxRows)) {
      String nextTokenInfo = rowCount + "\r\n" + (pageNumber + 1) + "\r\n" + current.pagingCookie;
      context.setStringParam("rows@next", nextTokenInfo);
    }

    // With a top limit, a row is completed only when its position lies in [skipRows, maxRows),
    // e.g. maxRows 3 completes positions 0, 1 and 2; without one every emitted row is completed.
    if (maxRows != -1) {
      if ((previousCount < maxRows) && (previousCount >= skipRows)) {
        // Push the row to the output.
        context.completeRequest();
      }
      currentResult = current;
    }
    else {
      context.completeRequest();
      currentResult = current;
    }
  }

  //
  // We are changing the behavior of FetchRequests to paging
  //
  protected String buildQuery(OperationContext context) throws ConnectorException2 {
    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.cookieString))) {
      pagingCookie = context.getStringParam(AttributeNames.cookieString);
    }

    if (!StringUtils.isEmpty(context.getStringParam(AttributeNames.pageCount))) {
      // A non-numeric page count gives page 1.
      pageNumber = StringUtils.parseInt(context.getStringParam(AttributeNames.pageCount), 1);
    }

    String pageSize = context.getStringParam(AttributeNames.pageSize);
    if (StringUtils.isEmpty(pageSize)) {
      pageSize = "" + defaultPageSize;
    }

    String page = pageNumber + "";
    String fetch = context.getStringParam(AttributeNames.fetchXml);

    // User either passed a QueryExpression or a FetchXml. If it is a FetchXml
    // we need to update the pagenumber and paging cookie. If it is a QueryExpression
    // we add a Page and PagingCookie to the query.
    if (StringUtils.isEmpty(fetch)) {
      // No FetchXml: a QueryExpression is built instead, with the page info placed in the
      // template.
      return buildPagedFetch(context, pageSize, page, pagingCookie);
    }

    // Every "<fetch " occurrence receives the paging attributes; a tag written as "<fetch>", with
    // no space, receives none.
    fetch = fetch.replace("<fetch ",
      "<fetch paging-cookie=\"" + xmlText(pagingCookie) + "\" " +
                "page=\""  + page +         "\" " +
                "count=\"" + pageSize +     "\" ");

    // CRLF pairs are removed, then the whole FetchXml is escaped to travel as text inside b:Query,
    // escaping the already escaped cookie a second time.
    fetch = fetch.replace("\r\n", "");
    fetch = StringUtils.escapeXml(fetch);

    return StringUtils.format(FETCH_TEMPLATE, fetch);
  }

  /**
   * Overridable hooks: a RetrieveMultiple parser handed this object, and a SOAP connection built
   * from settings.
   */
  protected XmlParserBase createRequestContext() {
    return XmlParserBase.createRetrieveMultipleParser(this);
  }

  protected SoapConnection createRemoteCall(XmlParserBase context) {
    return SoapConnection.create(settings, context, connection);
  }

  protected String buildPagedFetch(OperationContext context, 
                                   String           pageSize, 
                                   String           pageNumber, 
                                   String           cookie) throws ConnectorException2 {
    final String top = context.getStringParam(AttributeNames.top);
    final String query = context.getStringParam(AttributeNames.query);
    final String select = context.getStringParam(AttributeNames.select);
    final String entityName = context.getStringParam(AttributeNames.entitySet);
    final String orderby = context.getStringParam(AttributeNames.orderBy);

    String pageInfo = buildPageInfo(pageSize, pageNumber, cookie);
    // Template slots: {0} escaped entity name, {1} order expressions, {2} column set, {3} page
    // info, {4} the query parameter as given.
    String result = StringUtils.format(QUERY_TEMPLATE,
                                       xmlText(entityName),
                                       buildOrderBy(orderby),
                                       buildColumnSet(select),
                                       pageInfo,
                                       query,
                                       top);

    return result;
  }

  private String buildOrderBy(String orderby) throws ConnectorException2 {
    String result = "";
    if (!StringUtils.isEmpty(orderby)) {
      // e.g. "name asc,createdon DESC" gives Ascending on name, then Descending on createdon; the
      // direction's case is ignored.
      String[] columns = StringUtils.split(orderby, ",");
      for (int i = 0 ; i < columns.length; i++) {
        // We are expecting the column and the direction separated by a space
        String[] column = StringUtils.split(columns[i], " ");
        // Each part needs exactly a column and a direction, so a bare "name" fails.
        if (column.length != 2) {
          throw CoreExceptions.newError("CoreException", "Invalid ordertype format.");
        }
        if (column[1].toLowerCase().equals("asc")) {
          result += StringUtils.format(ORDER_TEMPLATE, xmlText(column[0]), "Ascending");
        }
        else if (column[1].toLowerCase().equals("desc")) {
          result += StringUtils.format(ORDER_TEMPLATE, xmlText(column[0]), "Descending");
        }
        else {
          throw CoreExceptions.newError("CoreException", "The order by string is invalid.");
        }
      }
    }
    return result;
  }

  private String buildColumnSet(String select) throws ConnectorException2 {
    String result = "";

    if (!StringUtils.isEmpty(select)) {
      // An empty select or "*" adds no column entries, which makes AllColumns true below.
      if (!select.equals("*")) {
        String[] columns = StringUtils.split(select, ",");
        for (int i = 0 ; i < columns.length; i++) {
          result += StringUtils.format(COLUMN_TEMPLATE, xmlText(columns[i]));
        }
      }
    }

    String filter = StringUtils.isEmpty(result) ? "true" : "false";
    String columnSet = StringUtils.format(COLUMN_SET_TEMPLATE, 
                                          filter,
                                          result);
    return columnSet;
  }

  private String buildPageInfo(String pageSize, String pageNumber, String cookie) throws ConnectorException2 {
    // All three values are escaped; the count is the page size, e.g. "50".
    String pageInfo = StringUtils.format(PAGE_INFO_TEMPLATE,
                                         xmlText(pageSize),
                                         xmlText(pageNumber),
                                         xmlText(cookie));

    return pageInfo;
  }

  private static String xmlText(String value) {
    // Null stays null rather than becoming an empty string.
    return value == null ? null : StringUtils.escapeXml(value);
  }
}
