/*
 * Stand-in for the licence server that LicenseActivator downloads licence data from
 * (http://license.example/lic/). It always refuses: every request gets the error form of the
 * answer, a manual activation address on the first line and the reason on the next, and never
 * licence data. LicenseActivator reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the address in the code stays as it is.
 */
package licstub;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenceStub {
  private final HttpServer http;
  /** The query strings of the requests received, in order. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  private LicenceStub(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", exchange -> {
      requests.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
      byte[] body = ("http://license.example/activate\r\nThis licence server issues no licences.\r\n")
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    http.start();
  }

  public static LicenceStub start(int port) throws IOException { return new LicenceStub(port); }

  public int port() { return http.getAddress().getPort(); }

  public void stop() { http.stop(0); }

  public static void main(String[] args) throws IOException {
    LicenceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8556);
    System.out.println("licence stand-in on 127.0.0.1:" + stub.port() + " (refuses every request)");
  }
}
