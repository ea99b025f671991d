package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A session with an object store that speaks the S3 REST protocol: Amazon S3 (requests signed
 * with signature version 4) or Google Cloud Storage (its XML API, with an OAuth bearer token).
 * The keys are given with setAccessKey/setSecretKey, or with UseEC2RoleCreds (UseGCERoleCreds)
 * they come from the metadata service of the instance the program runs on (IMDSVersion 2 asks
 * for a session token first, 1 does not). Requests go over java.net through the proxy or
 * firewall that is set; the listener (a StorageEventListener or a ClientEventListener) is told of
 * the requests, response headers, errors and of the server's TLS certificate, which it may
 * accept or refuse. An object that is not there raises error 600.
 * The services' own variables point the endpoints elsewhere, e.g. at an emulator (a system property of the name, else the
 * environment variable): AWS_ENDPOINT_URL_S3 and STORAGE_EMULATOR_HOST (a URL such as http://127.0.0.1:9000, addressed
 * path-style), AWS_EC2_METADATA_SERVICE_ENDPOINT (a URL) and GCE_METADATA_HOST (host:port).
 */
public class StorageClient {
  public static final String AMAZON_S3 = "AMAZON_S3";
  public static final String GOOGLE_STORAGE = "GOOGLE_STORAGE";
  private static final String AWS_METADATA = "http://169.254.169.254";
  private static final String GCE_METADATA = "metadata.google.internal";

  protected final Object listener;
  protected boolean useSSL = true;
  private String bucket = "";
  private String region = "";
  private String serviceProvider = AMAZON_S3;
  private boolean active;
  private int timeout = 60000;
  private int securityMode;
  private boolean useRoleCreds;
  private int imdsVersion = 2;
  private boolean useManagedSecurityApi;
  private boolean includeCertChain;
  private String instanceRole = "";
  private String accessKey = "";
  private String secretKey = "";
  private String sessionToken = "";
  private long credentialsExpire;
  private byte[] objectData = new byte[0];

  private boolean proxyAutoDetect;
  private String proxyServer = "";
  private int proxyPort = 80;
  private String proxyUser = "";
  private String proxyPassword = "";
  private String proxyAuthScheme = "BASIC";
  private String proxySslType = "AUTOMATIC";
  private String firewallType = "";
  private String firewallHost = "";
  private int firewallPort;
  private String firewallUser = "";
  private String firewallPassword = "";

  public StorageClient(Object listener) {
    this.listener = listener;
  }

  public void setBucket(String bucket) { this.bucket = bucket == null ? "" : bucket; }
  public String getBucket() { return bucket; }
  public void setRegion(String region) { this.region = region == null ? "" : region.trim(); }
  public String getRegion() { return region; }
  /** AMAZON_S3 or GOOGLE_STORAGE. */
  public void setServiceProvider(String provider) {
    if (!AMAZON_S3.equalsIgnoreCase(provider) && !GOOGLE_STORAGE.equalsIgnoreCase(provider))
      throw new AsnException(202, "Unsupported service provider: " + provider + ".");
    this.serviceProvider = provider.toUpperCase();
  }
  /** Keeps the HTTP connections open between requests (false closes each after its response). */
  public void setActive(boolean active) { this.active = active; }
  /** Timeout of a request in milliseconds (0 waits without limit). */
  public void setTimeout(int timeout) { this.timeout = timeout; }
  /** The security mode: 0 lets the platform's managed security API serve, 1 the client's own use of the JDK providers. */
  public void setSecurityMode(int mode) { this.securityMode = mode; }
  public int getSecurityMode() { return securityMode; }
  public void setAccessKey(String value) { this.accessKey = value == null ? "" : value; }
  public void setSecretKey(String value) { this.secretKey = value == null ? "" : value; }
  public byte[] getObjectData() { return objectData; }
  public void setObjectData(byte[] data) { this.objectData = data == null ? new byte[0] : data; }

