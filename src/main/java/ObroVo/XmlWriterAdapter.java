/*
 * Relays parser callbacks to an optional WriterListener and offers serialize, which hands text to
 * an As3Connection built and configured in the constructor. Each callback forwards its arguments
 * unchanged when a listener is present and does nothing otherwise. The connection gets this
 * adapter as its callback and the given host, or this adapter again when no host is given.
 */
package ObroVo;

public class XmlWriterAdapter implements ParserCallback {
    /**
     * Built once in the constructor and used by every serialize call.
     */
    private As3Connection writer = null;
    /**
     * May be null, and then every callback is dropped.
     */
    private WriterListener listener = null;

    public XmlWriterAdapter() {
        this(null);
    }

    public XmlWriterAdapter(WriterListener listener) {
        this(listener, null);
    }

    public XmlWriterAdapter(WriterListener listener, Object host) {
        this.listener = listener;
        // Settings are applied while configuring is true; an AsnException here is swallowed,
        // leaving whatever settings were applied before it, and configuring is cleared afterwards
        // either way.
        try {
            writer = new As3Connection(this, host == null ? this : host);
            writer.configuring = true;
            writer.setValidate(false);
            writer.setRemoteName("1.0");
            writer.setCharset("");
            writer.setProxyHost("");
            writer.setAsync(true);
            writer.setDomain("");
            writer.setSensitiveData("");
            writer.sendRaw("");
            writer.setContent(new byte[0]);
            writer.setUser("");
            writer.setPort(0);
            writer.setMaxRetries(3);
            writer.setTimeout(60);
            writer.setPassword("");
        } catch (AsnException ex) {
        }
        writer.configuring = false;
    }

    /**
     * Errors from process are rethrown unchecked as ProviderRuntimeException, so callers need no
     * checked handling.
     */
    public String serialize(String text) {
        try {
            return writer.process(text);
        } catch (AsnException ex) {
            throw new ProviderRuntimeException(ex);
        }
    }

    @Override
    public void writeTypedValue(String name, int sqlType, String value) {
        if (this.listener != null)
            this.listener.writeTypedValue(name, sqlType, value);
    }

    @Override
    public void writeColumn(String label, String name, boolean requiredFlag, long size, String defaultValue) {
        if (this.listener != null)
            this.listener.writeColumn(label, name, requiredFlag, size, defaultValue);
    }

    @Override
    public void enterState(int state) {
        if (this.listener != null)
            this.listener.enterState(state);
    }

    @Override
    public void setAttribute(int index, String value) {
        if (this.listener != null)
            this.listener.setAttribute(index, value);
    }

    @Override
    public void writeBytes(String name, byte[] value) {
        if (this.listener != null)
            this.listener.writeBytes(name, value);
    }

    @Override
    public void writeText(int type, String text) {
        if (this.listener != null)
            this.listener.writeText(type, text);
    }

    @Override
    public void onEntry(byte[] data, String first, String second, String third, boolean[] flags) {
        if (this.listener != null)
            this.listener.onEntry(data, first, second, third, flags);
    }

    @Override
    public void onMessage(String message) {
        if (this.listener != null)
            this.listener.onMessage(message);
    }

    @Override
    public void exitState(int state) {
        if (this.listener != null)
            this.listener.exitState(state);
    }

    @Override
    public void writeBlock(int type, long offset, int length, byte[] data) {
        if (this.listener != null)
            this.listener.writeBlock(type, offset, length, data);
    }
}
