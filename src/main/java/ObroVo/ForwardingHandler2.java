/*
 * Relays each TargetListener callback to an optional downstream listener and exposes parseValue
 * over a ParserCore it owns. Every constructor ends in the three-argument one, which creates the
 * parser with this handler and a context, then applies a fixed setup while the parser's
 * initializing flag is raised. Each on* method forwards its arguments unchanged when a listener
 * was given and does nothing otherwise.
 */
package ObroVo;

public class ForwardingHandler2 implements TargetListener {
    /**
     * Built in the constructor and used in this class only by parseValue.
     */
    private ParserCore parser = null;
    /**
     * Downstream target; when null, every callback is a no-op.
     */
    private TargetListener listener = null;

    public ForwardingHandler2() {
        this(null);
    }

    public ForwardingHandler2(TargetListener listener) {
        this(listener, null);
    }

    public ForwardingHandler2(TargetListener listener, Object context) {
        this.listener = listener;

        try {
            // A null context is replaced by the handler itself, so the parser always receives a
            // non-null context.
            this.parser = new ParserCore(this, (context == null) ? this : context);
            // The setup calls run with initializing raised; it is cleared afterwards even when a
            // setter throws AsnException, because that exception is caught here.
            this.parser.initializing = true;
            this.parser.setEnabledFlag(false);
            this.parser.setEncoding("");
            this.parser.setMode(0);
            this.parser.setPrefix("");
            this.parser.setIgnoreComments(false);
            this.parser.setMaxDepth(0);
            this.parser.setBufferSize(60);
        } catch (AsnException e) {
        }
        this.parser.initializing = false;
    }

    /**
     * Delegates to the parser and converts its checked AsnException into an unchecked
     * ProviderRuntimeException wrapping it.
     */
    public String parseValue(String input) {
        try {
            return this.parser.parseValue(input);
        } catch (AsnException e) {
            throw new ProviderRuntimeException(e);
        }
    }

    @Override
    public void onDefinition(String source, String id, int version, String packageId, long majorVersion,
            String packageName, String sourceTag, String rootTag, String namespace, boolean isXml, boolean isJson,
            int depth) {
        // This null check guards every forwarding method below; without a listener the event is
        // dropped.
        if (this.listener != null) {
            this.listener.onDefinition(source, id, version, packageId, majorVersion, packageName, sourceTag, rootTag,
                    namespace, isXml, isJson, depth);
        }
    }

    @Override
    public void onReference(String packageId, String filePath, String sourceRef, boolean queryFlag, int status) {
        if (this.listener != null) {
            this.listener.onReference(packageId, filePath, sourceRef, queryFlag, status);
        }
    }

    @Override
    public void onCount(int count) {
        if (this.listener != null) {
            this.listener.onCount(count);
        }
    }

    @Override
    public void onName(int code, String name) {
        if (this.listener != null) {
            this.listener.onName(code, name);
        }
    }

    @Override
    public void onFlags(int test, int action, boolean[] flags) {
        if (this.listener != null) {
            this.listener.onFlags(test, action, flags);
        }
    }

    @Override
    public void onPair(String key, String value) {
        if (this.listener != null) {
            this.listener.onPair(key, value);
        }
    }

    @Override
    public void onNamedPair(int tag, String key, String value) {
        if (this.listener != null) {
            this.listener.onNamedPair(tag, key, value);
        }
    }

    @Override
    public void onMultiText(String key, String value, String extra, String position, String info) {
        if (this.listener != null) {
            this.listener.onMultiText(key, value, extra, position, info);
        }
    }

    @Override
    public void onText(String value) {
        if (this.listener != null) {
            this.listener.onText(value);
        }
    }

    @Override
    public void onNumbers(int size, long time, long unit, int type) {
        if (this.listener != null) {
            this.listener.onNumbers(size, time, unit, type);
        }
    }

    /**
     * The byte and flag arrays are passed on as the same references, so the listener sees the
     * caller's arrays.
     */
    @Override
    public void onBytes(byte[] bytes, String version, String from, String method, boolean[] flags) {
        if (this.listener != null) {
            this.listener.onBytes(bytes, version, from, method, flags);
        }
    }

    @Override
    public void onString(String value) {
        if (this.listener != null) {
            this.listener.onString(value);
        }
    }

    @Override
    public void onInt(int value) {
        if (this.listener != null)
            this.listener.onInt(value);
    }

    @Override
    public void onRecord(int recordType, long recordNumber, int totalRecords, byte[] recordData) {
        if (this.listener != null) {
            this.listener.onRecord(recordType, recordNumber, totalRecords, recordData);
        }
    }
}
