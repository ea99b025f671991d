/*
 * Adapts an As3Session to the MessagingConnection base. The constructor builds the session from
 * itself and the second argument, then turns on async mode and mode 2 and sets AS3 header names.
 * Connect, disconnect, timeout and most setters go straight to the session. Events the session
 * reports are passed to the ParserCallback given at construction, each under a different method
 * name, and are dropped when there is no callback. handleProperty answers some configuration names
 * itself, hands four to the base class and sends every other name to the session.
 */
package ObroVo;

import java.util.EventListener;

public class As3Connection extends MessagingConnection implements EventListener, MessagingEventSink
{
    As3Session client;
    private boolean stateFlag;
    private boolean modeFlag;
    /**
     * Set only when the first constructor argument is a ParserCallback; otherwise it stays null
     * and every forwarding method below does nothing.
     */
    private ParserCallback callback;
    
    public As3Connection(final Object o, final Object o2) {
        super(new ProtocolOptions(), o2);
        this.client = null;
        this.stateFlag = false;
        this.modeFlag = false;
        this.callback = null;
        // Any other type of first argument is accepted without error but disables event
        // forwarding.
        if (o instanceof ParserCallback) {
            this.callback = (ParserCallback)o;
        }
        // The session is created after the callback is chosen, so events it raises can already
        // reach the callback.
        this.client = new As3Session(this, o2);
        // An AsnException from either setting is caught and ignored, so construction finishes even
        // if the session rejects async mode or mode 2.
        try {
            this.client.setAsync(true);
            this.client.setMode(2);
        }
        catch (AsnException ex) {}
        // These header names go into inherited fields and are assigned after the base constructor
        // has run.
        this.fromHeader = "AS3-From";
        this.toHeader = "AS3-To";
        this.versionHeader = "AS3-Version";
    }
    
    /**
     * Only the inherited field is updated; the value is not passed on to the session here.
     */
    public void setProxyHost(final String proxyHost) {
        this.proxyHost = proxyHost;
    }
    
    public void setRemoteName(final String remote) {
        this.setRemote(remote);
    }
    
    @Override
    public void onErrorCode(final String s, final int n, final String s2) {
        if (this.callback != null) {
            this.callback.writeTypedValue(s, n, s2);
        }
    }
    
    @Override
    public void onText(final int n, final String s) {
        if (this.callback != null) {
            this.callback.setAttribute(n, s);
        }
    }
    
    public void sendRaw(final String s) throws AsnException {
        this.client.sendRaw(s);
    }
    
    @Override
    protected String handleProperty(final ConfigProperty configProperty) throws AsnException {
        if (configProperty.isNamed("SignatureType")) {
            if (configProperty.isGet()) {
                return this.getSignatureType();
            }
        }
        else if (configProperty.isNamed("EncryptionType")) {
            if (configProperty.isGet()) {
                return this.getEncryptionType();
            }
        }
        else if (configProperty.isNamed("UseIPv6")) {
            if (configProperty.isGet()) {
                return this.client.isUseIPv6() + "";
            }
            // A write falls through to the common return "" at the end.
            this.client.setUseIPv6(configProperty.getBoolean());
        }
        else if (configProperty.isNamed("LogFilename")) {
            if (configProperty.isGet()) {
                return this.getLogFilename();
            }
            this.setLogFilename(configProperty.getValue());
        }
        else if (configProperty.isNamed("Timeout")) {
            if (configProperty.isGet()) {
                return this.client.getTimeout() + "";
            }
            this.client.setTimeout(configProperty.getInt());
        }
        else if (configProperty.isNamed("MaskSensitive")) {
            if (configProperty.isGet()) {
                return this.client.isMaskSensitive() + "";
            }
            this.client.setMaskSensitive(configProperty.getBoolean());
        }
        else if (configProperty.isNamed("LogOptions")) {
            // The base class result is discarded, so these four names always return "" from here.
            super.handleProperty(configProperty);
        }
        else if (configProperty.isNamed("LogDebug")) {
            super.handleProperty(configProperty);
        }
        else if (configProperty.isNamed("RequireEncrypt")) {
            super.handleProperty(configProperty);
        }
        else if (configProperty.isNamed("RequireSign")) {
            super.handleProperty(configProperty);
        }
        else {
            // Names not matched above are the session's to interpret, including the error for an
            // unknown name.
            return this.client.handleProperty(configProperty);
        }
        return "";
    }
    
    @Override
    public void connect() throws AsnException {
        this.client.connect();
    }
    
    @Override
    void disconnect() throws AsnException {
        this.client.disconnect();
    }
    
    public void setPassword(final String s) {
        this.client.setPassword(s);
    }
    
    public void setDomain(final String s) {
        this.client.setDomain(s);
    }
    
    public void setSensitiveData(final String s) throws AsnException {
        this.client.setSensitiveData(s);
    }
    
    @Override
    public int getTimeout() {
        return this.client.getTimeout();
    }
    
    @Override
    public void setTimeout(final int n) {
        this.client.setTimeout(n);
    }
    
    @Override
    public void onRecord(final String s, final String s2, final boolean b, final long n, final String s3) {
        if (this.callback != null) {
            this.callback.writeColumn(s, s2, b, n, s3);
        }
    }
    
    @Override
    public void onStatus(final int n) {
        if (this.callback != null) {
            this.callback.enterState(n);
        }
    }
    
    @Override
    public void writeBytes(final String s, final byte[] array) {
        if (this.callback != null) {
            this.callback.writeBytes(s, array);
        }
    }
    
    @Override
    public void onField(final int n, final String s) {
        if (this.callback != null) {
            this.callback.writeText(n, s);
        }
    }
    
    @Override
    public void onCount(final int n) {
        if (this.callback != null) {
            this.callback.exitState(n);
        }
    }
    
    @Override
    public void onBinaryChunk(final int n, final long n2, final int n3, final byte[] array) {
        if (this.callback != null) {
            this.callback.writeBlock(n, n2, n3, array);
        }
    }
    
    @Override
    public void onMessage(final String s) {
        if (this.callback != null) {
            this.callback.onMessage(s);
        }
    }
    
    @Override
    public void onEntry(final byte[] array, final String s, final String s2, final String s3, final boolean[] array2) {
        if (this.callback != null) {
            this.callback.onEntry(array, s, s2, s3, array2);
        }
    }
    
    public void setAsync(final boolean async) throws AsnException {
        // Unlike the other delegating methods, this one skips the call when no session is set.
        if (this.client != null) {
            this.client.setAsync(async);
        }
    }
    
    public void setMaxRetries(final int retries) throws AsnException {
        this.client.setMaxRetries(retries);
    }
}