  public void setProxyAutoDetect(boolean value) { this.proxyAutoDetect = value; }
  public void setProxyServer(String value) { this.proxyServer = value; }
  public void setProxyPort(int value) { this.proxyPort = value; }
  public void setProxyUser(String value) { this.proxyUser = value; }
  public void setProxyPassword(String value) { this.proxyPassword = value; }
  /** BASIC, DIGEST, NTLM or NEGOTIATE answer the proxy's challenge with the proxy user; NONE sends no credentials. */
  public void setProxyAuthScheme(String value) { this.proxyAuthScheme = value; }
  /** How https goes through the proxy; java.net always tunnels it with CONNECT (AUTOMATIC, TUNNEL). */
  public void setProxySslType(String value) { this.proxySslType = value; }
  /** NONE, TUNNEL (an HTTP proxy that tunnels), SOCKS4 or SOCKS5. */
  public void setFirewallType(String value) { this.firewallType = value == null ? "" : value.toUpperCase(); }
  public void setFirewallHost(String value) { this.firewallHost = value; }
  public void setFirewallPort(int value) { this.firewallPort = value; }
  public void setFirewallUser(String value) { this.firewallUser = value; }
  public void setFirewallPassword(String value) { this.firewallPassword = value; }

  /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
  public String config(String setting) {
    ConfigProperty p = new ConfigProperty(setting);
    if (p.isNamed("UseEC2RoleCreds") || p.isNamed("UseGCERoleCreds")) {
      if (p.isGet()) return useRoleCreds ? "true" : "false";
      useRoleCreds = p.getBoolean();
    } else if (p.isNamed("IMDSVersion")) {
      if (p.isGet()) return Integer.toString(imdsVersion);
      imdsVersion = p.getInt();
    } else if (p.isNamed("UseManagedSecurityAPI")) {
      if (p.isGet()) return useManagedSecurityApi ? "true" : "false";
      useManagedSecurityApi = p.getBoolean();
    } else if (p.isNamed("SSLIncludeCertChain")) {
      if (p.isGet()) return includeCertChain ? "true" : "false";
      includeCertChain = p.getBoolean();
    } else if (p.isNamed("ProxySSLType")) {
      if (p.isGet()) return proxySslType;
      proxySslType = p.getValue();
    } else {
      throw new AsnException(202, "Unknown config property name \"" + p.getName() + "\".");
    }
    return "";
  }

  /** The region of the instance, from its metadata service. */
  public String detectRegion() throws Exception {
    if (GOOGLE_STORAGE.equals(serviceProvider)) {
      // projects/<n>/zones/us-central1-a: the region is the zone less its last part
      String zone = readMetadata("/computeMetadata/v1/instance/zone");
      zone = zone.substring(zone.lastIndexOf('/') + 1);
      int dash = zone.lastIndexOf('-');
      return dash > 0 ? zone.substring(0, dash) : zone;
    }
    return readMetadata("/latest/meta-data/placement/region").trim();
  }

  /** The name of the IAM role of the instance, from its metadata service. */
  public String queryInstanceRole() {
    String roles;
    try {
      roles = readMetadata("/latest/meta-data/iam/security-credentials/").trim();
    } catch (AsnException e) {
      throw e;
    } catch (Exception e) {
      throw new AsnException(e, 601, "The metadata service cannot be read: " + e.getMessage());
    }
    int eol = roles.indexOf('\n');
    return eol < 0 ? roles : roles.substring(0, eol).trim();
  }

  public void setInstanceRole(String role) { this.instanceRole = role == null ? "" : role; }

  /** Reads the object at path into the object data. */
  public void getObject(String path) {
    objectData = request("GET", path, null);
  }

  /** Writes the object data to the object at path. */
  public void putObject(String path) {
    request("PUT", path, objectData);
  }

  // ---------------------------------------------------------------------------------------
  // requests

