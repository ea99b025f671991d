package ObroVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Settings of one HTTP exchange: the url, method details (content type, charset, headers, cookies,
 * SOAP action), the credentials and authorization, the proxy, timeout, SSL and Kerberos settings,
 * where a SOAP fault's code and message are read, and what is hidden when the traffic is logged.
 * ListenerTarget runs the exchange from them. Built empty and filled by setters, or read from a
 * request's property bag (url, charset, contenttype, authscheme, user, password, timeout, proxy_*,
 * firewall_*, sslcert (the SSLServerCert setting), useragent, errorcodepath/errormessagepath with
 * their indexes).
 */
public class HttpSettings {
  private String url = "";
  private String baseUrl = "";
  private String charset = "utf-8";
  private String contentType = "";
  private String userAgent = "";
  private String httpVersion = "";
  private String localHost = "";
  private boolean soapRequest;
  private boolean keepAlive = true;
  private boolean retryOnCommonError = true;
  private int timeout = 60;
  private int inBufferSize = 0;

  private String user = "";
  private String password = "";
  private String authScheme = "";
  private String authorization = "";
  private boolean useNtlmV1;

  private String proxyServer = "";
  private String proxyAutoDetect = "";
  private int proxyPort = 0;
  private String proxyUser = "";
  private String proxyPassword = "";
  private String proxySslType = "auto";
  private String proxyAuthScheme = "";
  private String proxyExceptions = "";

  private String firewallServer = "";
  private int firewallPort = 0;
  private String firewallUser = "";
  private String firewallPassword = "";
  private String firewallType = "";

  private String trustedAuthType = "";
  private String sslServerCert = "";
  private String sslClientCert = "";
  private String sslClientCertPassword = "";
  private String sslClientCertSubject = "*";
  private String sslClientCertType = "";

  private String kerberosSpn = "";
  private String kerberosRealm = "";
  private String kerberosKdc = "";
  private String kerberosServiceRealm = "";
  private String kerberosServiceKdc = "";
  private String kerberosToken = "";
  private String kerberosTicketCache = "";
  private String kerberosKeytabFile = "";
  private String kerberosEncryptionTypes = "";
  private boolean kerberosUseTcp = true;

  private int[] retryStatusCodes = new int[0];
  private int[] keyNotFoundStatusCodes = new int[0];
  private String[] platformErrors = new String[0];
  private boolean encodingSensitiveAttributes;
  private boolean encodingSensitivePostData;
  private String httpTestFile = "";
  private boolean httpTestFileIsByteData;
  private Object testFileGenerator;

  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  private final List<String[]> cookies = new ArrayList<String[]>();
  private final Map<String, String> config = new LinkedHashMap<String, String>();
  private final List<String> errorCodePaths = new ArrayList<String>();
  private final List<String> errorMessagePaths = new ArrayList<String>();

  private ConnectionLogger logger;
  private String logFile = "";
  private int verbosity = 0;
  private boolean hideRequest;
  private boolean hideResponse;
  private final Set<String> maskedFields = new HashSet<String>();
  private final Set<String> sensitiveHeaders = new HashSet<String>();
  private final Set<String> sensitiveParams = new HashSet<String>();

  public HttpSettings() {
  }

  public HttpSettings(ConnectionProperties2 properties, ConnectionLogger logger) throws ConnectorException2 {
    this.logger = logger;
    url = value(properties, "url", "");
    charset = value(properties, "charset", "utf-8");
    contentType = value(properties, "contenttype", "");
    authScheme = value(properties, "authscheme", "");
    user = value(properties, "user", "");
    password = value(properties, "password", "");
    timeout = StringUtils.toInt(properties.getProperty("timeout"), timeout);
    userAgent = value(properties, "useragent", "");
    proxyServer = value(properties, "proxy_server", "");
    proxyAutoDetect = value(properties, "proxy_auto", "");
    proxyPort = StringUtils.toInt(properties.getProperty("proxy_port"), 0);
    proxyUser = value(properties, "proxy_user", "");
    proxyPassword = value(properties, "proxy_password", "");
    proxyAuthScheme = value(properties, "proxy_authscheme", "");
    proxyExceptions = value(properties, "proxy_exceptions", "");
    firewallType = value(properties, "firewall_type", "");
    firewallServer = value(properties, "firewall_server", "");
    firewallPort = StringUtils.toInt(properties.getProperty("firewall_port"), 0);
    firewallUser = value(properties, "firewall_user", "");
    firewallPassword = value(properties, "firewall_password", "");
    sslServerCert = value(properties, "sslcert", "");
    verbosity = StringUtils.toInt(properties.getProperty("verbosity"), 0);
    for (int i = 0; i < properties.getCount("errorcodepath"); i++) {
      errorCodePaths.add(properties.getProperty("errorcodepath", i));
    }
    for (int i = 0; i < properties.getCount("errormessagepath"); i++) {
      errorMessagePaths.add(properties.getProperty("errormessagepath", i));
    }
    sensitiveHeaders.add("Authorization");
  }

