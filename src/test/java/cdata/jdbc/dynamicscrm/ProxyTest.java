package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/** The driver's requests through a proxy (its credentials and exceptions) and through each type of firewall. */
class ProxyTest extends StubConnections {

  /**
   * A tiny relay on 127.0.0.1 that notes what it is asked: SOCKS 4 or 5 by the first byte, else one
   * HTTP proxy request (refused with 407 without the basic credentials it wants, when it wants some).
   */
  static class Relay extends Thread implements AutoCloseable {
    final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    final List<String> seen = new CopyOnWriteArrayList<>();
    final String credentials;

    Relay(String credentials) throws IOException {
      this.credentials = credentials;
      setDaemon(true);
      start();
    }

    public void run() {
      try {
        while (true) {
          Socket c = server.accept();
          new Thread(() -> serve(c)).start();
        }
      } catch (IOException e) {
        // closed
      }
    }

    @SuppressWarnings("deprecation")
    void serve(Socket c) {
      try (c; DataInputStream in = new DataInputStream(c.getInputStream()); OutputStream out = c.getOutputStream()) {
        int v = in.read(), port;
        String head = "";
        if (v == 4) {
          in.read();
          port = in.readUnsignedShort();
          in.readFully(new byte[4]);
          while (in.read() > 0) { }
          out.write(new byte[] {0, 90, 0, 0, 0, 0, 0, 0});
          seen.add("SOCKS4");
        } else if (v == 5) {
          in.readFully(new byte[in.read()]);
          out.write(new byte[] {5, 0});
          in.readFully(new byte[3]);
          int type = in.read();
          in.readFully(new byte[type == 1 ? 4 : type == 4 ? 16 : in.read()]);
          port = in.readUnsignedShort();
          out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
          seen.add("SOCKS5");
        } else {
          String[] request = ((char) v + in.readLine()).split(" ");
          String auth = "";
          for (String h; !(h = in.readLine()).isEmpty(); ) {
            if (h.toLowerCase().startsWith("proxy-authorization:")) auth = h.substring(20).trim();
            else if (!h.toLowerCase().startsWith("connection:")) head += h + "\r\n";
          }
          seen.add(request[0] + " " + request[1] + " " + auth);
          if (credentials != null && !auth.equals("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()))) {
            out.write("HTTP/1.1 407 Proxy Authentication Required\r\nContent-Length: 0\r\n\r\n".getBytes());
            return;
          }
          URL url = new URL(request[1]);
          port = url.getPort();
          // HTTP/1.0: the answer says "Connection: close", so the client does not reuse this connection
          head = request[0] + " " + url.getFile() + " HTTP/1.0\r\n" + head + "\r\n";
        }
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
          s.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
          Thread up = new Thread(() -> {
            try {
              in.transferTo(s.getOutputStream());
            } catch (IOException e) {
              // closed
            }
          });
          up.setDaemon(true);
          up.start();
          s.getInputStream().transferTo(out);
        }
      } catch (IOException e) {
        // the client or the stand-in closed
      }
    }

    public void close() throws IOException {
      server.close();
    }
  }

  static int rows(String settings) throws SQLException {
    try (Connection c = open(settings); ResultSet rs = c.createStatement().executeQuery("SELECT Name FROM Account")) {
      int n = 0;
      while (rs.next()) n++;
      return n;
    }
  }

  @Test
  void proxyCarriesTheRequestsWithItsBasicCredentialsButNotThoseOfItsExceptions() throws Exception {
    try (Relay proxy = new Relay("ann:pw")) {
      String at = ";ProxyServer=127.0.0.1;ProxyPort=" + proxy.server.getLocalPort() + ";ProxyUser=ann;ProxyPassword=";
      assertEquals(3, rows(at + "pw"));
      assertTrue(proxy.seen.toString().matches("\\[POST http://127\\.0\\.0\\.1:\\d+/XRMServices/2011/Organization\\.svc Basic YW5uOnB3.*"), proxy.seen.toString());
      SQLException refused = assertThrows(SQLException.class, () -> rows(at + "wrong"));
      assertTrue(refused.getMessage().contains("407"), refused.getMessage());
      int seen = proxy.seen.size();
      assertEquals(3, rows(at + "pw;ProxyExceptions='localhost;127.0.0.1'"));
      assertEquals(seen, proxy.seen.size());
    }
  }

  @Test
  void firewallsOfEachTypeCarryTheRequests() throws Exception {
    for (String type : new String[] {"SOCKS5", "SOCKS4", "TUNNEL"}) {
      try (Relay firewall = new Relay(type.equals("TUNNEL") ? "ann:pw" : null)) {
        assertEquals(3, rows(";FirewallType=" + type + ";FirewallServer=127.0.0.1;FirewallPort=" + firewall.server.getLocalPort()
            + (type.equals("TUNNEL") ? ";FirewallUser=ann;FirewallPassword=pw" : "")));
        assertTrue(firewall.seen.toString().startsWith("[" + (type.equals("TUNNEL") ? "POST http://127.0.0.1:" : type)), firewall.seen.toString());
      }
    }
  }
}
