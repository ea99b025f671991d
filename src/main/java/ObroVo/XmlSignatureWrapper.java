/*
 * Wraps an XmlSigner the same way: it registers itself as the engine's TraceListener, applies
 * defaults with events suppressed, and exposes transformText. Each trace callback forwards to a
 * SignerListener method whose name differs from its own, so the mapping below, not the names,
 * decides what the listener receives. With no listener, each callback does nothing.
 */
package ObroVo;

public class XmlSignatureWrapper implements TraceListener {

    private XmlSigner engine;
    private SignerListener listener;

    public XmlSignatureWrapper() {
        this(null);
    }

    public XmlSignatureWrapper(SignerListener listener) {
        this(listener, null);
    }

    public XmlSignatureWrapper(SignerListener listener, Object eventSource) {
        this.engine = null;
        this.listener = null;
        this.listener = listener;
        // A failing setter ends initialisation early without an error, and events are re-enabled
        // afterwards regardless.
        try {
            this.engine = new XmlSigner(this,
                (eventSource == null) ? this : eventSource);
            this.engine.suppressEvents = true;
            this.engine.setOverwrite(false);
            // Signature type and canonicalization default to 0, the paths are empty and
            // overwriting is off.
            this.engine.setSignatureType(0);
            this.engine.setInputFile("");
            this.engine.setCanonicalization(0);
            this.engine.setOutputFile("");
        } catch (AsnException e) {
            // we don't care, and we want to initialize anyways
        }
        this.engine.suppressEvents = false;
    }

    public String transformText(String text) {
        try {
            // An AsnException from the engine is rethrown unchecked as ProviderRuntimeException.
            return this.engine.transform(text);
        } catch (AsnException ex) {
            throw new ProviderRuntimeException(ex);
        }
    }

    /**
     * logCount and logCountWarning carry the same arguments but go to onSignatureInfo and
     * onSignatureResult respectively.
     */
    @Override
    public void logCount(String text, String signatureAlg,
        int result, String data) {
        if (this.listener != null) {
            this.listener.onSignatureInfo(text, signatureAlg, result, data);
        }
    }

    @Override
    public void logEventWithDetail(String text, String signatureAlg, String data) {
        if (this.listener != null) {
            this.listener.onReference(text, signatureAlg, data);
        }
    }

    @Override
    public void flush() {
        // Each flush from the engine is reported to the listener as onComplete.
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    @Override
    public void logCountWarning(String text, String signatureAlg,
        int result, String data) {
        if (this.listener != null) {
            this.listener.onSignatureResult(text, signatureAlg, result, data);
        }
    }

    @Override
    public void logStatus(int level, String msg) {
        // Status messages from the engine are delivered to onError along with their level.
        if (this.listener != null) {
            this.listener.onError(level, msg);
        }
    }

    @Override
    public void logPair(String uri, String nodePath) {
        if (this.listener != null) {
            this.listener.onResolveUri(uri, nodePath);
        }
    }

    @Override
    public void logError(String text, String uri,
        String signatureAlg, String data) {
        if (this.listener != null) {
            this.listener.onKeyInfo(text, uri, signatureAlg, data);
        }
    }

    @Override
    public void logWarning(String text, String uri, String tag) {
        if (this.listener != null) {
            this.listener.onElement(text, uri, tag);
        }
    }

    @Override
    public void logInfo(String text, String uri, String data) {
        if (this.listener != null) {
            this.listener.onDigest(text, uri, data);
        }
    }

    @Override
    public void logMessage(String path) {
        if (this.listener != null) {
            this.listener.onStatus(path);
        }
    }

    @Override
    public void logFailure(String path, String nodePath,
        String uri, String data) {
        if (this.listener != null) {
            this.listener.onTransform(path, nodePath, uri, data);
        }
    }

    @Override
    public void logDetailed(int level, String functionInfo,
        int lineNumber, String msgText, String code,
        String category, String data, int splitterSeverityRelative) {
        // All eight detail values are passed through in order, including the line number and the
        // relative severity.
        if (this.listener != null) {
            this.listener.onLog(level, functionInfo, lineNumber, msgText, code, category,
                data, splitterSeverityRelative);
        }
    }
}
