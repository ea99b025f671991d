/*
 * Extends ConnectionConfig with feed-building state and forwards connection events to a listener.
 * The constructor keeps the output object as listener when it is a ParameterSetter, builds a title
 * and a content mapper, forces UTF-8 output and calls reset. reset replaces the builders and
 * clears the entries and buffer. It also reactivates both mappers with the Atom namespace as
 * default. Subtitle, rights, base URI and language are plain settings, MaxEntries is reached
 * through config, and every fire method relays its event to the listener.
 */
package ObroVo;

import java.util.Vector;

public class AtomFeedWriter extends ConnectionConfig
{
    private static final byte[] utf8Bom = new byte[] { -17, -69, -65 };
    private static String xmlnsAttr = "xmlns";
    private Vector entries = new Vector();
    private FeedContainer entryBuilder = new FeedContainer();
    private EntryList writer = null;
    private LinkBuilder linkBuilder = new LinkBuilder();
    private byte[] buffer = AtomFeedWriter.emptyBytes;
    protected BaseAlgorithmMapper titleConstruct = null;
    protected BaseAlgorithmMapper contentConstruct = null;
    private String language = "";
    private String baseUri = "";
    private String rights = "";
    private String subtitle = "";
    /**
     * Stays -1 until MaxEntries is set; it is read and written only through config.
     */
    private int maxEntries = -1;
    /**
     * Set only when the constructor's first argument is a ParameterSetter; while it is null the
     * fire methods send nothing to a listener.
     */
    private ParameterSetter listener = null;
    
    public AtomFeedWriter(final Object outputStream, final Object charsetName) {
        super(outputStream, charsetName);
        if (outputStream instanceof ParameterSetter) {
            this.listener = (ParameterSetter)outputStream;
        }
        this.setOffset(0L);
        this.titleConstruct = new BaseAlgorithmMapper(this, charsetName);
        this.contentConstruct = new BaseAlgorithmMapper(this, charsetName);
        this.outputSettings.setCharset("UTF-8");
        try {
            // reset dereferences both mappers, so it has to run after they are built above; an
            // AsnException from it is discarded and construction still completes.
            this.reset();
        }
        catch (AsnException ae) {}
    }
    
    @Override
    public void close(final boolean closeAll) {
        // Releases the mappers, then lets the base class close.
        if (this.titleConstruct != null) {
            this.titleConstruct.release();
        }
        if (this.titleConstruct != null) {
            this.contentConstruct.release();
        }
        super.close(closeAll);
    }
    
    @Override
    public void reset() throws AsnException {
        // Each reset swaps in fresh builder objects rather than clearing the old ones, empties the
        // entry list and buffer, and reactivates both mappers with the Atom namespace as their
        // default.
        this.entryBuilder = new FeedContainer();
        this.writer = new EntryList(this.entryBuilder.getFeed());
        this.linkBuilder = new LinkBuilder();
        this.buffer = AtomFeedWriter.emptyBytes;
        this.entries.clear();
        this.titleConstruct.clear();
        this.titleConstruct.setActive(true);
        this.contentConstruct.clear();
        this.contentConstruct.setActive(true);
        this.titleConstruct.setDefaultNamespace("http://www.w3.org/2005/Atom");
        this.contentConstruct.setDefaultNamespace("http://www.w3.org/2005/Atom");
    }
    
    public void setSubtitle(final String s) {
        this.subtitle = s;
    }
    
    public String getSubtitle() {
        return this.subtitle;
    }
    
    public void setRights(final String s) {
        // Rights text is stored after StringUtil.sanitize; subtitle, base URI and language are
        // stored as given.
        this.rights = StringUtil.sanitize(s);
    }
    
    public String getRights() {
        return this.rights;
    }
    
    public void setBaseUri(final String s) {
        this.baseUri = s;
    }
    
    public void setLanguage(final String s) {
        this.language = s;
    }
    
    @Override
    protected String config(final ConfigProperty prop) throws AsnException {
        // Handles only the MaxEntries property: a get returns it as text, "-1" by default, and a
        // set stores prop.getInt() and returns an empty string; any other name goes to the base
        // class.
        if (prop.isNamed("MaxEntries")) {
            if (prop.isGet()) {
                return "" + this.maxEntries;
            }
            this.maxEntries = prop.getInt();
            return "";
        }
        else {
            return super.config(prop);
        }
    }
    
    /**
     * Each fire method forwards its arguments to the matching ParameterSetter call when a listener
     * exists and otherwise drops the event; fireDisconnected alone also notifies the base class
     * first.
     */
    @Override
    public void fireConnected(final int dataId, final String data) {
        if (this.listener != null) {
            this.listener.setString(dataId, data);
        }
    }
    
    @Override
    public void fireStatus(final String node, final int nameId, final String data, final String data2) {
        if (this.listener != null) {
            this.listener.setStringWithType(node, nameId, data);
        }
    }
    
    @Override
    public void fireDisconnected(final int dataId, final String data) {
        super.fireDisconnected(dataId, data);
        if (this.listener != null) {
            this.listener.setNullableString(dataId, data);
        }
    }
    
    @Override
    public void fireEndTransfer(final int code) {
        if (this.listener != null) {
            this.listener.setInt(code);
        }
    }
    
    @Override
    public void fireTransfer(final int dataId, final long rowCount, final int percentDone, final byte[] data) {
        if (this.listener != null) {
            this.listener.setBinary(dataId, rowCount, String.valueOf(percentDone), data);
        }
    }
    
    @Override
    public void fireStartTransfer(final int dataId) {
        if (this.listener != null) {
            this.listener.setNull(dataId);
        }
    }
    
    @Override
    public void fireError(final int dataId, final String data) {
        if (this.listener != null) {
            this.listener.setStringAt(dataId, data);
        }
    }
    
    @Override
    public void fireHeader(final String paramName, final String data) {
        if (this.listener != null) {
            this.listener.setNamedString(paramName, data);
        }
    }
    
    @Override
    public void fireRedirect(final String paramName, final boolean[] data) {
        if (this.listener != null) {
            this.listener.setBooleanArray(paramName, data);
        }
    }
    
    @Override
    public void fireSetCookie(final String param1, final String param2, final String param3, final String param4, final String param5, final boolean param6) {
        if (this.listener != null) {
            this.listener.setConnectionParams(param1, param2, param3, param4, param5, param6);
        }
    }
    
    @Override
    public void fireConnectionStatus(final String paramName, final int idValue, final String data) {
        if (this.listener != null) {
            this.listener.setIntWithName(paramName, idValue, data);
        }
    }
    
    @Override
    public void fireLog(final int dataId, final String param1, final String param2) {
        if (this.listener != null) {
            this.listener.setStringPair(dataId, param1, param2);
        }
    }
}
