/*
 * Turns X12 EDI input into listener events and, optionally, an in-memory DOM that can be searched
 * by XPath and printed as XML. An EdiSegmentParser is given this object as its handler. Each
 * start, end, loop and segment callback records the segment, updates the open-envelope bits in
 * stateFlags, moves buildCursor through the DOM unless validation level 3 turns building off, and
 * forwards a matching event to the optional X12EventListener. Settings arrive as named properties
 * through handleProperty. Several of them live in the segment parser, and a few are mirrored here
 * so resetState can reapply them. XPath selection and printXml read the finished tree.
 */
package ObroVo;

import java.io.InputStream;
import java.util.Vector;

public class X12Parser extends EdiReaderBase implements EdiEventHandler {
    /**
     * Defaults to ASCII in reset; it is only stored and returned through the Encoding property.
     */
    private String encoding;

    /**
     * Kept within 0 to 3 by setValidationLevel. Level 3 turns off DOM building, and the other
     * levels choose the attach modes.
     */
    private int validationLevel;

    private long position;

    /**
     * Bit 0x1 marks an open interchange, 0x2 a functional group and 0x4 a transaction; each start
     * callback sets its bit and the matching end clears only that bit.
     */
    private int stateFlags;

    /**
     * When true, a successful selectXPath stores the node's own path instead of the text it was
     * given.
     */
    private boolean resolveXPathOnSet;

    private boolean segmentOpen;

    private String elementDelimiter;

    private String segmentDelimiter;

    private String currentPath;

    /**
     * The segment parser that calls back into this object; it also holds the validation,
     * trailing-separator and short-ISA settings exposed as properties.
     */
    private EdiSegmentParser xpathCursor;

    /**
     * The segment most recently passed to an envelope or segment callback.
     */
    private EdiSegment currentSegment;

    /**
     * Root of the DOM, created at the first interchange while building is on. It is null before
     * that and after resetState, which makes XPath calls fail with 1013.
     */
    private DomNode domTree;

    /**
     * Node chosen by the last successful selectXPath; paths without a leading slash start from it.
     */
    private DomNode currentNode;

    /**
     * Node that receives new children while building; it moves down on each envelope or loop start
     * and back up on each matching end.
     */
    private DomNode buildCursor;

    private DomNodeFactory nodeFactory;

    private boolean useSchemaId;

    private boolean preserveWhitespace;

    /**
     * This flag and isaDelimiter are kept here as well as in xpathCursor, so resetState can hand
     * them back to the cursor after resetting it.
     */
    private boolean allowShortIsa;

    private String isaDelimiter;

    /**
     * Defaults to true; while true, the four delimiter setters throw 1100 unless an interchange is
     * open.
     */
    private boolean changeDelimiterCheck;

    private InputStream inputStream;

    private static Vector cache;

    /**
     * Stays null when the constructor's listener is not an X12EventListener, and then every fire
     * method and onError do nothing.
     */
    private X12EventListener listener;

    /**
     * The segment parser is built before reset because resetState calls into it. setFormat comes
     * last so the parser receives the X12 dialect with the whitespace setting that reset has just
     * cleared.
     */
    public X12Parser(final Object listener, final Object context) {
        super(context);
        this.inputStream = null;
        this.nodeFactory = new DomNodeFactory();
        if (listener != null && listener instanceof X12EventListener) {
            this.listener = (X12EventListener)listener;
        }
        this.xpathCursor = new EdiSegmentParser(this);
        this.xpathCursor.setHandler(this);
        this.reset();
        this.setFormat(DelimitedDialect.X12);
    }

    /**
     * Puts every configurable field back to its default and then clears the parse state;
     * validation level 0 means DOM building is on by default.
     */
    private void reset() {
        this.validationLevel = 0;
        this.useSchemaId = false;
        this.preserveWhitespace = false;
        this.allowShortIsa = false;
        this.isaDelimiter = "";
        this.inputStream = null;
        this.elementDelimiter = "";
        this.segmentDelimiter = "";
        this.encoding = "ASCII";
        this.changeDelimiterCheck = true;
        this.resetState();
    }

