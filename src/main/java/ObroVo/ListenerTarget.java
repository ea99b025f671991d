package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
 * Runs one HTTP exchange on java.net from an HttpSettings: a GET, or a POST of the request body,
 * with the settings' headers, cookies, authorization (Bearer, or basic from the user and password),
 * proxy, timeout and SSL trust (the platform's, or the certificate that SSLServerCert gives). It
 * reports the exchange as HTTP events to its handler through a DeadlineListener that ends the
 * exchange once the timeout has passed, keeps the cookies the server sets, and, for an error
 * status, raises the fault found in the body at the settings' fault paths.
 */
public class ListenerTarget {
  private final HttpSettings settings;
  private final boolean failOnErrorStatus;
  private final DeadlineListener events;
  private ProgressSink handler;
  private String requestBody = "";
  private final Hashtable<String, String> cookies = new Hashtable<String, String>();
  private HttpURLConnection connection;
  private volatile boolean timedOut;

  public ListenerTarget(HttpSettings settings) {
    this(settings, true);
  }

  /**
   * @param failOnErrorStatus whether a status of 400 or more ends the exchange with an error once
   *                          its body has been reported; otherwise the body is reported as it is
   */
  public ListenerTarget(HttpSettings settings, boolean failOnErrorStatus) {
    this.settings = settings;
    this.failOnErrorStatus = failOnErrorStatus;
    this.events = new DeadlineListener(this);
  }

  public void setHandler(ProgressSink handler) {
    this.handler = handler;
  }

  public void setRequestBody(String body) {
    this.requestBody = body == null ? "" : body;
  }

  /** The cookies that the server set during the exchange, by name. */
  public Hashtable getCookies() {
    return cookies;
  }

  public void executeGet() throws ConnectorException2 {
    execute("GET", null);
  }

  public void executePost() throws ConnectorException2 {
    execute("POST", requestBody.getBytes(Charset.forName(settings.getCharset())));
  }

  public void close() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  private void execute(String method, byte[] body) throws ConnectorException2 {
    if (settings.getTimeout() > 0) {
      events.setDeadline(System.currentTimeMillis() + settings.getTimeout() * 1000L);
    }
    if (!StringUtils.isNullOrEmpty(settings.getHttpTestFile())) {
      replayTestFile();
      return;
    }
    String url = settings.getUrl();
    if (StringUtils.isNullOrEmpty(url)) {
      throw new ConnectorException2("HttpException", "The URL is not set.");
    }
    int attempts = 0;
    while (true) {
      try {
        int status = send(method, url, body);
        if (settings.isRetryStatus(status) && ++attempts < 3) {
          close();
          continue;
        }
        return;
      } catch (IOException e) {
        if (timedOut || e instanceof java.net.SocketTimeoutException) {
          throw new ConnectorException2("Timeout", "The request timed out after " + settings.getTimeout() + " seconds.");
        }
        events.writeCodeText(-1, StringUtils.getMessage(e));
        throw new ConnectorException2("HttpException", StringUtils.getMessage(e), e);
      }
    }
  }

  private int send(String method, String url, byte[] body) throws IOException, ConnectorException2 {
    URL target = new URL(url);
    connection = (HttpURLConnection) target.openConnection(proxyFor(target));
    if (connection instanceof HttpsURLConnection && !StringUtils.isNullOrEmpty(settings.getSslServerCert())) {
      trustAnyServer((HttpsURLConnection) connection, "*".equals(settings.getSslServerCert()) ? null : certificate(settings.getSslServerCert()));
    }
    int millis = settings.getTimeout() * 1000;
    connection.setConnectTimeout(millis);
    connection.setReadTimeout(millis);
    connection.setRequestMethod(method);
    connection.setInstanceFollowRedirects(true);
    connection.setRequestProperty("Connection", settings.isKeepAlive() ? "keep-alive" : "close");
    if (!StringUtils.isNullOrEmpty(settings.getUserAgent())) {
      connection.setRequestProperty("User-Agent", settings.getUserAgent());
    }
    if (body != null) {
      String type = StringUtils.isNullOrEmpty(settings.getContentType()) ? "text/xml" : settings.getContentType();
      if (type.toLowerCase().indexOf("charset=") < 0) {
        type += "; charset=" + settings.getCharset();
      }
      connection.setRequestProperty("Content-Type", type);
    }
    String authorization = authorization();
    if (authorization != null) {
      connection.setRequestProperty("Authorization", authorization);
    }
    useCredentials(connection, authorization == null ? settings.getUser() : "");
    for (Map.Entry<String, String> h : settings.getHeaders().entrySet()) {
      connection.setRequestProperty(h.getKey(), h.getValue());
    }
    String cookieHeader = cookieHeader();
    if (cookieHeader.length() > 0) {
      connection.setRequestProperty("Cookie", cookieHeader);
    }
    if (!StringUtils.isNullOrEmpty(proxyUser()) && basicProxy()) {
      String credentials = proxyUser() + ":" + (tunnel() ? settings.getFirewallPassword() : settings.getProxyPassword());
      connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
    }
    settings.log(3, method + " " + settings.mask(url));
    if (body != null && !settings.isHideRequest()) {
      settings.log(4, "Request body: " + settings.mask(new String(body, settings.getCharset())));
    }

    if (body != null) {
      connection.setDoOutput(true);
      // a body that a challenge (NTLM, Negotiate) may make the exchange send again is buffered
      if ((authorization != null || StringUtils.isNullOrEmpty(settings.getUser())) && (basicProxy() || StringUtils.isNullOrEmpty(proxyUser()))) {
        connection.setFixedLengthStreamingMode(body.length);
      }
    }
    connection.connect();
    events.writeLine(0, "Connected to " + target.getHost());
    if (body != null) {
      events.writeStatus(BaseComponent.SENT);
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.flush();
      events.writeBlock(BaseComponent.SENT, body.length, 100, body);
      events.writeCode(BaseComponent.SENT);
    }

    int status = connection.getResponseCode();
    String reason = connection.getResponseMessage();
    events.writeIndexed("HTTP/1.1", status, reason == null ? "" : reason);
    for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
      if (h.getKey() == null) continue;
      for (String v : h.getValue()) {
        events.writePair(h.getKey(), v);
        if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
          readCookie(v);
        }
      }
    }

    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
    byte[] received = in == null ? new byte[0] : readAll(in);
    settings.log(3, "Response status: " + status + " " + reason);
    if (!settings.isHideResponse()) {
      settings.log(4, "Response body: " + new String(received, Charset.forName(settings.getCharset())));
    }
    events.writeStatus(BaseComponent.RECEIVED);
    events.writeBlock(BaseComponent.RECEIVED, received.length, 100, received);
    events.writeCode(BaseComponent.RECEIVED);
    events.writeCodeLine(0, "Disconnected");

    if (status >= 400 && failOnErrorStatus && !settings.isRetryStatus(status)) {
      raiseFault(status, reason, new String(received, Charset.forName(settings.getCharset())));
    }
    return status;
  }

  private String authorization() {
    return StringUtils.isNullOrEmpty(settings.getAuthorization()) ? null : settings.getAuthorization();
  }

  /**
   * Answers the server's challenge (Basic, NTLM or Negotiate/Kerberos, as the JDK's HTTP client
   * supports them) with the settings' user and password, but not NTLM where the settings ask for
   * Negotiate; the Kerberos KDC and realm come from the settings or their internal configuration.
   * A proxy's challenge is answered with the proxy user and password, but basic ones go with the
   * request unless it goes through a tunnel (https), where the JVM may allow basic for the challenge.
   */
  private void useCredentials(HttpURLConnection c, final String user) {
    final String proxyUser = basicProxy() && !(c instanceof HttpsURLConnection) ? "" : proxyUser();
    if (StringUtils.isNullOrEmpty(user) && proxyUser.length() == 0) {
      return;
    }
    String kdc = StringUtils.isNullOrEmpty(settings.getKerberosKdc()) ? settings.getConfig("KerberosKDC") : settings.getKerberosKdc();
    String realm = StringUtils.isNullOrEmpty(settings.getKerberosRealm()) ? settings.getConfig("KerberosRealm") : settings.getKerberosRealm();
    if (!StringUtils.isNullOrEmpty(kdc) && !StringUtils.isNullOrEmpty(realm)) {
      System.setProperty("java.security.krb5.kdc", kdc);
      System.setProperty("java.security.krb5.realm", realm);
    }
    final boolean negotiate = StringUtils.equalsIgnoreCase(settings.getAuthScheme(), "negotiate");
    final char[] password = settings.getPassword().toCharArray();
    c.setAuthenticator(new Authenticator() {
      private boolean proxyAnswered;

      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() == RequestorType.PROXY) {
          // once: a refused password is not sent again
          return proxyUser.length() > 0 && !proxyAnswered && (proxyAnswered = true) ? new PasswordAuthentication(proxyUser, (tunnel() ? settings.getFirewallPassword() : settings.getProxyPassword()).toCharArray()) : null;
        }
        return !StringUtils.isNullOrEmpty(user) && !(negotiate && "NTLM".equalsIgnoreCase(getRequestingScheme()))
            ? new PasswordAuthentication(user, password) : null;
      }
    });
  }

  private String cookieHeader() {
    StringBuilder sb = new StringBuilder();
    for (String[] c : settings.getCookies()) {
      if (sb.length() > 0) sb.append("; ");
      sb.append(c[0]).append('=').append(c[1]);
    }
    return sb.toString();
  }

  private void readCookie(String header) {
    String[] parts = header.split(";");
    int eq = parts[0].indexOf('=');
    if (eq <= 0) return;
    String name = parts[0].substring(0, eq).trim();
    String value = parts[0].substring(eq + 1).trim();
    String expires = "", domain = "", path = "";
    boolean secure = false;
    for (int i = 1; i < parts.length; i++) {
      String p = parts[i].trim();
      String lower = p.toLowerCase();
      if (lower.startsWith("expires=")) expires = p.substring(8);
      else if (lower.startsWith("domain=")) domain = p.substring(7);
      else if (lower.startsWith("path=")) path = p.substring(5);
      else if (lower.equals("secure")) secure = true;
    }
    cookies.put(name, value);
    events.writeFields(name, value, expires, domain, path, secure);
  }

  /** Raises the fault of an error response: the code and message at the first fault paths that are found. */
  private void raiseFault(int status, String reason, String text) throws ConnectorException2 {
    String code = "", message = "";
    if (text.trim().startsWith("<")) {
      XmlPathReader xml = new XmlPathReader();
      try {
        xml.load(text);
        code = firstText(xml, settings.getErrorCodePaths());
        message = firstText(xml, settings.getErrorMessagePaths());
      } catch (RuntimeException e) {
        code = "";
      }
    }
    if (StringUtils.isNullOrEmpty(message)) {
      throw new ConnectorException2(String.valueOf(status), "HTTP " + status + " " + (reason == null ? "" : reason)
          + (StringUtils.isNullOrEmpty(text) ? "" : ": " + text));
    }
    throw new ServiceFault(StringUtils.isNullOrEmpty(code) ? String.valueOf(status) : code, message, status);
  }

  private static String firstText(XmlPathReader xml, List<String> paths) {
    for (String p : paths) {
      if (!StringUtils.isNullOrEmpty(p) && xml.hasPath(p)) {
        xml.selectPath(p);
        return xml.getText();
      }
    }
    return "";
  }

  private void replayTestFile() throws ConnectorException2 {
    byte[] data;
    try {
      data = Files.readAllBytes(new File(settings.getHttpTestFile()).toPath());
    } catch (IOException e) {
      throw new ConnectorException2("HttpException", "The HTTP test file could not be read: " + StringUtils.getMessage(e), e);
    }
    events.writeIndexed("HTTP/1.1", 200, "OK");
    events.writeStatus(BaseComponent.RECEIVED);
    events.writeBlock(BaseComponent.RECEIVED, data.length, 100, data);
    events.writeCode(BaseComponent.RECEIVED);
  }

  /**
   * The way to the host: the JVM's (system) proxy where ProxyAutoDetect is set, else the firewall or
   * the proxy of the settings (not for a host of ProxyExceptions), as WebClient routes them.
   */
  private Proxy proxyFor(URL target) throws IOException {
    if (StringUtils.toBoolean(settings.getProxyAutoDetect(), false)) {
      try {
        return ProxySelector.getDefault().select(target.toURI()).get(0);
      } catch (URISyntaxException e) {
        throw new IOException(e);
      }
    }
    WebClient route = new WebClient();
    route.setProxy(settings.isProxyException(target.getHost()) ? null : settings.getProxyServer(), settings.getProxyPort());
    route.setFirewallType(Arrays.asList("TUNNEL", "SOCKS4", "SOCKS5").indexOf(settings.getFirewallType().toUpperCase()) + 1);
    route.setFirewallHost(settings.getFirewallServer());
    route.setFirewallPort(settings.getFirewallPort());
    route.setFirewallUser(settings.getFirewallUser());
    return route.route(target);
  }

  /** Whether the exchange goes through a tunnel firewall, which takes the firewall's credentials. */
  private boolean tunnel() {
    return StringUtils.equalsIgnoreCase(settings.getFirewallType(), "TUNNEL") && !StringUtils.isNullOrEmpty(settings.getFirewallServer());
  }

  /** Whether the proxy's (or tunnel firewall's) credentials go with the request as basic ones: ProxyAuthScheme BASIC. */
  private boolean basicProxy() {
    return tunnel() || StringUtils.isNullOrEmpty(settings.getProxyAuthScheme()) || StringUtils.equalsIgnoreCase(settings.getProxyAuthScheme(), "BASIC");
  }

  /** The user that the proxy or tunnel firewall is answered with; none for ProxyAuthScheme NONE. */
  private String proxyUser() {
    return tunnel() ? settings.getFirewallUser()
        : StringUtils.equalsIgnoreCase(settings.getProxyAuthScheme(), "NONE") ? "" : settings.getProxyUser();
  }

  /** The certificate that SSLServerCert gives: PEM or base64 text, or a file of it. */
  private static X509Certificate certificate(String value) throws IOException {
    File file = new File(value);
    String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : value;
    try {
      byte[] der = text.contains("-----BEGIN") ? text.getBytes("ISO-8859-1") : Base64.getMimeDecoder().decode(text.trim());
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
      throw new IOException("SSLServerCert is not a certificate: " + StringUtils.getMessage(e), e);
    }
  }

  /** Trusts the server that shows the accepted certificate, or any server where it is null ("*"). */
  private static void trustAnyServer(HttpsURLConnection https, final X509Certificate accepted) throws IOException {
    try {
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, new TrustManager[] { new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          if (accepted != null && (chain.length == 0 || !accepted.equals(chain[0]))) {
            throw new CertificateException("The server certificate is not the one that SSLServerCert names.");
          }
        }

        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      } }, new SecureRandom());
      https.setSSLSocketFactory(ssl.getSocketFactory());
      https.setHostnameVerifier((name, session) -> true);
    } catch (java.security.GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  private byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[settings.getInBufferSize() > 0 ? settings.getInBufferSize() : 8192];
    try {
      for (int n; (n = in.read(buf)) != -1;) {
        out.write(buf, 0, n);
      }
    } finally {
      in.close();
    }
    return out.toByteArray();
  }

  // The events, as the DeadlineListener passes them on to the handler.

  public void onTimeout() {
    timedOut = true;
    HttpURLConnection c = connection;
    if (c != null) {
      c.disconnect();
    }
  }

  public void onStatus(int code, String description) {
    if (handler != null) handler.writeLine(code, description);
  }

  public void onTableRecord(String event, int code, String description) {
    if (handler != null) handler.writeKeyedLine(event, code, description);
  }

  public void onNamedWarning(int code, String description) {
    if (handler != null) handler.writeCodeLine(code, description);
  }

  public void onCodeMessage(int code, String description) {
    if (handler != null) handler.writeCodeText(code, description);
  }

  public void onPair(String name, String value) {
    if (handler != null) handler.writePair(name, value);
  }

  public void onFlags(String location, boolean[] accept) {
    if (handler != null) handler.writeFlagged(location, accept);
  }

  public void onTableMeta(String name, String value, String expires, String domain, String path, boolean secure) {
    if (handler != null) handler.writeFields(name, value, expires, domain, path, secure);
  }

  public void onRecord(String httpVersion, int code, String description) {
    if (handler != null) handler.writeIndexed(httpVersion, code, description);
  }

  public void onCount(int direction) {
    if (handler != null) handler.writeStatus(direction);
  }

  public void onProgress(int direction) {
    if (handler != null) handler.writeCode(direction);
  }

  public void onChunk(int direction, long transferred, int percent, byte[] data) {
    if (handler != null) handler.writeBlock(direction, transferred, data == null ? 0 : data.length, data);
  }

  public void onText(String message) {
    if (handler != null) handler.writeText(message);
  }

  public void onBytes(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    if (handler != null) handler.writeBytes(certificate, subject, issuer, status, accept);
  }

  public void onTriple(int level, String message, String type) {
    if (handler != null) handler.writeTriple(level, message, type);
  }
}
