package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * A small HTTP client on java.net for single GET requests: a timeout, an HTTP proxy (with its
 * credentials, auth scheme, SSL type and the hosts it is not used for), or a firewall (a tunnel
 * through an HTTP proxy, or SOCKS), and Name=Value configuration settings. It reports each
 * exchange to its listeners as HTTP events in the order of ProgressSink (connected, status,
 * headers, start, data and end of the transfer, error, disconnected) and keeps the body of the
 * last successful response. Requests of one client run one at a time, synchronized on its lock.
 */
public class WebClient {
    private final ConnectionLogger logger;
    private final Object lock;
    private final List<ProgressSink> listeners = new ArrayList<ProgressSink>();
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private byte[] responseBytes = new byte[0];

    private int timeout = 60;
    private int connectionMode = 1;
    private String proxyHost;
    private int proxyPort;
    private int proxyAuthScheme;
    private String proxyUser;
    private String proxyPassword;
    private int proxySslType;
    private String firewallHost;
    private int firewallPort;
    private String firewallUser;
    private String firewallPassword;
    private int firewallType;

    public WebClient() {
        this(null, null);
    }

    /**
     * @param logger where the requests are logged, or null
     * @param lock   the object that requests synchronize on, or null for the client itself
     */
    public WebClient(ConnectionLogger logger, Object lock) {
        this.logger = logger;
        this.lock = lock == null ? this : lock;
    }

    public void addListener(ProgressSink listener) {
        listeners.add(listener);
    }

    /**
     * Sets a setting when given "Name=Value" and returns "", or returns the value of the setting
     * named, "" when it is not set. ProxyExceptionsList lists the hosts (separated by ';' or ',',
     * '*' matching any text) that are reached without the proxy.
     */
    public String config(String setting) {
        int eq = setting.indexOf('=');
        if (eq > 0) {
            settings.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
            return "";
        }
        String value = settings.get(setting.trim());
        return value == null ? "" : value;
    }

    /**
     * 0 is the platform's TLS, 1 the internal one. java.net has a single TLS implementation, the
     * JDK's, which requests use either way; the choice is kept as the setting SecurityProvider.
     */
    public void setSecurityProvider(int provider) {
        settings.put("SecurityProvider", String.valueOf(provider));
    }

    /** The timeout of connecting and of each read, in seconds; 0 waits without limit. */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    /** 0 closes the connection after each request; any other value keeps it alive for the next. */
    public void setConnectionMode(int mode) {
        this.connectionMode = mode;
    }

    public void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /** 0 basic, 1 digest, 2 proprietary, 3 none, 4 NTLM, 5 negotiate. */
    public void setProxyAuthScheme(int scheme) {
        this.proxyAuthScheme = scheme;
    }

    public void setProxyUser(String user) {
        this.proxyUser = user;
    }

    public void setProxyPassword(String password) {
        this.proxyPassword = password;
    }

    /** 0 auto, 1 always (TLS to the proxy), 2 never, 3 tunnel. */
    public void setProxySslType(int type) {
        this.proxySslType = type;
    }

    public void resetFirewall() {
        firewallHost = null;
        firewallPort = 0;
        firewallUser = null;
        firewallPassword = null;
        firewallType = 0;
    }

    public void setFirewallHost(String host) {
        this.firewallHost = host;
    }

    public void setFirewallPort(int port) {
        this.firewallPort = port;
    }

    public void setFirewallUser(String user) {
        this.firewallUser = user;
    }

    public void setFirewallPassword(String password) {
        this.firewallPassword = password;
    }

    /** 0 none, 1 tunnel, 2 SOCKS4, 3 SOCKS5. */
    public void setFirewallType(int type) {
        this.firewallType = type;
    }

    /** The body of the last response that succeeded. */
    public byte[] getResponseBytes() {
        return responseBytes;
    }

