package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Base of the message transports (AS4 and the like): it holds the credentials and settings taken
 * by name, starts each request and reads the response. A response is its raw header lines and a
 * body read from the response stream; the headers are split into names and values (each reported
 * through fireAttribute) and the body into its MIME parts when it is multipart (each reported
 * through fireBinary with its Content-ID and Content-Type). Subclasses override the fire* events.
 */
class BaseTransport {
    protected final String componentName;
    protected final Object owner;
    protected final Object context;
    /** The request prepared last: its content type and its length. */
    protected StringPairHolder preparedRequest = null;
    /** Where the response body is read from. */
    protected InputStream responseStream = null;

    private int authScheme = 0;
    private String user = "";
    private String password = "";
    private int timeout = 60;
    private String rawResponseHeaders = "";
    private Vector<String[]> responseHeaders = new Vector<String[]>();
    private byte[] responseBody = new byte[0];
    private Vector<byte[]> responseParts = new Vector<byte[]>();

    public BaseTransport(String componentName, Object owner, Object context) {
        this.componentName = componentName;
        this.owner = owner;
        this.context = context;
    }

    /** The ebMS severity name: 0 warning, 1 failure. */
    public static String severityToString(int severity) {
        switch (severity) {
            case 0:
                return "warning";
            case 1:
                return "failure";
            default:
                return "unknown (" + severity + ")";
        }
    }

    public int getAuthScheme() {
        return this.authScheme;
    }

    public void setAuthScheme(int scheme) {
        this.authScheme = scheme;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public Vector<String[]> getResponseHeaders() {
        return this.responseHeaders;
    }

    public byte[] getResponseBody() {
        return this.responseBody;
    }

    /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
    public String config(String setting) throws AsnException {
        return configure(new ConfigProperty(setting));
    }

    protected String configure(ConfigProperty property) throws AsnException {
        if (property.isNamed("Timeout")) {
            if (property.isGet()) {
                return "" + this.timeout;
            }
            this.timeout = property.getInt();
            return "";
        }
        if (property.isNamed("RawResponseHeaders") && property.isGet()) {
            return this.rawResponseHeaders;
        }
        throw new AsnException(101, "Unknown configuration setting: " + property.getName() + ".");
    }

    /**
     * Starts a request: runs beforeRequest, drops the last response, makes the parser that will
     * read the response start over, and gives the content type of the request (from its settings)
     * with the length of its body.
     */
    protected StringPairHolder prepareRequest(BaseAlgorithmMapper request, RequestSettings settings,
        int settingsCount, int bodyLength) {
        beforeRequest();
        resetResponse();
        if (request != null) {
            request.reset();
        }
        StringPairHolder prepared = new StringPairHolder();
        String contentType = settings == null ? "" : settings.getContentType();
        if (settingsCount > 0 && settings != null && settings.getAction().length() > 0) {
            contentType += "; action=\"" + settings.getAction() + "\"";
        }
        prepared.setFirstValue(contentType);
        prepared.setSecondValue(String.valueOf(bodyLength));
        fireOpen(bodyLength);
        return prepared;
    }

    protected void beforeRequest() {
        fireText("Status", "Sending request.");
    }

    protected void afterRequest() {
        fireClose(this.responseParts.size());
    }

    protected void resetResponse() {
        this.responseHeaders.clear();
        this.responseBody = new byte[0];
        this.responseParts.clear();
    }

    protected void setRawResponseHeaders(String headers) {
        this.rawResponseHeaders = headers == null ? "" : headers;
    }

    /** Splits the raw header lines into names and values; a line starting with a blank continues the one before. */
    protected void parseResponseHeaders() {
        this.responseHeaders = splitHeaders(this.rawResponseHeaders);
        for (String[] h : this.responseHeaders) {
            fireAttribute(h[0], h[1]);
        }
    }

    private static Vector<String[]> splitHeaders(String raw) {
        Vector<String[]> headers = new Vector<String[]>();
        for (String line : raw.split("\r?\n")) {
            if (line.length() == 0) {
                continue;
            }
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !headers.isEmpty()) {
                headers.lastElement()[1] += " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
            }
        }
        return headers;
    }

    private static String header(Vector<String[]> headers, String name) {
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return "";
    }

    /** Reads a line (without its CR LF) from the stream; "" at its end. */
    protected String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Reads what is left of the response stream. */
    protected byte[] readResponseBody() throws AsnException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (this.responseStream == null) {
            return body.toByteArray();
        }
        byte[] buffer = new byte[8192];
        int n;
        long offset = 0;
        try {
            while ((n = this.responseStream.read(buffer)) > 0) {
                body.write(buffer, 0, n);
                fireRawBlock(0, offset, n, java.util.Arrays.copyOf(buffer, n));
                offset += n;
            }
        } catch (IOException e) {
            throw new AsnException(e, 301, "Could not read the response: " + AsnException.describe(e));
        }
        return body.toByteArray();
    }

    /** Keeps the body and reports its parts: the MIME parts of a multipart body, else the body. */
    protected void processResponseBody(byte[] body) {
        this.responseBody = body == null ? new byte[0] : body;
        String contentType = header(this.responseHeaders, "Content-Type");
        String boundary = "";
        for (Object p : HeaderParameter.parse(contentType)) {
            if (((HeaderParameter) p).nameEquals("boundary")) {
                boundary = ((HeaderParameter) p).getValue();
            }
        }
        if (contentType.toLowerCase().startsWith("multipart/") && boundary.length() > 0) {
            String text = new String(this.responseBody, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int pos = text.indexOf(delimiter);
            while (pos >= 0) {
                int start = text.indexOf('\n', pos) + 1;
                int next = text.indexOf("\r\n" + delimiter, start);
                if (start <= 0 || next < 0 || text.startsWith("--", pos + delimiter.length())) {
                    break;
                }
                String part = text.substring(start, next);
                int split = part.indexOf("\r\n\r\n");
                Vector<String[]> partHeaders = splitHeaders(split < 0 ? "" : part.substring(0, split));
                byte[] data = (split < 0 ? part : part.substring(split + 4)).getBytes(StandardCharsets.ISO_8859_1);
                this.responseParts.add(data);
                fireBinary("Part", header(partHeaders, "Content-ID"), header(partHeaders, "Content-Type"), data);
                pos = next + 2;
            }
        } else if (this.responseBody.length > 0) {
            this.responseParts.add(this.responseBody);
            fireBinary("Body", "", contentType, this.responseBody);
        }
        afterRequest();
    }

    // ---------------------------------------------------------------- events (subclasses override them)

    public void fireText(String name, String text) {
    }

    public void fireQualified(String prefix, String localName, String namespace, String value) {
    }

    public void fireBinary(String name, String contentId, String contentType, byte[] data) {
    }

    public void fireIndexedText(int index, String text) {
    }

    public void fireNamedIndex(int index, String name) {
    }

    public void fireOpen(int length) {
    }

    public void fireKeyedText(int key, String text) {
    }

    public void fireAttribute(String name, String value) {
    }

    public void fireFullElement(String prefix, String localName, String namespace, String type, String value, boolean nil) {
    }

    public void fireClose(int count) {
    }

    public void fireRawBlock(int direction, long offset, int length, byte[] data) {
    }

    public void fireArrayFlags(String name, String[] values, String type, boolean[] flags) {
    }
}
