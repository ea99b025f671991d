package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A WebSocket client (RFC 6455). connect opens the connection named by the settings' URL option
 * (over TLS when the secure flag is set), sends the opening handshake with the subprotocol and
 * checks the server's answer; send writes a message as one masked frame, text or binary as the
 * mode says; run reads frames until the connection closes, answering pings and putting
 * fragments together. Events, which subclasses override: sendHeader for each header of the
 * handshake answer (with its status code), sendBody for status changes, sendFrame for each
 * message (or piece of one) received: its data, "text" or "binary", the text of a text message
 * and whether it was the last piece; writeBytes for the payload of each frame written (opcode,
 * data, whether it is text, whether it is the last piece: run writes the answers to pings and
 * closes itself), sendPacket for pings and pongs, sendData when the connection is closed (with
 * the close code and reason), flush once it is gone and sendMessage for log lines.
 */
class ProtocolClient {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int TEXT = 1;
    private static final int BINARY = 2;

    protected final Object owner;
    protected final Object settings;
    private String protocol = "";
    private int mode = TEXT;
    private boolean secure = false;
    private final SecureRandom random = new SecureRandom();
    private Socket socket = null;
    private DataInputStream in = null;
    private OutputStream out = null;
    private boolean closing = false;
    private String status = "";

    public ProtocolClient(Object owner, Object settings) {
        this.owner = owner;
        this.settings = settings;
    }

    /** The subprotocol asked for in the handshake ("mqtt" for MQTT over WebSocket). */
    public void setProtocol(String protocol) {
        this.protocol = protocol == null ? "" : protocol;
    }

    /** How messages are sent: 1 as text frames, 2 as binary frames. */
    public void setMode(int mode) {
        if (mode != TEXT && mode != BINARY) {
            throw new AsnException(201, "Invalid message mode: " + mode + ".");
        }
        this.mode = mode;
    }

    /** Whether the connection uses TLS (wss) even when the URL says ws. */
    public void setFlag(boolean secure) {
        this.secure = secure;
    }

    public String getStatus() {
        return this.status;
    }

    private String option(String name, String defaultValue) {
        return this.settings instanceof ProtocolOptions ? ((ProtocolOptions) this.settings).get(name, defaultValue) : defaultValue;
    }

