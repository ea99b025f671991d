/*
 * Static helpers that turn connection settings into HTTP and connection properties, search parsed
 * query trees for column filters and parameters, and generate a script document that describes a
 * table. addConnectionProperties and createHttpSettings read mostly the same named settings, from
 * a MetadataSource or a CoreConnection, and copy the non-empty ones into a ConnectionProperties2
 * or an HttpSettings object under that target's own key names. The expression searches walk
 * comparison and logical-filter nodes breadth first, and bindStatementParameters pairs statement
 * placeholders with supplied values by name. buildApiScript combines column metadata,
 * per-attribute width tracking and connection properties into aligned text. The class has no
 * fields, so calls share no state and can run in any order.
 */
package ObroVo;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ConnectionHelper {

  /**
   * Trims and lower-cases the value, then returns true only for 1, y, yes or true; for example "
   * YES " gives true. Null, empty, the listed false spellings and any other text such as "maybe"
   * all give false.
   */
  public static boolean parseBoolean(String val) {
    if (val != null && val.length() > 0) {
      val = val.trim().toLowerCase();

      if (val.equals("1") || val.equals("y") || val.equals("yes") || val.equals("true")) {
        return true;
      }

      if (val.equals("0") || val.equals("n") || val.equals("no") || val.equals("false")) {
        return false;
      }
    }

    return false;
  }

  /**
   * Parses without expansion, so a key named "other" is stored like any other key.
   */
  public static Hashtable parseSettings(String strProps) throws Exception {
    return parseSettingsExpanded(strProps, false);
  }

  /**
   * Tokenizes the string into key/value pairs and keeps the first value seen for each name. With
   * bExpand set, a non-empty value under "other" (any case) is parsed as a settings string of its
   * own and merged in. For example, pairs a=1, then other holding b=2 and a=9, then a=3 give a=1
   * and b=2. The nested parse goes through parseSettings, so an "other" key inside it is stored
   * rather than expanded again.
   */
  public static Hashtable parseSettingsExpanded(String strProps, boolean bExpand)
      throws Exception {
    Hashtable htProps = new Hashtable();
    KeyValueTokenizer toks = new KeyValueTokenizer(strProps);
    KeyValuePair p = null;

    while ((p = toks.next()) != null) {
      // The name comparison ignores case, and an empty "other" value falls through to be stored as
      // an ordinary key.
      if (bExpand && StringUtils.equalsIgnoreCase("other", p.name) && !(StringUtils.isEmpty(p.value))) {
        Hashtable htMore = parseSettings(p.value);

        Enumeration eleM = htMore.keys();
        while (eleM.hasMoreElements()) {
          String sName = (String) eleM.nextElement();

          // Keys already collected, from earlier pairs, win over the same keys inside the nested
          // settings.
          if (!htProps.containsKey(sName)) {
            htProps.put(sName, htMore.get(sName));
          }
        }

        // The "other" pair itself is never stored once it has been expanded.
        continue;
      }

      // Pairs with a null name are dropped, a repeated name keeps its first value, and a null
      // value is stored as "" because Hashtable rejects null values.
      if (p.name != null && !htProps.containsKey(p.name)) {
        htProps.put(p.name, (p.value == null) ? "" : p.value);
      }
    }

    return htProps;
  }

  /**
   * Copies connection settings from the source into props, mostly only when a setting is
   * non-empty, and often renames them to the lower-case or underscore keys the properties object
   * uses. Because every branch checks for an empty value, an unset setting leaves any earlier or
   * default value in props. Throws ConnectorException2 when an intconfig entry has an empty name
   * or value.
   */
  public static void addConnectionProperties(ConnectionProperties2 props, MetadataSource source)
      throws ConnectorException2 {
    // Set first as a default; the UseHTTPKeepAlive branch further down overwrites it when that
    // setting is non-empty.
    props.set("usehttpkeepalive", "true");
    props.set("connectionid", source.getSetting("_userconnection"));

    // The pool key is only available from ClientConfig sources, so other MetadataSource types
    // never set connectionpoolkey.
    if (source instanceof ClientConfig) {
      props.set("connectionpoolkey", ((ClientConfig) source).getSecurityContext().getPoolKey());
    }

    // The option value is cast to Integer, so an option of any other type fails with
    // ClassCastException.
    if (source.execute(ProviderOption.HttpInBufferSize) != null) {
      props.set("HttpInBufferSize", "" + ((Integer) source.execute(ProviderOption.HttpInBufferSize)));
    }

    if (!StringUtils.isEmpty(source.getSetting("UsePlatformSSLValidator"))) {
      props.set("UsePlatformSSLValidator", source.getSetting("UsePlatformSSLValidator"));
    }

    if (!StringUtils.isEmpty(source.getSetting("JavaTrustStorePath"))) {
      props.set("JavaTrustStorePath", source.getSetting("JavaTrustStorePath"));
    }

    if (!StringUtils.isEmpty(source.getSetting("JavaTrustStoreType"))) {
      props.set("JavaTrustStoreType", source.getSetting("JavaTrustStoreType"));
    }

    if (!StringUtils.isEmpty(source.getSetting("JavaTrustStoreProvider"))) {
      props.set("JavaTrustStoreProvider", source.getSetting("JavaTrustStoreProvider"));
    }

    if (!StringUtils.isEmpty(source.getSetting("JavaTrustStorePassword"))) {
      props.set("JavaTrustStorePassword", source.getSetting("JavaTrustStorePassword"));
    }

    // Unlike the other keys, PageSize only fills a gap: a value already in props is kept and the
    // source setting is ignored.
    if (StringUtils.isEmpty(props.getProperty("PageSize")) && !StringUtils.isEmpty(source.getSetting("PageSize"))) {
      props.set("PageSize", source.getSetting("PageSize"));
    }

    if (!StringUtils.isEmpty(source.getSetting("SSLCert"))) {
      props.set("SSLCert", source.getSetting("SSLCert"));
    }

    // Both this branch and the one above write SSLCert; when both settings are present,
    // SSLServerCert is applied second and is the value left.
    if (!StringUtils.isEmpty(source.getSetting("SSLServerCert"))) {
      props.set("SSLCert", source.getSetting("SSLServerCert"));
    }

    if (!StringUtils.isEmpty(source.getSetting("Logfile"))) {
      props.set("Logfile", source.getSetting("Logfile"));
    }

    if (!StringUtils.isEmpty(source.getSetting("Verbosity"))) {
      props.set("Verbosity", source.getSetting("Verbosity"));
    }

    if (!StringUtils.isEmpty(source.getSetting("charset"))) {
      props.set("charset", source.getSetting("charset"));
    }

    if (!StringUtils.isEmpty(source.getSetting("FirewallServer"))) {
      props.set("firewall_server", source.getSetting("FirewallServer"));
    }

    // The firewall type is upper-cased, and NONE in any case is treated as no firewall, so
    // firewall_type stays unset.
    String sFirewallType = source.getSetting("FirewallType");
    if (!StringUtils.isEmpty(sFirewallType) && !sFirewallType.toUpperCase().equals("NONE")) {
      props.set("firewall_type", sFirewallType.toUpperCase());
    }
    if (!StringUtils.isEmpty(source.getSetting("FirewallUser"))) {
      props.set("firewall_user", source.getSetting("FirewallUser"));
    }
    if (!StringUtils.isEmpty(source.getSetting("FirewallPassword"))) {
      props.set("firewall_password", source.getSetting("FirewallPassword"));
    }
    if (!StringUtils.isEmpty(source.getSetting("FirewallPort"))) {
      props.set("firewall_port", source.getSetting("FirewallPort"));
    }

    // Only ProxyAutoDetect and ProxyAuthScheme are upper-cased; the other proxy settings are
    // copied exactly as given.
    if (!StringUtils.isEmpty(source.getSetting("ProxyAutoDetect"))) {
      props.set("proxy_auto", source.getSetting("ProxyAutoDetect").toUpperCase());
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxyAuthScheme"))) {
      props.set("proxy_authscheme", source.getSetting("ProxyAuthScheme").toUpperCase());
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxySSLType"))) {
      props.set("proxy_ssltype", source.getSetting("ProxySSLType"));
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxyServer"))) {
      props.set("proxy_server", source.getSetting("ProxyServer"));
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxyUser"))) {
      props.set("proxy_user", source.getSetting("ProxyUser"));
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxyPassword"))) {
      props.set("proxy_password", source.getSetting("ProxyPassword"));
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxyPort"))) {
      props.set("proxy_port", source.getSetting("ProxyPort"));
    }
    if (!StringUtils.isEmpty(source.getSetting("ProxyExceptions"))) {
      props.set("proxy_exceptions", source.getSetting("ProxyExceptions"));
    }

    if (!StringUtils.isEmpty(source.getSetting("Timeout"))) {
      props.set("timeout", source.getSetting("Timeout"));
    }

    // The HTTP test file settings are stored under keys with a double-underscore prefix.
    if (!StringUtils.isEmpty(source.getSetting("HTTPTestFile"))) {
      props.set("__httptestfile", source.getSetting("HTTPTestFile"));
    }

    if (!StringUtils.isEmpty(source.getSetting("GenerateHTTPTestFile"))) {
      props.set("__genhttptestfile", source.getSetting("GenerateHTTPTestFile"));
    }

    if (!StringUtils.isEmpty(source.getSetting("GenerateHTTPTestFileParams"))) {
      props.set("__genhttptestfileparams", source.getSetting("GenerateHTTPTestFileParams"));
    }

    // UseHTTPLight is stored under the UsePlatformHTTP key, not under its own name.
    if (!StringUtils.isEmpty(source.getSetting("UseHTTPLight"))) {
      props.set("UsePlatformHTTP", source.getSetting("UseHTTPLight"));
    }

    if (!StringUtils.isEmpty(source.getSetting("UseManagedSecurityAPI"))) {
      props.set("usemanagedsecurityapi", source.getSetting("UseManagedSecurityAPI"));
    }

    if (!StringUtils.isEmpty(source.getSetting("UseInternalSecurityAPI"))) {
      props.set("useinternalsecurityapi", source.getSetting("UseInternalSecurityAPI"));
    }

    if (!StringUtils.isEmpty(source.getSetting("UseNTLMv1"))) {
      props.set("usentlmv1", source.getSetting("UseNTLMv1"));
    }

    if (!StringUtils.isEmpty(source.getSetting("UseHTTPKeepAlive"))) {
      props.set("usehttpkeepalive", source.getSetting("UseHTTPKeepAlive"));
    }

    if (!StringUtils.isEmpty(source.getSetting("RecordToFile"))) {
      props.set("recordtofile", source.getSetting("RecordToFile"));
    }

    if (!StringUtils.isEmpty(source.getSetting("kerberosspn"))) {
      props.set("kerberosspn", source.getSetting("kerberosspn"));
    }

    if (!StringUtils.isEmpty(source.getSetting("kerberostoken"))) {
      props.set("kerberostoken", source.getSetting("kerberostoken"));
    }

    if (!StringUtils.isEmpty(source.getSetting("kerberoskeytabfile"))) {
      props.set("kerberoskeytabfile", source.getSetting("kerberoskeytabfile"));
    }

    // An explicit ticket cache wins; otherwise the KRB5CCNAME environment variable is used, but
    // only when it names a file that exists.
    if (!StringUtils.isEmpty(source.getSetting("KerberosTicketCache"))) {
      props.set("KerberosTicketCache", source.getSetting("KerberosTicketCache"));
    } else {
      String defaultCache = getEnvironmentVariable("KRB5CCNAME", null,
          source.getConnection());
      if (!StringUtils.isEmpty(defaultCache) && StringUtils.fileExists(defaultCache)) {
        props.set("KerberosTicketCache", defaultCache);
      }
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosKDC"))) {
      props.set("KerberosKDC", source.getSetting("KerberosKDC"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosKDCPort"))) {
      props.set("KerberosKDCPort", source.getSetting("KerberosKDCPort"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosRealm"))) {
      props.set("KerberosRealm", source.getSetting("KerberosRealm"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosServiceKDC"))) {
      props.set("KerberosServiceKDC", source.getSetting("KerberosServiceKDC"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosServiceKDCPort"))) {
      props.set("KerberosServiceKDCPort", source.getSetting("KerberosServiceKDCPort"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosServiceRealm"))) {
      props.set("KerberosServiceRealm", source.getSetting("KerberosServiceRealm"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosIntermediateRealms"))) {
      props.set("KerberosIntermediateRealms", source.getSetting("KerberosIntermediateRealms"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosIntermediateKDCHosts"))) {
      props.set("KerberosIntermediateKDCHosts", source.getSetting("KerberosIntermediateKDCHosts"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosIntermediateKDCPorts"))) {
      props.set("KerberosIntermediateKDCPorts", source.getSetting("KerberosIntermediateKDCPorts"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KerberosUseTCP"))) {
      props.set("KerberosUseTCP", source.getSetting("KerberosUseTCP"));
    }

    if (!StringUtils.isEmpty(source.getSetting("OAuthTokenLeaseTime"))) {
      props.set("OAuthTokenLeaseTime", source.getSetting("OAuthTokenLeaseTime"));
    }

    if (!StringUtils.isEmpty(source.getSetting("webservertimeout"))) {
      props.set("webservertimeout", source.getSetting("webservertimeout"));
    }

    if (!StringUtils.isEmpty(source.getSetting("SSLClientCertType"))) {
      props.set("SSLClientCertType", source.getSetting("SSLClientCertType"));
    }

    if (!StringUtils.isEmpty(source.getSetting("SSLClientCert"))) {
      props.set("SSLClientCert", source.getSetting("SSLClientCert"));
    }

    if (!StringUtils.isEmpty(source.getSetting("SSLClientCertPassword"))) {
      props.set("SSLClientCertPassword", source.getSetting("SSLClientCertPassword"));
    }

    if (!StringUtils.isEmpty(source.getSetting("SSLClientCertSubject"))) {
      props.set("SSLClientCertSubject", source.getSetting("SSLClientCertSubject"));
    }

    if (!StringUtils.isEmpty(source.getSetting("SupportEnhancedSQL"))) {
      props.set("SupportEnhancedSQL", source.getSetting("SupportEnhancedSQL"));
    }

    if (!StringUtils.isEmpty(source.getSetting("ReturnCatalog"))) {
      props.set("ReturnCatalog", source.getSetting("ReturnCatalog"));
    }

    if (!StringUtils.isEmpty(source.getSetting("ReturnSchema"))) {
      props.set("ReturnSchema", source.getSetting("ReturnSchema"));
    }

    // addCookies splits the string on ';' and writes each name=value part as an indexed cookie
    // entry.
    if (!StringUtils.isEmpty(source.getSetting("cookies"))) {
      addCookies(source.getSetting("cookies"), props);
    }

    // Any non-empty grant mode other than Basic (in any case) selects sendAuthViaPostData; Basic
    // selects useBasicAuthToGetToken.
    if (!StringUtils.isEmpty(source.getSetting("oauthpasswordgrantmode"))) {
      if (StringUtils.equalsIgnoreCase(source.getSetting("oauthpasswordgrantmode"), "Basic")) {
        props.set("other_options", "useBasicAuthToGetToken");
      } else {
        props.set("other_options", "sendAuthViaPostData");
      }
    }

    if (!StringUtils.isEmpty(source.getSetting("OEMOAuthSuccess"))) {
      props.set("OEMOAuthSuccess", source.getSetting("OEMOAuthSuccess"));
    }

    if (!StringUtils.isEmpty(source.getSetting("OEMOAuthFailure"))) {
      props.set("OEMOAuthFailure", source.getSetting("OEMOAuthFailure"));
    }

    if (!StringUtils.isEmpty(source.getSetting("UserAgent"))) {
      props.set("UserAgent", source.getSetting("UserAgent"));
    }

    // Names beginning with lower-case "intconfig" are passed through as internal settings, with
    // the name taken after the first nine characters ("IntConfig".length()). For example, the key
    // intconfigfoo with value bar becomes "foo=bar". A bare "intconfig" key leaves an empty name
    // and throws, as does an empty value.
    for (String key : source.listTableNames()) {
      if (key != null && key.startsWith("intconfig")) {
        String sInternalName = key.substring("IntConfig".length());
        String sInternalValue = source.getSetting(key);

        if (StringUtils.isEmpty(sInternalName) || StringUtils.isEmpty(sInternalValue)) {
          throw new ConnectorException2("Connection Exception",
              "Internal config name and value cannot be empty.");
        }

        props.set("internalconfig#", sInternalName + "=" + sInternalValue);
      }
    }

    if (!StringUtils.isEmpty(source.getSetting("RetryStatusCodes"))) {
      props.set("RetryStatusCodes", source.getSetting("RetryStatusCodes"));
    }

    if (!StringUtils.isEmpty(source.getSetting("KeyNotFoundStatusCodes"))) {
      props.set("KeyNotFoundStatusCodes", source.getSetting("KeyNotFoundStatusCodes"));
    }

    if (!StringUtils.isEmpty(source.getSetting("PlatformErrors"))) {
      props.set("PlatformErrors", source.getSetting("PlatformErrors"));
    }

    // Custom headers may arrive on one line, with the four-character text \r\n standing for line
    // breaks. That text is turned into real newlines before the value is split into one header per
    // line.
    if (!(StringUtils.isEmpty(source.getSetting("customheaders")))) {
      String sHeaderFiltered = StringUtils.replace(source.getSetting("customheaders"), "\\r\\n", "\n");
      String[] sHeaders = StringUtils.split(sHeaderFiltered, '\n');
      for (int i = 0; i < sHeaders.length; i++) {
        int iIndex;

        // Stray carriage returns are removed so that a line ending in CRLF does not leave '\r' in
        // the header value.
        sHeaders[i] = sHeaders[i].replace("\r", "");

        // indexOf returning -1 (no colon) or 0 (empty name) skips the line; for example ":x" and
        // "novalue" are both ignored.
        if ((iIndex = sHeaders[i].indexOf(':')) <= 0) {
          continue;
        }

        // A header with nothing after the colon, such as "X-A:", is skipped entirely rather than
        // set with an empty value.
        if (sHeaders[i].length() > (iIndex + 1)) {
          props.set("header:name#", sHeaders[i].substring(0, iIndex));
          // Only one space after the colon is dropped: "X-A: 1" gives value "1", while "X-A:  1"
          // gives " 1".
          if (sHeaders[i].charAt(iIndex + 1) == ' ') {
            iIndex++;
          }
          props.set("header:value#", sHeaders[i].substring(iIndex + 1));
        }
      }
    }

    if (!(StringUtils.isEmpty(source.getSetting("customurlparams")))) {
      props.set("customurlparams", source.getSetting("customurlparams"));
    }

    // Builds a comma-separated list of the sensitive URL parameter names followed by the
    // credential ones. It is always set, even when empty, so props never keeps an older value.
    StringBuilder sCredentialParams = new StringBuilder();
    for (String sKey : ProductInfo.getSensitiveUrlParams()) {
      if (sCredentialParams.length() > 0) {
        sCredentialParams.append(",");
      }

      sCredentialParams.append(sKey);
    }

    for (String sKey : ProductInfo.getCredentialUrlParams()) {
      if (sCredentialParams.length() > 0) {
        sCredentialParams.append(",");
      }

      sCredentialParams.append(sKey);
    }

    props.set("sensitiveurlparams", sCredentialParams.toString());

    // Four host application names are recognised, ignoring case; a match sets the IsCDataApp flag
    // and stores the name as the setting spelled it.
    String sHostApp = source.getSetting("CDataApp");
    if (StringUtils.equalsIgnoreCase(sHostApp, "CloudHub") || StringUtils.equalsIgnoreCase(sHostApp, "DataSync")
        || StringUtils.equalsIgnoreCase(sHostApp, "ArcESB") || StringUtils.equalsIgnoreCase(sHostApp, "APIServer")) {
      props.set("IsCDataApp", "true");
      props.set("CDataApp", sHostApp);
    }
  }

  /**
   * True when either the replay or the generation test-file setting is non-empty.
   */
  public static boolean usesHttpTestFile(MetadataSource ds) {
    return (!(StringUtils.isEmpty(ds.getSetting("HTTPTestFile")))
        || !(StringUtils.isEmpty(ds.getSetting("GenerateHTTPTestFile"))));
  }

  /**
   * Splits on ';', trims each part and ignores parts without '='. The index passed on is the
   * part's position in the split array, so ignored parts leave gaps. For example, "a=1; b; c="
   * sets cookie 0 to a with "1" and cookie 2 to c with "".
   */
  public static void addCookies(String cookies, ConnectionProperties2 props)
      throws ConnectorException2 {
    String[] sCookie = StringUtils.split(cookies, ';');
    for (int i = 0; i < sCookie.length; i++) {
      sCookie[i] = sCookie[i].trim();

      if (sCookie[i].indexOf('=') > -1) {
        String sCookieName = sCookie[i].substring(0, sCookie[i].indexOf('='));
        String sCookieValue = "";

        // When '=' is the last character, the value stays "" instead of being taken from past the
        // separator.
        if (sCookie[i].indexOf('=') < sCookie[i].length() - 1) {
          sCookieValue = sCookie[i].substring(sCookie[i].indexOf('=') + 1);
        }

        addCookie(props, sCookieName, sCookieValue, i);
      }
    }
  }

  /**
   * A negative index uses the "#" key form; addCookies, the only caller in this class, always
   * passes an index of zero or more, so its cookies use the indexed form.
   */
  private static void addCookie(ConnectionProperties2 props, String cookieName, String cookieValue,
      int cookieIndex) throws ConnectorException2 {
    if (cookieIndex > -1) {
      props.set("cookiename", cookieName, cookieIndex);
      props.set("cookievalue", cookieValue, cookieIndex);
    } else {
      props.set("cookiename#", cookieName);
      props.set("cookievalue#", cookieValue);
    }
  }

  // quotes values that contain '=' or ';'
  public static String quoteIfNeeded(String value) {
    // Null and empty values are returned unchanged, as are values with neither '=' nor ';'.
    boolean bQuote = value != null && (value.length() > 0)
        && ((value != null && value.indexOf('=') > -1) || (value.indexOf(';') > -1));

    if (bQuote) {
      StringBuilder quoted = new StringBuilder();
      quoted.append('"');
      // Embedded double quotes are doubled inside the surrounding quotes, so a=b"c becomes
      // "a=b""c".
      quoted.append(value.replaceAll("\"", "\"\""));
      quoted.append('"');

      return quoted.toString();
    }

    return value;
  }

  /**
   * Returns null for a null task and an empty array when nothing matches. Nodes are taken in
   * breadth-first order from a Vector used as a queue, and logical filters add both children to
   * the queue. A comparison whose left side is a matching column reference contributes its right
   * side, whatever the operator, so "col > 5" yields the 5. For IN, each element of the right-hand
   * list is added one by one.
   */
  static ValueExpression[] findMatchingExpressions(AbstractTask taskWithExpr, String columnName)
      throws Exception {
    if (taskWithExpr == null) {
      return null;
    }

    Vector searchable = new Vector();
    searchable.add(taskWithExpr);

    List<ValueExpression> matching = new ArrayList<ValueExpression>();

    while (searchable.size() > 0) {
      // Removing from the front keeps the search breadth first, so the results follow the tree
      // level by level.
      ValueExpression expr = (ValueExpression) searchable.remove(0);

      // Only comparisons with the column on the left are matched; a comparison such as 5 = col is
      // not found, and other node types are ignored.
      if (expr instanceof ComparisonCondition) {
        ComparisonCondition comp = (ComparisonCondition) expr;

        if (comp.getLeft() instanceof ColumnReference
            && ((ColumnExpression) comp.getLeft()).matchesName(columnName)) {
          if (comp.getOperator() == ComparisonOperator.IN) {
            // For IN the right side is read as a CompositeNode, and its children are the
            // individual list values.
            ValueExpression[] arrayExprs = ((CompositeNode) comp.getRight()).getChildren();
            for (int j = 0; j < arrayExprs.length; j++) {
              matching.add(arrayExprs[j]);
            }
          } else {
            matching.add(comp.getRight());
          }
        }
      } else if (expr instanceof LogicalFilter) {
        LogicalFilter comp = (LogicalFilter) expr;

        searchable.add(comp.getLeft());
        searchable.add(comp.getRight());
      }
    }

    return matching.toArray(new ValueExpression[matching.size()]);
  }

  /**
   * Uses the same breadth-first walk as findMatchingExpressions but returns the right side of the
   * first matching comparison, or null. With bLike set, only LIKE comparisons count; otherwise the
   * first comparison on the column wins, whatever its operator.
   */
  public static ValueExpression findFirstMatchingExpression(AbstractTask taskWithExpr,
      String columnName, boolean bLike) throws Exception {
    if (taskWithExpr == null) {
      return null;
    }

    Vector searchable = new Vector();
    searchable.add(taskWithExpr);

    while (searchable.size() > 0) {
      ValueExpression expr = (ValueExpression) searchable.remove(0);

      if (expr instanceof ComparisonCondition) {
        ComparisonCondition comp = (ComparisonCondition) expr;

        if ((comp.getLeft() instanceof ColumnReference
            && ((ColumnExpression) comp.getLeft()).matchesName(columnName)
            && (!bLike || (bLike && comp.getOperator() == ComparisonOperator.LIKE)))) {
          return comp.getRight();
        }
      } else if (expr instanceof LogicalFilter) {
        LogicalFilter comp = (LogicalFilter) expr;

        searchable.add(comp.getLeft());
        searchable.add(comp.getRight());
      }
    }

    return null;
  }

  /**
   * Compares the placeholder name with each parameter name through regionEquals, starting after a
   * leading '@' in the placeholder name when it has more than one character. A null list is
   * treated as empty and gives null, as does no match.
   */
  public static ValueFormatter2 findParameterForPlaceholder(EmptyList parameters,
      ParameterInfo info) {
    int length = (parameters == null) ? 0 : parameters.size();
    for (int i = 0; i < length; i++) {
      ValueFormatter2 param = parameters.get(i);
      String value = info.getName();

      if (value.length() > 1 && '@' == value.charAt(0)) {
        if (StringUtils.regionEquals(value, 1, param.getName(), 0)) {
          return param;
        }
      } else if (StringUtils.regionEquals(value, 0, param.getName(), 0)) {
        return param;
      }
    }

    return null;
  }

  /**
   * Returns without doing anything when there is no statement, no parsed statement or no parameter
   * list. Non-placeholder parameters are skipped. Each placeholder must find a supplied value by
   * name or the method throws, and a found value is bound together with its SQL type and the
   * shared bound collection.
   */
  public static void bindStatementParameters(QueryExpression stmt,
      EmptyList parameters,
      ParameterValues bound) throws Exception {
    ExpressionList exprRoot = null;

    if (stmt == null || stmt.getStatement() == null
        || (exprRoot = stmt.getParameters()) == null) {
      return;
    }

    for (ParameterInfo param : (ExpressionList<ParameterInfo>) exprRoot) {
      if (!param.isPlaceholder()) {
        continue;
      }

      // findParameterByName calls size() on the list, so parameters must not be null once a
      // placeholder is reached.
      ValueFormatter2 found = findParameterByName(parameters, param.getName());
      if (found == null) {
        throw new ConnectorException2("CDataStatement",
            Messages.format("Unable to bind the parameter: {0}.", new Object[]{param.getName()}));
      }

      param.bind(new BoundParameter(found.getSqlType(), found.getValue(), bound));
    }
  }

  /**
   * Logs the successful retrieval of a page.
   */
  public static void logPageSuccess(CoreConnection conn, String nextPage, long recordCount,
      long startTime) {
    StringBuilder msg = new StringBuilder();
    // The elapsed time is now minus startTime in milliseconds; for example, a start of 1000 and a
    // current time of 1250 log 250 ms.
    msg.append(LogMessages.format("Page successful: {0} results ({1} ms)", recordCount,
        (System.currentTimeMillis() - startTime)));
    // The next-page token is added only when there is one, and it is shortened with abbreviate.
    if (nextPage != null) {
      msg.append(" ").append(LogMessages.format("NextPage: [{0}]",
          StringUtils.abbreviate(nextPage)));
    }

    conn.logEvent(2, LogCategory.PAGING, msg.toString());
  }

  /**
   * Logs the start of a query execution. Logging will only be output if it is enabled.
   *
   * @param query    The text of the query currently executing.
   * @param modeFlag The processing mode determining how the query should be handled
   */
  public static void logQueryExecuting(ClientConfig config, String query, int modeFlag) {
    // Without a connection there is nowhere to log, so the method returns before formatting
    // anything.
    if (config.getConnection() == null) {
      return;
    }

    StringBuilder msg = new StringBuilder();
    msg.append(LogMessages.format("Executing query: [{0}]",
        query));

    // Only the first matching flag is reported, checked in the order schema-only, key-info,
    // single-row, so schema-only wins when several are set.
    if (QueryModeFlags.isSchemaOnly(modeFlag)) {
      msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
    } else if (QueryModeFlags.isKeyInfo(modeFlag)) {
      msg.append(" ").append(LogMessages.format("Mode: [Key Info]"));
    } else if (QueryModeFlags.isSingleRow(modeFlag)) {
      msg.append(" ").append(LogMessages.format("Mode: [Single Row]"));
    }

    config.logEvent(2, LogCategory.QUERY_EXECUTING, msg.toString());
  }

  /**
   * Logs the end of a query execution. As above logging will only be output if it is enabled.
   *
   * @param stmt     The parsed representation of the statement that executed.
   * @param modeFlag The processing mode determining how the query should be handled
   * @param records  Count of records present in result set.
   * @param startT   The system time from when the query executing started.
   */
  public static void logQueryExecuted(ClientConfig config, QueryExpression stmt, int modeFlag,
      long records,
      long startT) {
    // Returns early when there is no connection to log through, like logQueryExecuting.
    if (config.getConnection() == null) {
      return;
    }

    StringBuilder msg = new StringBuilder();
    // getStatementText falls back to the parsed statement when the raw text is empty.
    msg.append(LogMessages.format("Executed query: [{0}]",
        getStatementText(stmt)));

    if (QueryModeFlags.isSchemaOnly(modeFlag)) {
      msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
    } else if (QueryModeFlags.isKeyInfo(modeFlag)) {
      msg.append(" ").append(LogMessages.format("Mode: [Key Info]"));
    } else if (QueryModeFlags.isSingleRow(modeFlag)) {
      msg.append(" ").append(LogMessages.format("Mode: [Single Row]"));
    }

    // The record count is logged only for statements with a select clause and a count of zero or
    // more; a negative count such as -1 logs only the duration.
    if (stmt.getSelect() != null && records >= 0) {
      msg.append(" ").append(LogMessages.format("Success: {0} results ({1} ms)",
          records, (System.currentTimeMillis() - startT)));
    } else {
      msg.append(" ").append(LogMessages.format("Success: ({0} ms)",
          (System.currentTimeMillis() - startT)));
    }

    config.logEvent(2, LogCategory.QUERY_EXECUTED, msg.toString());
  }

  /**
   * Prefers the original query text; when that is empty and a parsed statement exists, its
   * toString is used instead. With neither, the empty or null text is returned.
   */
  public static String getStatementText(QueryExpression stmt) {
    String sText = stmt.getText();
    if (StringUtils.isEmpty(sText) && stmt.getStatement() != null) {
      sText = stmt.getStatement().toString();
    }
    return sText;
  }

  public static ValueFormatter2 findParameterByName(EmptyList parameters,
      String value) {
    for (int i = 0; i < parameters.size(); i++) {
      ValueFormatter2 param = parameters.get(i);

      if (param != null) {
        int val1 = value.startsWith("@") ? 1 : 0;
        String val2 = param.getName();
        int val3 = val2.startsWith("@") ? 1 : 0;

        if (StringUtils.regionEquals(value, val1, val2, val3)) {
          return param;
        }
      }
    }

    return null;
  }

  /**
   * Adds up the UTF-16 code units and returns the total as a decimal string; for example, "ab"
   * gives 97 + 98 = "195", and "" gives "0".
   */
  public static String computeCharSum(String in) {
    long charSum = 0;

    for (int i = 0; i < in.length(); i++) {
      charSum += (long) in.charAt(i);
    }

    return "" + charSum;
  }

  /**
   * Builds a readable name from the function tree and keeps it when it is at most 15 characters. A
   * longer name is replaced by "rsbexpr" plus its character sum, so the result stays short.
   */
  public static String buildExpressionName(FunctionExpression e) {
    StringBuffer sbBuilding = new StringBuffer();
    appendExpressionName(e, sbBuilding);

    String sRet = sbBuilding.toString();
    if (sRet.length() > 15) {
      return "rsbexpr" + ConnectionHelper.computeCharSum(sRet);
    }

    return sRet;
  }

  /**
   * Appends the function name, with an underscore separator when the buffer already has text. Each
   * argument then follows: nested functions recurse, star arguments are skipped, columns add their
   * encoded name and other values add their formatted text. For example, UPPER over a column gives
   * "UPPER_" followed by the encoded column name.
   */
  private static void appendExpressionName(FunctionExpression e, StringBuffer sb) {
    if (sb.length() > 0) {
      sb.append("_");
    }

    sb.append(e.getName());

    for (ValueExpression arg : e.getArguments()) {
      if (arg instanceof FunctionExpression) {
        appendExpressionName((FunctionExpression) arg, sb);
        continue;
      }

      if (arg instanceof AllColumnsExpression) {
        continue;
      }

      // Defaults to "" so an argument whose value cannot be formatted still adds an underscore and
      // an encoded empty part rather than failing.
      String sColName = "";
      if (arg instanceof ColumnExpression) {
        sColName = ((ColumnExpression) arg).getName();
      } else {
        try {
          sColName = arg.getParameter().format("");
        } catch (Exception ex) {
          // This is an attempt to build a name to use in most cases
          // so if this fails then it is not critical
        }
      }

      sb.append("_" + formatNamePart(sColName));
    }
  }

  private static String formatNamePart(String colName) {
    return StringUtils.encodeName(colName);
  }

  public static boolean isNumber(Object obj) {
    return (obj instanceof Number);
  }

  /**
   * Any parse failure, including a null value, is wrapped in ConnectorException2 with the original
   * exception kept as its cause.
   */
  public static int parseInteger(String val) throws ConnectorException2 {
    try {
      return Integer.parseInt(val);
    } catch (Exception ex) {
      throw new ConnectorException2("rsb:parseint",
          Messages.format("The value {0} is not a valid integer.", new Object[]{val}),
          ex);
    }
  }

  /**
   * converts a sql type to a DataType
   */
  public static DataType mapSqlTypeToDataType(int sqlType) {
    // Whole and floating numbers, including DECIMAL, map to NUMBER, and the date and time types
    // map to DATETIME. Codes not listed, such as NUMERIC or CHAR, fall to STRING, as do the listed
    // binary and object types.
    switch (sqlType) {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.DOUBLE:
        return DataType.NUMBER;
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.VARCHAR:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
        return DataType.STRING;
      case Types.BOOLEAN:
        return DataType.BOOLEAN;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return DataType.DATETIME;
      default:
        return DataType.STRING;
    }

  }

  /**
   * excludes columns in the ColumnFilter from the ProtocolRequest
   */
  public static ProtocolRequest excludeColumns(ProtocolRequest request, ColumnFilter columns)
      throws ConnectorException2 {
    ProtocolRequest ret;

    // Returns the same request when there is no filter, no select clause, a select-all, or no
    // column list, because there is nothing to exclude.
    if (columns != null) {
      QueryExpression query = request.getConnection();
      if (!((query.getSelect() == null) || (query.getSelect().isSelectAll())
          || (query.getSelect().getColumns() == null))) {
        ExpressionList<ColumnExpression> columnList = query.getSelect().getColumns();
        ExpressionList<ColumnExpression> newColumnList = new ExpressionList<ColumnExpression>();
        // Keeps each selected column whose name matches no filter column, ignoring case; each
        // column is compared with every filter entry.
        for (ColumnExpression expr : columnList) {
          boolean foundCol = false;
          for (int j = 0; j < columns.size(); j++) {
            if (StringUtils.equalsIgnoreCase(columns.getColumn(j).getColumnName(), expr.getName())) {
              foundCol = true;
              break;
            }
          }
          if (!foundCol) {
            newColumnList.add(expr);
          }
        }
        // Matching sizes mean nothing was excluded, so the original request is returned as it is.
        if (columnList.size() != newColumnList.size()) {
          // create a new request not to change the original request
          query = (QueryExpression) (query.clone());
          query.getSelect().setColumns(newColumnList);

          ProtocolRequest newRequest = new ProtocolRequest(query, request.getType(),
              request.getId(), request.getLabel());
          // The attributes are carried over so the new request behaves like the original apart
          // from its column list.
          newRequest.setAttributes(request.getAttributes());

          ret = newRequest;
        } else {
          ret = request;
        }
      } else {
        ret = request;
      }
    } else {
      ret = request;
    }
    return ret;
  }

  /**
   * Returns the given value unchanged.
   */
  public static int identity(int inboundOnlyDefault) {
    return inboundOnlyDefault;
  }

  /**
   * Maps a Java class to a type name, treating primitives and their boxed types alike. byte and
   * short also map to "int", both Timestamp and LocalDateTime map to "datetime", and any
   * InputStream subclass maps to "binary". Date here is java.sql.Date, so java.util.Date falls
   * through to "string", as does every other unlisted class; null gives null.
   */
  public static String getTypeName(Class jClass) {
    if (jClass == null) {
      return null;
    }

    if (jClass.equals(int.class) || jClass.equals(Integer.class)) {
      return "int";
    }

    if (jClass.equals(byte.class) || jClass.equals(Byte.class)) {
      return "int";
    }

    if (jClass.equals(long.class) || jClass.equals(Long.class)) {
      return "long";
    }

    if (jClass.equals(float.class) || jClass.equals(Float.class)) {
      return "float";
    }

    if (jClass.equals(double.class) || jClass.equals(Double.class)) {
      return "double";
    }

    if (jClass.equals(Date.class)) {
      return "date";
    }

    if (jClass.equals(Time.class)) {
      return "time";
    }

    if (jClass.equals(Timestamp.class)) {
      return "datetime";
    }

    if (jClass.equals(LocalDateTime.class)) {
      return "datetime";
    }

    if (jClass.equals(short.class) || jClass.equals(Short.class)) {
      return "int";
    }

    if (jClass.equals(boolean.class) || jClass.equals(Boolean.class)) {
      return "boolean";
    }

    if (jClass.equals(BigDecimal.class)) {
      return "decimal";
    }

    if (jClass.equals(byte[].class)) {
      return "binary";
    }

    if (InputStream.class.isAssignableFrom(jClass)) {
      return "binary";
    }

    return "string";
  }

  /**
   * Helper function for returning the column list of columns for the specified table
   */
  public static ColumnMetadata[] listColumns(MetadataSource src, String catalog,
      String schema, String tableName) throws ConnectorException2 {
    ColumnMetadata[] cols = null;
    try {
      // Any failure while reading metadata is rethrown as ConnectorException2, with the cause's
      // message.
      cols = src.getColumns(catalog, schema, tableName);
    } catch (Exception e) {
      throw new ConnectorException2("ListColumns", StringUtils.getMessage(e), e);
    }

    // A null or empty column array is treated as a missing table rather than returned.
    if (cols == null || cols.length == 0) {
      throw Messages.create("ListColumns",
          "A table could not be found that matches {0}.",
          new Object[]{tableName});
    }

    return cols;
  }

  /**
   * Wraps listColumns, so it throws the same not-found error for an unknown table.
   */
  public static ColumnFilter getColumnList(MetadataSource src, String catalog, String schema,
      String tableName) throws ConnectorException2 {
    return new ColumnFilter(listColumns(src, catalog, schema, tableName));
  }

  /**
   * Reads the source from the "connection" attribute of the context and looks the table up without
   * catalog or schema, with the name filter applied.
   */
  public static TableInfo getTableInfo(OperationContext ri, String tableName, boolean bView)
      throws ConnectorException2 {
    MetadataSource src = (MetadataSource) ri.getRawAttribute("connection");
    return listTableInfo(src, null, null, tableName, bView, false);
  }

  /**
   * CoreConnection sources return either views or the entity's metadata, with the name filter set
   * unless bSkipFilter is true. Other sources build one record set from listIndexes and, for
   * views, a second from listColumns. The table must then appear in exactly one of the two sets.
   */
  public static TableInfo listTableInfo(MetadataSource src, String catalog,
      String schema, String tableName, boolean bView, boolean bSkipFilter) throws ConnectorException2 {
    new MetadataRecordSet();
    MetadataRecordSet viewInfo = new MetadataRecordSet();
    MetadataRecordSet tableInfo;

    if (src instanceof CoreConnection) {
      CoreConnection connection = (CoreConnection) src;

      if (bView) {
        tableInfo = connection.getViews(catalog, schema, tableName, true);

        if (!bSkipFilter) {
          // The filter is set with MetadataRecordSet.NAME_FILTER and an empty value.
          tableInfo.setFilter(MetadataRecordSet.NAME_FILTER, "");
        }
      } else {
        tableInfo = connection.retrieveEntity(catalog, schema, tableName);

        if (!bSkipFilter) {
          tableInfo.setFilter(MetadataRecordSet.NAME_FILTER, "");
        }
      }
    } else {
      // get the table metadata
      try {
        tableInfo = new MetadataRecordSet(src.listIndexes(catalog, schema, tableName));
        viewInfo = bView ? new MetadataRecordSet(src.listColumns(catalog, schema, tableName))
            : new MetadataRecordSet();
      } catch (Exception e) {
        throw new ConnectorException2("ListTables", StringUtils.getMessage(e), e);
      }
    }

    // Fails when the table is in neither set; viewInfo counts only when bView is true. On the
    // CoreConnection path viewInfo stays empty, so there only tableInfo can satisfy this check.
    if (!tableInfo.containsTable(tableName) && (!bView || !viewInfo.containsTable(tableName))) {
      throw Messages.create("ListTables", "A table could not be found that matches {0}.",
          new Object[]{tableName});
    }

    // Finding the same name in both sets is ambiguous and raises an error instead of picking one.
    if (tableInfo.containsTable(tableName) && viewInfo.containsTable(tableName)) {
      throw Messages.create("ListTables",
          "Only one table was requested, yet information for multiple tables was "
              + "returned when searching for {0}", new Object[]{tableName});
    }

    return (tableInfo.containsTable(tableName) ? tableInfo.getTableInfo(tableName)
        : viewInfo.getTableInfo(tableName));
  }

  /**
   * Reads the connection and statement from the context's "connection" and "statement" attributes;
   * a missing statement makes the result depend only on the connection.
   */
  public static boolean isFastPathFromContext(OperationContext ri) throws ConnectorException2 {
    CoreConnection src = (CoreConnection) ri.getRawAttribute("connection");
    ConnectionSession stmt = (ConnectionSession) ri.getRawAttribute("statement");
    return isFastPath(src, stmt);

  }

  /** Whether a system table (named by its feature switch) takes one catalog, schema and table value, not a list. */
  public static boolean isColumnsMode(CoreConnection conn, String table) {
    // A null connection gives false.
    return conn != null && conn.isFeatureEnabled(table);
  }

  /**
   * With a statement, fast path holds when the connection enables it or the statement is in
   * auto-commit; without one, only the connection flag counts.
   */
  public static boolean isFastPath(CoreConnection src, ConnectionSession stmt) {
    if (stmt != null) {
      return src.isFastPathEnabled() || stmt.isAutoCommit();
    }

    return src.isFastPathEnabled();
  }

  /**
   * Encodes values, starts with '?' and uses plain URL encoding.
   */
  public static String buildQueryString(List<QueryParameter> params) {
    return buildQueryString(params, true);
  }

  public static String buildQueryString(List<QueryParameter> params, boolean encode) {
    return buildQueryString(params, encode, true);
  }

  public static String buildQueryString(List<QueryParameter> params, boolean encode,
      boolean useQuestionMark) {
    return buildQueryString(params, encode, useQuestionMark, false);
  }

  /**
   * Produces name=value pairs joined by '&', with a leading '?' only when useQuestionMark is set
   * and the list is non-empty, so an empty list always gives "". Names are never encoded; values
   * use urlEncode, urlEncodePlus when encodePlus is set, or are copied raw when encode is false. A
   * null list throws NullPointerException.
   */
  public static String buildQueryString(List<QueryParameter> params, boolean encode,
      boolean useQuestionMark, boolean encodePlus) {
    StringBuilder queryString = new StringBuilder("");

    int count = params.size();

    if (count > 0 && useQuestionMark) {
      queryString.append("?");
    }

    for (int i = 0; i < count; i++) {
      queryString.append(params.get(i).name + "=");
      if (encode) {
        queryString.append(
            (!encodePlus) ? StringUtils.urlEncode(params.get(i).value) : StringUtils.urlEncodePlus(params
                .get(i).value));
      } else {
        queryString.append(params.get(i).value);
      }
      if (i != (count - 1)) {
        queryString.append("&");
      }
    }

    return queryString.toString();
  }

  /**
   * Null and empty values are returned unchanged; column-name mode uses encodeName, and other
   * values are XML-escaped.
   */
  private static String encodeIfNeeded(boolean bColName, String sValue) {
    if (StringUtils.isEmpty(sValue)) {
      return sValue;
    }

    if (bColName) {
      return StringUtils.encodeName(sValue);
    } else {
      return StringUtils.escapeXml(sValue, false, true);
    }
  }

  /**
   * Helper function that build the api script for the specified table filtered
   * for only the columns that need to be included
   */
  public static String buildApiScript(TableInfo info, ColumnMetadata[] cols,
      ConnectionProperties2 props, String sGetOperation, String sPostOperation,
      String sMergeOperation, String sDeleteOperation, String sGetDeletedOperation,
      boolean bEncode) {
    // Catalog, schema and table names are encoded or escaped the same way as column names,
    // depending on bEncode.
    String encName = encodeIfNeeded(bEncode, info.getCatalogName());
    String encSchema = encodeIfNeeded(bEncode, info.getSchemaName());
    String encTable = encodeIfNeeded(bEncode, info.getName());

    StringBuilder sbOthers = new StringBuilder();
    // Collects the table's other: attributes, each preceded by a space, and then adds the version
    // attribute after them.
    appendOtherAttributes(info, sbOthers);

    if (sbOthers.length() > 0) {
      sbOthers.append(" ");
    }
    sbOthers.append(" other:version=" + "\"" + "20" + "\"");

    // The initial capacity assumes about 200 characters per column.
    StringBuilder sbBuilder = new StringBuilder(cols.length * 200); // guess/estimate

    String sWrapperHeader = "<api:script xmlns:api=\"http://script.example/ns?v1\" "
        + "xmlns:xs=\"http://www.vendor.example/ns/rsbscript/2\" "
        + "xmlns:other=\"http://script.example/ns?v1\">\r\n";

    sbBuilder.append(sWrapperHeader);

    sbBuilder.append("  <api:info title=\"" + encTable + "\" ");

    // Catalog and schema attributes are left out when empty, so tables without them produce a
    // shorter header.
    if (!StringUtils.isEmpty(encName)) {
      sbBuilder.append("other:catalog=\"" + encName + "\" ");
    }

    if (!StringUtils.isEmpty(encSchema)) {
      sbBuilder.append("other:schema=\"" + encSchema + "\" ");
    }

    // The table description passes through escapeXml twice before it is quoted.
    sbBuilder.append(
        "description=\"" + StringUtils.escapeXml(StringUtils.escapeXml(info.getDescription()))
            + "\"" + sbOthers.toString() + ">\r\n");

    // build up the lists
    Hashtable htColMax = new Hashtable();
    List<Hashtable<String, String>> vKeys = new ArrayList<Hashtable<String, String>>();
    List<Hashtable<String, String>> vInputs = new ArrayList<Hashtable<String, String>>();
    // Columns whose IsPseudoColumn property reads as true become input rows; all others become
    // attribute rows. A parse failure counts as false. Both lists share htColMax, so every row is
    // padded to the same column widths.
    for (ColumnMetadata colInfo : cols) {
      boolean bInput = false;
      try {
        bInput
            = StringUtils
            .toBoolean(colInfo.getProperty("IsPseudoColumn"), false);
      } catch (Exception ex) {
      }

      if (bInput) {
        vInputs.add(buildColumnAttributes(htColMax, colInfo, info.getTableType(), bEncode));
      } else {
        vKeys.add(buildColumnAttributes(htColMax, colInfo, info.getTableType(), bEncode));
      }
    }

    // The standard attributes come in this fixed order; any extra attribute names recorded in
    // htColMax are added after them.
    ArrayList<String> sTags = new ArrayList<String>();
    sTags.add("name");
    sTags.add("xs:type");
    sTags.add("key");
    sTags.add("isrequired");
    sTags.add("columnsize");
    sTags.add("precision");
    sTags.add("scale");
    sTags.add("readonly");
    sTags.add("references");
    sTags.add("description");
    sTags.add("isnullable");

    String sTagKeys[] = StringUtils.getKeys(htColMax);

    // now build up any column that was not a pre-defined column
    for (String sTag : sTagKeys) {
      if (!sTags.contains(sTag)) {
        sTags.add(sTag);
      }
    }

    // Attribute rows come first, then a blank line only if there are inputs, and then the input
    // rows, all padded with three extra spaces.
    for (int i = 0; i < vKeys.size(); i++) {
      sbBuilder.append(
          formatAttributeRow(3, htColMax, sTags, vKeys.get(i),
              false));
    }

    if (vInputs.size() > 0) {
      sbBuilder.append("\r\n");
    }

    for (int i = 0; i < vInputs.size(); i++) {
      sbBuilder.append(
          formatAttributeRow(3, htColMax, sTags, vInputs.get(i),
              true));
    }

    sbBuilder.append("  </api:info>\r\n\r\n");

    // add the connection properties
    if (props != null) {
      String sPropTags[] = props.getNames();

      for (String sPropTag : sPropTags) {
        String sPropValue = "NULL";
        try {
          sPropValue = props.getProperty(sPropTag);
        } catch (ConnectorException2 ex) {
        }

        sPropValue = escapeBackslashes(sPropValue);
        sbBuilder
            .append("  <api:set attr=\"")
            .append(StringUtils.escapeXml(sPropTag, false, true))
            .append("\" value=\"")
            .append(sPropValue)
            .append("\" />\r\n");
      }
    }

    // add the script calls for each operation
    sbBuilder.append(buildApiCall("GET", sGetOperation));

    // Views get only the GET call; other table types also get POST, MERGE, DELETE and GETDELETED.
    // buildApiCall drops any operation whose name is empty.
    if (!StringUtils.equalsIgnoreCase(info.getTableType(), "VIEW")) {
      sbBuilder.append(buildApiCall("POST", sPostOperation));
      sbBuilder.append(buildApiCall("MERGE", sMergeOperation));
      sbBuilder.append(buildApiCall("DELETE", sDeleteOperation));
      sbBuilder.append(buildApiCall("GETDELETED", sGetDeletedOperation));
    }

    sbBuilder.append("</api:script>");

    return sbBuilder.toString();
  }

  /**
   * builds the attributes for the column
   */
  private static Hashtable<String, String> buildColumnAttributes(
      Hashtable<String, Integer> htColMax, ColumnMetadata colInfo, String sTableType,
      boolean bEncode) {
    // name, xs:type, description and the other: attributes are forced into the row even when
    // empty; the remaining attributes appear only when they have a value.
    Hashtable<String, String> colAttrs = new Hashtable<String, String>();
    putAttribute(htColMax, colAttrs, "name",
        (bEncode) ? StringUtils.encodeName(colInfo.getColumnName()) : StringUtils.escapeXml(colInfo.getColumnName(),
            false, true),
        true);
    // The type name is chosen from getPrecision, which this class also treats as the SQL type code
    // in getColumnSizes.
    putAttribute(htColMax, colAttrs, "xs:type",
        ColumnTypeMapper.getTypeName(colInfo.getPrecision()), true);
    // key is "true" when isCurrency returns true and is otherwise empty, so it is left out.
    putAttribute(htColMax, colAttrs, "key", (colInfo.isCurrency()) ? "true" : "", false);
    putAttribute(htColMax, colAttrs, "isrequired",
        StringUtils.defaultIfNull(colInfo.getProperty("IsRequired"), ""), false);

    // Element 0 is the column size, 1 the precision and 2 the scale, and each is empty when it
    // does not apply to the type.
    String[] sSize = getColumnSizes(colInfo);

    putAttribute(htColMax, colAttrs, "columnsize", sSize[0], false);
    putAttribute(htColMax, colAttrs, "precision", sSize[1], false);
    putAttribute(htColMax, colAttrs, "scale", sSize[2], false);
    putAttribute(htColMax, colAttrs, "readonly", getReadonlyValue(colInfo, sTableType),
        false);
    putAttribute(htColMax, colAttrs, "references",
        StringUtils.defaultIfNull(colInfo.getHint(), ""), false);
    putAttribute(htColMax, colAttrs, "description",
        StringUtils.escapeXml(StringUtils.defaultIfNull(colInfo.getFormat(), "")), true);
    // isnullable is "true" when isCaseSensitive returns true and is otherwise left out.
    putAttribute(htColMax, colAttrs, "isnullable",
        ((colInfo.isCaseSensitive()) ? "true" : ""), false);

    // write any other: tags too
    for (String sName : colInfo.getPropertyNames()) {
      String sLower = sName.toLowerCase();
      if (sLower.startsWith("other:")) {
        putAttribute(htColMax, colAttrs, sLower,
            StringUtils.escapeXml(
                StringUtils.escapeXml(colInfo.getProperty(sName))), true);
      }
    }

    return colAttrs;
  }

  private static void putAttribute(Hashtable<String, Integer> htColMax,
      Hashtable<String, String> htTags, String name, String value,
      boolean bForce) {
    // add the attributes that have values, or are forced to by passed in as true
    if (value.length() > 0 || bForce) {
      // The value must not be null, because length() is called on it above. The stored entry is
      // the full name="value" text, so its length is what sets the width; for example, scale with
      // "2" stores scale="2", which is 9 characters long.
      value = escapeBackslashes(value);
      String sNoDesc = name + "=\"" + value + "\"";
      updateMaxWidth(htColMax, name, sNoDesc);
      htTags.put(name, sNoDesc);
    }
  }

  /**
   * Keeps the longest entry seen for each attribute name, starting from 0, so that rows can be
   * padded into aligned columns.
   */
  private static void updateMaxWidth(Hashtable<String, Integer> htColMax, String name,
      String sNoDesc) {
    Integer oMax = 0;
    if (htColMax.containsKey(name)) {
      oMax = htColMax.get(name);
    }

    htColMax.put(name, Math.max(sNoDesc.length(), oMax.intValue()));
  }

  /**
   * Formats the attributes for the attribute row
   */
  private static String formatAttributeRow(int iPad, Hashtable<String, Integer> htColMax,
      ArrayList<String> sTags, Hashtable<String, String> htTags, boolean bInput) {
    String sRow = null;
    // Both prefixes are 12 characters wide, so input and attribute rows line up.
    StringBuilder sbRow = new StringBuilder((bInput) ? "    <input  " : "    <attr   ");

    for (String sTag : sTags) {
      if (htTags.containsKey(sTag)) {
        String s = htTags.get(sTag);
        // Each present attribute is padded to the longest entry for its name plus iPad; for
        // example, a 9-character entry with a longest of 12 and iPad 3 gets 6 spaces.
        sbRow.append(s).append(padSpaces((htColMax.get(sTag)).intValue() + iPad
            - s.length()));
      } else {
        // A missing attribute is replaced by a blank of the full column width, so later attributes
        // stay aligned.
        if (htColMax.containsKey(sTag)
            && (htColMax.get(sTag)).intValue() > 0) {
          sbRow.append(
              padSpaces((htColMax.get(sTag)).intValue() + iPad));
        }
      }
    }

    sbRow.append("/>\r\n");

    sRow = sbRow.toString();

    return sRow;
  }

  /**
   * Gets the column size, precision and scale for the specified column info.
   */
  private static String[] getColumnSizes(ColumnMetadata info) {
    String[] sSize = new String[]{"", "", ""};

    // getPrecision is switched on as an SQL type code. columnsize comes from getDisplayWidth,
    // precision from getMaxLength and scale from getColumnType. Integer and floating types fill
    // size and precision, binary, string, boolean and date types fill only size, NUMERIC and
    // DECIMAL fill all three, time types fill size and scale, and unlisted codes fill all three.
    switch (info.getPrecision()) {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.DOUBLE:
        sSize[0] = info.getDisplayWidth() + "";
        sSize[1] = info.getMaxLength() + "";
        break;

      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.VARCHAR:
      case Types.BOOLEAN:
      case Types.DATE:
      case Types.BLOB:
        sSize[0] = info.getDisplayWidth() + "";
        break;

      case Types.NUMERIC:
      case Types.DECIMAL:
        sSize[0] = info.getDisplayWidth() + "";
        sSize[1] = info.getMaxLength() + "";
        sSize[2] = info.getColumnType() + "";
        break;

      case Types.TIME:
      case Types.TIMESTAMP:
        sSize[0] = info.getDisplayWidth() + "";
        sSize[2] = info.getColumnType() + "";
        break;

      default:
        sSize[0] = info.getDisplayWidth() + "";
        sSize[1] = info.getMaxLength() + "";
        sSize[2] = info.getColumnType() + "";
        break;
    }

    return sSize;
  }

  /**
   * Returns the readonly value for the column; empty for views
   */
  private static String getReadonlyValue(ColumnMetadata info, String sTableType) {
    // Views get an empty value, which putAttribute then leaves out; other tables get "true" when
    // isAutoIncrement returns true and "false" otherwise.
    String sReadonly = "";

    if (!StringUtils.equalsIgnoreCase(sTableType, "VIEW")) {
      sReadonly = (info.isAutoIncrement()) ? "true" : "false";
    }

    return sReadonly;
  }

  /**
   * return a string of spaces numSpaces long
   */
  private static String padSpaces(int numSpaces) {
    // A new char array holds only '\0' characters, which are then replaced with spaces; 0 gives ""
    // and a negative count throws NegativeArraySizeException.
    String sBytes = new String(new char[numSpaces]);
    sBytes = sBytes.replace((char) 0, ' ');
    return sBytes;
  }

  private static void appendOtherAttributes(TableInfo info, StringBuilder sbOthers) {
    // The builder is cleared first, so whatever it held before is discarded.
    sbOthers.setLength(0);
    String sTags[] = StringUtils.toStringArray(info.getAttributes());
    for (String sTag : sTags) {
      // The other: prefix is matched ignoring case, and the name is written in lower case with its
      // value XML-escaped once.
      if (sTag.toLowerCase().startsWith("other:")) {
        String tagValue = info.getAttribute(sTag);
        sbOthers.append(" " + sTag.toLowerCase() + "=\"" + StringUtils.escapeXml(tagValue) + "\"");
      }
    }
  }

  private static String buildApiCall(String sApiMethod, String sApiOperation) {
    String sScript = "";

    // Both the method and the operation must be non-empty; otherwise no script block is produced.
    if (!StringUtils.isEmpty(sApiMethod) && !StringUtils.isEmpty(sApiOperation)) {
      sScript = String.format(
          "\r\n  <api:script method=\"%1$s\">\r\n    <api:call op=\"%2$s\">\r\n      <api:push/>\r\n    </api:call>\r\n  </api:script>\r\n",
          sApiMethod, sApiOperation);
    }

    return sScript;
  }

  /**
   * Returns the formatted value of the first column reference whose name matches, ignoring case,
   * using the US locale. Columns with a matching name but no value expression are skipped, and the
   * search goes on; null means no match.
   */
  public static String findValueByName(ExpressionList<ColumnExpression> columns, String name) {
    String sResult = null;

    for (ColumnExpression col : columns) {
      if ((col instanceof ColumnReference) && StringUtils.equalsIgnoreCase(name, col.getName())) {
        if (col.getValueExpression() != null) {
          sResult = col.getParameter().format("", Locale.US);
          break;
        }
      }
    }

    return sResult;
  }

  /**
   * True when the request is one of the four listed kinds and carries its source or select query;
   * any other request gives false.
   */
  public static boolean hasValue(JoinQueryExpression bcsRequest) {
    if ((bcsRequest instanceof ScalarValue)
        && ((ScalarValue) bcsRequest).getSourceQuery() != null) {
      return true;
    }

    if ((bcsRequest instanceof BinaryValue)
        && ((BinaryValue) bcsRequest).getSelect() != null) {
      return true;
    }

    if ((bcsRequest instanceof AlterRequest)
        && ((AlterRequest) bcsRequest).getSelectQuery() != null) {
      return true;
    }

    if ((bcsRequest instanceof ArrayValue)
        && ((ArrayValue) bcsRequest).getSourceQuery() != null) {
      return true;
    }

    return false;
  }

  /**
   * A request counts as unfilterable when the query says so, or when it is not a single-row query
   * and has no parsed statement.
   */
  public static boolean isUnfilterable(ProtocolRequest pr, CoreConnection src) {
    boolean bSingleRow = isSingleRowQuery(src, pr);

    boolean bUnfilterable = pr.getConnection().isUnfilterable();

    if (!bUnfilterable) {
      bUnfilterable = !bSingleRow && pr.getConnection().getStatement() == null;
    }

    return bUnfilterable;
  }

  /**
   * Requires request type 1, and either fast path on the connection or a statement that is a
   * SingleRowQuery.
   */
  public static boolean isSingleRowQuery(CoreConnection src, ProtocolRequest request) {
    return request.getType() == 1
        && (src.isFastPathEnabled() || request.getConnection().getStatement() instanceof SingleRowQuery);

  }

  /**
   * Combines the user's ReplicateTimeCheckColumns setting with the provider's option list joined
   * by commas. For non-CoreConnection sources the option comes from the registry's shared
   * settings, and the default {""} joins to "".
   */
  public static String[] getReplicationCheckColumns(MetadataSource src, TableName table,
      ConnectionLogger logger) {
    String sColumns = StringUtils.defaultIfNull(src.getSetting("ReplicateTimeCheckColumns"), "");
    String sProviderColumns = StringUtils
        .join(",", (src instanceof CoreConnection)
            ? ((CoreConnection) src)
            .getStringArray(ProviderOption.ReplicationTimeCheckColumns,
                new String[]{""})
            : DynamicsCrmRegistry.settings
                .getStringArray(ProviderOption.ReplicationTimeCheckColumns,
                    new String[]{""}));

    return getReplicationColumns(src, table, logger, sColumns, sProviderColumns);
  }

  public static String[] getReplicationColumns(MetadataSource src, TableName table,
      ConnectionLogger logger, String sColumns, String sProviderColumns) {
    // A missing catalog is replaced by getUser() and a missing schema by getPassword(), and the
    // results are used as the table-name parts when matching entries.
    String sCatalogOrUser = table.getCatalog();
    if (sCatalogOrUser == null) {
      sCatalogOrUser = src.getUser();
    }
    String sSchemaOrPassword = table.getSchema();
    if (sSchemaOrPassword == null) {
      sSchemaOrPassword = src.getPassword();
    }
    String sTable = table.getTable();

    List<String> modColumns = new ArrayList<String>();
    // The user and provider lists are added only after both parse, so an exception leaves the
    // result empty and is logged as a warning if there is a logger.
    try {
      List<String> modColumnSet = parseReplicationColumns(sColumns, sCatalogOrUser,
          sSchemaOrPassword, sTable, ',');
      List<String> modProviderColumnSet = parseReplicationColumns(sProviderColumns,
          sCatalogOrUser, sSchemaOrPassword, sTable, ',');
      modColumns.addAll(modColumnSet);
      modColumns.addAll(modProviderColumnSet);
    } catch (Exception e) {
      if (logger != null) {
        logger.logFormatted(2, LogCategory.REPLICATION,
            LogMessages.format("Warning: {0}",
                new Object[]{StringUtils.getMessage(e)}));
      }
    }

    String[] sModColumns = modColumns.toArray(new String[modColumns.size()]);

    return sModColumns;
  }

  public static List<String> parseReplicationColumns(String sColumns, String catalog,
      String schema, String table, char chDelimiter)
      throws Exception {
    // The tokenizer is lenient and uses the given delimiter. An entry without a value is a column
    // that applies to every table; an entry with a value pairs a table name with that table's
    // columns.
    KeyValueTokenizer toks = new KeyValueTokenizer(sColumns);
    toks.setLenient(true);
    toks.setDelimiter(chDelimiter);

    KeyValuePair p = null;

    p = toks.next();

    List<String> vResultCols = new ArrayList<String>();
    Hashtable<String, String> htCols = new Hashtable<String, String>();

    DatabaseProvider dbProvider = DatabaseProvider.createDefault();

    while (p != null) {
      if (p.value == null) {
        vResultCols.add(p.rawName);
      } else {
        // Table names are parsed and formatted by the default provider and then normalized, so
        // differently quoted spellings of one table give the same key.
        TableName tableName = NameParser.parseTableName(new ExpressionTokenizer(p.rawName));
        htCols.put(
            StringUtils.normalizeName(dbProvider.formatTableName(new TableName(tableName
                .getCatalog(), tableName.getSchema(), tableName.getTable()))),
            p.value);
      }
      p = toks.next();
    }

    // Looks for the most qualified name first, then schema.table, then the bare table. For
    // example, entries ModifiedAt (no value) and Orders paired with UpdatedAt;CreatedAt give
    // [UpdatedAt, CreatedAt] for Orders and [ModifiedAt] for Items.
    String sTableName = StringUtils.normalizeName(dbProvider.formatTableName(new TableName(catalog, schema, table)));
    boolean bFound = htCols.containsKey(sTableName);

    if (!bFound) {
      sTableName = StringUtils.normalizeName(dbProvider.formatTableName(new TableName((String) null, schema, table)));
      bFound = htCols.containsKey(sTableName);
    }

    if (!bFound) {
      sTableName = StringUtils.normalizeName(dbProvider.formatTableName(new TableName(table)));
      bFound = htCols.containsKey(sTableName);
    }

    if (bFound) {
      // A table-specific entry replaces the list of general columns instead of adding to it.
      vResultCols = new ArrayList<String>();

      String sTableCols = htCols.get(sTableName);
      // Several columns are separated by ';'; without one, the whole value is a single column
      // name.
      if (sTableCols.contains(";")) {
        String[] vTableCols = StringUtils.split(sTableCols, true, ";");
        if (vTableCols != null) {
          for (int i = 0; i < vTableCols.length; i++) {
            vResultCols.add(vTableCols[i]);
          }
        }
      } else {
        vResultCols.add(sTableCols);
      }
    }

    return vResultCols;
  }

  /**
   * Matches one lower-case word exactly, with case counted, so "delete" gives 16 but "Delete"
   * returns iInitialValue. "all" gives -1, which has every bit set; each other word has its own
   * power of two from 1 to 8192. An empty or unknown value returns iInitialValue, and words cannot
   * be combined in one string.
   */
  public static int parseOperationFlags(String sValue, int iInitialValue) {
    if (StringUtils.isEmpty(sValue)) {
      return iInitialValue;
    }

    if ("all".equals(sValue)) {
      return -1;
    }

    if ("ddl".equals(sValue)) {
      return 1;
    }

    if ("insert".equals(sValue)) {
      return 2;
    }

    if ("update".equals(sValue)) {
      return 4;
    }

    if ("upsert".equals(sValue)) {
      return 8;
    }

    if ("delete".equals(sValue)) {
      return 16;
    }

    if ("execute".equals(sValue)) {
      return 32;
    }

    if ("replicate".equals(sValue)) {
      return 64;
    }

    if ("cache".equals(sValue)) {
      return 128;
    }

    if ("sysconnectionprops".equals(sValue)) {
      return 256;
    }

    if ("selectinto".equals(sValue)) {
      return 512;
    }

    if ("loggingtofile".equals(sValue)) {
      return 1024;
    }

    if ("createschema".equals(sValue)) {
      return 2048;
    }

    if ("localviewddl".equals(sValue)) {
      return 4096;
    }

    if ("diskio".equals(sValue)) {
      return 8192;
    }

    return iInitialValue;
  }

  public static boolean isTableType(OperationContext ctxt) throws ConnectorException2 {
    return hasTableType(ctxt, "TABLE");
  }

  public static boolean isViewType(OperationContext ctxt) throws ConnectorException2 {
    return hasTableType(ctxt, "VIEW");
  }

  /**
   * Checks each indexed TableType value, ignoring case. When the count is zero or less, no type
   * filter was given, so every type is accepted.
   */
  public static boolean hasTableType(OperationContext ctxt, String type) throws ConnectorException2 {
    boolean bRet = false;
    int iTypes = ctxt.getIntParam("TableType");
    if (iTypes > 0) {
      for (int i = 0; i < iTypes; i++) {
        String sType = ctxt.getIndexedParam("TableType", i);
        if (StringUtils.equalsIgnoreCase(type, sType)) {
          bRet = true;
          break;
        }
      }
    } else {
      // return both tables and views when table type isn't specified
      bRet = true;
    }

    return bRet;
  }

  public static IndexInfo[] getPrimaryKeyIndexes(CoreConnection conn,
      String catalog, String schema, String table) throws Exception {
    // Reads only real columns, without pseudo or hidden ones, so they cannot become index members.
    MetadataOptions options = new MetadataOptions();
    options.includeColumns = true;
    options.includePseudoColumns = false;
    options.includeHiddenColumns = false;

    ColumnMetadata[] columns = conn.getColumns(catalog, schema, table, options);

    // only create an index if there are keys
    QualifiedNameComparator indexList = new QualifiedNameComparator();
    Hashtable indexNames = new Hashtable();
    for (int i = 0; i < columns.length; i++) {
      ColumnMetadata column = columns[i];

      // Each column whose isCurrency is true joins the index. buildIndexName gives such columns
      // the same PRIMARYKEY name, so ordinals run 0, 1, 2 within a table; for example, two such
      // columns in T both go to T_PRIMARYKEY_INDEX with ordinals 0 and 1.
      if (column.isCurrency()) {
        String indexName = buildIndexName(column);
        int ordinal = (indexNames.containsKey(indexName)
            ? ((Integer) indexNames.get(indexName)).intValue() + 1 : 0);
        indexNames.put(indexName, ordinal);
        indexList.add(new IndexInfo(column.getCatalogName(),
            column.getSchemaName(), column.getTableName(),
            indexName,
            column.getColumnName(), true,
            true, 3, "A", ordinal, null));
      }
    }

    return indexList.toArray();
  }

  /**
   * Includes the custom headers.
   */
  public static HttpSettings createHttpSettings(CoreConnection conn) throws ConnectorException2 {
    return createHttpSettings(conn, true);
  }

  public static HttpSettings createHttpSettings(CoreConnection conn, boolean bIncludeCustomHeaders) throws ConnectorException2 {
    HttpSettings settings = new HttpSettings();

    settings.setKeepAlive(
        StringUtils.toBoolean(conn.getSetting(
            "UseHTTPKeepAlive"), true));

    String url = conn.getSetting("url");
    if (!StringUtils.isEmpty(url)) {
      if (!url.toLowerCase().startsWith("http://")
          && !url.toLowerCase().startsWith("https://")) {
        throw Messages.create("HttpException",
            "The url must begin with http:// or https://", new Object[0]);
      }

      settings.setUrl(url);
    }

    settings.setRetryOnCommonError(conn.isRetryOnCommonError());
    settings.setKeepAlive(conn.isKeepAlive());
    settings.setTrustedAuthType(SslTrustStores.getTrustedAuthType(conn));
    // An unparseable or missing Timeout keeps the timeout the new settings object already had.
    settings.setTimeout(StringUtils.toInt(conn
        .getSetting("Timeout"), settings.getTimeout()));
    settings.setProxyServer(conn.getSetting("ProxyServer"));
    settings.setProxyAutoDetect(conn.getSetting("ProxyAutoDetect"));
    // Proxy and firewall ports default to 0 when missing or unparseable; ProxySSLType defaults to
    // "auto" and FirewallType to "".
    settings.setProxyPort(StringUtils.toInt(conn.getSetting("ProxyPort"), 0));
    settings.setProxyUser(conn.getSetting("ProxyUser"));
    settings.setProxyPassword(conn.getSetting("ProxyPassword"));
    settings.setProxySslType(StringUtils.defaultIfNull(conn
        .getSetting("ProxySSLType"), "auto"));
    settings.setProxyAuthScheme(conn.getSetting("ProxyAuthScheme"));
    settings.setProxyExceptions(conn.getSetting("ProxyExceptions"));
    settings.setFirewallServer(conn.getSetting("FirewallServer"));
    settings.setFirewallPort(StringUtils.toInt(conn.getSetting("FirewallPort"), 0));
    settings.setFirewallUser(conn.getSetting("FirewallUser"));
    settings.setFirewallPassword(conn.getSetting("FirewallPassword"));
    settings.setFirewallType(StringUtils.defaultIfNull(conn
        .getSetting("FirewallType"), ""));

    // SSLServerCert is preferred, and SSLCert is used only when it is empty.
    String sSSLServerCert = conn.getSetting("SSLServerCert");
    if (StringUtils.isEmpty(sSSLServerCert)) {
      sSSLServerCert = conn.getSetting("SSLCert");
    }

    settings.setSslServerCert(sSSLServerCert);

    settings.setSslClientCert(conn.getSetting("SSLClientCert"));
    settings.setSslClientCertPassword(conn.getSetting("SSLClientCertPassword"));
    // An empty client certificate subject becomes "*".
    settings.setSslClientCertSubject(StringUtils.isEmpty(conn.getSetting("SSLClientCertSubject")) ? "*"
        : conn.getSetting("SSLClientCertSubject"));
    settings.setSslClientCertType(conn.getSetting("SSLClientCertType"));
    settings.setHttpVersion(conn.getSetting("httpverion"));

    if (conn.execute(ProviderOption.HttpInBufferSize) != null) {
      settings.setInBufferSize(
          ((Integer) conn.execute(ProviderOption.HttpInBufferSize))
              .intValue());
    }

    settings.setLocalHost(conn.getSetting("localhost"));
    settings.setUserAgent(conn.getSetting("UserAgent"));

    // Comma-separated status codes are parsed into ints one by one; for example, "429,503" gives
    // [429, 503].
    if (!StringUtils.isEmpty(conn.getSetting("RetryStatusCodes"))) {
      String[] retryStatusCodes = StringUtils.split(conn.getSetting("RetryStatusCodes"), ",");
      int[] rStatusCodes = new int[retryStatusCodes.length];
      for (int i = 0; i < retryStatusCodes.length; i++) {
        rStatusCodes[i] = StringUtils.parseInt(retryStatusCodes[i]);
      }
      settings.setRetryStatusCodes(rStatusCodes);
    }

    if (!StringUtils.isEmpty(conn.getSetting("KeyNotFoundStatusCodes"))) {
      String[] rowNotFoundStatusCodes = StringUtils.split(conn.getSetting("KeyNotFoundStatusCodes"), ",");
      int[] rStatusCodes = new int[rowNotFoundStatusCodes.length];
      for (int i = 0; i < rowNotFoundStatusCodes.length; i++) {
        rStatusCodes[i] = StringUtils.parseInt(rowNotFoundStatusCodes[i]);
      }
      settings.setKeyNotFoundStatusCodes(rStatusCodes);
    }

    if (!StringUtils.isEmpty(conn.getSetting("PlatformErrors"))) {
      settings.setPlatformErrors(StringUtils.split(conn.getSetting("PlatformErrors"), ","));
    }

    // Headers are parsed with the same rules as in addConnectionProperties, but are added straight
    // to the settings, and only when bIncludeCustomHeaders is true.
    if (!(StringUtils.isEmpty(conn.getSetting("customheaders"))) && bIncludeCustomHeaders) {
      String sHeaderFiltered = StringUtils.replace(
          conn.getSetting("customheaders"), "\\r\\n",
          "\n");
      String[] sHeaders = StringUtils.split(sHeaderFiltered, '\n');
      for (int i = 0; i < sHeaders.length; i++) {
        int iIndex;

        sHeaders[i] = sHeaders[i].replace("\r", "");

        if ((iIndex = sHeaders[i].indexOf(':')) <= 0) {
          continue;
        }

        if (sHeaders[i].length() > (iIndex + 1)) {
          String sHeaderName = sHeaders[i].substring(0, iIndex);
          if (sHeaders[i].charAt(iIndex + 1) == ' ') {
            iIndex++;
          }

          settings.addHeader(sHeaderName, sHeaders[i]
              .substring(iIndex + 1));
        }
      }
    }

    if (!StringUtils.isEmpty(conn.getSetting("charset"))) {
      settings.setCharset(conn.getSetting("charset"));
    }

    // An explicit retryoncommonerror setting overrides the flag taken from the connection earlier
    // in this method.
    if (!StringUtils.isEmpty(conn.getSetting("retryoncommonerror"))) {
      settings.setRetryOnCommonError(StringUtils.toBoolean(conn.getSetting("retryoncommonerror"), true));
    }

    if (!StringUtils.isEmpty(conn.getSetting("platformerrors"))) {
      settings.setPlatformErrors(StringUtils.split(conn.getSetting("platformerrors"), true, ","));
    }

    if (!StringUtils.isEmpty(conn.getSetting("encodingsensitiveattributes"))) {
      settings.setEncodingSensitiveAttributes(StringUtils.toBoolean(conn.getSetting("encodingsensitiveattributes"),
          false));
    }

    if (!StringUtils.isEmpty(conn.getSetting("encodingsensitivepostdata"))) {
      settings.setEncodingSensitivePostData(StringUtils.toBoolean(conn.getSetting("encodingsensitivepostdata"), false));
    }

    settings.setHttpTestFile(conn.getSetting("HTTPTestFile"));
    settings.setHttpTestFileIsByteData(StringUtils.toBoolean(conn.getSetting("HttpTestFileIsByteData"),
        settings.isHttpTestFileByteData()));

    String sGenerateHTTPTestFile = conn.getSetting("GenerateHTTPTestFile");
    String sGenerateHTTPTestFileParams = conn.getSetting("GenerateHTTPTestFileParams");
    // A test-file generator is created only when GenerateHTTPTestFile is set; its params setting
    // may be null.
    if (!StringUtils.isEmpty(sGenerateHTTPTestFile)) {
      settings.setTestFileGenerator(HttpTestFileFactory.create(sGenerateHTTPTestFile, sGenerateHTTPTestFileParams));
    }

    settings.setUser(conn.getSetting("user"));

    settings.setPassword(conn.getSetting("password"));

    settings.setUseNtlmV1(conn.getBoolean("UseNTLMv1", false));

    settings.setAuthScheme(conn.getSetting("authscheme"));

    settings.setKerberosSpn(conn.getSetting("kerberosspn"));

    settings.setKerberosRealm(conn.getSetting("KerberosRealm"));

    settings.setKerberosKdc(conn.getSetting("KerberosKDC"));

    settings.setKerberosServiceRealm(conn.getSetting("KerberosServiceRealm"));

    settings.setKerberosServiceKdc(conn.getSetting("KerberosServiceKDC"));

    settings.setKerberosToken(conn.getSetting("kerberostoken"));

    // fall back to KRB5CCNAME when no ticket cache is configured
    if (!StringUtils.isEmpty(conn.getSetting("KerberosTicketCache"))) {
      settings.setKerberosTicketCache(conn.getSetting("KerberosTicketCache"));
    } else {
      // The connection's logger is passed so that a failing environment lookup is logged as a
      // warning.
      String krb5Ticket = getEnvironmentVariable("KRB5CCNAME", null,
          conn.getConnection());
      if (!StringUtils.isEmpty(krb5Ticket) && StringUtils.fileExists(krb5Ticket)) {
        settings.setKerberosTicketCache(krb5Ticket);
      }
    }

    settings.setKerberosKeytabFile(conn.getSetting("kerberoskeytabfile"));

    // With no KerberosEncryptionTypes setting, a fixed list of four encryption types is used.
    settings.setKerberosEncryptionTypes(StringUtils.defaultIfNull(conn.getSetting("KerberosEncryptionTypes"),
        "aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5"));

    // KerberosUseTCP defaults to true when missing or unparseable.
    settings.setKerberosUseTcp(StringUtils.parseBoolean(conn.getSetting("KerberosUseTCP"),
        true));

    // cookies
    if (!StringUtils.isEmpty(conn.getSetting("cookies"))) {
      // Same cookie rules as addCookies (trim, skip parts without '=', empty value when '=' is
      // last), but cookies are added to the settings directly with no index.
      String[] sCookie = StringUtils.split(conn.getSetting("cookies"), ';');
      for (int i = 0; i < sCookie.length; i++) {
        sCookie[i] = sCookie[i].trim();

        if (sCookie[i].indexOf('=') > -1) {
          String sCookieName = sCookie[i].substring(0, sCookie[i]
              .indexOf('='));
          String sCookieValue = "";

          if (sCookie[i].indexOf('=') < sCookie[i].length() - 1) {
            sCookieValue = sCookie[i].substring(sCookie[i].indexOf('=') + 1);
          }

          settings.addCookie(sCookieName, sCookieValue);
        }
      }
    }

    // traffic monitoring
    if (!StringUtils.isEmpty(conn.getSetting("Verbosity"))) {
      // Logger, log file, verbosity, hiding flags and sensitive parameters are configured only
      // when Verbosity is non-empty.
      settings.setLogger(conn.getConnection());
      settings.setLogFile(conn.getSetting("Logfile"));
      settings.setVerbosity(conn.getSetting("Verbosity"));
      settings.setHideRequest(StringUtils.toBoolean(conn.getSetting("hidingrequest"),
          false));
      settings.setHideResponse(
          StringUtils.toBoolean(conn.getSetting("hidingresponse"), false));

      StringBuilder sbCredentialUrlParams = new StringBuilder();
      for (String sKey : ProductInfo.getSensitiveUrlParams()) {
        if (sbCredentialUrlParams.length() > 0) {
          sbCredentialUrlParams.append(",");
        }

        sbCredentialUrlParams.append(sKey);
      }

      for (String sKey : ProductInfo.getCredentialUrlParams()) {
        if (sbCredentialUrlParams.length() > 0) {
          sbCredentialUrlParams.append(",");
        }

        sbCredentialUrlParams.append(sKey);
      }

      // Sensitive parameters, and with them the Authorization header under basic auth, are set
      // only when the combined name list is non-empty.
      if (!StringUtils.isEmpty(sbCredentialUrlParams.toString())) {
        settings.setSensitiveParams(sbCredentialUrlParams.toString());
        if (settings.getAuthScheme() != null && StringUtils.equalsIgnoreCase(settings.getAuthScheme(), "basic")) {
          // make sure the Authorization header is treated as sensitive with basic auth
          settings.getSensitiveHeaders().add("Authorization");
        }
      }
    }

    String sRecord = conn.getSetting("recordtofile");
    if (!StringUtils.isEmpty(sRecord)) {
      // The record-to-file path is wrapped in double quotes in the config string.
      settings.addConfig("RecordToFile=\"" + sRecord + "\"");
    }

    // The internal security API takes precedence, so at most one of the two flags is added.
    if (StringUtils.toBoolean(conn.getSetting("UseInternalSecurityAPI"), false)) {
      settings.addConfig("UseInternalSecurityAPI=true");
    } else if (StringUtils.toBoolean(conn.getSetting("UseManagedSecurityAPI"), false)) {
      settings.addConfig("UseManagedSecurityAPI=true");
    }

    if (StringUtils.toBoolean(conn.getSetting("UsePlatformHTTP"), false)) {
      settings.addConfig("UsePlatformHTTPClient=true");
    }

    if (!StringUtils.isEmpty(conn.getSetting("SSLEnabledProtocols"))) {
      settings.addConfig("SSLEnabledProtocols=" + conn.getSetting("SSLEnabledProtocols"));
    }

    if (StringUtils.toBoolean(conn.getSetting("PreAuthenticate"), false)) {
      settings.addConfig("PreAuthenticate=true");
    }

    // PostDataAfterNegotiate is added only when set, and an unparseable value counts as true;
    // AlwaysFireStartTransfer is always added, true by default.
    if (!StringUtils.isEmpty(conn.getSetting("PostDataAfterNegotiate"))) {
      settings.addConfig("PostDataAfterNegotiate="
          + StringUtils.toBoolean(conn.getSetting("PostDataAfterNegotiate"),
          true));
    }

    settings.addConfig("AlwaysFireStartTransfer="
        + StringUtils.toBoolean(conn.getSetting("AlwaysFireStartTransfer"),
        true));

    // Same intconfig rules as addConnectionProperties: the name comes after the first nine
    // characters, and an empty name or value throws.
    for (String key : conn.listTableNames()) {
      if (key != null && key.startsWith("intconfig")) {
        String sInternalName = key.substring("IntConfig".length());
        String sInternalValue = conn.getSetting(key);

        if (StringUtils.isEmpty(sInternalName)
            || StringUtils.isEmpty(sInternalValue)) {
          throw new ConnectorException2("Connection Exception",
              "Internal config name and value cannot be empty.");
        }
        settings.addConfig(sInternalName + "=" + sInternalValue);
      }
    }

    return settings;
  }

  public static boolean hasQueryFullMetadataColumn(ClientConfig config, String columnName) {
    // A missing or empty option gives false; otherwise the column name must be found in the array
    // by StringUtils.indexOf.
    String[] columns = config.getStringArray(ProviderOption.QueryFullMetadata, (String[]) null);
    return columns != null && columns.length > 0 && StringUtils.indexOf(columns, columnName) > -1;
  }

  /**
   * Builds index name for the specified column
   */
  public static String buildIndexName(ColumnMetadata info) {
    // Columns whose isCurrency is true use PRIMARYKEY as the column part, so all of them in one
    // table share a single index name.
    return buildIndexName(info.getCatalogName(), info.getSchemaName(), info.getTableName(),
        (info.isCurrency() ? "PRIMARYKEY" : info.getColumnName()));
  }

  /**
   * builds the index name for the column
   */
  public static String buildIndexName(String catalog, String schema, String table,
      String column) {
    // Builds CATALOG_SCHEMA_TABLE_COLUMN_INDEX in upper case, leaving out an empty catalog or
    // schema and turning dots into underscores. For example, schema dbo, table Orders and column
    // PRIMARYKEY give DBO_ORDERS_PRIMARYKEY_INDEX.
    StringBuilder indexName = new StringBuilder();
    if (!StringUtils.isEmpty(catalog)) {
      indexName.append(catalog).append("_");
    }

    if (!StringUtils.isEmpty(schema)) {
      indexName.append(schema).append("_");
    }

    indexName.append(table).append("_").append(column).append("_INDEX");

    String sIndexName = indexName.toString().toUpperCase();
    if (StringUtils.contains(sIndexName, ".", false)) {
      sIndexName = StringUtils.replace(sIndexName, ".", "_");
    }

    return sIndexName;
  }

  public static byte[] computeMd5(byte[] bytesToHash) throws CryptoException2 {
    return computeHash("MD5", bytesToHash);
  }

  /**
   * Hyphenated names are mapped, ignoring case, to the names MessageDigester takes; other names
   * such as MD5 are passed through unchanged. Output is raw bytes, not hex, and any failure,
   * including an unknown algorithm, is wrapped in CryptoException2.
   */
  public static byte[] computeHash(String sAlgorithm, byte[] bytesToHash)
      throws CryptoException2 {
    try {
      MessageDigester sha = new MessageDigester();
      if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA-1")) {
        sAlgorithm = "SHA1";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA-256")) {
        sAlgorithm = "SHA256";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA-384")) {
        sAlgorithm = "SHA384";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA-512")) {
        sAlgorithm = "SHA512";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA3-224")) {
        sAlgorithm = "SHA3_224";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA3-256")) {
        sAlgorithm = "SHA3_256";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA3-384")) {
        sAlgorithm = "SHA3_384";
      } else if (StringUtils.equalsIgnoreCase(sAlgorithm, "SHA3-512")) {
        sAlgorithm = "SHA3_512";
      }
      sha.setHexOutput(false);
      sha.setAlgorithm(sAlgorithm);
      sha.update(bytesToHash);
      sha.finish();
      return sha.getDigest();
    } catch (Exception ex) {
      throw new CryptoException2(ex);
    }
  }

  public static byte[] encodeInteger(int iInteger) {
    // Runs an IntegerEncoder with the value in mode 3 and returns the encoder's result bytes.
    IntegerEncoder encoder = new IntegerEncoder();

    encoder.setValue(iInteger);
    encoder.setMode(3);
    encoder.encode();

    return encoder.getResult();
  }

  /**
   * Parses a column's index hint into one IndexColumn for each comma-separated entry, each with an
   * optional "name =" prefix and then up to four dotted identifiers. An empty hint returns the
   * shared empty array. Ordinals are kept per index name in htIndexOrdinals, which the caller
   * passes in, so each later column sharing an index name gets the next number.
   */
  public static IndexColumn[] parseIndexColumns(ColumnMetadata mc, Hashtable htIndexOrdinals)
      throws Exception {
    String indexHint = mc.getHint();
    if (StringUtils.isEmpty(indexHint)) {
      return ColumnTypeMapper.EMPTY_INDEX_COLUMNS;
    }

    IndexColumnList indexColumns = new IndexColumnList();

    ExpressionTokenizer tokenizer = new ExpressionTokenizer(indexHint);

    while (true) {
      String sIndexName = null;

      ExpressionList<String> identifiers = new ExpressionList<String>(4);

      Token tok = tokenizer.nextToken();
      // A peeked '=' after the first token means that token is an explicit index name.
      Token tokNext = tokenizer.peek();

      if (tokNext.type == TokenType.Operator
          && tokNext.text.equals("=")) {
        // an explicit index name precedes the '='
        sIndexName = tok.text;

        // Consumes the '=' and reads the first identifier after it.
        tokenizer.nextToken();
        tok = tokenizer.nextToken();
      }

      // Collects identifiers while they are separated by periods. The token peeked after the last
      // identifier is not consumed, and it is checked for ',' at the end of the loop.
      do {
        identifiers.add(tok.text);

        tok = tokenizer.peek();

        if (tok.equals(Token.PERIOD)) {
          tokenizer.nextToken();
          tok = tokenizer.nextToken();
          continue;
        }

        break;
      } while (tok != null && !tok.isEnd());

      String sQuery = null;
      String sQueryType = null;
      String sQueryComparison = null;
      String sQueryBools = null;

      // The cases fall through, so the last identifiers fill the four parts from the right. For
      // example, [a, b] sets sQueryComparison = a and sQueryBools = b and leaves the others null;
      // five identifiers v, w, x, y, z use only the last four, starting with w.
      switch (identifiers.size()) {
        default:
        case 4:
          sQuery = identifiers.get(identifiers.size() - 4);
        case 3:
          sQueryType = identifiers.get(identifiers.size() - 3);
        case 2:
          sQueryComparison = identifiers.get(identifiers.size() - 2);
        case 1:
          sQueryBools = identifiers.get(identifiers.size() - 1);
        case 0:
          break;
      }

      // get the type for the index
      String sIndexType = ColumnTypeMapper.getIndexType(sQuery, sQueryType, sQueryComparison,
          sQueryBools);

      // derive the index name when none was given
      if (StringUtils.isEmpty(sIndexName)) {
        // Without an explicit name, ColumnTypeMapper derives one from the column and the parsed
        // parts.
        sIndexName = ColumnTypeMapper.getIndexName(mc, sQuery, sQueryType, sQueryComparison,
            sQueryBools);
      }

      // The first entry under an index name gets ordinal 1, and each later one gets one more;
      // stored values must be Short, as this method puts them, or the cast fails.
      short col = 1;
      if (htIndexOrdinals.containsKey(sIndexName)) {
        col += ((Short) htIndexOrdinals.get(sIndexName))
            .shortValue();
      }

      htIndexOrdinals.put(sIndexName, col);

      indexColumns.add(new IndexColumn(col, sQuery, sQueryType,
          sQueryComparison, sQueryBools, mc.getCatalogName(), mc.getSchemaName(), mc
          .getTableName(), mc.getColumnName(), sIndexType, sIndexName, 7, null));

      // A comma starts another entry; any other token, or none, ends the hint.
      if (tok != null && tok.text.equals(",")) {
        tokenizer.nextToken();
      } else {
        break;
      }
    }

    return indexColumns.toArray();
  }

  public static FileUtil getFileUtil(OperationContext ri) throws ConnectorException2 {
    // Looks up the FileUtil service on the connection stored in the context's "connection"
    // attribute.
    return (FileUtil) ((CoreConnection) ri.getRawAttribute("connection")).getService(FileUtil.class);
  }

  public static FileUtil getFileUtil(CoreConnection conn) {
    return (FileUtil) conn.getService(FileUtil.class);
  }

  public static ConnectionLogger getLogger(OperationContext ri) throws ConnectorException2 {
    // Returns null when the context holds no connection, rather than failing.
    MetadataSource src = (MetadataSource) ri.getRawAttribute("connection");
    if (src == null) {
      return null;
    }

    return src.getConnection();
  }

  public static String getEnvironmentVariable(String name, String defaultValue,
      ConnectionLogger logger) {
    String value;
    try {
      // System.getenv returns null for an unset variable, so defaultValue is used only when the
      // lookup throws, for example with a SecurityException.
      value = System.getenv(name);
    } catch (Exception ex) {
      value = defaultValue;

      if (logger != null) {
        logger.logFormatted(2,
            LogCategory.ENVIRONMENT,
            LogMessages.format("Warning: {0}",
                new Object[]{StringUtils.getMessage(ex)}));
      }
    }

    return value;
  }

  /**
   * Doubles each backslash, so C:\tmp becomes C:\\tmp; null and empty strings are returned
   * unchanged.
   */
  private static String escapeBackslashes(String str) {
    if (StringUtils.isEmpty(str)) {
      return str;
    }

    StringBuilder chars = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);

      if (ch == '\\') {
        chars.append('\\');
      }
      chars.append(ch);
    }
    return chars.toString();
  }

}