    /**
     * Clears per-parse state only, so configured settings survive; the short-ISA flag and ISA
     * delimiter are pushed to the cursor again after its own reset.
     */
    private void resetState() {
        this.position = 0L;
        this.segmentOpen = false;
        this.stateFlags = 0;
        this.currentSegment = null;
        this.currentNode = null;
        this.domTree = null;
        this.buildCursor = null;
        this.xpathCursor.reset();
        this.currentPath = "";
        this.xpathCursor.setAllowShortIsa(this.allowShortIsa);
        this.xpathCursor.setIsaDelimiter(this.isaDelimiter);
    }

    /**
     * preserveWhitespace reaches the dialect only here and only for a delimited dialect, so
     * setting the PreserveWhitespace property takes effect at the next setFormat call.
     */
    @Override
    public void setFormat(final int flags) {
        super.setFormat(flags);
        final EdiDialect codePage = this.getDialect();
        if (codePage.getType() == EdiDialect.DELIMITED) {
            ((DelimitedDialect)codePage).setPreserveWhitespace(this.preserveWhitespace);
        }
        this.xpathCursor.setDialect(this.getDialect());
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setEncoding(final String newEncoding) {
        this.encoding = newEncoding;
    }

    public int getValidationLevel() {
        return this.validationLevel;
    }

    /**
     * Out-of-range values become 3 instead of being rejected, so -1 or 7 both switch DOM building
     * off.
     */
    public void setValidationLevel(final int newLevel) {
        this.validationLevel = newLevel;
        if (this.validationLevel < 0 || this.validationLevel > 3) {
            this.validationLevel = 3;
        }
    }

    /**
     * Only stores the string; the ElementDelimiter property goes through changeElementDelimiter
     * and the dialect's delimiters instead.
     */
    public void setElementDelimiter(final String newCharacter) {
        this.elementDelimiter = newCharacter;
    }

    private boolean isResolveXPathOnSet() {
        return this.resolveXPathOnSet;
    }

    public void setResolveXPathOnSet(final boolean newResolveXPathOnSet) {
        this.resolveXPathOnSet = newResolveXPathOnSet;
    }

    public String getExtraData() {
        return this.xpathCursor.getExtraData();
    }

    /**
     * Null, empty and "." leave the selection as it is. Any other path that matches nothing throws
     * 1012, and selectXPath throws 1013 when no DOM exists.
     */
    public void setXPath(final String xpath) throws EdiException {
        if (xpath != null && xpath.length() != 0) {
            if (!xpath.equals(".")) {
                if (!this.selectXPath(xpath)) {
                    throw new EdiException(1012, "Invalid XPath.");
                }
            }
        }
    }

    /**
     * Prints each top-level child of the root in turn but never the root itself, and returns an
     * empty string when no DOM has been built.
     */
    public String printXml() {
        String formatted = "";
        if (this.domTree != null) {
            for (DomNode node = this.domTree.getFirstChild(); node != null; node = node.getNextSibling()) {
                formatted += this.formatElement(node, 0);
            }
        }
        return formatted;
    }

    /**
     * A get returns the value as text, while a set applies the value and returns an empty string.
     * Some names answer in one direction only, and the other direction falls through to the base
     * class. A get of HasXPath passes every later test and ends in super.handleProperty, as does a
     * set of PrintXML or ExtraData. ConvertToXML returns the converted text on a set and an empty
     * string on a get.
     */
    @Override
    protected String handleProperty(final ConfigProperty property) throws EdiException {
        if (property.isNamed("Encoding")) {
            if (property.isGet()) {
                return this.getEncoding();
            }
            this.setEncoding(property.getValue());
        }
        else if (property.isNamed("CrossFieldValidationEnabled")) {
            if (property.isGet()) {
                return "" + this.isCrossFieldValidationEnabled();
            }
            this.setCrossFieldValidationEnabled(property.getBoolean());
        }
        else if (property.isNamed("FieldDatatypeValidationEnabled")) {
            if (property.isGet()) {
                return "" + this.isFieldDatatypeValidationEnabled();
            }
            this.setFieldDatatypeValidationEnabled(property.getBoolean());
        }
        else if (property.isNamed("ResolveXPathOnSet")) {
            if (property.isGet()) {
                return "" + this.isResolveXPathOnSet();
            }
            this.setResolveXPathOnSet(property.getBoolean());
        }
        else if (property.isNamed("ElementDelimiter")) {
            if (property.isGet()) {
                return "" + this.getElementDelimiter();
            }
            this.changeElementDelimiter(this.getCharValue(property));
        }
        else if (property.isNamed("SegmentDelimiter")) {
            if (property.isGet()) {
                return "" + this.getSegmentDelimiter();
            }
            this.changeSegmentDelimiter(this.getCharValue(property));
        }
        else if (property.isNamed("ComponentDelimiter")) {
            if (property.isGet()) {
                return "" + this.getComponentDelimiter();
            }
            this.changeComponentDelimiter(this.getCharValue(property));
        }
        else if (property.isNamed("ChangeDelimiterCheck")) {
            if (property.isGet()) {
                return "" + this.changeDelimiterCheck;
            }
            // Turning this off lets the delimiter setters below work before the first interchange
            // or between interchanges.
            this.changeDelimiterCheck = property.getBoolean();
        }
        else if (property.isNamed("ReleaseChar")) {
            if (property.isGet()) {
                return "" + this.getReleaseChar();
            }
            this.changeReleaseChar(this.getCharValue(property));
        }
        else {
            if (property.isNamed("ConvertToXML")) {
                if (property.isGet()) {
                    return "";
                }
                return this.convertToXml(property.getRawValue());
            }
            if (property.isNamed("HasXPath") && !property.isGet()) {
                return "" + this.hasXPath(property.getValue());
            }
            if ((property.isNamed("PrintXElements") || property.isNamed("PrintXML")) && property.isGet()) {
                return this.printXml();
            }
            if (property.isNamed("AllowShortISA")) {
                if (property.isGet()) {
                    return "" + this.isAllowShortIsa();
                }
                this.setAllowShortIsa(property.getBoolean());
            }
            else if (property.isNamed("ISADelimiter")) {
                if (property.isGet()) {
                    return "" + this.getIsaDelimiter();
                }
                this.setIsaDelimiter(property.getValue());
            }
            else if (property.isNamed("AllowTrailingSeparator")) {
                if (property.isGet()) {
                    return "" + this.isAllowTrailingSeparator();
                }
                this.setAllowTrailingSeparator(property.getBoolean());
            }
            else if (property.isNamed("UseSchemaId")) {
                if (property.isGet()) {
                    return "" + this.useSchemaId;
                }
                this.useSchemaId = property.getBoolean();
            }
            else if (property.isNamed("PreserveWhitespace")) {
                if (property.isGet()) {
                    return "" + this.preserveWhitespace;
                }
                this.preserveWhitespace = property.getBoolean();
            }
            else {
                if (property.isNamed("ExtraData") && property.isGet()) {
                    return this.getExtraData();
                }
                return super.handleProperty(property);
            }
        }
        return "";
    }

    private char getComponentDelimiter() {
        return this.getDelimiters().getComponentDelimiter();
    }

    private void changeComponentDelimiter(final char newValue) {
        // Bit 0x1 is set only between onStartInterchange and onEndInterchange, so while the check
        // is on, a delimiter change before the first interchange or after one ends throws 1100.
        if (this.changeDelimiterCheck && (this.stateFlags & 0x1) == 0x0) {
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        this.getDelimiters().setComponentDelimiter(newValue);
    }

    private char getElementDelimiter() {
        return this.getDelimiters().getElementDelimiter();
    }

    private void changeElementDelimiter(final char newValue) {
        if (this.changeDelimiterCheck && (this.stateFlags & 0x1) == 0x0) {
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        this.getDelimiters().setElementDelimiter(newValue);
    }

    private char getSegmentDelimiter() {
        return this.getDelimiters().getSegmentDelimiter();
    }

    private void changeSegmentDelimiter(final char newValue) {
        if (this.changeDelimiterCheck && (this.stateFlags & 0x1) == 0x0) {
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        this.getDelimiters().setSegmentDelimiter(newValue);
    }

    private char getReleaseChar() {
        return this.getDelimiters().getReleaseChar();
    }

    private void changeReleaseChar(final char newValue) {
        if (this.changeDelimiterCheck && (this.stateFlags & 0x1) == 0x0) {
            throw new EdiException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
        }
        this.getDelimiters().setReleaseChar(newValue);
    }

    public boolean isCrossFieldValidationEnabled() {
        return this.xpathCursor.isCrossFieldValidationEnabled();
    }

    public void setCrossFieldValidationEnabled(final boolean newCrossFieldValidationEnabled) {
        this.xpathCursor.setCrossFieldValidationEnabled(newCrossFieldValidationEnabled);
    }

    private boolean isFieldDatatypeValidationEnabled() {
        return this.xpathCursor.isFieldDatatypeValidationEnabled();
    }

    protected void setFieldDatatypeValidationEnabled(final boolean newFieldDatatypeValidationEnabled) {
        this.xpathCursor.setFieldDatatypeValidationEnabled(newFieldDatatypeValidationEnabled);
    }

    private boolean isAllowTrailingSeparator() {
        return this.xpathCursor.isAllowTrailingSeparator();
    }

    protected void setAllowTrailingSeparator(final boolean newAllowTrailingSeparator) {
        this.xpathCursor.setAllowTrailingSeparator(newAllowTrailingSeparator);
    }

    private boolean isAllowShortIsa() {
        return this.xpathCursor.isAllowShortIsa();
    }

    protected void setAllowShortIsa(final boolean newAllowShortIsa) {
        // The flag is also stored here so resetState can restore it on the cursor.
        this.allowShortIsa = newAllowShortIsa;
        this.xpathCursor.setAllowShortIsa(this.allowShortIsa);
    }

    private String getIsaDelimiter() {
        return this.xpathCursor.getIsaDelimiter();
    }

    private void setIsaDelimiter(final String newIsaDelimiter) {
        this.isaDelimiter = newIsaDelimiter;
        this.xpathCursor.setIsaDelimiter(this.isaDelimiter);
    }

    /**
     * Null, empty and "." give false without touching the DOM; any other path needs the DOM to
     * exist. A match becomes currentNode, and its segment is rewound. currentPath then takes
     * either the given text or, with resolveXPathOnSet, the node's own path. A miss leaves the
     * previous selection in place.
     */
    private boolean selectXPath(final String xpath) throws EdiException {
        if (xpath == null || xpath.length() == 0) {
            return false;
        }
        if (xpath.equals(".")) {
            return false;
        }
        if (this.domTree == null) {
            throw new EdiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");
        }
        final DomNode node = this.findNodeByPath(xpath);
        if (node != null) {
            this.currentNode = node;
            final EdiSegment attributes = this.currentNode.getSegment();
            if (attributes != null) {
                attributes.rewind();
            }
            this.currentPath = xpath;
            if (this.resolveXPathOnSet) {
                this.currentPath = node.getPath();
            }
        }
        return node != null;
    }

    /**
     * Runs the same lookup as selectXPath but leaves currentNode and currentPath unchanged.
     */
    private boolean hasXPath(final String xpath) throws EdiException {
        if (xpath == null || xpath.length() == 0) {
            return false;
        }
        if (xpath.equals(".")) {
            return false;
        }
        if (this.domTree == null) {
            throw new EdiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");
        }
        final DomNode node = this.findNodeByPath(xpath);
        return node != null;
    }

    // how group and transaction nodes are attached to their parent
    private int groupAttachMode() {
        switch (this.getValidationLevel()) {
            default:
            case 0:
            case 1: {
                return 0;
            }
            case 2: {
                return 1;
            }
        }
    }

    // how interchange nodes are attached to the root
    private int interchangeAttachMode() {
        switch (this.getValidationLevel()) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    private boolean isDomEnabled() {
        return this.getValidationLevel() != 3;
    }

    /**
     * Climbs from buildCursor to the nearest node of type 3, the type interchange nodes get at
     * creation; the group and transaction variants below look for types 4 and 5. With no such
     * ancestor, the cursor ends as null.
     */
    private void moveToInterchange() {
        while (this.buildCursor != null && this.buildCursor.getNodeType() != 3) {
            this.buildCursor = this.buildCursor.getParent();
        }
    }

    private void moveToTransaction() {
        while (this.buildCursor != null && this.buildCursor.getNodeType() != 5) {
            this.buildCursor = this.buildCursor.getParent();
        }
    }

    private void moveToFunctionalGroup() {
        while (this.buildCursor != null && this.buildCursor.getNodeType() != 4) {
            this.buildCursor = this.buildCursor.getParent();
        }
    }

    /**
     * Reads the first element as the count a trailer carries; a trailer with no elements counts as
     * 0.
     */
    private int getTrailerCount(final EdiSegment segment) {
        if (segment.getElementCount() <= 0) {
            return 0;
        }
        final String text = segment.getElement(0).getRawValue();
        return StringUtils.parseInt(text);
    }

    /**
     * A leading slash makes the path absolute: "/A/B" becomes "root/A/B" and is searched from the
     * root. Any other path starts at the current selection, or at the root if nothing is selected.
     * Empty tokens are skipped, so "A//B" splits the same as "A/B".
     */
    private DomNode findNodeByPath(final String xpath) {
        boolean relativeStart = false;
        String path = xpath;
        DomNode node = null;
        if (path.startsWith("/")) {
            relativeStart = true;
            path = "root" + path;
        }
        if (!relativeStart && this.currentNode != null) {
            node = this.currentNode;
        }
        else {
            node = this.domTree;
        }
        final Tokenizer tk = new Tokenizer(path, "/");
        tk.setIgnoreEmpty(true);
        if (tk.hasMoreTokens() && node != null) {
            node = node.find(tk, relativeStart);
        }
        return node;
    }

    /**
     * The current format picks the converter's input format: X12 gives 1 and EDIFACT gives 0,
     * while formats 3, 4 and 5 give 2, 3 and 4. Each of these also sets output mode 0, and any
     * other format leaves the converter's own defaults.
     */
    private String convertToXml(final String xml) {
        final EdiXmlConverter formatter = new EdiXmlConverter(null, new Object());
        formatter.setOptions(this.getOptions());
        formatter.setInput(xml);
        if (this.getFormat() == DelimitedDialect.X12) {
            formatter.setInputFormat(1);
            formatter.setOutputMode(0);
        }
        else if (this.getFormat() == DelimitedDialect.EDIFACT) {
            formatter.setInputFormat(0);
            formatter.setOutputMode(0);
        }
        else if (this.getFormat() == 3) {
            formatter.setInputFormat(2);
            formatter.setOutputMode(0);
        }
        else if (this.getFormat() == 4) {
            formatter.setInputFormat(3);
            formatter.setOutputMode(0);
        }
        else if (this.getFormat() == 5) {
            formatter.setInputFormat(4);
            formatter.setOutputMode(0);
        }
        formatter.convert();
        return formatter.getOutput();
    }

    /**
     * Indents two spaces per depth, so a line at depth 2 starts with four spaces. The tag
     * attribute is written only when non-empty, each segment element becomes an escaped attribute,
     * and every line ends with CRLF. A node without children is self-closed.
     */
    private String formatElement(final DomNode node, final int recursion) {
        final StringBuilder oBuilder = new StringBuilder();
        String strTabs = "";
        for (int i = 0; i < recursion; ++i) {
            strTabs += "  ";
        }
        oBuilder.append(strTabs);
        oBuilder.append("<");
        oBuilder.append(node.getName());
        if (!StringUtils.isEmpty(node.getTag())) {
            oBuilder.append(" tag=\"");
            oBuilder.append(node.getTag());
            oBuilder.append("\"");
        }
        final EdiSegment attributes = node.getSegment();
        if (attributes != null) {
            for (int a = 0; a < attributes.getElementCount(); ++a) {
                final EdiElement attr = attributes.getElement(a);
                oBuilder.append(" ");
                oBuilder.append(attr.getName());
                oBuilder.append("=\"");
                DelimitedDialect.appendEscaped(attr.getValue(), oBuilder);
                oBuilder.append("\"");
            }
        }
        DomNode kid = node.getFirstChild();
        if (kid == null) {
            oBuilder.append("/>\r\n");
        }
        else {
            oBuilder.append(">\r\n");
            while (kid != null) {
                oBuilder.append(this.formatElement(kid, recursion + 1));
                kid = kid.getNextSibling();
            }
            oBuilder.append(strTabs);
            oBuilder.append("</");
            oBuilder.append(node.getName());
            oBuilder.append(">\r\n");
        }
        return oBuilder.toString();
    }

    /**
     * The interchange node goes straight under the root, which is created here on first use, and
     * it becomes buildCursor wherever the cursor was before. A missing control number is reported
     * as a validation error placed one past the last element, and the start event still fires with
     * an empty control number.
     */
    @Override
    public void onStartInterchange(final EdiSegment segment) {
        this.currentSegment = segment;
        this.stateFlags |= 0x1;
        if (this.isDomEnabled()) {
            this.buildCursor = this.nodeFactory.createSegmentNode(3, segment);
            if (this.domTree == null) {
                this.domTree = this.nodeFactory.createNode(DomNodeFactory.ROOT);
            }
            this.domTree.addChild(this.buildCursor, this.interchangeAttachMode());
        }
        String valSegmentCount = "";
        final EdiDialect codePage = this.getDialect();

        try {
            valSegmentCount = codePage.getInterchangeControlNumber(segment);
        }
        catch (final Exception ex) {
            this.reportValidationError(10, "IX Control Number is missing.", segment.getPosition(), segment.getTag(), "000", "8", "1", segment.getElementCount() + 1,
                segment.getElementStart(segment.getElementCount() + 1), segment.getElementEnd(segment.getElementCount() + 1));
        }
        this.fireStartInterchange(segment.getTag(), valSegmentCount, this.xpathCursor.getExtraData());
    }

    /**
     * The mask clears only bit 0x1. With building on, a matching start must come first, because
     * the cursor climbs to the enclosing interchange and then dereferences it to reach the root.
     */
    @Override
    public void onEndInterchange(final EdiSegment segment) {
        this.currentSegment = segment;
        this.stateFlags &= 0xFFFFFFFE;
        if (this.isDomEnabled()) {
            this.moveToInterchange();
            this.buildCursor = this.buildCursor.getParent();
        }
        String valSegmentCount = "";
        final EdiDialect codePage = this.getDialect();
        try {
            valSegmentCount = codePage.getTrailerControlNumber(segment);
        }
        catch (final EdiException ex) {
            this.reportValidationError(10, "IX End Control Number is missing.", segment.getPosition(), segment.getTag(), "000", "8", "1", segment.getElementCount() + 1,
                segment.getElementStart(segment.getElementCount() + 1), segment.getElementEnd(segment.getElementCount() + 1));
        }
        this.fireEndInterchange(segment.getTag(), valSegmentCount, this.xpathCursor.getExtraData());
    }

    /**
     * The group node is added under buildCursor, so with building on an interchange must already
     * have started. Only EdiException 1011 becomes a validation error; any other code propagates,
     * and then no start event is fired.
     */
    @Override
    public void onStartFunctionalGroup(final EdiSegment segment) {
        this.currentSegment = segment;
        this.stateFlags |= 0x2;
        if (this.isDomEnabled()) {
            final DomNode node = this.nodeFactory.createSegmentNode(4, segment);
            this.buildCursor.addChild(node, this.groupAttachMode());
            this.buildCursor = node;
        }
        String valSegmentCount = "";

        final EdiDialect codePage = this.getDialect();
        try {
            valSegmentCount = codePage.getGroupControlNumber(segment);
        }
        catch (final EdiException ex) {
            if (ex.getCode() != 1011) {
                throw ex;
            }
            this.reportValidationError(10, EdiException.getMessageText(ex), segment.getPosition(), segment.getTag(), "024", "8", "1", segment.getElementCount() + 1, segment.getElementStart(segment.getElementCount() + 1),
                segment.getElementEnd(segment.getElementCount() + 1));
        }
        this.fireStartFunctionalGroup(segment.getTag(), valSegmentCount, this.xpathCursor.getExtraData());
    }

    /**
     * Clears only bit 0x2, climbs back above the group node, and passes the trailer's first
     * element as the count.
     */
    @Override
    public void onEndFunctionalGroup(final EdiSegment segment) {
        this.currentSegment = segment;
        this.stateFlags &= 0xFFFFFFFD;
        if (this.isDomEnabled()) {
            this.moveToFunctionalGroup();
            this.buildCursor = this.buildCursor.getParent();
        }
        String valSegmentCount = "";
        final EdiDialect codePage = this.getDialect();
        try {
            valSegmentCount = codePage.getTrailerControlNumber(segment);
        }
        catch (final EdiException ex) {
            this.reportValidationError(10, "GS End Control Number is missing.", segment.getPosition(), segment.getTag(), "000", "8", "1", segment.getElementCount() + 1,
                segment.getElementStart(segment.getElementCount() + 1), segment.getElementEnd(segment.getElementCount() + 1));
        }
        this.fireEndFunctionalGroup(segment.getTag(), valSegmentCount, this.getTrailerCount(segment), this.xpathCursor.getExtraData());
    }

    /**
     * No control number is read here, and the code and version lookups are not caught, so a
     * failure in either stops the event.
     */
    @Override
    public void onStartTransaction(final EdiSegment segment) {
        this.currentSegment = segment;
        this.stateFlags |= 0x4;
        if (this.isDomEnabled()) {
            final DomNode node = this.nodeFactory.createSegmentNode(5, segment);
            this.buildCursor.addChild(node, this.groupAttachMode());
            this.buildCursor = node;
        }
        final EdiDialect codePage = this.getDialect();
        final String midFunctionalCode = codePage.getTransactionCode(segment);
        final String midVersion = codePage.getTransactionVersion(segment);
        this.fireStartTransaction(segment.getTag(), midFunctionalCode, midVersion, this.xpathCursor.getExtraData());
    }

    /**
     * Clears only bit 0x4 and climbs above the transaction node before firing with the trailer
     * count.
     */
    @Override
    public void onEndTransaction(final EdiSegment segment) {
        this.currentSegment = segment;
        this.stateFlags &= 0xFFFFFFFB;
        if (this.isDomEnabled()) {
            this.moveToTransaction();
            this.buildCursor = this.buildCursor.getParent();
        }
        String valSegmentCount = "";
        final EdiDialect codePage = this.getDialect();
        try {
            valSegmentCount = codePage.getTrailerControlNumber(segment);
        }
        catch (final EdiException ex) {
            this.reportValidationError(10, "TX End Control Number is missing.", segment.getPosition(), segment.getTag(), "000", "8", "1", segment.getElementCount() + 1,
                segment.getElementStart(segment.getElementCount() + 1), segment.getElementEnd(segment.getElementCount() + 1));
        }
        this.fireEndTransaction(segment.getTag(), valSegmentCount, this.getTrailerCount(segment), this.xpathCursor.getExtraData());
    }

    /**
     * Loop nodes are appended directly instead of through an attach mode. The cursor moves into
     * the loop, so nested loops pair with their onEndLoop calls.
     */
    @Override
    public void onStartLoop(final String commentValue) {
        if (this.isDomEnabled()) {
            final DomNode node = this.nodeFactory.createNamedNode(DomNodeFactory.LOOP, commentValue);
            this.buildCursor.appendChild(node);
            this.buildCursor = node;
        }
        this.fireStartLoop(commentValue);
    }

    @Override
    public void onEndLoop() {
        // Steps back exactly one level, so loops must end in the reverse order of their starts.
        if (this.isDomEnabled()) {
            this.buildCursor = this.buildCursor.getParent();
        }
        this.fireEndLoop();
    }

    /**
     * Segment nodes are leaves: they are appended under the cursor, and the cursor does not move.
     */
    @Override
    public void onSegment(final EdiSegment segment) {
        this.currentSegment = segment;
        if (this.isDomEnabled()) {
            final DomNode node = this.nodeFactory.createSegmentNode(DomNodeFactory.SEGMENT, segment);
            this.buildCursor.appendChild(node);
        }
        this.fireSegment(segment.getTag(), segment.getName(), segment.getData(), this.xpathCursor.getExtraData());
    }

    /**
     * Raw data and ignored segments produce no node and no event.
     */
    @Override
    public void onRawData(final String roptCode) {}

    @Override
    public void onIgnoredSegment(final EdiSegment ftCode) {}

    /**
     * Looks the schema up, loads it once from the schema location if it is absent, and looks
     * again. If it is still missing, error 1005 is reported and a null schema is passed to the
     * segment parser anyway.
     */
    @Override
    public void onResolveSchema(final EdiDialect codePage, final String transactionSetId) {
        EdiSchema sch = this.findSchema(transactionSetId);
        if (sch == null) {
            this.loadSchema(transactionSetId, this.getSchemaLocation());
            sch = this.findSchema(transactionSetId);
        }
        if (sch == null) {
            this.onError(1005, "Could not find schema for transaction set " + transactionSetId);
        }
        this.xpathCursor.setSchema(sch);
    }

    /**
     * Errors are forwarded only when a listener is set; otherwise they are dropped.
     */
    @Override
    public void onError(final int notificationType, final String description) {
        if (this.listener != null) {
            this.listener.onError(notificationType, description);
        }
    }

    public void fireNotification(final String tagName, final String tagData) {
        if (this.listener != null) {
            this.listener.onNotification(tagName, tagData);
        }
    }

    /**
     * elemSeq and compSeq are not forwarded; the listener receives the arguments up to segSeq.
     */
    @Override
    public void onValidationError(final int eventType, final String instanceName, final int sequenceNo, final String fieldName,
        final String mask, final String errorCode, final String description, final int segSeq,
        final int elemSeq, final int compSeq) {
        if (this.listener != null) {
            this.listener.onValidationError(eventType, instanceName, sequenceNo, fieldName, mask, errorCode, description, segSeq);
        }
    }

    /**
     * Each fire method passes its arguments straight to the listener's event of the same name, and
     * does nothing when there is no listener.
     */
    public void fireStartInterchange(final String tagName, final String containerName, final String containerData) {
        if (this.listener != null) {
            this.listener.onStartInterchange(tagName, containerName, containerData);
        }
    }

    public void fireStartFunctionalGroup(final String tagName, final String containerName, final String containerData) {
        if (this.listener != null) {
            this.listener.onStartFunctionalGroup(tagName, containerName, containerData);
        }
    }

    public void fireStartTransaction(final String tagName, final String containerName, final String containerValue, final String containerData) {
        if (this.listener != null) {
            this.listener.onStartTransaction(tagName, containerName, containerValue, containerData);
        }
    }

    public void fireStartLoop(final String content) {
        if (this.listener != null) {
            this.listener.onStartLoop(content);
        }
    }

    public void fireEndLoop() {
        if (this.listener != null) {
            this.listener.onEndLoop();
        }
    }

    public void fireEndTransaction(final String tagName, final String tagValue, final int segSeq, final String segData) {
        if (this.listener != null) {
            this.listener.onEndTransaction(tagName, tagValue, segSeq, segData);
        }
    }

    public void fireEndFunctionalGroup(final String tagName, final String tagValue, final int segSeq, final String segData) {
        if (this.listener != null) {
            this.listener.onEndFunctionalGroup(tagName, tagValue, segSeq, segData);
        }
    }

    public void fireEndInterchange(final String tagName, final String tagValue, final String tagData) {
        if (this.listener != null) {
            this.listener.onEndInterchange(tagName, tagValue, tagData);
        }
    }

    public void fireSegment(final String tagName, final String tagValue1, final String tagValue2, final String tagData) {
        if (this.listener != null) {
            this.listener.onSegment(tagName, tagValue1, tagValue2, tagData);
        }
    }

    static {
        X12Parser.cache = new Vector();
    }
}