    public void connect() throws AsnException {
        String url = option("URL", "");
        if (url.length() == 0) {
            throw new AsnException(119, "No URL is set.");
        }
        try {
            URI uri = new URI(url);
            boolean tls = this.secure || "wss".equalsIgnoreCase(uri.getScheme());
            int port = uri.getPort() > 0 ? uri.getPort() : (tls ? 443 : 80);
            String path = (uri.getRawPath() == null || uri.getRawPath().length() == 0) ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            int timeout = Integer.parseInt(option("Timeout", "60")) * 1000;
            Socket s = new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), port), timeout);
            s.setSoTimeout(timeout);
            if (tls) {
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, uri.getHost(), port, true);
                ssl.startHandshake();
                X509Certificate cert = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
                sendMessage("TLS server certificate: " + cert.getSubjectX500Principal().getName());
                s = ssl;
            }
            this.socket = s;
            this.in = new DataInputStream(s.getInputStream());
            this.out = s.getOutputStream();
            this.closing = false;
            handshake(uri.getHost() + (uri.getPort() > 0 ? ":" + port : ""), path);
        } catch (AsnException e) {
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new AsnException(e, 120, "Could not connect to " + url + ": " + AsnException.describe(e));
        }
    }

    private void handshake(String host, String path) throws Exception {
        byte[] nonce = new byte[16];
        this.random.nextBytes(nonce);
        String key = Base64.getEncoder().encodeToString(nonce);
        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\nHost: ").append(host)
            .append("\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: ").append(key)
            .append("\r\nSec-WebSocket-Version: 13\r\n");
        if (this.protocol.length() > 0) {
            request.append("Sec-WebSocket-Protocol: ").append(this.protocol).append("\r\n");
        }
        request.append("\r\n");
        this.out.write(request.toString().getBytes(StandardCharsets.US_ASCII));
        this.out.flush();
        sendMessage("Sent the opening handshake for " + path + ".");
        String statusLine = readLine();
        String[] parts = statusLine.split(" ", 3);
        int code = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        String accept = "";
        String line;
        while ((line = readLine()).length() > 0) {
            sendHeader(code, line);
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        if (code != 101) {
            throw new AsnException(271, "The server refused the WebSocket connection: " + statusLine);
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII));
        if (!accept.equals(Base64.getEncoder().encodeToString(digest))) {
            throw new AsnException(272, "The server's Sec-WebSocket-Accept does not match.");
        }
        sendBody(code, "Connected");
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = this.in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            throw new IOException("The connection was closed during the handshake.");
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Sends a message as one frame (text or binary as the mode says). */
    public void send(byte[] data) throws AsnException {
        writeFrame(this.mode == TEXT ? 1 : 2, data);
    }

    private synchronized void writeFrame(int opcode, byte[] data) throws AsnException {
        if (this.out == null) {
            throw new AsnException(123, "Not connected.");
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        int n = data.length;
        if (n < 126) {
            frame.write(0x80 | n);
        } else if (n < 65536) {
            frame.write(0x80 | 126);
            frame.write(n >>> 8);
            frame.write(n);
        } else {
            frame.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) n >>> (8 * i)));
            }
        }
        byte[] mask = new byte[4];
        this.random.nextBytes(mask);
        frame.write(mask, 0, 4);
        for (int i = 0; i < n; i++) {
            frame.write(data[i] ^ mask[i & 3]);
        }
        try {
            this.out.write(frame.toByteArray());
            this.out.flush();
            writeBytes(opcode, data, opcode == 1, true);
        } catch (IOException e) {
            close();
            throw new AsnException(e, 124, "Could not send: " + AsnException.describe(e));
        }
    }

    /** Reads frames until the connection closes. */
    public void run() {
        int messageOpcode = 0;
        try {
            while (this.in != null) {
                int b0 = this.in.readUnsignedByte();
                int b1 = this.in.readUnsignedByte();
                boolean fin = (b0 & 0x80) != 0;
                int opcode = b0 & 0x0f;
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = this.in.readUnsignedShort();
                } else if (length == 127) {
                    length = this.in.readLong();
                }
                if (length < 0 || length > Integer.MAX_VALUE) {
                    throw new AsnException(273, "A frame is too large.");
                }
                byte[] mask = null;
                if ((b1 & 0x80) != 0) {
                    mask = new byte[4];
                    this.in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                this.in.readFully(payload);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i & 3];
                    }
                }
                if (opcode == 8) {
                    int code = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1005;
                    String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                    if (!this.closing) {
                        this.closing = true;
                        writeFrame(8, java.util.Arrays.copyOf(payload, Math.min(2, payload.length)));
                    }
                    sendData(code, reason);
                    break;
                } else if (opcode == 9 || opcode == 10) {
                    sendPacket(opcode == 9 ? "PING" : "PONG", opcode, new String(payload, StandardCharsets.UTF_8), "");
                    if (opcode == 9) {
                        writeFrame(10, payload);
                    }
                } else {
                    if (opcode != 0) {
                        messageOpcode = opcode;
                    }
                    boolean text = messageOpcode == 1;
                    sendFrame(payload, text ? "text" : "binary", text ? new String(payload, StandardCharsets.UTF_8) : "", "",
                        new boolean[] { fin });
                }
            }
        } catch (IOException e) {
            if (!this.closing) {
                sendMessage("The connection was lost: " + AsnException.describe(e));
                sendData(1006, AsnException.describe(e));
            }
        } catch (AsnException e) {
            sendMessage(e.getMessage());
            sendData(1002, e.getMessage());
        } finally {
            close();
            flush();
        }
    }

    /** Sends a close frame; run ends when the server answers it. */
    public void disconnect() throws AsnException {
        if (this.out != null && !this.closing) {
            this.closing = true;
            writeFrame(8, new byte[] { 0x03, (byte) 0xe8 });
        }
    }

    private void close() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            sendMessage("Close failed: " + AsnException.describe(e));
        }
        this.socket = null;
        this.in = null;
        this.out = null;
    }

    // ---------------------------------------------------------------- events

    public void sendHeader(int code, String text) {
    }

    /** A status change: the status is kept (getStatus). */
    public void sendBody(int code, String text) {
        this.status = text;
    }

    public void sendData(int code, String text) {
    }

    public void flush() {
    }

    public void sendMessage(String text) {
    }

    protected void writeBytes(int opcode, byte[] data, boolean text, boolean last) {
    }

    public void sendPacket(String name, int opcode, String text, String detail) {
    }

    public void sendFrame(byte[] data, String kind, String text, String detail, boolean[] last) {
    }
}
