package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * The local web server that receives the OAuth redirect: listens on the host and port (with TLS
 * when set), and each time the client's thread polls it (doEvents) takes one pending request and
 * gives its path (with the query string) to the client, which answers it through send and
 * closeConnection. waiting is the client's flag that it still waits for the redirect.
 */
class WebServer extends WebServerBase {
  private final DynamicsOAuth owner;
  private ServerSocket server;
  private volatile boolean waiting;
  private final Map<String, Socket> connections = new HashMap<String, Socket>();
  private int nextId;

  public WebServer(DynamicsOAuth owner, Object context) {
    this.owner = owner;
  }

  public void start(String host, int port) {
    if (isRunning()) {
      return;
    }
    try {
      InetAddress address = InetAddress.getByName(StringUtils.isNullOrEmpty(host) ? "localhost" : host);
      server = ssl ? tlsContext().getServerSocketFactory().createServerSocket(port, 50, address) : new ServerSocket(port, 50, address);
      this.host = address.getHostName();
      this.port = server.getLocalPort();
    } catch (Exception e) {
      throw new AsnException(e);
    }
  }

  private SSLContext tlsContext() throws Exception {
    PrivateKey key = certificate == null ? null : certificate.getKeyInfo().getPrivateKey();
    if (key == null) {
      throw new AsnException(105, "The web server's certificate has no private key.");
    }
    X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
    char[] password = new char[0];
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setKeyEntry("server", key, password, new java.security.cert.Certificate[] { x509 });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  public boolean isRunning() {
    return server != null && !server.isClosed();
  }

  public void stop() {
    finishListening();
    for (String id : connections.keySet().toArray(new String[0])) {
      closeConnection(id);
    }
  }

  /** Stops taking new requests. */
  public void finishListening() {
    if (server != null) {
      try {
        server.close();
      } catch (IOException e) {
        // the listener is closed either way
      }
      server = null;
    }
  }

  public boolean isWaiting() {
    return waiting;
  }

  public void setWaiting(boolean waiting) {
    this.waiting = waiting;
  }

  /** Takes one pending request, if one comes within a moment, and gives its path to the client. */
  public void doEvents() {
    if (!isRunning()) {
      return;
    }
    Socket socket;
    try {
      server.setSoTimeout(100);
      socket = server.accept();
    } catch (SocketTimeoutException e) {
      return;
    } catch (IOException e) {
      throw new AsnException(e);
    }
    String id;
    String path;
    try {
      socket.setSoTimeout(10000);
      path = readRequestPath(socket.getInputStream());
      id = String.valueOf(++nextId);
      connections.put(id, socket);
    } catch (IOException e) {
      try {
        socket.close();
      } catch (IOException ignored) {
        // the request is dropped
      }
      return;
    }
    owner.handleRedirect(id, path);
  }

  /** The target of the request line ("GET /path?query HTTP/1.1"); the headers are read past. */
  private static String readRequestPath(InputStream in) throws IOException {
    StringBuilder line = new StringBuilder();
    String requestLine = null;
    int c;
    while ((c = in.read()) != -1) {
      if (c == '\n') {
        String l = line.toString().trim();
        line.setLength(0);
        if (requestLine == null) {
          requestLine = l;
        } else if (l.isEmpty()) {
          break;
        }
      } else {
        line.append((char) c);
      }
    }
    if (requestLine == null) {
      throw new IOException("Empty request");
    }
    String[] parts = requestLine.split(" ");
    return parts.length > 1 ? parts[1] : "/";
  }

  public void send(String connectionId, byte[] data) {
    Socket socket = connections.get(connectionId);
    if (socket == null) {
      throw new AsnException(106, "No connection " + connectionId + ".");
    }
    try {
      OutputStream out = socket.getOutputStream();
      out.write(data);
      out.flush();
    } catch (IOException e) {
      throw new AsnException(e);
    }
  }

  public void closeConnection(String connectionId) {
    Socket socket = connections.remove(connectionId);
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        // the connection is gone either way
      }
    }
  }
}
