/*
 * Turns callbacks from an XmlPathReader into element open and close hooks for subclasses, and
 * forwards the items they build to an EntityConsumer. The reader gets this object as its handler.
 * logEventDetailed is handled as an element opening: it computes an id from the parent's id and
 * the prefix-free name, then pushes it. logError appends to a shared text buffer. logEvent is
 * handled as an element closing: it passes the top id, the name and the collected text to
 * closeElement, then pops. Failures in the hooks are stored in error rather than thrown, and parse
 * throws once the whole input has been read. Static factories create the concrete parsers.
 */
package ObroVo;

import java.util.Stack;

public abstract class XmlParserBase
    implements Logger {
    public static String entitySetName = "entityset";
    private EntityConsumer consumer;
    protected XmlPathReader parser;
    /**
     * Holds the Integer ids of open elements. The top id is the parent for the next element that
     * opens and the id passed to closeElement.
     */
    private Stack elementStack;
    protected String currentName;
    /**
     * The buffer is cleared only when an element closes, not when one opens. Text appended before
     * a child opens therefore ends up in that child's content.
     */
    protected StringBuilder text;
    /**
     * Empty means no failure. Only the first failure message is kept.
     */
    protected String error;

    protected XmlParserBase(EntityConsumer consumer) {
        this.consumer = consumer;
        parser = new XmlPathReader();
        parser.setHandler(this);
        // The reader runs non-validating and namespace-unaware, so names arrive with their
        // prefixes, which stripPrefix removes. Whitespace is kept in the text.
        parser.setValidating(false);
        parser.setNamespaceAware(false);
        parser.setOption("CacheContent=false");
        parser.setOption("CheckPendingException=false");
        parser.setOption("PreserveWhitespace=true");
        elementStack = new Stack();
        text = new StringBuilder();
        currentName = "";
        error = "";
    }

    public static XmlParserBase createMetadataXmlParser(EntityConsumer consumer) {
        return new MetadataXmlParser(consumer);
    }

    public static XmlParserBase createEntityMetadataHandler(EntityConsumer consumer) {
        return new EntityMetadataHandler(consumer);
    }

    public static XmlParserBase createExecuteStatusParser(EntityConsumer consumer) {
        return new ExecuteStatusParser(consumer);
    }

    public static XmlParserBase createExecuteResponseParser(EntityConsumer consumer) {
        return new ExecuteResponseParser(consumer);
    }

    public static XmlParserBase createSoapFaultParser(EntityConsumer consumer) {
        return new SoapFaultParser(consumer);
    }

    public static XmlParserBase createRetrieveMultipleParser(EntityConsumer consumer) {
        return new RetrieveMultipleParser(consumer);
    }

    public static XmlParserBase createFaultDetailParser(EntityConsumer consumer) {
        return new FaultDetailParser(consumer);
    }

    public static XmlParserBase createSoapResultParser(EntityConsumer consumer) {
        return new SoapResultParser(consumer);
    }

    public static XmlParserBase createExecuteMultipleResultsParser(EntityConsumer consumer) {
        return new ExecuteMultipleResultsParser(consumer);
    }

    public static XmlParserBase createGenericResponseParser(EntityConsumer consumer) {
        return new GenericResponseParser(consumer);
    }

    public static XmlParserBase createExecuteMultipleResponseParser(EntityConsumer consumer) {
        return new ExecuteMultipleResponseParser(consumer);
    }

    public static XmlParserBase createExecuteResultsParser(EntityConsumer consumer) {
        return new ExecuteResultsParser(consumer);
    }

    public static XmlParserBase createSoapResponseParser(EntityConsumer consumer) {
        return new SoapResponseParser(consumer);
    }

    public static XmlParserBase createOptionSetMetadataHandler(EntityConsumer consumer) {
        return new OptionSetMetadataHandler(consumer);
    }

    public static XmlParserBase createDeleteResponseParser(EntityConsumer consumer) {
        return new DeleteResponseParser(consumer);
    }

    public void parse(String xml) throws ConnectorException2 {
        parser.parse(xml);
        // error is never cleared, so once it is set, each later parse on this instance throws as
        // well.
        if(!StringUtils.isNullOrEmpty(error)) {
            throw new ConnectorException2("", error);
        }
    }

    /** Parses a received response. */
    public void handleText(String xml) throws ConnectorException2 {
        parse(xml);
    }

    @Override
    public void logError(String value) {
        text.append(value);
    }

    @Override
    public void logTrace(String value) {
    }

    @Override
    public void logWarning(String value) {
    }

    @Override
    public void logCode(int kind, String value) {
    }

    @Override
    public void logArgs(String name, String[] attributes) {
    }

    @Override
    public void logNotice(String value) {
    }

    @Override
    public void logDebug(String value) {
    }

    @Override
    public void logFatal(String value) {
    }

    @Override
    public void logPair(String prefix, String uri) {
    }

    @Override
    public void logMessage(String prefix, String uri) {
    }

    /**
     * computeId receives the parent's id, or 0 for the outermost element. Its result is pushed and
     * is later given to closeElement.
     */
    protected abstract int computeId(int parentId, String name);

    protected abstract void closeElement(int id, String name, String content) throws ConnectorException2;

    protected abstract void openElement(int id, String name) throws ConnectorException2;

    /**
     * Items are dropped when no consumer was supplied.
     */
    protected void notifyHandler(Object item) throws ConnectorException2 {
        if(consumer != null) {
            consumer.accept(item);
        }
    }

    @Override
    public void logEvent(String namespaceUri, String qualifiedName, String localName, boolean isEmpty) {
        try {
            // When closeElement throws, the pop is skipped and the id stays on the stack. The text
            // is still cleared, and only the first error message is kept.
            this.closeElement(((Integer) elementStack.peek()).intValue(), stripPrefix(qualifiedName), text.toString());
            elementStack.pop();
        } catch (ConnectorException2 ex) {
            if(StringUtils.isNullOrEmpty(error)) {
                error = StringUtils.format("The XML could not be parsed: {0}", new String[]{StringUtils.getErrorMessage(ex)});
            }
        }

        text.delete(0, text.length());
    }

    @Override
    public void logEventDetailed(String namespaceUri, String qualifiedName, String localName, boolean isEmpty) {
        try {
            currentName = stripPrefix(qualifiedName);
            // The outermost element gets parent id 0 because the stack is empty.
            int id = this.computeId(elementStack.size() == 0 ? 0 : ((Integer) elementStack.peek()).intValue(), currentName);
            this.openElement(id, currentName);
            // If computeId or openElement throws, nothing is pushed.
            elementStack.push(id);
        } catch (ConnectorException2 ex) {
            if(StringUtils.isNullOrEmpty(error)) {
                error = StringUtils.format("The XML could not be parsed: {0}", new String[]{StringUtils.getErrorMessage(ex)});
            }
        }

    }

    protected static String stripPrefix(String name) {
        int colon = name.indexOf(':');
        // Only the first colon counts. Example: s:Envelope gives Envelope, and a name without a
        // colon is returned unchanged.
        return colon > -1 ? name.substring(colon + 1) : name;
    }

    /**
     * Scans the reader's current attributes and returns the value of the first one named type,
     * compared case-insensitively, with any prefix removed. Example: a:string becomes string.
     * Returns an empty string when there is no such attribute.
     */
    protected String getCurrentType() {
        String type = "";
        int attributeCount = parser.getAttributeCount();

        for(int index = 0; index < attributeCount; ++index) {
            if(StringUtils.equalsIgnoreCase(parser.getAttributeName(index), "type")) {
                type = stripPrefix(parser.getAttributeValue(index));
                break;
            }
        }

        return type;
    }
}