  private byte[] request(String method, String path, byte[] body) {
    int status = 0;
    try {
      refreshCredentials();
      boolean google = GOOGLE_STORAGE.equals(serviceProvider);
      String endpoint = Environment.getDefault().getValue(google ? "STORAGE_EMULATOR_HOST" : "AWS_ENDPOINT_URL_S3", "");
      String host;
      String uri;
      if (endpoint.length() > 0) {
        host = new URL(endpoint).getAuthority();
        uri = "/" + encodePath(bucket) + "/" + encodePath(path);
      } else if (google) {
        host = "storage.googleapis.com";
        uri = "/" + encodePath(bucket) + "/" + encodePath(path);
      } else if (bucket.indexOf('.') >= 0) {
        host = "s3." + effectiveRegion() + ".amazonaws.com";
        uri = "/" + encodePath(bucket) + "/" + encodePath(path);
      } else {
        host = bucket + ".s3." + effectiveRegion() + ".amazonaws.com";
        uri = "/" + encodePath(path);
      }
      URL url = new URL(endpoint.length() > 0 ? endpoint.replaceAll("/+$", "") + uri : (useSSL ? "https://" : "http://") + host + uri);
      HttpURLConnection conn = open(url, proxyFor(url));
      conn.setRequestMethod(method);
      if (!active) conn.setRequestProperty("Connection", "close");
      byte[] payload = body == null ? new byte[0] : body;
      if (google) {
        conn.setRequestProperty("Authorization", "Bearer " + accessKey);
      } else if (accessKey.length() > 0) {
        sign(conn, method, host, uri, payload);
      }
      fireLog(method + " " + url);
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setFixedLengthStreamingMode(payload.length);
        OutputStream out = conn.getOutputStream();
        out.write(payload);
        out.close();
      }
      status = conn.getResponseCode();
      for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
        if (h.getKey() != null)
          for (String v : h.getValue()) fireHeader(h.getKey(), v);
      }
      if (status >= 400) {
        String text = new String(readAll(conn.getErrorStream()), StandardCharsets.UTF_8);
        throw new AsnException(status == 404 ? 600 : 601, "HTTP " + status + " " + conn.getResponseMessage() + describeError(text));
      }
      byte[] data = readAll(conn.getInputStream());
      fireEnd(status);
      return data;
    } catch (AsnException e) {
      fireError(status, e.getMessage());
      throw new ProviderRuntimeException(e);
    } catch (Exception e) {
      fireError(status, e.getMessage());
      throw new ProviderRuntimeException(new AsnException(e, 601, "Request failed: " + e.getMessage()));
    }
  }

  private String effectiveRegion() {
    return region.length() == 0 ? "us-east-1" : region;
  }

  /** The Code and Message of an S3 error document, when there is one. */
  private static String describeError(String text) {
    if (!text.trim().startsWith("<")) return "";
    TreeParser xml = new TreeParser(null, null);
    xml.parse(text);
    StringBuilder sb = new StringBuilder();
    if (xml.hasXPath("/Error/Code")) { xml.setXPath("/Error/Code"); sb.append(": ").append(xml.getXText()); }
    if (xml.hasXPath("/Error/Message")) { xml.setXPath("/Error/Message"); sb.append(": ").append(xml.getXText()); }
    return sb.toString();
  }

  /** Signs a request with AWS signature version 4 (service s3, unsigned query, hashed payload). */
  private void sign(HttpURLConnection conn, String method, String host, String uri, byte[] payload) throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    String amzDate = f.format(new Date());
    String day = amzDate.substring(0, 8);
    String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(payload));
    StringBuilder headers = new StringBuilder();
    headers.append("host:").append(host).append('\n');
    headers.append("x-amz-content-sha256:").append(payloadHash).append('\n');
    headers.append("x-amz-date:").append(amzDate).append('\n');
    String signed = "host;x-amz-content-sha256;x-amz-date";
    if (sessionToken.length() > 0) {
      headers.append("x-amz-security-token:").append(sessionToken).append('\n');
      signed += ";x-amz-security-token";
      conn.setRequestProperty("x-amz-security-token", sessionToken);
    }
    String canonical = method + "\n" + uri + "\n\n" + headers + "\n" + signed + "\n" + payloadHash;
    String scope = day + "/" + effectiveRegion() + "/s3/aws4_request";
    String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
        + hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
    byte[] key = MacUtil.compute("HmacSHA256", ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), day.getBytes(StandardCharsets.UTF_8));
    key = MacUtil.compute("HmacSHA256", key, effectiveRegion().getBytes(StandardCharsets.UTF_8));
    key = MacUtil.compute("HmacSHA256", key, "s3".getBytes(StandardCharsets.UTF_8));
    key = MacUtil.compute("HmacSHA256", key, "aws4_request".getBytes(StandardCharsets.UTF_8));
    String signature = hex(MacUtil.compute("HmacSHA256", key, toSign.getBytes(StandardCharsets.UTF_8)));
    conn.setRequestProperty("x-amz-date", amzDate);
    conn.setRequestProperty("x-amz-content-sha256", payloadHash);
    conn.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope
        + ", SignedHeaders=" + signed + ", Signature=" + signature);
  }

  /** Fetches the instance's credentials when role credentials are used and the last ones run out. */
  private void refreshCredentials() throws Exception {
    if (!useRoleCreds || (accessKey.length() > 0 && System.currentTimeMillis() < credentialsExpire))
      return;
    TreeParser json = new TreeParser(null, null);
    if (GOOGLE_STORAGE.equals(serviceProvider)) {
      json.parse(readMetadata("/computeMetadata/v1/instance/service-accounts/default/token"));
      accessKey = jsonText(json, "/json/access_token");
      credentialsExpire = System.currentTimeMillis() + (Long.parseLong(jsonText(json, "/json/expires_in")) - 60) * 1000L;
      return;
    }
    if (instanceRole.length() == 0)
      instanceRole = queryInstanceRole();
    json.parse(readMetadata("/latest/meta-data/iam/security-credentials/" + instanceRole));
    accessKey = jsonText(json, "/json/AccessKeyId");
    secretKey = jsonText(json, "/json/SecretAccessKey");
    sessionToken = json.hasXPath("/json/Token") ? jsonText(json, "/json/Token") : "";
    credentialsExpire = System.currentTimeMillis() + 5 * 60 * 1000L;
    if (json.hasXPath("/json/Expiration")) {
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
      credentialsExpire = f.parse(jsonText(json, "/json/Expiration")).getTime() - 60 * 1000L;
    }
  }

  private static String jsonText(TreeParser json, String path) {
    json.setXPath(path);
    return json.getXText();
  }

  /** Reads a path of the metadata service, directly (never through a proxy). */
  private String readMetadata(String path) throws Exception {
    boolean google = GOOGLE_STORAGE.equals(serviceProvider);
    String service = google ? "http://" + Environment.getDefault().getValue("GCE_METADATA_HOST", GCE_METADATA)
        : Environment.getDefault().getValue("AWS_EC2_METADATA_SERVICE_ENDPOINT", AWS_METADATA);
    String token = null;
    if (!google && imdsVersion != 1) {
      HttpURLConnection t = open(new URL(service + "/latest/api/token"), Proxy.NO_PROXY);
      t.setRequestMethod("PUT");
      t.setRequestProperty("X-aws-ec2-metadata-token-ttl-seconds", "21600");
      if (t.getResponseCode() != 200)
        throw new AsnException(601, "The metadata service gave no token: HTTP " + t.getResponseCode());
      token = new String(readAll(t.getInputStream()), StandardCharsets.UTF_8);
    }
    HttpURLConnection c = open(new URL(service + path), Proxy.NO_PROXY);
    if (google) c.setRequestProperty("Metadata-Flavor", "Google");
    if (token != null) c.setRequestProperty("X-aws-ec2-metadata-token", token);
    fireLog("GET " + c.getURL());
    if (c.getResponseCode() != 200)
      throw new AsnException(601, "The metadata service answered HTTP " + c.getResponseCode() + " for " + path);
    return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
  }

  private HttpURLConnection open(URL url, Proxy proxy) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
    conn.setConnectTimeout(timeout);
    conn.setReadTimeout(timeout);
    conn.setInstanceFollowRedirects(false);
    boolean viaProxy = proxy.type() == Proxy.Type.HTTP && proxyServer.length() > 0 && firewallHost.length() == 0;
    final String user = viaProxy ? proxyUser : firewallUser;
    final String password = viaProxy ? proxyPassword : firewallPassword;
    if (user != null && user.length() > 0 && !"NONE".equalsIgnoreCase(proxyAuthScheme)) {
      conn.setAuthenticator(new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          if (getRequestorType() != RequestorType.PROXY) return null;
          return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
        }
      });
    }
    if (conn instanceof HttpsURLConnection && listener instanceof StorageEventListener)
      ((HttpsURLConnection) conn).setSSLSocketFactory(certificateCheck());
    return conn;
  }

  /** The proxy of a request: the firewall, then the proxy server, then the system's proxy when auto-detected. */
  private Proxy proxyFor(URL url) throws Exception {
    if (firewallHost != null && firewallHost.length() > 0 && firewallType.length() > 0 && !firewallType.equals("NONE")) {
      boolean socks = firewallType.startsWith("SOCKS");
      int port = firewallPort > 0 ? firewallPort : (socks ? 1080 : 80);
      return new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress(firewallHost, port));
    }
    if (proxyServer != null && proxyServer.length() > 0)
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
    if (proxyAutoDetect) {
      List<Proxy> found = ProxySelector.getDefault().select(url.toURI());
      if (!found.isEmpty()) return found.get(0);
    }
    return Proxy.NO_PROXY;
  }

  /** TLS that checks the server's certificate with the platform's trust store, then asks the listener. */
  private javax.net.ssl.SSLSocketFactory certificateCheck() throws Exception {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    X509TrustManager platform = null;
    for (TrustManager tm : tmf.getTrustManagers())
      if (tm instanceof X509TrustManager) platform = (X509TrustManager) tm;
    final X509TrustManager trust = platform;
    final StorageEventListener events = (StorageEventListener) listener;
    TrustManager check = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trust.checkClientTrusted(chain, authType);
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String status = "OK";
        boolean[] accept = { true };
        try {
          trust.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
          accept[0] = false;
          status = e.getMessage();
        }
        X509Certificate cert = chain[0];
        events.onServerCertificate(cert.getEncoded(), cert.getSubjectX500Principal().getName(),
            cert.getIssuerX500Principal().getName(), status, accept);
        if (!accept[0])
          throw new CertificateException("The server certificate was not accepted: " + status);
      }

      public X509Certificate[] getAcceptedIssuers() {
        return trust.getAcceptedIssuers();
      }
    };
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(null, new TrustManager[] { check }, null);
    return ctx.getSocketFactory();
  }

  // ---------------------------------------------------------------------------------------
  // helpers and events

  /** URI-encodes a path, keeping the unreserved characters and "/". */
  static String encodePath(String path) {
    StringBuilder sb = new StringBuilder();
    for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0)
        sb.append(c);
      else
        sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
    }
    return sb.toString();
  }

  static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
    return sb.toString();
  }

  static byte[] readAll(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in == null) return out.toByteArray();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    in.close();
    return out.toByteArray();
  }

  private void fireLog(String line) {
    if (listener instanceof StorageEventListener) ((StorageEventListener) listener).onLog(0, line, "");
    else if (listener instanceof ClientEventListener) ((ClientEventListener) listener).onLogText(line);
  }

  private void fireHeader(String name, String value) {
    if (listener instanceof StorageEventListener) ((StorageEventListener) listener).onHeader(name, value);
    else if (listener instanceof ClientEventListener) ((ClientEventListener) listener).onHeader(name, value);
  }

  private void fireError(int status, String message) {
    if (listener instanceof StorageEventListener) ((StorageEventListener) listener).onError(status, message);
    else if (listener instanceof ClientEventListener) ((ClientEventListener) listener).onInfoText(status, message, "");
  }

  private void fireEnd(int status) {
    if (listener instanceof StorageEventListener) ((StorageEventListener) listener).onTransferEnd(status);
    else if (listener instanceof ClientEventListener) ((ClientEventListener) listener).onStatusText(status, "HTTP " + status);
  }
}
