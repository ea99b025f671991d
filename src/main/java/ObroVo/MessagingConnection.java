package ObroVo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Base of the EDI messaging connections (AS2-style protocols). It keeps the connection options
 * (remote host, port, user, charset, proxy) in a ProtocolOptions, the party ids and the names of
 * the headers that carry them, and the protocol version. process packages data as a message: the
 * party, version, Message-ID, Date and MIME headers, then the data (the content set before when
 * no data is given). Log lines go to the log file when one is set and to the connection's events
 * when it is a MessagingEventSink. Subclasses do the connecting.
 */
abstract class MessagingConnection {
    protected final ProtocolOptions options;
    protected final Object context;
    /** True while the owner sets the connection up (its settings then raise no events). */
    public boolean configuring = false;
    protected String fromHeader = "AS2-From";
    protected String toHeader = "AS2-To";
    protected String versionHeader = "AS2-Version";
    protected String proxyHost = "";

    private String version = "1.0";
    private String fromId = "";
    private String toId = "";
    private byte[] content = new byte[0];
    private boolean validate = true;
    private boolean requireSign = false;
    private boolean requireEncrypt = false;
    private boolean logDebug = false;
    private String logOptions = "";
    private String logFilename = "";
    private int timeout = 60;

    protected MessagingConnection(ProtocolOptions options, Object context) {
        this.options = options == null ? new ProtocolOptions() : options;
        this.context = context;
    }

    public abstract void connect() throws AsnException;

    abstract void disconnect() throws AsnException;

    /** The protocol version sent in the version header. */
    public void setRemote(String version) {
        this.version = version == null ? "" : version;
    }

    public String getRemoteHost() {
        return this.options.get("RemoteHost", "");
    }

    public int getPort() {
        return Integer.parseInt(this.options.get("Port", "0"));
    }

    public void setPort(int port) {
        if (port < 0 || port > 65535) {
            throw new AsnException(201, "Invalid port: " + port + ".");
        }
        this.options.set("Port", "" + port);
    }

    public String getUser() {
        return this.options.get("User", "");
    }

    public void setUser(String user) {
        this.options.set("User", user);
    }

    public void setCharset(String charset) {
        if (charset != null && charset.length() > 0 && !Charset.isSupported(charset)) {
            throw new AsnException(201, "Unsupported charset: " + charset + ".");
        }
        this.options.set("Charset", charset);
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setContent(byte[] content) {
        this.content = content == null ? new byte[0] : content;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The signature the messages carry: a detached PKCS #7 signature when signing is required. */
    public String getSignatureType() {
        return this.requireSign ? "application/pkcs7-signature" : "";
    }

    /** The encryption the messages carry: PKCS #7 enveloped data when encryption is required. */
    public String getEncryptionType() {
        return this.requireEncrypt ? "application/pkcs7-mime" : "";
    }

    public String getLogFilename() {
        return this.logFilename;
    }

    public void setLogFilename(String fileName) {
        this.logFilename = fileName == null ? "" : fileName;
    }

    /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
    public String config(String setting) throws AsnException {
        return handleProperty(new ConfigProperty(setting));
    }

    protected String handleProperty(ConfigProperty p) throws AsnException {
        if (p.isNamed("LogOptions")) {
            if (p.isGet()) {
                return this.logOptions;
            }
            this.logOptions = p.getValue();
        } else if (p.isNamed("LogDebug")) {
            if (p.isGet()) {
                return "" + this.logDebug;
            }
            this.logDebug = p.getBoolean();
        } else if (p.isNamed("RequireEncrypt")) {
            if (p.isGet()) {
                return "" + this.requireEncrypt;
            }
            this.requireEncrypt = p.getBoolean();
        } else if (p.isNamed("RequireSign")) {
            if (p.isGet()) {
                return "" + this.requireSign;
            }
            this.requireSign = p.getBoolean();
        } else {
            return handleUnknown(p);
        }
        return "";
    }

    /** The party ids and the remote host; any other name is unknown. */
    String handleUnknown(ConfigProperty p) throws AsnException {
        if (p.isNamed("From") || p.isNamed("To")) {
            if (p.isGet()) {
                return p.isNamed("From") ? this.fromId : this.toId;
            }
            if (p.isNamed("From")) {
                this.fromId = p.getValue();
            } else {
                this.toId = p.getValue();
            }
        } else if (p.isNamed("RemoteHost")) {
            if (p.isGet()) {
                return getRemoteHost();
            }
            this.options.set("RemoteHost", p.getValue());
        } else {
            throw new AsnException(101, "Unknown configuration setting: " + p.getName() + ".");
        }
        return "";
    }

    /** The data (or the content when data is empty) packaged as a message with its headers. */
    public String process(String data) throws AsnException {
        String charsetName = this.options.get("Charset", "");
        Charset charset = charsetName.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
        String body = (data != null && data.length() > 0) ? data : new String(this.content, charset);
        if (this.validate) {
            if (this.fromId.length() == 0 || this.toId.length() == 0) {
                throw new AsnException(201, "Both the From and the To party must be set.");
            }
            if (body.length() == 0) {
                throw new AsnException(202, "There is no data to send.");
            }
        }
        if (this.requireSign || this.requireEncrypt) {
            throw new AsnException(203, "Signed or encrypted messages need a certificate, and none is set.");
        }
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String host = getRemoteHost().length() > 0 ? getRemoteHost() : "localhost";
        StringBuilder message = new StringBuilder();
        message.append(this.fromHeader).append(": ").append(quoteId(this.fromId)).append("\r\n");
        message.append(this.toHeader).append(": ").append(quoteId(this.toId)).append("\r\n");
        message.append(this.versionHeader).append(": ").append(this.version).append("\r\n");
        message.append("Message-ID: <").append(UUID.randomUUID()).append('@').append(host).append(">\r\n");
        message.append("Date: ").append(date.format(new Date())).append("\r\n");
        message.append("MIME-Version: 1.0\r\n");
        message.append("Content-Type: ").append(contentType(body));
        if (charsetName.length() > 0) {
            message.append("; charset=").append(charsetName);
        }
        message.append("\r\nContent-Transfer-Encoding: binary\r\n\r\n").append(body);
        log(0, "Packaged a message of " + body.length() + " characters for " + this.toId + ".");
        return message.toString();
    }

    // party ids with blanks or special characters are sent quoted
    private static String quoteId(String id) {
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (c <= ' ' || "\"()<>@,;:\\[]".indexOf(c) >= 0) {
                return "\"" + id.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            }
        }
        return id;
    }

    private static String contentType(String body) {
        String start = body.trim();
        if (start.startsWith("ISA")) {
            return "application/edi-x12";
        }
        if (start.startsWith("UNA") || start.startsWith("UNB")) {
            return "application/edifact";
        }
        if (start.startsWith("<")) {
            return "application/xml";
        }
        return "application/edi-consent";
    }

    /** Writes a log line to the log file (when set) and to the events. */
    protected void log(int direction, String line) {
        if (this.logFilename.length() > 0) {
            try (OutputStream out = new FileOutputStream(this.logFilename, true)) {
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                reportError(301, "Could not write the log file: " + AsnException.describe(e));
            }
        }
        if (!this.configuring && this instanceof MessagingEventSink) {
            ((MessagingEventSink) this).onText(direction, line);
        }
    }

    protected void reportError(int code, String message) {
        if (!this.configuring && this instanceof MessagingEventSink) {
            ((MessagingEventSink) this).onErrorCode(getClass().getSimpleName(), code, message);
        }
    }
}
