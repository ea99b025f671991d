/*
 * Stand-in for Google Cloud Storage and the metadata service of a Compute Engine instance, used to run the driver here; it
 * is no product of its own. A plain JDK HTTP server on 127.0.0.1 that answers
 * - the metadata service (with the header Metadata-Flavor: Google): /computeMetadata/v1/instance/zone, and
 *   /computeMetadata/v1/instance/service-accounts/default/token, which issues the instance's access tokens;
 * - the Cloud Storage XML API, for requests that carry such a token as Bearer: PUT /BUCKET creates a bucket, GET /BUCKET lists
 *   its objects, PUT and GET /BUCKET/OBJECT write and read an object, all kept in memory; refusals are XML Error documents.
 * Start: java gcsstub.GcsStub PORT [BUCKET...] (the buckets are created at start); in a test: GcsStub s = GcsStub.start(0,
 * "tokens"); s.object("tokens", "a.txt"); s.stop(). The driver's JVM reaches it with GCE_METADATA_HOST=127.0.0.1:PORT and
 * STORAGE_EMULATOR_HOST=http://127.0.0.1:PORT (system properties or environment variables).
 */
package gcsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class GcsStub {
  static final String ZONE = "projects/1/zones/us-central1-a"; // where the instance runs
  static final int LIFETIME = 3600; // seconds a token is valid

  private final HttpServer http;
  private final Map<String, Long> tokens = new ConcurrentHashMap<>(); // access token -> expiry (ms)
  private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>(); // bucket -> object name -> content
  private final SecureRandom random = new SecureRandom();

  private GcsStub(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", x -> {
      try {
        handle(x);
      } catch (Exception e) {
        send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
      } finally {
        x.close();
      }
    });
  }

  public static GcsStub start(int port, String... buckets) throws IOException {
    GcsStub s = new GcsStub(port);
    for (String b : buckets) s.buckets.put(b, new TreeMap<>());
    s.http.start();
    return s;
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: java gcsstub.GcsStub PORT [BUCKET...]");
      System.exit(2);
    }
    String[] names = java.util.Arrays.copyOfRange(args, 1, args.length);
    GcsStub s = start(Integer.parseInt(args[0]), names);
    System.out.println("Cloud Storage stand-in listening on http://127.0.0.1:" + s.port() + ", buckets: " + String.join(" ", names));
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** The content of an object, null when there is none. */
  public byte[] object(String bucket, String name) {
    Map<String, byte[]> b = buckets.get(bucket);
    return b == null ? null : b.get(name);
  }

  public void stop() {
    http.stop(0);
  }

  private void handle(HttpExchange x) throws IOException {
    String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
    if (path.startsWith("/computeMetadata/v1/")) {
      if (!"Google".equals(x.getRequestHeaders().getFirst("Metadata-Flavor"))) {
        send(x, 403, "text/plain", "Missing Metadata-Flavor:Google header.".getBytes(StandardCharsets.UTF_8));
      } else if (path.equals("/computeMetadata/v1/instance/zone")) {
        send(x, 200, "application/text", ZONE.getBytes(StandardCharsets.UTF_8));
      } else if (path.equals("/computeMetadata/v1/instance/service-accounts/default/token")) {
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String token = "ya29.stub-" + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        tokens.put(token, System.currentTimeMillis() + LIFETIME * 1000L);
        send(x, 200, "application/json", ("{\"access_token\":\"" + token + "\",\"expires_in\":" + LIFETIME
            + ",\"token_type\":\"Bearer\"}").getBytes(StandardCharsets.UTF_8));
      } else {
        send(x, 404, "text/plain", ("No metadata at " + path + ".").getBytes(StandardCharsets.UTF_8));
      }
      return;
    }
    String auth = x.getRequestHeaders().getFirst("Authorization");
    Long expiry = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    if (expiry == null || expiry < System.currentTimeMillis()) {
      error(x, 401, "AuthenticationRequired", "Authentication required.");
      return;
    }
    String rest = path.substring(1);
    int slash = rest.indexOf('/');
    String bucket = slash < 0 ? rest : rest.substring(0, slash), name = slash < 0 ? "" : rest.substring(slash + 1);
    Map<String, byte[]> objects = buckets.get(bucket);
    if (name.isEmpty() && method.equals("PUT")) {
      if (buckets.putIfAbsent(bucket, new TreeMap<>()) != null) {
        error(x, 409, "BucketAlreadyOwnedByYou", "Your previous request to create the named bucket succeeded and you already own it.");
      } else {
        send(x, 200, "text/plain", new byte[0]);
      }
    } else if (objects == null) {
      error(x, 404, "NoSuchBucket", "The specified bucket does not exist.");
    } else if (name.isEmpty() && method.equals("GET")) {
      StringBuilder s = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><ListBucketResult><Name>").append(xml(bucket)).append("</Name>");
      synchronized (objects) {
        for (Map.Entry<String, byte[]> e : objects.entrySet()) {
          s.append("<Contents><Key>").append(xml(e.getKey())).append("</Key><Size>").append(e.getValue().length).append("</Size></Contents>");
        }
      }
      send(x, 200, "application/xml", s.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8));
    } else if (method.equals("PUT")) {
      byte[] body = x.getRequestBody().readAllBytes();
      synchronized (objects) {
        objects.put(name, body);
      }
      send(x, 200, "text/plain", new byte[0]);
    } else if (method.equals("GET")) {
      byte[] body;
      synchronized (objects) {
        body = objects.get(name);
      }
      if (body == null) {
        error(x, 404, "NoSuchKey", "The specified key does not exist.");
      } else {
        send(x, 200, "application/octet-stream", body);
      }
    } else {
      error(x, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }
  }

  private static void error(HttpExchange x, int status, String code, String message) throws IOException {
    send(x, status, "application/xml", ("<?xml version='1.0' encoding='UTF-8'?><Error><Code>" + code + "</Code><Message>" + message
        + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
  }

  private static String xml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) x.getResponseBody().write(body);
  }
}