    /** Requests the URL; a status of 400 or more ends with an IOException after the body has been reported. */
    public void get(String url) throws IOException {
        synchronized (lock) {
            responseBytes = new byte[0];
            URL target = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) target.openConnection(route(target));
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setRequestProperty("Connection", connectionMode == 0 ? "close" : "keep-alive");
            useProxyCredentials(connection);
            log("GET " + url);
            try {
                connection.connect();
                for (ProgressSink l : listeners) l.writeLine(0, "Connected to " + target.getHost());
                int status = connection.getResponseCode();
                String reason = connection.getResponseMessage() == null ? "" : connection.getResponseMessage();
                for (ProgressSink l : listeners) l.writeIndexed("HTTP/1.1", status, reason);
                for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
                    if (h.getKey() == null) continue;
                    for (String v : h.getValue()) {
                        for (ProgressSink l : listeners) l.writePair(h.getKey(), v);
                    }
                }
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] body = in == null ? new byte[0] : readAll(in);
                for (ProgressSink l : listeners) l.writeStatus(BaseComponent.RECEIVED);
                for (ProgressSink l : listeners) l.writeBlock(BaseComponent.RECEIVED, body.length, 100, body);
                for (ProgressSink l : listeners) l.writeCode(BaseComponent.RECEIVED);
                log("Response status: " + status + " " + reason);
                if (status >= 400) {
                    throw new IOException("HTTP " + status + " " + reason);
                }
                responseBytes = body;
            } catch (IOException e) {
                for (ProgressSink l : listeners) l.writeCodeText(-1, StringUtils.getMessage(e));
                throw e;
            } finally {
                connection.disconnect();
                for (ProgressSink l : listeners) l.writeCodeLine(0, "Disconnected");
            }
        }
    }

    /**
     * The way to the host: the firewall when one is set (SOCKS for types 2 and 3; java.net speaks the
     * version that socksProxyVersion names, a setting of the whole JVM set here), else the proxy unless the
     * host is one of its exceptions, else a direct connection.
     */
    Proxy route(URL target) throws IOException {
        if (firewallType != 0 && !StringUtils.isNullOrEmpty(firewallHost)) {
            if (firewallType == 1) {
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 80));
            }
            if (!StringUtils.isNullOrEmpty(firewallUser)) {
                throw new IOException("A user for the SOCKS firewall is not supported by the platform HTTP client.");
            }
            System.setProperty("socksProxyVersion", firewallType == 2 ? "4" : "5");
            return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 1080));
        }
        if (StringUtils.isNullOrEmpty(proxyHost) || isProxyException(target.getHost())) {
            return Proxy.NO_PROXY;
        }
        boolean https = "https".equalsIgnoreCase(target.getProtocol());
        if (proxySslType == 1 || proxySslType == 2 && https || proxySslType == 3 && !https) {
            throw new IOException("ProxySSLType " + proxySslType + " is not supported by the platform HTTP client for " + target.getProtocol() + ".");
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort > 0 ? proxyPort : 80));
    }

    private boolean isProxyException(String host) {
        String list = settings.get("ProxyExceptionsList");
        if (StringUtils.isNullOrEmpty(list)) return false;
        for (String entry : list.split("[;,]")) {
            String pattern = entry.trim();
            if (pattern.length() == 0) continue;
            StringBuilder regex = new StringBuilder("(?i)");
            String[] parts = pattern.split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) regex.append(".*");
                regex.append(java.util.regex.Pattern.quote(parts[i]));
            }
            if (host.matches(regex.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers the proxy's (or tunnel firewall's) challenge with its user and password; for the
     * basic scheme the credentials are also sent with the request. Scheme 3 sends none.
     */
    private void useProxyCredentials(HttpURLConnection connection) {
        boolean firewall = firewallType == 1 && !StringUtils.isNullOrEmpty(firewallHost);
        final String user = firewall ? firewallUser : proxyUser;
        final String password = (firewall ? firewallPassword : proxyPassword) == null ? "" : (firewall ? firewallPassword : proxyPassword);
        if (StringUtils.isNullOrEmpty(user) || !firewall && proxyAuthScheme == 3) {
            return;
        }
        if (firewall || proxyAuthScheme == 0) {
            String credentials = user + ":" + password;
            connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(StringUtils.toBytes(credentials)));
        }
        connection.setAuthenticator(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password.toCharArray()) : null;
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private void log(String message) {
        if (logger != null) {
            logger.logMessage(3, "[HTTP] " + message, "");
        }
    }
}