  private static String value(ConnectionProperties2 properties, String name, String defaultValue) throws ConnectorException2 {
    String v = properties.getProperty(name);
    return StringUtils.isNullOrEmpty(v) ? defaultValue : v;
  }

  // The request

  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url == null ? "" : url; }
  public String getBaseUrl() { return baseUrl; }

  /** The service url that relative references in the exchange resolve against; the url too when none is set. */
  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl == null ? "" : baseUrl;
    if (StringUtils.isNullOrEmpty(url)) {
      url = this.baseUrl;
    }
  }

  public String getCharset() { return StringUtils.isNullOrEmpty(charset) ? "utf-8" : charset; }
  public void setCharset(String charset) { this.charset = charset; }
  public String getContentType() { return contentType; }
  public void setContentType(String contentType) { if (!StringUtils.isNullOrEmpty(contentType)) this.contentType = contentType; }
  public boolean isSoapRequest() { return soapRequest; }
  public void setSoapRequest(boolean soapRequest) { this.soapRequest = soapRequest; }
  public String getUserAgent() { return userAgent; }
  public void setUserAgent(String userAgent) { this.userAgent = userAgent == null ? "" : userAgent; }
  public String getHttpVersion() { return httpVersion; }
  public void setHttpVersion(String httpVersion) { this.httpVersion = httpVersion == null ? "" : httpVersion; }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String localHost) { this.localHost = localHost == null ? "" : localHost; }
  public boolean isKeepAlive() { return keepAlive; }
  public void setKeepAlive(boolean keepAlive) { this.keepAlive = keepAlive; }
  public boolean isRetryOnCommonError() { return retryOnCommonError; }
  public void setRetryOnCommonError(boolean retryOnCommonError) { this.retryOnCommonError = retryOnCommonError; }

  /** Seconds an exchange may take; 0 waits without limit. */
  public int getTimeout() { return timeout; }
  public void setTimeout(int timeout) { this.timeout = timeout < 0 ? 0 : timeout; }
  public int getInBufferSize() { return inBufferSize; }
  public void setInBufferSize(int inBufferSize) { this.inBufferSize = inBufferSize; }

  /** A header sent with the request; an empty value removes it. */
  public void setHeader(String name, String value) {
    if (StringUtils.isNullOrEmpty(value)) {
      headers.remove(name);
    } else {
      headers.put(name, value);
    }
  }

  public void addHeader(String name, String value) {
    String old = headers.get(name);
    headers.put(name, StringUtils.isNullOrEmpty(old) ? value : old + ", " + value);
  }

  public Map<String, String> getHeaders() { return headers; }

  public void addCookie(String name, String value) { cookies.add(new String[] { name, value }); }
  public List<String[]> getCookies() { return cookies; }

  // Credentials

  public String getUser() { return user; }
  public void setUser(String user) { this.user = user == null ? "" : user; }
  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = password == null ? "" : password; }
  public String getAuthScheme() { return authScheme; }
  public void setAuthScheme(String authScheme) { this.authScheme = authScheme == null ? "" : authScheme; }
  public String getAuthorization() { return authorization; }

  /** The Authorization header value, such as "Bearer token"; it wins over the user and password. */
  public void setAuthorization(String authorization) { this.authorization = authorization == null ? "" : authorization; }
  public boolean isUseNtlmV1() { return useNtlmV1; }
  public void setUseNtlmV1(boolean useNtlmV1) { this.useNtlmV1 = useNtlmV1; }

  // Proxy and firewall

  public String getProxyServer() { return proxyServer; }
  public void setProxyServer(String proxyServer) { this.proxyServer = proxyServer == null ? "" : proxyServer; }
  public String getProxyAutoDetect() { return proxyAutoDetect; }
  public void setProxyAutoDetect(String proxyAutoDetect) { this.proxyAutoDetect = proxyAutoDetect == null ? "" : proxyAutoDetect; }
  public int getProxyPort() { return proxyPort; }
  public void setProxyPort(int proxyPort) { this.proxyPort = proxyPort; }
  public String getProxyUser() { return proxyUser; }
  public void setProxyUser(String proxyUser) { this.proxyUser = proxyUser == null ? "" : proxyUser; }
  public String getProxyPassword() { return proxyPassword; }
  public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword == null ? "" : proxyPassword; }
  public String getProxySslType() { return proxySslType; }
  public void setProxySslType(String proxySslType) { this.proxySslType = proxySslType; }
  public String getProxyAuthScheme() { return proxyAuthScheme; }
  public void setProxyAuthScheme(String proxyAuthScheme) { this.proxyAuthScheme = proxyAuthScheme == null ? "" : proxyAuthScheme; }
  public String getProxyExceptions() { return proxyExceptions; }
  public void setProxyExceptions(String proxyExceptions) { this.proxyExceptions = proxyExceptions == null ? "" : proxyExceptions; }
  public String getFirewallServer() { return firewallServer; }
  public void setFirewallServer(String firewallServer) { this.firewallServer = firewallServer == null ? "" : firewallServer; }
  public int getFirewallPort() { return firewallPort; }
  public void setFirewallPort(int firewallPort) { this.firewallPort = firewallPort; }
  public String getFirewallUser() { return firewallUser; }
  public void setFirewallUser(String firewallUser) { this.firewallUser = firewallUser == null ? "" : firewallUser; }
  public String getFirewallPassword() { return firewallPassword; }
  public void setFirewallPassword(String firewallPassword) { this.firewallPassword = firewallPassword == null ? "" : firewallPassword; }
  public String getFirewallType() { return firewallType; }
  public void setFirewallType(String firewallType) { this.firewallType = firewallType; }

  /** True when the host is one of the ';' or ',' separated proxy exceptions (a leading '*' matches any prefix). */
  public boolean isProxyException(String host) {
    for (String e : StringUtils.split(proxyExceptions.replace(',', ';'), ";")) {
      String p = e.trim().toLowerCase();
      if (p.length() > 0 && (p.startsWith("*") ? host.toLowerCase().endsWith(p.substring(1)) : host.equalsIgnoreCase(p))) {
        return true;
      }
    }
    return false;
  }

  // SSL

  public String getTrustedAuthType() { return trustedAuthType; }
  public void setTrustedAuthType(String trustedAuthType) { this.trustedAuthType = trustedAuthType == null ? "" : trustedAuthType; }

  /** "*" accepts any server certificate, a certificate (PEM or base64, or its file) that one; empty uses the platform's trust store. */
  public String getSslServerCert() { return sslServerCert; }
  public void setSslServerCert(String sslServerCert) { this.sslServerCert = sslServerCert == null ? "" : sslServerCert; }
  public String getSslClientCert() { return sslClientCert; }
  public void setSslClientCert(String sslClientCert) { this.sslClientCert = sslClientCert == null ? "" : sslClientCert; }
  public String getSslClientCertPassword() { return sslClientCertPassword; }
  public void setSslClientCertPassword(String p) { this.sslClientCertPassword = p == null ? "" : p; }
  public String getSslClientCertSubject() { return sslClientCertSubject; }
  public void setSslClientCertSubject(String s) { this.sslClientCertSubject = s == null ? "*" : s; }
  public String getSslClientCertType() { return sslClientCertType; }
  public void setSslClientCertType(String t) { this.sslClientCertType = t == null ? "" : t; }

  // Kerberos

  public String getKerberosSpn() { return kerberosSpn; }
  public void setKerberosSpn(String v) { kerberosSpn = v == null ? "" : v; }
  public String getKerberosRealm() { return kerberosRealm; }
  public void setKerberosRealm(String v) { kerberosRealm = v == null ? "" : v; }
  public String getKerberosKdc() { return kerberosKdc; }
  public void setKerberosKdc(String v) { kerberosKdc = v == null ? "" : v; }
  public String getKerberosServiceRealm() { return kerberosServiceRealm; }
  public void setKerberosServiceRealm(String v) { kerberosServiceRealm = v == null ? "" : v; }
  public String getKerberosServiceKdc() { return kerberosServiceKdc; }
  public void setKerberosServiceKdc(String v) { kerberosServiceKdc = v == null ? "" : v; }
  public String getKerberosToken() { return kerberosToken; }
  public void setKerberosToken(String v) { kerberosToken = v == null ? "" : v; }
  public String getKerberosTicketCache() { return kerberosTicketCache; }
  public void setKerberosTicketCache(String v) { kerberosTicketCache = v == null ? "" : v; }
  public String getKerberosKeytabFile() { return kerberosKeytabFile; }
  public void setKerberosKeytabFile(String v) { kerberosKeytabFile = v == null ? "" : v; }
  public String getKerberosEncryptionTypes() { return kerberosEncryptionTypes; }
  public void setKerberosEncryptionTypes(String v) { kerberosEncryptionTypes = v == null ? "" : v; }
  public boolean isKerberosUseTcp() { return kerberosUseTcp; }
  public void setKerberosUseTcp(boolean v) { kerberosUseTcp = v; }

  // Status codes and errors

  public int[] getRetryStatusCodes() { return retryStatusCodes; }
  public void setRetryStatusCodes(int[] codes) { retryStatusCodes = codes == null ? new int[0] : codes; }
  public int[] getKeyNotFoundStatusCodes() { return keyNotFoundStatusCodes; }
  public void setKeyNotFoundStatusCodes(int[] codes) { keyNotFoundStatusCodes = codes == null ? new int[0] : codes; }
  public String[] getPlatformErrors() { return platformErrors; }
  public void setPlatformErrors(String[] errors) { platformErrors = errors == null ? new String[0] : errors; }

  /** True when the status is one of the codes the request is sent again for. */
  public boolean isRetryStatus(int status) {
    for (int code : retryStatusCodes) {
      if (code == status) return true;
    }
    return false;
  }

  /** The paths, in order, at which a SOAP fault's code and message are read. */
  public List<String> getErrorCodePaths() { return errorCodePaths; }
  public List<String> getErrorMessagePaths() { return errorMessagePaths; }

  public boolean isEncodingSensitiveAttributes() { return encodingSensitiveAttributes; }
  public void setEncodingSensitiveAttributes(boolean v) { encodingSensitiveAttributes = v; }
  public boolean isEncodingSensitivePostData() { return encodingSensitivePostData; }
  public void setEncodingSensitivePostData(boolean v) { encodingSensitivePostData = v; }

  // Test files

  /** A file whose content stands for the server's response, read instead of sending the request. */
  public String getHttpTestFile() { return httpTestFile; }
  public void setHttpTestFile(String file) { httpTestFile = file == null ? "" : file; }
  public boolean isHttpTestFileByteData() { return httpTestFileIsByteData; }
  public void setHttpTestFileIsByteData(boolean v) { httpTestFileIsByteData = v; }
  public Object getTestFileGenerator() { return testFileGenerator; }
  public void setTestFileGenerator(Object generator) { testFileGenerator = generator; }

  // Internal configuration: "Name=Value" settings of the exchange

  public void addConfig(String setting) {
    if (setting == null) return;
    int eq = setting.indexOf('=');
    String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    String value = eq < 0 ? "" : setting.substring(eq + 1).trim();
    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    config.put(name.toLowerCase(), value);
  }

  public String getConfig(String name) { return config.get(name.toLowerCase()); }

  // Logging of the traffic

  public ConnectionLogger getLogger() { return logger; }
  public void setLogger(ConnectionLogger logger) { this.logger = logger; }
  public void setSession(ConnectionLogger session) { this.logger = session; }
  public String getLogFile() { return logFile; }
  public void setLogFile(String logFile) { this.logFile = logFile == null ? "" : logFile; }
  public int getVerbosity() { return verbosity; }
  public void setVerbosity(String verbosity) { this.verbosity = StringUtils.toInt(verbosity, 0); }
  public boolean isHideRequest() { return hideRequest; }
  public void setHideRequest(boolean v) { hideRequest = v; }
  public boolean isHideResponse() { return hideResponse; }
  public void setHideResponse(boolean v) { hideResponse = v; }
  public Set<String> getSensitiveHeaders() { return sensitiveHeaders; }

  /** An XML element (such as o:Password) whose content is masked in the logged request. */
  public void addMaskedField(String element) { maskedFields.add(element); }

  /** Comma separated url parameters whose values are masked in the logged url. */
  public void setSensitiveParams(String params) {
    for (String p : StringUtils.split(params == null ? "" : params, ",")) {
      if (p.trim().length() > 0) sensitiveParams.add(p.trim().toLowerCase());
    }
  }

  /** The text as it may be logged: masked elements and url parameters replaced by "***". */
  public String mask(String text) {
    if (text == null) return "";
    String r = text;
    for (String e : maskedFields) {
      r = r.replaceAll("(<" + java.util.regex.Pattern.quote(e) + "(\\s[^>]*)?>)[^<]*(</" + java.util.regex.Pattern.quote(e) + ">)", "$1***$3");
    }
    for (String p : sensitiveParams) {
      r = r.replaceAll("(?i)([?&]" + java.util.regex.Pattern.quote(p) + "=)[^&\\s]*", "$1***");
    }
    return r;
  }

  /** Logs a line of the exchange when the verbosity reaches the level. */
  public void log(int level, String message) {
    if (logger != null && verbosity >= level) {
      logger.logMessage(level, "[HTTP] " + message, "");
    }
  }
}
