package ObroVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The FTP control session of an AS3 connection (AS3 moves its messages over FTP). connect opens
 * the control connection to the owner's remote host and port (21 when none is set), through the
 * owner's SOCKS proxy when one is set, reads the greeting, logs in (DOMAIN\\user when a domain is
 * given) and switches to binary transfers; it tries again up to MaxRetries times when the
 * connection fails. sendRaw sends a command and reads its (possibly multi-line) reply; replies
 * of 400 and above are errors. Every command and reply is logged through the owner, with the
 * password and the data marked as sensitive masked when MaskSensitive is on.
 */
class As3Session {
    private final As3Connection owner;
    private final Object context;
    private String password = "";
    private String domain = "";
    private final Vector<String> sensitive = new Vector<String>();
    private boolean maskSensitive = true;
    private boolean useIPv6 = false;
    private boolean async = false;
    private int mode = 0;
    private int maxRetries = 0;
    private int timeout = 60;
    private Socket socket = null;
    private BufferedReader reader = null;
    private OutputStream writer = null;

    public As3Session(As3Connection owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void setDomain(String domain) {
        this.domain = domain == null ? "" : domain;
    }

    /** Adds a text that log lines show masked. */
    public void setSensitiveData(String data) {
        if (data != null && data.length() > 0) {
            this.sensitive.add(data);
        }
    }

    public boolean isMaskSensitive() {
        return this.maskSensitive;
    }

    public void setMaskSensitive(boolean mask) {
        this.maskSensitive = mask;
    }

    public boolean isUseIPv6() {
        return this.useIPv6;
    }

    public void setUseIPv6(boolean useIPv6) {
        this.useIPv6 = useIPv6;
    }

    /** Whether replies are waited for (false) or left to be read later (true) after a raw command. */
    public void setAsync(boolean async) {
        this.async = async;
    }

    /** The data connection mode: 0 active, 1 extended passive, 2 passive. */
    public void setMode(int mode) {
        if (mode < 0 || mode > 2) {
            throw new AsnException(201, "Invalid transfer mode: " + mode + ".");
        }
        this.mode = mode;
    }

    public void setMaxRetries(int retries) {
        this.maxRetries = Math.max(0, retries);
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public String handleProperty(ConfigProperty p) throws AsnException {
        if (p.isNamed("MaxRetries")) {
            if (p.isGet()) {
                return "" + this.maxRetries;
            }
            setMaxRetries(p.getInt());
        } else if (p.isNamed("TransferMode")) {
            if (p.isGet()) {
                return "" + this.mode;
            }
            setMode(p.getInt());
        } else if (p.isNamed("Connected")) {
            return "" + (this.socket != null);
        } else {
            return this.owner.handleUnknown(p);
        }
        return "";
    }

    public void connect() throws AsnException {
        if (this.socket != null) {
            return;
        }
        String host = this.owner.getRemoteHost();
        if (host.length() == 0) {
            throw new AsnException(119, "No remote host is set.");
        }
        int port = this.owner.getPort() == 0 ? 21 : this.owner.getPort();
        IOException last = null;
        for (int attempt = 0; attempt <= this.maxRetries; attempt++) {
            try {
                open(host, port);
                break;
            } catch (IOException e) {
                last = e;
                close();
                this.owner.log(2, "Connection attempt " + (attempt + 1) + " failed: " + AsnException.describe(e));
            }
        }
        if (this.socket == null) {
            throw new AsnException(last, 120, "Could not connect to " + host + ":" + port + ": " + AsnException.describe(last));
        }
        try {
            expect(readReply(), 220);
            String user = this.domain.length() > 0 ? this.domain + "\\" + this.owner.getUser() : this.owner.getUser();
            int code = command("USER " + user);
            if (code == 331) {
                code = command("PASS " + this.password);
            }
            if (code != 230 && code != 202) {
                throw new AsnException(121, "Login failed with reply " + code + ".");
            }
            expect(command("TYPE I"), 200);
            if (this.mode == 1) {
                command("EPSV ALL");
            }
        } catch (AsnException e) {
            close();
            throw e;
        }
    }

    private void open(String host, int port) throws IOException {
        InetAddress address = null;
        for (InetAddress a : InetAddress.getAllByName(host)) {
            if (address == null || (this.useIPv6 && a instanceof Inet6Address)) {
                address = a;
            }
        }
        String proxy = this.owner.proxyHost;
        Socket s = proxy.length() > 0 ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy, 1080))) : new Socket();
        s.connect(new InetSocketAddress(address, port), this.timeout * 1000);
        s.setSoTimeout(this.timeout * 1000);
        this.socket = s;
        this.reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        this.writer = s.getOutputStream();
    }

    public void disconnect() throws AsnException {
        if (this.socket == null) {
            return;
        }
        try {
            command("QUIT");
        } catch (AsnException e) {
            this.owner.log(2, "QUIT failed: " + e.getMessage());
        } finally {
            close();
        }
    }

    private void close() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            this.owner.log(2, "Close failed: " + AsnException.describe(e));
        }
        this.socket = null;
        this.reader = null;
        this.writer = null;
    }

    /** Sends a command; unless async, waits for its reply and fails on an error reply. */
    public void sendRaw(String commandLine) throws AsnException {
        if (commandLine == null || commandLine.trim().length() == 0) {
            throw new AsnException(118, "No command was given.");
        }
        if (this.async) {
            send(commandLine);
            return;
        }
        int code = command(commandLine);
        if (code >= 400) {
            throw new AsnException(122, "The server answered " + code + " to " + mask(commandLine) + ".");
        }
    }

    private int command(String line) throws AsnException {
        send(line);
        return readReply();
    }

    private void send(String line) throws AsnException {
        if (this.socket == null) {
            throw new AsnException(123, "Not connected.");
        }
        try {
            this.writer.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            this.writer.flush();
        } catch (IOException e) {
            close();
            throw new AsnException(e, 124, "Could not send: " + AsnException.describe(e));
        }
        this.owner.log(1, mask(line.startsWith("PASS ") ? "PASS " + this.password : line));
    }

    // the code of the reply; a multi-line reply ends at the line with the code and a blank
    private int readReply() throws AsnException {
        try {
            String line = this.reader.readLine();
            if (line == null || line.length() < 3) {
                throw new AsnException(125, "The server closed the connection.");
            }
            this.owner.log(0, mask(line));
            String code = line.substring(0, 3);
            if (line.length() > 3 && line.charAt(3) == '-') {
                String next;
                do {
                    next = this.reader.readLine();
                    if (next == null) {
                        throw new AsnException(125, "The server closed the connection.");
                    }
                    this.owner.log(0, mask(next));
                } while (!(next.startsWith(code) && (next.length() == 3 || next.charAt(3) == ' ')));
            }
            return Integer.parseInt(code);
        } catch (IOException e) {
            close();
            throw new AsnException(e, 125, "Could not read the reply: " + AsnException.describe(e));
        } catch (NumberFormatException e) {
            throw new AsnException(126, "The server sent an invalid reply.");
        }
    }

    private static void expect(int code, int wanted) throws AsnException {
        if (code != wanted) {
            throw new AsnException(127, "The server answered " + code + " where " + wanted + " was expected.");
        }
    }

    private String mask(String line) {
        if (!this.maskSensitive) {
            return line;
        }
        String out = line;
        if (this.password.length() > 0) {
            out = out.replace(this.password, "********");
        }
        for (String s : this.sensitive) {
            out = out.replace(s, "********");
        }
        return out;
    }
}
