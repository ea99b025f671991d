/*
 * Stand-in for the CRM organization service, used to run the driver here; it is no product of its own.
 * A plain JDK HTTP server on 127.0.0.1 that answers the SOAP 2011 organization service
 * (/XRMServices/2011/Organization.svc) and the discovery service (Discovery.svc) from the in-memory Store,
 * and issues OAuth tokens (POST to any path ending in /token; a GET to a path ending in /authorize signs the Admin user
 * in for the client and redirects with a code that /token takes back). A SOAP call carries a token as Bearer, signs in with
 * NTLM, or carries a token of the security token service in its WS-Security header (SignIn has the sign-in pieces).
 * The client credentials are the secret, or a client assertion (a JWT) signed with the certificate registered for the client.
 * Start: java [-Dcrmstub.https=PORT] [-Dcrmstub.clientcert=CERTFILE] crmstub.CrmStub PORT [CLIENT_ID CLIENT_SECRET]; in a test:
 * CrmStub s = CrmStub.start(0); s.https(443) to serve HTTPS too; s.clientCert(CERTFILE); ... s.stop().
 */
package crmstub;

import static crmstub.Store.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import crmstub.Store.*;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class CrmStub {
  static final String VERSION = "9.2.0.0", SERVICES = "http://schemas.microsoft.com/xrm/2011/Contracts/Services",
      NS = " xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\""
          + " xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\""
          + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\""
          + " xmlns:g=\"http://schemas.microsoft.com/2003/10/Serialization/\" xmlns:r=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\""
          + " xmlns:m=\"http://schemas.microsoft.com/xrm/2011/Metadata\" xmlns:e=\"http://schemas.microsoft.com/xrm/2012/Contracts\"";

  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final Store store = new Store();
  private final Map<String, Object[]> tokens = new ConcurrentHashMap<>(); // token ("r:" refresh token, "c:" code) -> {user id, expiry[, proof key or redirect]}
  private final Map<String, byte[]> challenges = new ConcurrentHashMap<>(); // client address -> its NTLM challenge
  private HttpServer https;
  private final SecureRandom random = new SecureRandom();
  private String clientId = "crm-stub", secret = "crm-stub-secret";
  private int lifetime = 3600; // seconds an access token is valid
  private X509Certificate clientCert; // the certificate registered for the client: it verifies the client's assertions

  private CrmStub(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(pool);
    http.start();
  }

  /** Starts the stand-in on the port (0: any free port) of 127.0.0.1. */
  public static CrmStub start(int port) throws IOException { return new CrmStub(port); }

  /**
   * Serves the stand-in over HTTPS too, on the port of 127.0.0.1 (443 for the sign-in hosts that a hosts file points
   * here), and returns the PEM file of its certificate, which the driver trusts through SSLServerCert.
   */
  public String https(int port) throws Exception {
    Path dir = Path.of(System.getProperty("java.io.tmpdir"), "crm-stub-tls");
    HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.setHttpsConfigurator(new HttpsConfigurator(SignIn.tls(dir)));
    s.createContext("/", this::handle);
    s.setExecutor(pool);
    s.start();
    https = s;
    return dir.resolve("stub.pem").toString();
  }

  /** Registers the certificate (PEM or DER file) of the client, whose private key signs its client assertions. */
  public void clientCert(Path file) throws Exception {
    try (var in = java.nio.file.Files.newInputStream(file)) { clientCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in); }
  }

  /** The seconds that the access tokens issued from now on are valid. */
  public void tokenLifetime(int seconds) { lifetime = seconds; }

  public void stop() {
    if (https != null) https.stop(0);
    http.stop(0);
    pool.shutdownNow();
  }

  public int port() { return http.getAddress().getPort(); }

  public String url() { return "http://127.0.0.1:" + port(); }

  /** An access token of the Admin user, as the token endpoint issues it. */
  public String token() { return issue(store.adminId, false)[0]; }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: java crmstub.CrmStub PORT [CLIENT_ID CLIENT_SECRET]");
      System.exit(2);
    }
    CrmStub s = start(Integer.parseInt(args[0]));
    if (args.length > 2) { s.clientId = args[1]; s.secret = args[2]; }
    if (System.getProperty("crmstub.clientcert") != null) s.clientCert(Path.of(System.getProperty("crmstub.clientcert")));
    System.out.println("CRM stand-in listening on " + s.url());
    if (System.getProperty("crmstub.https") != null)
      System.out.println("and on https://127.0.0.1:" + System.getProperty("crmstub.https") + ", certificate " + s.https(Integer.parseInt(System.getProperty("crmstub.https"))));
  }

  private void handle(HttpExchange x) throws IOException {
    try {
      String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String base = (x instanceof HttpsExchange ? "https://" : "http://") + x.getRequestHeaders().getFirst("Host");
      boolean post = x.getRequestMethod().equals("POST"), disco = path.contains("/XRMServices/2011/Discovery.svc");
      if (post && path.endsWith("/token")) {
        tokenEndpoint(x, body, base + path);
        return;
      }
      if (!post && path.endsWith("/authorize")) {
        authorize(x, form(String.valueOf(x.getRequestURI().getRawQuery())));
        return;
      }
      if (post && (path.endsWith("/usernamemixed") || path.endsWith("/RST2.srf"))) {
        sts(x, body);
        return;
      }
      if (post && path.endsWith("/GetUserRealm.srf")) {
        String login = form(body).get("login");
        send(x, 200, "text/xml", SignIn.realm(login, store.user(login) != null));
        return;
      }
      if (!post && (path.endsWith("/Organization.svc") && query != null && query.startsWith("wsdl") || path.endsWith("/trust/mex"))) {
        send(x, 200, "text/xml", path.endsWith("/mex") ? SignIn.mex(base) : query.equals("wsdl") ? SignIn.wsdl(base) : SignIn.policy(base));
        return;
      }
      if (!post || !disco && !path.contains("/XRMServices/2011/Organization.svc")) {
        send(x, 404, "text/plain", "No service at " + path);
        return;
      }
      String type = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Content-Type"), "text/xml").split(";")[0].trim();
      Object[] t = caller(x, type, body);
      if (t == null) return;
      String out;
      try {
        synchronized (store) {
          out = soap(disco, x.getRequestHeaders().getFirst("SOAPAction"), body, (String) t[0]);
        }
      } catch (RuntimeException e) {
        fault(x, 500, type, e instanceof Fault g ? g : new Fault(BAD, String.valueOf(e)));
        return;
      }
      send(x, 200, type, env(out));
    } catch (RuntimeException e) {
      send(x, 500, "text/plain", String.valueOf(e));
    }
  }

  private void fault(HttpExchange x, int status, String type, Fault f) throws IOException {
    send(x, status, type, env("<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en-US\">" + esc(f.getMessage())
        + "</s:Text></s:Reason><s:Detail><OrganizationServiceFault xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">"
        + faultBody(f, "") + "</OrganizationServiceFault></s:Detail></s:Fault>"));
  }

  /**
   * The caller of a service request, {user id, expiry}: the user of its Bearer token, of its NTLM exchange (over
   * HTTP, also when offered as Negotiate) or of the issued token in its WS-Security header, whose signature must
   * hold where the token has a proof key. Null once the request has been answered (a challenge or a refusal).
   */
  private Object[] caller(HttpExchange x, String type, String body) throws IOException {
    String h = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Authorization"), ""), scheme = h.split(" ")[0];
    Object[] t = null;
    if (scheme.equalsIgnoreCase("NTLM") || scheme.equalsIgnoreCase("Negotiate")) {
      byte[] m = Base64.getDecoder().decode(h.substring(scheme.length()).trim()), c;
      String peer = String.valueOf(x.getRemoteAddress()), user;
      if (SignIn.ntlmType(m) == 1) {
        random.nextBytes(c = new byte[8]);
        challenges.put(peer, c);
        x.getResponseHeaders().set("WWW-Authenticate", scheme + " " + Base64.getEncoder().encodeToString(SignIn.challenge(c)));
        send(x, 401, "text/plain", "");
        return null;
      }
      c = challenges.remove(peer);
      synchronized (store) {
        user = SignIn.ntlmType(m) == 3 ? store.user(SignIn.user(m)) : null;
      }
      if (user != null && c != null && SignIn.proves(m, c, secret)) return new Object[] {user, Long.MAX_VALUE};
      send(x, 401, "text/plain", SignIn.ntlmType(m) == 3 ? "The user name or password is incorrect."
          : "A " + scheme + " token of another mechanism than NTLM (such as Kerberos) is refused: this server has no Kerberos realm.");
      return null;
    }
    String head = body.substring(0, Math.max(0, body.indexOf("Body>")));
    if (scheme.equalsIgnoreCase("Bearer")) t = tokens.get(h.substring(7).trim());
    else if (head.contains("CipherValue>")) {
      t = tokens.get(match(head, "CipherValue>([^<]*)<"));
      if (t != null && t.length > 2 && !signed(head, (String) t[2])) {
        fault(x, 500, type, new Fault(BAD, "The signature of the message's security header is not valid."));
        return null;
      }
    }
    if (t != null && (long) t[1] >= System.currentTimeMillis()) return t;
    x.getResponseHeaders().add("WWW-Authenticate", "Bearer authorization_uri=" + url() + "/oauth2/authorize");
    x.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
    x.getResponseHeaders().add("WWW-Authenticate", "NTLM");
    send(x, 401, "text/plain", "");
    return null;
  }

  /** The header's signature: the SHA-1 digest of its timestamp and the HMAC-SHA1, under the proof key, of its signed info. */
  private static boolean signed(String head, String key) {
    try {
      String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(match(head, "(<u:Timestamp[\\s\\S]*?</u:Timestamp>)").getBytes(StandardCharsets.UTF_8)));
      byte[] mac = SignIn.hmac("HmacSHA1", Base64.getDecoder().decode(key), match(head, "(<SignedInfo[\\s\\S]*?</SignedInfo>)").getBytes(StandardCharsets.UTF_8));
      return digest.equals(match(head, "DigestValue>([^<]*)<")) && Base64.getEncoder().encodeToString(mac).equals(match(head, "SignatureValue>([^<]*)<"));
    } catch (Exception e) {
      return false;
    }
  }

  private static String match(String s, String regex) {
    Matcher m = Pattern.compile(regex).matcher(s);
    return m.find() ? m.group(1).trim() : "";
  }

  /** The security token service (a WS-Trust 1.3 username endpoint, and the online sign-in's RST2.srf): a token for a user's UsernameToken. */
  private void sts(HttpExchange x, String body) throws IOException {
    Element env = xml(body), ut = kid(kid(kid(env, "Header"), "Security"), "UsernameToken"), rst = kid(kid(env, "Body"), "RequestSecurityToken");
    String user;
    synchronized (store) {
      user = store.user(txt(kid(ut, "Username")));
    }
    if (rst == null || user == null || !secret.equals(txt(kid(ut, "Password")))) {
      fault(x, 500, "application/soap+xml", new Fault("wst:FailedAuthentication", "Authentication failure: the user name or password is not valid."));
      return;
    }
    byte[] k = new byte[32];
    random.nextBytes(k);
    String token = tok(), key = String.valueOf(txt(kid(rst, "KeyType"))).endsWith("/SymmetricKey") ? Base64.getEncoder().encodeToString(k) : null;
    long expiry = System.currentTimeMillis() + lifetime * 1000L;
    tokens.put(token, key == null ? new Object[] {user, expiry} : new Object[] {user, expiry, key});
    send(x, 200, "application/soap+xml", env(SignIn.answer(body.contains(SignIn.TRUST13), token, "_" + UUID.randomUUID(), key)));
  }

  private static String env(String body) { return "<s:Envelope" + NS + "><s:Body>" + body + "</s:Body></s:Envelope>"; }

  private static String faultBody(Fault f, String p) {
    return el(p + "ErrorCode", f.code) + "<" + p + "ErrorDetails/>" + el(p + "Message", f.getMessage()) + el(p + "Timestamp", Instant.now());
  }

  private static void send(HttpExchange x, int code, String type, String body) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    x.getResponseBody().write(b);
    x.close();
  }

  // OAuth 2.0 token endpoint: client_credentials (the app user), password (a user's domainname and the secret), refresh_token,
  // authorization_code (a code of /authorize, once, with the same redirect_uri).

  /** The authorization endpoint: the Admin user consents for the client; the code goes to redirect_uri with the state. */
  private void authorize(HttpExchange x, Map<String, String> q) throws IOException {
    String redirect = q.get("redirect_uri");
    if (!"code".equals(q.get("response_type")) || !clientId.equals(q.get("client_id")) || redirect == null) {
      send(x, 400, "text/plain", "unauthorized_client: response_type=code, the client_id and a redirect_uri are required");
      return;
    }
    String code = tok();
    tokens.put("c:" + code, new Object[] {store.adminId, System.currentTimeMillis() + 600_000L, redirect});
    x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
        + (q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : ""));
    send(x, 302, "text/plain", "");
  }

  private void tokenEndpoint(HttpExchange x, String body, String url) throws IOException {
    Map<String, String> f = form(body);
    String h = x.getRequestHeaders().getFirst("Authorization");
    if (h != null && h.startsWith("Basic ")) {
      String[] c = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
      f.putIfAbsent("client_id", c[0]);
      if (c.length > 1) f.putIfAbsent("client_secret", c[1]);
    }
    String grant = f.getOrDefault("grant_type", ""), user = null, why = null;
    synchronized (store) {
      switch (grant) {
        case "client_credentials" -> user = clientId.equals(f.get("client_id"))
            && (f.containsKey("client_assertion") ? (why = assertion(f, url)) == null : secret.equals(f.get("client_secret"))) ? store.appId : null;
        case "password" -> user = secret.equals(f.get("password")) ? store.user(f.get("username")) : null;
        case "refresh_token" -> user = tokens.containsKey("r:" + f.get("refresh_token")) ? (String) tokens.get("r:" + f.get("refresh_token"))[0] : null;
        case "authorization_code" -> {
          Object[] c = tokens.remove("c:" + f.get("code"));
          boolean ok = c != null && (long) c[1] > System.currentTimeMillis() && clientId.equals(f.get("client_id"))
              && secret.equals(f.get("client_secret")) && c[2].equals(f.get("redirect_uri"));
          user = ok ? (String) c[0] : null;
        }
        default -> {
          send(x, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
          return;
        }
      }
    }
    if (user == null) {
      boolean client = grant.equals("client_credentials");
      send(x, 400, "application/json", "{\"error\":\"" + (client ? "invalid_client" : "invalid_grant") + "\",\"error_description\":\""
          + (client ? (why != null ? why : "The client id or secret is not valid.") : grant.equals("password") ? "The user name or password is not valid." : "The refresh token is not valid.") + "\"}");
      return;
    }
    String[] t = issue(user, !grant.equals("client_credentials"));
    send(x, 200, "application/json", "{\"token_type\":\"Bearer\",\"expires_in\":" + lifetime + ",\"access_token\":\"" + t[0] + "\""
        + (t[1] == null ? "" : ",\"refresh_token\":\"" + t[1] + "\"") + "}");
  }

  /** Why a client assertion is refused, null when it is valid: a JWT bearer assertion whose issuer is the client, not expired,
   *  for this token url, its RS256 signature verified with the client's certificate. */
  private String assertion(Map<String, String> f, String url) {
    String[] p = f.get("client_assertion").split("\\.");
    if (!"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(f.get("client_assertion_type")) || p.length != 3) return "The client assertion is not a JWT bearer assertion.";
    try {
      String head = new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8), claims = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
      if (!clientId.equals(claim(claims, "iss"))) return "The client assertion's issuer is not the client id.";
      if (!claim(claims, "exp").matches("\\d+") || Long.parseLong(claim(claims, "exp")) * 1000 < System.currentTimeMillis()) return "The client assertion has expired.";
      if (!url.equals(claim(claims, "aud"))) return "The client assertion's audience is not the token url " + url + ".";
      if (clientCert == null) return "No certificate is registered for the client.";
      Signature s = Signature.getInstance("SHA256withRSA");
      s.initVerify(clientCert.getPublicKey());
      s.update((p[0] + "." + p[1]).getBytes(StandardCharsets.US_ASCII));
      if ("RS256".equals(claim(head, "alg")) && s.verify(Base64.getUrlDecoder().decode(p[2]))) return null;
    } catch (IllegalArgumentException e) {
      return "The client assertion is not a JWT bearer assertion.";
    } catch (java.security.GeneralSecurityException e) { // not an RSA signature of the certificate's key
    }
    return "The client assertion's signature does not verify against the certificate registered for the client.";
  }

  /** A string or number member of a flat JSON object, "" when it is absent. */
  private static String claim(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(\\d+))").matcher(json);
    return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1).replaceAll("\\\\(.)", "$1");
  }

  private static Map<String, String> form(String body) {
    Map<String, String> f = new HashMap<>();
    for (String p : body.split("&")) {
      int i = p.indexOf('=');
      if (i > 0) f.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
    }
    return f;
  }

  private String[] issue(String user, boolean refresh) {
    String[] t = {tok(), refresh ? tok() : null};
    tokens.put(t[0], new Object[] {user, System.currentTimeMillis() + lifetime * 1000L});
    if (refresh) tokens.put("r:" + t[1], new Object[] {user, Long.MAX_VALUE});
    return t;
  }

  private String tok() {
    byte[] b = new byte[32];
    random.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  // SOAP messages.

  private String soap(boolean disco, String action, String body, String user) {
    Element env = xml(body), op = kid(kid(env, "Body"), null);
    if (op == null) throw new Fault(BAD, "The message has no SOAP body.");
    String name = ln(op);
    if (action == null) action = txt(kid(kid(env, "Header"), "Action"));
    if (action != null && !action.isBlank() && !action.replace("\"", "").trim().endsWith("/" + name))
      throw new Fault(BAD, "The SOAP action " + action + " does not match the message " + name + ".");
    String caller = txt(kid(kid(env, "Header"), "CallerId"));
    if (caller != null && !caller.isEmpty()) store.row(store.def("systemuser"), user = norm(caller)); // impersonation
    if (disco) {
      if (!name.equals("Execute") || !reqName(kid(op, "request")).equals("RetrieveOrganizations"))
        throw new Fault(BAD, "The discovery service has no operation " + name + ".");
      String org = (String) store.row(store.def("organization"), store.orgId).get("name");
      return "<ExecuteResponse xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Discovery\"><ExecuteResult i:type=\"RetrieveOrganizationsResponse\">"
          + "<Details><OrganizationDetail>" + el("FriendlyName", org) + el("OrganizationId", store.orgId) + el("OrganizationVersion", VERSION)
          + el("State", "Enabled") + el("UniqueName", org) + el("UrlName", org) + "</OrganizationDetail></Details></ExecuteResult></ExecuteResponse>";
    }
    String res;
    switch (name) {
      case "Execute" -> {
        Element rq = kid(op, "request");
        String rn = reqName(rq);
        res = "<ExecuteResult i:type=\"a:" + rn + "Response\">" + el("a:ResponseName", rn) + "<a:Results>" + execute(rn, rq, user) + "</a:Results></ExecuteResult>";
      }
      case "RetrieveMultiple" -> res = "<RetrieveMultipleResult>" + query(kid(op, "query"), user) + "</RetrieveMultipleResult>";
      case "Retrieve" -> {
        Def d = store.def(txt(kid(op, "entityName")));
        String id = norm(String.valueOf(txt(kid(op, "id"))));
        Map<String, Object> r = store.row(d, id);
        StringBuilder s = new StringBuilder();
        store.entity(s, "RetrieveResult", d.name, id, store.cols(d, r, columns(d, kid(op, "columnSet"))), r.get("versionnumber"));
        res = s.toString();
      }
      case "Create" -> {
        E e = entity(kid(op, "entity"));
        res = el("CreateResult", store.create(e.name, e.id, e.vals, user));
      }
      case "Update" -> {
        E e = entity(kid(op, "entity"));
        store.update(e.name, e.required(), e.vals);
        res = "";
      }
      case "Delete" -> {
        store.delete(txt(kid(op, "entityName")), norm(String.valueOf(txt(kid(op, "id")))));
        res = "";
      }
      default -> throw new Fault(BAD, "The organization service has no operation " + name + ".");
    }
    return "<" + name + "Response xmlns=\"" + SERVICES + "\">" + res + "</" + name + "Response>";
  }

  /** The request name of an Execute request: its RequestName, which must agree with its type. */
  private static String reqName(Element rq) {
    if (rq == null) throw new Fault(BAD, "The Execute message has no request.");
    String n = txt(kid(rq, "RequestName")), t = type(rq);
    if (n == null || n.isEmpty()) n = t.replaceFirst("Request$", "");
    if (!t.isEmpty() && !t.equals(n + "Request")) throw new Fault(BAD, "The request type " + t + " does not match the request name " + n + ".");
    return n;
  }

  private String execute(String rn, Element rq, String user) {
    Map<String, Element> p = new HashMap<>();
    for (Element kv : kids(kid(rq, "Parameters"), "KeyValuePairOfstringanyType")) p.put(txt(kid(kv, "key")), kid(kv, "value"));
    switch (rn) {
      case "Create": {
        E e = entity(need(p, "Target"));
        return kv("id", "guid", store.create(e.name, e.id, e.vals, user));
      }
      case "Update": {
        E e = entity(need(p, "Target"));
        store.update(e.name, e.required(), e.vals);
        return "";
      }
      case "Delete": {
        Ref t = ref(need(p, "Target"));
        store.delete(t.entity(), t.id());
        return "";
      }
      case "Upsert": {
        E e = entity(need(p, "Target"));
        Def d = store.def(e.name);
        String id = e.id != null ? e.id : e.keys.isEmpty() ? null : store.byKey(d, e.keys);
        boolean created = id == null || !d.rows.containsKey(id);
        if (created) {
          e.vals.putAll(e.keys);
          id = store.create(d.name, id, e.vals, user);
        } else store.update(d.name, id, e.vals);
        return kv("RecordCreated", "boolean", created) + kv("Target", "EntityReference", new Ref(id, d.name));
      }
      case "ExecuteMultiple":
        return multiple(p, user);
      case "Assign": {
        Ref t = ref(need(p, "Target"));
        store.update(t.entity(), t.id(), Store.map("ownerid", ref(need(p, "Assignee"))));
        return "";
      }
      case "SetState":
        store.setState(ref(need(p, "EntityMoniker")), Long.parseLong(txt(kid(need(p, "State"), "Value"))),
            Long.parseLong(txt(kid(need(p, "Status"), "Value"))));
        return "";
      case "Associate", "Disassociate": {
        List<Ref> related = new ArrayList<>();
        for (Element r : kids(need(p, "RelatedEntities"), "EntityReference")) related.add(ref(r));
        store.associate(ref(need(p, "Target")), txt(kid(need(p, "Relationship"), "SchemaName")), related, rn.equals("Associate"));
        return "";
      }
      case "AddItemCampaign":
        return kv("CampaignItemId", "guid", store.campaignItem(id(p, "CampaignId"), id(p, "EntityId"), txt(need(p, "EntityName")), true));
      case "RemoveItemCampaign":
        store.campaignItem(id(p, "CampaignId"), id(p, "EntityId"), null, false);
        return "";
      case "AddMemberList":
        return kv("Id", "guid", store.member(id(p, "ListId"), id(p, "EntityId"), true));
      case "RemoveMemberList":
        store.member(id(p, "ListId"), id(p, "EntityId"), false);
        return "";
      case "RetrieveMultiple":
        return kvx("EntityCollection", "a:EntityCollection", query(need(p, "Query"), user));
      case "RetrieveAllEntities": {
        StringBuilder s = new StringBuilder();
        for (Def d : store.defs.values()) s.append("<m:EntityMetadata>").append(store.meta(d, false)).append("</m:EntityMetadata>");
        return kvx("EntityMetadata", "m:ArrayOfEntityMetadata", s);
      }
      case "RetrieveEntity":
        return kvx("EntityMetadata", "m:EntityMetadata", store.meta(store.def(txt(need(p, "LogicalName"))), true));
      case "RetrieveAllOptionSets": {
        StringBuilder s = new StringBuilder();
        for (Opts o : store.globals.values()) s.append(store.options(o, "m:OptionSetMetadataBase i:type=\"m:OptionSetMetadata\""));
        return kvx("OptionSetMetadata", "m:ArrayOfOptionSetMetadataBase", s);
      }
      case "InsertOptionValue": {
        Opts o = opts(p);
        String v = txt(p.get("Value"));
        long value = v == null ? o.labels.keySet().stream().max(Long::compare).orElse(0L) + 1 : Long.parseLong(v);
        if (o.labels.containsKey(value)) throw new Fault(DUP, "The option set " + o.name + " already has the value " + value + ".");
        o.labels.put(value, label(need(p, "Label")));
        return kv("NewOptionValue", "int", value);
      }
      case "UpdateOptionValue", "DeleteOptionValue": {
        Opts o = opts(p);
        long value = Long.parseLong(txt(need(p, "Value")));
        if (!o.labels.containsKey(value)) throw new Fault(NOT_FOUND, "The option set " + o.name + " has no value " + value + ".");
        if (rn.startsWith("Delete")) o.labels.remove(value);
        else if (label(p.get("Label")) != null) o.labels.put(value, label(p.get("Label")));
        return "";
      }
      case "UpdateOptionSet": {
        Element os = need(p, "OptionSet");
        Opts o = store.globals.get(String.valueOf(txt(kid(os, "Name"))).toLowerCase());
        if (o == null) throw new Fault(NOT_FOUND, "There is no global option set " + txt(kid(os, "Name")) + ".");
        if (label(kid(os, "DisplayName")) != null) o.label = label(kid(os, "DisplayName"));
        return "";
      }
      case "CreateOptionSet": {
        Element os = need(p, "OptionSet");
        String n = String.valueOf(txt(kid(os, "Name"))).toLowerCase();
        if (store.globals.containsKey(n)) throw new Fault(DUP, "The global option set " + n + " already exists.");
        Opts o = new Opts(n, label(kid(os, "DisplayName")), "Picklist", true, "");
        for (Element om : kids(kid(os, "Options"), "OptionMetadata")) o.labels.put(Long.parseLong(txt(kid(om, "Value"))), label(kid(om, "Label")));
        store.globals.put(n, o);
        return kv("OptionSetId", "guid", UUID.nameUUIDFromBytes(n.getBytes(StandardCharsets.UTF_8)).toString());
      }
      case "PublishXml", "PublishAllXml":
        return "";
      case "CreateAttribute":
        return kv("AttributeId", "guid", createAttribute(store.def(txt(need(p, "EntityName"))), need(p, "Attribute")));
      case "RetrieveVersion":
        return kv("Version", "string", VERSION);
      case "RetrieveEntityChanges":
        return changes(p);
      case "ExecuteWorkflow":
        return kv("Id", "guid", store.workflow(id(p, "WorkflowId"), id(p, "EntityId"), user));
      case "WhoAmI": {
        Object bu = store.row(store.def("systemuser"), user).get("businessunitid");
        return kv("UserId", "guid", user) + kv("BusinessUnitId", "guid", bu instanceof Ref b ? b.id() : ZERO) + kv("OrganizationId", "guid", store.orgId);
      }
      default:
        throw new Fault(BAD, "Unrecognized request name: " + rn + ".");
    }
  }

  /** ExecuteMultiple: runs the requests in order, stopping at the first fault unless ContinueOnError. */
  private String multiple(Map<String, Element> p, String user) {
    Element set = p.get("Settings");
    boolean go = "true".equals(txt(kid(set, "ContinueOnError"))), all = !"false".equals(txt(kid(set, "ReturnResponses"))), faulted = false;
    StringBuilder s = new StringBuilder();
    int i = 0;
    for (Element r : kids(need(p, "Requests"), null)) {
      String rn = null, out = null;
      Fault f = null;
      try {
        rn = reqName(r);
        if (rn.equals("ExecuteMultiple")) throw new Fault(BAD, "ExecuteMultiple cannot contain an ExecuteMultiple request.");
        out = execute(rn, r, user);
      } catch (RuntimeException e) {
        f = e instanceof Fault g ? g : new Fault(BAD, String.valueOf(e));
      }
      if (f != null || all)
        s.append("<e:ExecuteMultipleResponseItem>").append(f == null ? "<e:Fault i:nil=\"true\"/>" : "<e:Fault>" + faultBody(f, "a:") + "</e:Fault>")
            .append(el("e:RequestIndex", i)).append(f != null ? "<e:Response i:nil=\"true\"/>"
                : "<e:Response>" + el("a:ResponseName", rn) + "<a:Results>" + out + "</a:Results></e:Response>")
            .append("</e:ExecuteMultipleResponseItem>");
      i++;
      faulted |= f != null;
      if (f != null && !go) break;
    }
    return kv("IsFaulted", "boolean", faulted) + kvx("Responses", "e:ExecuteMultipleResponseItemCollection", s);
  }

  /** RetrieveEntityChanges: records changed or deleted since the DataVersion, in version order, paged by the cookie. */
  @SuppressWarnings("unchecked")
  private String changes(Map<String, Element> p) {
    Def d = store.def(txt(need(p, "EntityName")));
    if (!d.tracked) throw new Fault(BAD, "The entity " + d.name + " is not enabled for change tracking.");
    String dv = txt(p.get("DataVersion")), ck = txt(kid(p.get("PageInfo"), "PagingCookie"));
    long since, from;
    int size;
    try {
      since = dv == null || dv.isEmpty() ? -1 : Long.parseLong(dv.split("!")[0].trim());
      from = ck == null || ck.isEmpty() ? since : Long.parseLong(ck);
      size = Integer.parseInt(Objects.requireNonNullElse(txt(kid(p.get("PageInfo"), "Count")), "5000"));
    } catch (NumberFormatException e) {
      throw new Fault(BAD, "Invalid data version or paging cookie: " + e.getMessage());
    }
    List<String> cols = columns(d, p.get("Columns"));
    TreeMap<Long, Object[]> ch = new TreeMap<>();
    for (Map.Entry<String, Map<String, Object>> r : d.rows.entrySet())
      if ((Long) r.getValue().get("versionnumber") > from) ch.put((Long) r.getValue().get("versionnumber"), new Object[] {r.getKey(), r.getValue()});
    if (since >= 0) for (Object[] x : store.removed) if (x[0].equals(d.name) && (Long) x[2] > from) ch.put((Long) x[2], new Object[] {x[1], null});
    StringBuilder s = new StringBuilder("<b:value i:type=\"a:BusinessEntityChanges\"><a:Changes>");
    int n = 0;
    long last = from;
    for (Map.Entry<Long, Object[]> c : ch.entrySet()) {
      if (n++ == size) break;
      String id = (String) c.getValue()[0];
      last = c.getKey();
      if (c.getValue()[1] != null) {
        s.append("<a:anyType i:type=\"a:NewOrUpdatedItem\">");
        store.entity(s, "a:NewOrUpdatedEntity", d.name, id, store.cols(d, (Map<String, Object>) c.getValue()[1], cols), last);
        s.append("<a:Type>NewOrUpdated</a:Type></a:anyType>");
      } else
        s.append("<a:anyType i:type=\"a:RemovedOrDeletedItem\"><a:RemovedItem>").append(el("a:Id", id)).append(el("a:LogicalName", d.name))
            .append(el("a:RowVersion", last)).append("</a:RemovedItem><a:Type>RemoveOrDeleted</a:Type></a:anyType>");
    }
    boolean more = n > size;
    String token = store.version + "!" + DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").format(LocalDateTime.now(ZoneOffset.UTC));
    s.append("</a:Changes>").append(el("a:DataToken", token)).append(el("a:MoreRecords", more)).append(el("a:PagingCookie", more ? last : ""));
    return kv("EntityChanges", s.append("</b:value>").toString());
  }

  private String query(Element q, String user) {
    if (q == null) throw new Fault(BAD, "The query is missing.");
    String t = type(q);
    Element fetch = t.equals("FetchExpression") ? xml(txt(kid(q, "Query"))) : t.equals("QueryExpression") ? Fetch.fromQuery(q) : null;
    if (fetch == null || !ln(fetch).equals("fetch")) throw new Fault(BAD, "The query of type " + t + " is not supported.");
    return new Fetch(store, user).run(fetch);
  }

  /** CreateAttribute: adds an attribute of a type the store holds, with its label, length and options. */
  private String createAttribute(Def d, Element am) {
    String type = txt(kid(am, "AttributeType")), name = txt(kid(am, "LogicalName"));
    if (type == null || type.equals("Virtual")) type = type(am).replace("AttributeMetadata", "");
    name = String.valueOf(name != null ? name : txt(kid(am, "SchemaName"))).toLowerCase();
    if (d.attrs.containsKey(name)) throw new Fault(DUP, "The attribute " + name + " already exists on " + d.name + ".");
    if (kind(type).equals("EntityReference")) throw new Fault(BAD, "A lookup attribute is created with its relationship.");
    Attr a = store.add(d, name + ":" + type);
    Element os = kid(am, "OptionSet");
    if (label(kid(am, "DisplayName")) != null) a.label = label(kid(am, "DisplayName"));
    if (txt(kid(am, "MaxLength")) != null) a.max = Integer.parseInt(txt(kid(am, "MaxLength")));
    if (os != null && a.opts != null && "true".equals(txt(kid(os, "IsGlobal")))) {
      a.opts = store.globals.get(String.valueOf(txt(kid(os, "Name"))).toLowerCase());
      if (a.opts == null) {
        d.attrs.remove(name);
        throw new Fault(NOT_FOUND, "There is no global option set " + txt(kid(os, "Name")) + ".");
      }
    } else if (os != null && a.opts != null)
      for (Element om : kids(kid(os, "Options"), "OptionMetadata")) a.opts.labels.put(Long.parseLong(txt(kid(om, "Value"))), label(kid(om, "Label")));
    return UUID.nameUUIDFromBytes((d.name + "." + name).getBytes(StandardCharsets.UTF_8)).toString();
  }

  // Request values.

  private static final class E {
    String name, id;
    Map<String, Object> vals, keys;

    String required() {
      if (id == null) throw new Fault(BAD, "The " + name + " to update has no Id.");
      return id;
    }
  }

  private E entity(Element el) {
    if (el == null) throw new Fault(BAD, "The entity is missing.");
    E e = new E();
    Def d = store.def(txt(kid(el, "LogicalName")));
    String id = txt(kid(el, "Id"));
    e.name = d.name;
    e.id = id == null || id.isEmpty() || id.equals(ZERO) ? null : norm(id);
    e.vals = values(d, kid(el, "Attributes"));
    e.keys = values(d, kid(el, "KeyAttributes"));
    return e;
  }

  private Map<String, Object> values(Def d, Element attrs) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (Element kv : kids(attrs, "KeyValuePairOfstringanyType")) {
      Attr a = store.attr(d, txt(kid(kv, "key")));
      if (a.ro) throw new Fault(BAD, "The attribute " + a.name + " of " + d.name + " cannot be set.");
      m.put(a.name, value(a, kid(kv, "value")));
    }
    return m;
  }

  /** A typed value sent for an attribute; its i:type must be the attribute's type. */
  private static Object value(Attr a, Element v) {
    if (v == null || nil(v)) return null;
    String k = kind(a.type), t = type(v), s = v.getTextContent();
    if (!k.equals(t)) throw new Fault(BAD, "Incorrect type of attribute value " + t + " for " + a.name + ", expected " + k + ".");
    try {
      switch (k) {
        case "string": return s;
        case "int", "long": return Long.parseLong(s.trim());
        case "decimal", "double": return new BigDecimal(s.trim());
        case "boolean": return s.trim().equals("1") || s.trim().equalsIgnoreCase("true");
        case "dateTime": return instant(s);
        case "guid": return norm(s);
        case "Money": return new BigDecimal(txt(kid(v, "Value")));
        case "OptionSetValue": return Long.parseLong(txt(kid(v, "Value")));
        case "EntityReference": {
          String id = txt(kid(v, "Id"));
          return id == null || id.isEmpty() ? null : new Ref(norm(id), txt(kid(v, "LogicalName")).toLowerCase());
        }
        default: {
          List<Long> l = new ArrayList<>();
          for (Element o : kids(v, "OptionSetValue")) l.add(Long.parseLong(txt(kid(o, "Value"))));
          return l.isEmpty() ? null : l;
        }
      }
    } catch (Fault e) {
      throw e;
    } catch (RuntimeException e) {
      throw new Fault(BAD, "The value of " + a.name + " is not a valid " + k + ": " + e.getMessage());
    }
  }

  private static Ref ref(Element v) {
    String id = txt(kid(v, "Id")), n = txt(kid(v, "LogicalName"));
    if (id == null || n == null) throw new Fault(BAD, "An entity reference needs an Id and a LogicalName.");
    return new Ref(norm(id), n.toLowerCase());
  }

  private static Element need(Map<String, Element> p, String key) {
    Element e = p.get(key);
    if (e == null || nil(e)) throw new Fault(BAD, "Required field '" + key + "' is missing.");
    return e;
  }

  private static String id(Map<String, Element> p, String key) { return norm(txt(need(p, key))); }

  private static String label(Element l) {
    for (Element x : kids(kid(l, "LocalizedLabels"), "LocalizedLabel")) return txt(kid(x, "Label"));
    return txt(kid(kid(l, "UserLocalizedLabel"), "Label"));
  }

  private Opts opts(Map<String, Element> p) {
    String n = txt(p.get("OptionSetName"));
    Opts o = n != null ? store.globals.get(n.toLowerCase())
        : store.attr(store.def(txt(need(p, "EntityLogicalName"))), txt(need(p, "AttributeLogicalName"))).opts;
    if (o == null) throw new Fault(NOT_FOUND, "There is no option set " + (n != null ? n : txt(p.get("AttributeLogicalName"))) + ".");
    return o;
  }

  private List<String> columns(Def d, Element cs) {
    if (cs == null || "true".equals(txt(kid(cs, "AllColumns")))) return null;
    List<String> l = new ArrayList<>();
    for (Element c : kids(kid(cs, "Columns"), null)) l.add(store.attr(d, txt(c)).name);
    return l;
  }

  private static String kv(String key, String value) {
    return "<a:KeyValuePairOfstringanyType>" + el("b:key", key) + value + "</a:KeyValuePairOfstringanyType>";
  }

  private String kv(String key, String kind, Object v) { return kv(key, store.typed("b:value", kind, v)); }

  private static String kvx(String key, String type, Object content) { return kv(key, "<b:value i:type=\"" + type + "\">" + content + "</b:value>"); }

  // XML reading: prefixes are ignored, as the driver's own parsers ignore them.

  static Element xml(String s) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return f.newDocumentBuilder().parse(new InputSource(new StringReader(String.valueOf(s)))).getDocumentElement();
    } catch (Exception e) {
      throw new Fault(BAD, "The XML could not be read: " + e.getMessage());
    }
  }

  static String ln(Node n) { return n.getNodeName().substring(n.getNodeName().indexOf(':') + 1); }

  static List<Element> kids(Element e, String name) {
    List<Element> l = new ArrayList<>();
    if (e != null)
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element x && (name == null || ln(x).equals(name))) l.add(x);
    return l;
  }

  static Element kid(Element e, String name) {
    List<Element> l = kids(e, name);
    return l.isEmpty() ? null : l.get(0);
  }

  static String att(Element e, String local) {
    NamedNodeMap m = e.getAttributes();
    for (int i = 0; i < m.getLength(); i++)
      if (ln(m.item(i)).equals(local) && !m.item(i).getNodeName().startsWith("xmlns")) return m.item(i).getNodeValue();
    return "";
  }

  static boolean nil(Element e) { return "true".equals(att(e, "nil")); }

  static String type(Element e) { String t = att(e, "type"); return t.substring(t.indexOf(':') + 1); }

  static String txt(Element e) { return e == null || nil(e) ? null : e.getTextContent().trim(); }
}
