/*
 * Collects usage telemetry: four atomic counters plus host and product details in a ReportState
 * template, which is snapshotted and sent to a fixed base URL as an encrypted base64 sid
 * parameter. addCount bumps a counter and then calls send in mode 4, which fires only when the
 * first two counters together reach 10 and no send happened in the last five minutes. buildStats
 * copies the template and zeroes the counters. ReportSender applies the request's proxy and
 * firewall settings, serializes the snapshot and encrypts it with XteaCipher. setConfigField,
 * addCount and send return at once when disabled or when a CoreConnection request sets
 * DisableTelemetry, and they log rather than throw.
 */
package ObroVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class TraceSink {
    /**
     * configLock guards the writes setConfigField makes to the report template. sendLock lets only
     * one thread at a time pass the cooldown and count checks of send modes 3 and 4.
     */
    private static final Object configLock = new Object();
    private static final Object sendLock = new Object();
    private static final String BaseUrl = "https://vcheck.example";

    /**
     * Counters 1 and 2 decide whether a mode 4 send fires and whether a snapshot is worth sending;
     * counters 3 and 4 are only reported. buildStats resets all four.
     */
    private AtomicLong firstTypeCount = new AtomicLong(0);
    private AtomicLong secondTypeCount = new AtomicLong(0);
    private AtomicLong thirdTypeCount = new AtomicLong(0);
    private AtomicLong fourthTypeCount = new AtomicLong(0);

    private ReportState report;
    /**
     * The value -1 means nothing was sent yet, which keeps isInCooldown false until the first
     * send.
     */
    private long lastSendTime = -1L;
    private boolean enabled = true;
    private ConnectionLogger logger;

    /**
     * memoryTracking becomes the text "TRUE" or "FALSE", and the interval is stored as decimal
     * text. rtkKey goes into component and oemKey into hostInfo, while report.oemKey stays null
     * until setConfigField type 1 sets it.
     */
    public TraceSink(String nodeId, String product, boolean memoryTracking, int memoryTrackingInterval, String rtkKey, String oemKey) {
        report = new ReportState();
        report.nodeId = resolveNodeId(nodeId);
        report.product = product;
        report.component = rtkKey;
        report.enabledFlag = memoryTracking ? "TRUE" : "FALSE";
        report.processorCountText = "" + memoryTrackingInterval;
        report.cpuCount = getProcessorCount();
        report.assemblyInfo = getAssemblyInfo();
        report.hostInfo = oemKey;
        report.packagePrefix = getPackagePrefix();
    }

    public void setEnabled(boolean v) {
        enabled = v;
    }

    /**
     * Type 1 sets oemKey and type 2 sets secondaryKey. Type 3 with true replaces nodeId by the
     * fetched account id, but only when that fetch returns non-null. A value of the wrong type
     * raises a cast exception, which the catch below logs.
     */
    public void setConfigField(int type, Object value) {
        if (!isSendAllowed(null)) return;
        try {
            switch (type) {
                case 1:
                    synchronized (configLock) {
                        report.oemKey = (String)value;
                    }
                    break;
                case 2:
                    synchronized (configLock) {
                        report.secondaryKey = (String)value;
                    }
                    break;
                case 3:
                    // Unboxing a null value throws NullPointerException, which is caught and
                    // logged like any other failure.
                    if ((Boolean) value) {
                        String accountId = fetchAccountId();
                        if (accountId != null) {
                            synchronized (configLock) {
                                report.nodeId = accountId;
                            }
                        }
                    }
                    break;
                default:
                    if (logger != null) {
                        logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform CF fail, Unknown config field [" + type + "]");
                    }
                    break;
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform CF fail, " + StringUtils.getErrorMessage(e));
            }
        }
    }

    /**
     * Adds count to the counter selected by countType 1 to 4; a negative count lowers it. For
     * example, addCount(r, 1, 4) followed by addCount(r, 2, 6) brings the first two counters to
     * 10, so the mode 4 send below may fire.
     */
    public void addCount(MetadataSource request, int countType, int count) {
        if (!isSendAllowed(request)) return;
        try {
            switch (countType) {
                case 1:
                    firstTypeCount.addAndGet(count);
                    break;
                case 2:
                    secondTypeCount.addAndGet(count);
                    break;
                case 3:
                    thirdTypeCount.addAndGet(count);
                    break;
                case 4:
                    fourthTypeCount.addAndGet(count);
                    break;
                default:
                    if (logger != null) {
                        logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform TK fail, Unknown type [" + countType + "]");
                    }
                    break;
            }
            // An unknown countType still reaches this call, because the default branch only logs.
            send(request, 4);
        } catch (Exception e) {
            if (logger != null) {
                logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform TK fail, " + StringUtils.getErrorMessage(e));
            }
        }
    }

    /**
     * Mode 1 sends on the calling thread and mode 2 on a new thread; both ignore the cooldown and
     * the lock. Mode 3 sends asynchronously unless in cooldown. Mode 4 additionally waits until
     * counters 1 and 2 sum to at least 10.
     */
    public void send(MetadataSource request, int sendType) {
        if (!isSendAllowed(request)) return;
        try {
            switch (sendType) {
                case 1:
                    lastSendTime = java.lang.System.currentTimeMillis();
                    ReportState stats = buildStats(request);
                    if (hasData(stats)) {
                        ReportSender sender = new ReportSender(request, stats);
                        sender.setLogger(logger);
                        sender.send();
                    }
                    return;
                case 2:
                    lastSendTime = java.lang.System.currentTimeMillis();
                    ReportState stats2 = buildStats(request);
                    if (hasData(stats2)) {
                        ReportSender sender2 = new ReportSender(request, stats2);
                        sender2.setLogger(logger);
                        sender2.sendAsync();
                    }
                    return;
                case 3:
                    // The check outside the lock skips locking in the common case. The repeat
                    // inside stops two threads that both passed it from sending twice in one
                    // cooldown window.
                    if (isInCooldown()) return;
                    synchronized (sendLock) {
                        if (isInCooldown()) return;
                        // The timestamp is set before hasData is checked, so an empty snapshot
                        // still starts a five-minute cooldown.
                        lastSendTime = java.lang.System.currentTimeMillis();
                        ReportState stats3 = buildStats(request);
                        if (hasData(stats3)) {
                            ReportSender sender = new ReportSender(request, stats3);
                            sender.setLogger(logger);
                            sender.sendAsync();
                        }
                    }
                    return;
                case 4:
                    // For example, with first = 6 and second = 3 the sum 9 is below 10, so nothing
                    // is sent and the counters keep accumulating.
                    if (isCountBelowLimit() || isInCooldown()) return;
                    synchronized (sendLock) {
                        if (isCountBelowLimit() || isInCooldown()) return;
                        lastSendTime = java.lang.System.currentTimeMillis();
                        ReportState stats4 = buildStats(request);
                        if (hasData(stats4)) {
                            ReportSender sender = new ReportSender(request, stats4);
                            sender.setLogger(logger);
                            sender.sendAsync();
                        }
                    }
                    return;
                default:
                    if (logger != null) {
                        logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform SD fail, Unknown send mode [" + sendType + "]");
                    }
                    return;
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform SD fail, " + StringUtils.getErrorMessage(e));
            }
        }
    }

    private boolean isSendAllowed(MetadataSource request) {
        if (!enabled) return false;
        if (request instanceof CoreConnection) {
            if (((CoreConnection) request).getBoolean("DisableTelemetry", false)) return false;
        }
        return true;
    }

    private boolean isCountBelowLimit() {
        return report != null && firstTypeCount.get() + secondTypeCount.get() < 10L;
    }

    private boolean isInCooldown() {
        // For example, after a send at time t, a call at t + 299999 ms is still in cooldown, and
        // one at t + 300000 ms is not.
        return lastSendTime > -1L && java.lang.System.currentTimeMillis() - lastSendTime < 300000L;
    }

    private boolean hasData(ReportState stats) {
        if (stats == null) return false;
        // A snapshot whose third or fourth counts alone are nonzero is not sent. buildStats has
        // already zeroed those counters, so their counts do not carry into the next report.
        if (stats.firstCount + stats.secondCount == 0L) return false;
        return true;
    }

    private ReportState buildStats(MetadataSource request) {
        // Working on a copy leaves the template unchanged. Each getAndSet reads and zeroes its
        // counter in one atomic step, so an increment racing with this build lands in either this
        // snapshot or the next one.
        ReportState stats = report.copy();
        stats.firstCount = firstTypeCount.getAndSet(0L);
        stats.secondCount = secondTypeCount.getAndSet(0L);
        stats.thirdCount = thirdTypeCount.getAndSet(0L);
        stats.fourthCount = fourthTypeCount.getAndSet(0L);
        String tempOemKey = stats.oemKey;
        String set = "";
        if (request != null) {
            try {
                // A failing setting read is ignored; rtk then stays empty and oemKey keeps the
                // configured value.
                set = request.getSetting("rtk");
            } catch (Exception e) {}
            try {
                // A configured oemKey wins over the OEMKey setting. An empty result becomes null,
                // which makes serialize omit that field.
                tempOemKey = StringUtils.isNullOrEmpty(stats.oemKey) ? request.getSetting("OEMKey") : stats.oemKey;
                if (StringUtils.isNullOrEmpty(tempOemKey)) {
                    tempOemKey = null;
                }
            } catch (Exception e) {}
        }

        stats.timestamp = DateValue.now().getTicks() / 10000000L + "";
        stats.rtkValue = set;
        stats.oemKey = tempOemKey;
        return stats;
    }

    private int getProcessorCount() {
        // Stays -1 if the runtime query throws.
        int cpuCount = -1;
        try {
            cpuCount = Runtime.getRuntime().availableProcessors();
        } catch (Throwable th) {}
        return cpuCount;
    }

    private String resolveNodeId(String defaultNodeId) {
        try {
            // A non-empty CDATA_NODE_ID environment variable overrides the node id given to the
            // constructor.
            String envNodeId = java.lang.System.getenv("CDATA_NODE_ID");
            if (!StringUtils.isNullOrEmpty(envNodeId)) return envNodeId;
        } catch (Throwable th) {}
        return defaultNodeId;
    }

    /**
     * Fetches a JSON document over HTTP, parses it with ParserHandler and returns its accountId
     * with double quotes removed. It returns null on a transport error, an error status text, a
     * parse error, an empty value or any exception, so the caller keeps the existing nodeId.
     */
    private String fetchAccountId() {
        try {
            HttpResponseBuffer responseBuffer = new HttpResponseBuffer();
            WebClient client = new WebClient();
            client.addListener(responseBuffer);
            // Security provider 1 is selected unless the UseManagedSecurityAPI config is true.
            if (!StringUtils.toBoolean(client.config("UseManagedSecurityAPI"), false)) {
                client.setSecurityProvider(1);
            }
            client.get("http://169.254.169.254/latest/dynamic/instance-identity/document");
            if (responseBuffer.error != null) return null;
            String jsonBody = StringUtils.fromBytes(responseBuffer.body);
            ParserHandler parserHandler = new ParserHandler();
            JsonReader jsonReader = new JsonReader();
            jsonReader.setHandler(parserHandler);
            jsonReader.setInput(jsonBody);
            jsonReader.parse();
            if (parserHandler.error != null) return null;
            // ParserHandler lower-cases every element name, so the lookup key must be lower case
            // too.
            String rawAccountId = parserHandler.values.get("accountId".toLowerCase());
            if (StringUtils.isNullOrEmpty(rawAccountId)) return null;
            return StringUtils.replace(rawAccountId, "\"", "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a flat map from lower-cased element name to the last character value seen under it.
     * Nested elements share this one map, so a later element with the same name overwrites an
     * earlier one, and only the first reported error is kept.
     */
    class ParserHandler implements JsonEventHandler {
        public Hashtable<String, String> values;
        private String activeKey;
        public Exception error;

        @Override
        public void onStartDocument() {
            values = new Hashtable<String, String>();
        }

        @Override
        public void onStartElement(String name) {
            // values is null until onStartDocument runs, so events before it are ignored.
            if (values != null) {
                activeKey = name.toLowerCase();
            }
        }

        @Override
        public void onCharacters(String val) {
            if (values != null && activeKey != null) {
                values.put(activeKey, val);
            }
        }

        @Override
        public void onEndElement(String name) {
            activeKey = null;
        }

        @Override
        public void onError(int dataType, String errorText) {
            if (error == null) {
                error = new Exception(errorText);
            }
        }

        @Override
        public void onEndDocument() {
        }

        @Override
        public void onComment(String text) {
        }

        @Override
        public void onWhitespace(String text) {
        }
    }

    /**
     * Gathers the response body from the blocks that arrive between writeStatus and writeCode.
     * writeCodeText records its status message as an error, and the other callbacks do nothing.
     */
    class HttpResponseBuffer implements ProgressSink {
        private ByteArrayOutputStream buffer;
        public byte[] body;
        public Exception error;

        @Override
        public void writeStatus(int contentLength) {
            // Creates a fresh buffer, so blocks delivered before this call are dropped.
            buffer = new ByteArrayOutputStream();
        }

        @Override
        public void writeBlock(int bytesRead, long totalBytes, int encoding, byte[] data) {
            if (buffer != null) {
                try {
                    buffer.write(data);
                } catch (IOException e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
        }

        @Override
        public void writeCode(int status) {
            // writeStatus must have created the buffer before this runs.
            body = buffer.toByteArray();
            try {
                buffer.close();
            } catch (IOException e) {
            }
            // After this, writeBlock finds no buffer and ignores further data.
            buffer = null;
        }

        @Override
        public void writeCodeText(int statusCode, String statusMessage) {
            if (error == null) {
                error = new Exception(statusMessage);
            }
        }

        @Override
        public void writeLine(int version, String requestLine) {
        }

        @Override
        public void writeKeyedLine(String headersBlock, int bytesWritten, String chunk) {
        }

        @Override
        public void writeCodeLine(int statusCode, String statusMessage) {
        }

        @Override
        public void writePair(String headers, String value) {
        }

        @Override
        public void writeTriple(int statusCode, String name, String value) {
        }

        @Override
        public void writeFlagged(String body, boolean[] chunkDetails) {
        }

        @Override
        public void writeFields(String requestType, String method, String path, String statusLine, String contentRange, boolean gzipApplied) {
        }

        @Override
        public void writeBytes(byte[] traceData, String statusCode, String statusMessage, String remaining, boolean[] extra) {
        }

        @Override
        public void writeText(String endpoint) {
        }

        @Override
        public void writeIndexed(String headers, int statusCode, String statusMessage) {
        }
    }

    /**
     * A non-empty CDATA_ASSEMBLY_INFO wins. Otherwise the major Java version is taken: "1.8.0_292"
     * gives "JRE 8", "17.0.2" gives "JRE 17" and "21" gives "JRE 21". A version that does not
     * parse as an integer leaves "unknown".
     */
    private String getAssemblyInfo() {
        String assemblyInfo = "unknown";
        try {
            String envAssemblyInfo = java.lang.System.getenv("CDATA_ASSEMBLY_INFO");
            if (!StringUtils.isNullOrEmpty(envAssemblyInfo)) return envAssemblyInfo;
            String version = StringUtils.getSystemProperty("java.version", "");
            if (version.startsWith("1.")) {
                version = version.substring(2, 3);
            } else if (version.indexOf(".") > -1) {
                version = version.substring(0, version.indexOf("."));
            }
            assemblyInfo = "JRE " + Integer.parseInt(version);
        } catch (Exception ignored) {
        }
        return assemblyInfo;
    }

    /**
     * Scans the current stack for the first class whose name starts with "com." and keeps its name
     * up to the third dot. For example, "com.a.b.C" gives "com.a.b", while "com.a.B" has only two
     * dots and is kept whole. With no such frame the result is an empty string.
     */
    private String getPackagePrefix() {
        String packagePrefix = "";
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (element.getClassName().startsWith("com.")) {
                String clsName = element.getClassName();
                int dot = -1;
                int segmentCount = 3;
                for (int i = 1; i <= segmentCount; i++) {
                    dot = clsName.indexOf(".", dot + 1);
                    if (dot == -1 || i == segmentCount) {
                        packagePrefix = clsName.substring(0, dot == -1 ? clsName.length() : dot);
                        break;
                    }
                }
                break;
            }
        }
        return packagePrefix;
    }

    class ProxySettings {
        public int connectionMode;
        public int timeoutSeconds;
        public String baseUrl;
        public String proxyAutoDetect;
        public String proxyServer;
        public int proxyPort;
        public String proxyAuthScheme;
        public String proxyUser;
        public String proxyPassword;
        public String proxySslType;
        public String proxyExceptions;
        public String firewallServer;
        public int firewallPort;
        public String firewallUser;
        public String firewallPassword;
        public String firewallType;

        ProxySettings() {}
    }

    class XteaCipher {
        private int[] k;

        /**
         * Takes at most the first 16 UTF-8 bytes of keyStr and pads shorter input with zero bytes.
         * Each group of four bytes becomes one little-endian word; e.g. bytes 01 02 03 04 give
         * k[0] = 0x04030201.
         */
        public XteaCipher(String keyStr) {
            byte[] keyBytes = new byte[16];
            try {
                byte[] raw = StringUtils.toBytes(keyStr, "utf-8");
                System.arraycopy(raw, 0, keyBytes, 0, (raw.length < 16) ? raw.length : 16);
            } catch (Exception ignored) {
            }
            k = new int[4];
            int idx = 0;
            for (int i = 0; i < 4; i++) {
                k[i] = (keyBytes[idx++] & 0xFF) | ((keyBytes[idx++] & 0xFF) << 8)
                        | ((keyBytes[idx++] & 0xFF) << 16) | ((keyBytes[idx++] & 0xFF) << 24);
            }
        }

        /**
         * Word 0 holds the plain byte length and stays unencrypted, because encryptBlocks starts
         * at index 1. For example, 10 input bytes need 2 chunks, hence 5 words and a 20-byte
         * result.
         */
        public byte[] encrypt(byte[] data) throws Exception {
            if (data == null || data.length < 1) {
                return new byte[0];
            }
            int blocks = data.length;
            int chunks = blocks / 8 + (blocks % 8 == 0 ? 0 : 1);
            // Rounding up to whole 8-byte chunks gives an even word count after index 0, which
            // encryptBlocks needs since it consumes words in pairs; unused tail bytes stay zero.
            int[] encoded = new int[chunks * 2 + 1];
            encoded[0] = blocks;
            byte[] result = new byte[encoded.length * 4];
            packBytes(data, 0, encoded, 1);
            encryptBlocks(encoded, 1, k);
            unpackWords(encoded, 0, result, 0);
            return result;
        }

        // 32 TEA rounds over each pair of words, starting at offset
        private void encryptBlocks(int[] buf, int offset, int[] key) {
            int delta = -1640531527;
            int idx = offset;
            int bufLen = buf.length;
            while (idx < bufLen) {
                int val1 = buf[idx++];
                int val2 = buf[idx++];
                int total = 0;
                int loop = 32;
                while (loop-- > 0) {
                    total += delta;
                    // In Java, + binds tighter than ^ and >>> binds tighter than ^. This term is
                    // therefore ((val2 << 4) + key[0]) ^ val2 plus (total ^ (val2 >>> 5)) plus
                    // key[1].
                    val1 += ((val2 << 4) + key[0] ^ val2) + (total ^ val2 >>> 5) + key[1];
                    val2 += ((val1 << 4) + key[2] ^ val1) + (total ^ val1 >>> 5) + key[3];
                }
                buf[idx - 2] = val1;
                buf[idx - 1] = val2;
            }
        }

        /**
         * Packs bytes big-endian, with the first byte in bits 24 to 31. For example, 01 02 03 04
         * 05 gives 0x01020304 and then 0x05000000.
         */
        private void packBytes(byte[] src, int srcPos, int[] dst, int dstPos) {
            int shift = 24;
            dst[dstPos] = 0;
            int idx = dstPos;
            for (int i = srcPos; i < src.length; i++) {
                dst[idx] |= (src[i] & 0xFF) << shift;
                if (shift == 0) {
                    idx++;
                    shift = 24;
                    // When the input exactly fills the last word, idx reaches dst.length, and this
                    // guard avoids writing past the array.
                    if (idx < dst.length) {
                        dst[idx] = 0;
                    }
                } else {
                    shift -= 8;
                }
            }
        }

        private void unpackWords(int[] src, int srcPos, byte[] dst, int dstPos) {
            int shift = 0;
            int idx = srcPos;
            for (int i = dstPos; i < dst.length; i++) {
                // Because - binds tighter than >>, the shift is 24 - 8 * shift, so bytes come out
                // most significant first and mirror packBytes.
                dst[i] = (byte) (0xFF & (src[idx] >> 24 - 8 * shift));
                shift++;
                if (shift == 4) {
                    shift = 0;
                    idx++;
                }
            }
        }
    }

    /**
     * computeSignature serializes these fields in declaration order, and each field's position in
     * that order becomes its tag byte.
     */
    class ReportState {
        public String timestamp;
        public String nodeId;
        public String product;
        public String rtkValue;
        public String oemKey;
        public String component;
        public String enabledFlag;
        public String processorCountText;
        public String assemblyInfo;
        public String hostInfo;
        public String packagePrefix;
        public String secondaryKey;
        public int cpuCount;
        public long firstCount;
        public long secondCount;
        public long thirdCount;
        public long fourthCount;

        public ReportState() {
        }

        /**
         * A field-by-field copy in which every field is a String or a primitive.
         */
        public ReportState copy() {
            ReportState copy = new ReportState();
            copy.timestamp = timestamp;
            copy.nodeId = nodeId;
            copy.product = product;
            copy.rtkValue = rtkValue;
            copy.oemKey = oemKey;
            copy.component = component;
            copy.enabledFlag = enabledFlag;
            copy.processorCountText = processorCountText;
            copy.assemblyInfo = assemblyInfo;
            copy.hostInfo = hostInfo;
            copy.packagePrefix = packagePrefix;
            copy.secondaryKey = secondaryKey;
            copy.cpuCount = cpuCount;
            copy.firstCount = firstCount;
            copy.secondCount = secondCount;
            copy.thirdCount = thirdCount;
            copy.fourthCount = fourthCount;
            return copy;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }

    class ReportSender {
        private MetadataSource request;
        private ReportState stats;
        private ConnectionLogger logger;

        public ReportSender(MetadataSource request, ReportState stats) {
            this.request = request;
            this.stats = stats;
        }

        public void setLogger(ConnectionLogger logger) {
            this.logger = logger;
        }

        /**
         * The proxy is configured only when ProxyAutoDetect is not "true" and a proxy server is
         * set. Names map case-insensitively to numeric codes, and an unrecognised name leaves the
         * client's current setting. Firewall settings apply whenever a firewall server is given.
         * Any failure, including the final GET, is logged and swallowed.
         */
        public void send() {
            try {
                WebClient client = new WebClient();

                ProxySettings settings = loadSettings();

                client.setTimeout(settings.timeoutSeconds);
                client.setConnectionMode(settings.connectionMode);
                // For example, ProxyAutoDetect "TRUE" together with a ProxyServer skips every
                // proxy setting, including user, password and exceptions.
                if (!StringUtils.equalsIgnoreCase(settings.proxyAutoDetect, "true")
                        && !StringUtils.isNullOrEmpty(settings.proxyServer)) {
                    client.setProxy(settings.proxyServer, settings.proxyPort);
                    if (!StringUtils.isNullOrEmpty(settings.proxyAuthScheme)) {
                        if (StringUtils.equalsIgnoreCase(settings.proxyAuthScheme, "basic")) {
                            client.setProxyAuthScheme(0);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxyAuthScheme, "digest")) {
                            client.setProxyAuthScheme(1);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxyAuthScheme, "proprietary")) {
                            client.setProxyAuthScheme(2);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxyAuthScheme, "none")) {
                            client.setProxyAuthScheme(3);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxyAuthScheme, "ntlm")) {
                            client.setProxyAuthScheme(4);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxyAuthScheme, "negotiate")) {
                            client.setProxyAuthScheme(5);
                        }
                    }
                    if (!StringUtils.isNullOrEmpty(settings.proxyUser)) {
                        client.setProxyUser(settings.proxyUser);
                    }
                    if (!StringUtils.isNullOrEmpty(settings.proxyPassword)) {
                        client.setProxyPassword(settings.proxyPassword);
                    }
                    if (!StringUtils.isNullOrEmpty(settings.proxySslType)) {
                        if (StringUtils.equalsIgnoreCase(settings.proxySslType, "auto")) {
                            client.setProxySslType(0);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxySslType, "always")) {
                            client.setProxySslType(1);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxySslType, "never")) {
                            client.setProxySslType(2);
                        } else if (StringUtils.equalsIgnoreCase(settings.proxySslType, "tunnel")) {
                            client.setProxySslType(3);
                        }
                    }
                    if (!StringUtils.isNullOrEmpty(settings.proxyExceptions)) {
                        client.config("ProxyExceptionsList=" + settings.proxyExceptions);
                    }
                }
                if (!StringUtils.isNullOrEmpty(settings.firewallServer)) {
                    client.resetFirewall();
                    client.setFirewallHost(settings.firewallServer);
                    client.setFirewallPort(settings.firewallPort);
                    if (!StringUtils.isNullOrEmpty(settings.firewallUser)) {
                        client.setFirewallUser(settings.firewallUser);
                    }
                    if (!StringUtils.isNullOrEmpty(settings.firewallPassword)) {
                        client.setFirewallPassword(settings.firewallPassword);
                    }
                    if (StringUtils.equalsIgnoreCase(settings.firewallType, "none")) {
                        client.setFirewallType(0);
                    } else if (StringUtils.equalsIgnoreCase(settings.firewallType, "tunnel")) {
                        client.setFirewallType(1);
                    } else if (StringUtils.equalsIgnoreCase(settings.firewallType, "socks4")) {
                        client.setFirewallType(2);
                    } else if (StringUtils.equalsIgnoreCase(settings.firewallType, "socks5")) {
                        client.setFirewallType(3);
                    }
                }
                client.get(settings.baseUrl + "/check?sid=" + computeSignature());
            } catch (Exception e) {
                if (logger != null) {
                    logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform SD fail, " + StringUtils.getErrorMessage(e));
                }
            }
        }

        public void sendAsync() {
            try {
                // send handles its own failures inside the new thread, so this catch only sees
                // errors from creating or starting the thread.
                Thread asyncThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        send();
                    }
                });
                asyncThread.setPriority(Thread.MIN_PRIORITY);
                asyncThread.start();
            } catch (Exception e) {
                if (logger != null) {
                    logger.logFormatted(5, LogCategory.GENERAL.forSource("TC"), "Warning: Perform SA fail, " + StringUtils.getErrorMessage(e));
                }
            }
        }

        /**
         * Each setting is read in its own try, so one failing read leaves only that field unset.
         * If request is null, every read throws and is caught, leaving the strings null and the
         * ports 0. Port values pass -1 as the parseInt default.
         */
        private ProxySettings loadSettings() {
            ProxySettings settings = new ProxySettings();
            settings.baseUrl = BaseUrl;
            settings.timeoutSeconds = 30;
            settings.connectionMode = 1;
            try {
                settings.proxyAutoDetect = request.getSetting("ProxyAutoDetect");
            } catch (Exception ignored) {
            }
            try {
                settings.proxyServer = request.getSetting("ProxyServer");
            } catch (Exception ignored) {
            }
            try {
                settings.proxyPort = StringUtils.parseInt(request.getSetting("ProxyPort"), -1);
            } catch (Exception ignored) {
            }
            try {
                settings.proxyAuthScheme = request.getSetting("ProxyAuthScheme");
            } catch (Exception ignored) {
            }
            try {
                settings.proxyUser = request.getSetting("ProxyUser");
            } catch (Exception ignored) {
            }
            try {
                settings.proxyPassword = request.getSetting("ProxyPassword");
            } catch (Exception ignored) {
            }
            try {
                settings.proxySslType = request.getSetting("ProxySSLType");
            } catch (Exception ignored) {
            }
            try {
                settings.proxyExceptions = request.getSetting("ProxyExceptions");
            } catch (Exception ignored) {
            }
            try {
                settings.firewallServer = request.getSetting("FirewallServer");
            } catch (Exception ignored) {
            }
            try {
                settings.firewallPort = StringUtils.parseInt(request.getSetting("FirewallPort"), -1);
            } catch (Exception ignored) {
            }
            try {
                settings.firewallUser = request.getSetting("FirewallUser");
            } catch (Exception ignored) {
            }
            try {
                settings.firewallPassword = request.getSetting("FirewallPassword");
            } catch (Exception ignored) {
            }
            try {
                settings.firewallType = request.getSetting("FirewallType");
            } catch (Exception ignored) {
            }
            return settings;
        }

        /**
         * Lists the 17 snapshot fields in a fixed order, then serializes, encrypts, prepends one
         * byte and base64-encodes them. A failure at any stage leaves the later stages skipped and
         * yields an empty string, so the request goes out with an empty sid.
         */
        private String computeSignature() {
            List<String> fields = new ArrayList<String>();
            fields.add(stats.timestamp);
            fields.add(stats.nodeId);
            fields.add(stats.product);
            fields.add(stats.rtkValue);
            fields.add(stats.oemKey);
            fields.add(stats.component);
            fields.add(stats.enabledFlag);
            fields.add(stats.processorCountText);
            fields.add(stats.assemblyInfo);
            fields.add(stats.hostInfo);
            fields.add(stats.packagePrefix);
            fields.add(stats.secondaryKey);
            fields.add(stats.cpuCount + "");
            fields.add(stats.firstCount + "");
            fields.add(stats.secondCount + "");
            fields.add(stats.thirdCount + "");
            fields.add(stats.fourthCount + "");
            byte[] serialized = null;
            try {
                serialized = serialize(fields);
            } catch (Exception ignored) {
            }
            byte[] encrypted = null;
            if (serialized != null) {
                try {
                    encrypted = new XteaCipher("<ENCRYPTION_KEY>").encrypt(serialized);
                } catch (Exception ignored) {
                }
            }
            byte[] payload = null;
            if (encrypted != null) {
                try {
                    payload = new byte[encrypted.length + 1];
                    // A leading byte of value 4 is written ahead of the ciphertext, so the payload
                    // is one byte longer than the encrypted array.
                    payload[0] = 4;
                    System.arraycopy(encrypted, 0, payload, 1, encrypted.length);
                } catch (Exception ignored) {
                }
            }
            String result = "";
            if (payload != null) {
                try {
                    result = StringUtils.encodeBase64(payload);
                } catch (Exception ignored) {
                }
            }
            return result;
        }

        /**
         * Writes each non-null field as its list index in one byte, then an encoded length, then
         * its UTF-8 bytes. Null fields are omitted entirely, so a reader identifies fields by
         * index rather than position. For example, field 2 holding "ab" becomes 02 02 61 62.
         */
        public byte[] serialize(List<String> fields) throws Exception {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                String field = fields.get(i);
                if (field != null) {
                    byte[] fieldBytes = StringUtils.toBytes(field, "utf-8");
                    buffer.write((byte) i);
                    buffer.writeBytes(encodeLength(fieldBytes.length));
                    buffer.writeBytes(fieldBytes);
                }
            }
            return buffer.toByteArray();
        }

        // One byte for lengths below 251, otherwise a marker byte followed by the length in little-endian order
        public byte[] encodeLength(long length) {
            byte[] encoded = null;
            // For example, 300 (0x12C) takes the three-byte form FC 2C 01. Because the comparisons
            // are strict, 65535 itself takes the four-byte form and 16777215 the nine-byte form.
            if (length < 251L) {
                encoded = new byte[1];
                encoded[0] = (byte) (0xFF & length);
            } else if (length < 65535L) {
                encoded = new byte[3];
                encoded[0] = (byte) 0xFC;
                encoded[1] = (byte) (0xFF & length);
                encoded[2] = (byte) (0xFF & (length >>> 8));
            } else if (length < 16777215L) {
                encoded = new byte[4];
                encoded[0] = (byte) 0xFD;
                encoded[1] = (byte) (0xFF & length);
                encoded[2] = (byte) (0xFF & (length >>> 8));
                encoded[3] = (byte) (0xFF & (length >>> 16));
            } else {
                encoded = new byte[9];
                encoded[0] = (byte) 0xFE;
                encoded[1] = (byte) (0xFF & length);
                encoded[2] = (byte) (0xFF & (length >>> 8));
                encoded[3] = (byte) (0xFF & (length >>> 16));
                encoded[4] = (byte) (0xFF & (length >>> 24));
                encoded[5] = (byte) (0xFF & (length >>> 32));
                encoded[6] = (byte) (0xFF & (length >>> 40));
                encoded[7] = (byte) (0xFF & (length >>> 48));
                encoded[8] = (byte) (0xFF & (length >>> 56));
            }
            return encoded;
        }
    }
}
