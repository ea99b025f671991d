package ObroVo;

import java.util.Vector;

/**
 * Reads delimited EDI documents (X12 and EDIFACT) segment by segment for an EDI reader. The
 * delimiters come from the interchange header (the fixed-length ISA, or a short one split at its
 * element delimiter when allowed; the UNA service string advice) and can be changed by the
 * handler when the interchange starts. Envelope segments become start and end events; the
 * segments of a transaction become segment events, grouped into loops when the transaction's
 * schema declares them; segments outside a transaction are reported as ignored and text outside
 * the interchanges is kept as extra data. Trailer counts and control numbers are checked
 * (cross-field validation), envelope numbers checked to be numeric (data type validation), and a
 * separator before the segment terminator reported unless allowed.
 */
class EdiSegmentParser {
    private final EdiReaderBase reader;
    private EdiEventHandler handler = null;
    private EdiDialect dialect = null;
    private EdiSchema schema = null;
    private boolean allowShortIsa = false;
    private String isaDelimiter = "";
    private boolean crossFieldValidation = true;
    private boolean fieldDatatypeValidation = false;
    private boolean allowTrailingSeparator = true;

    private final StringBuilder extraData = new StringBuilder();
    private int position;
    private boolean inInterchange, inGroup, inTransaction;
    private int groupCount, transactionCount, segmentCount;
    private String interchangeControl, groupControl, transactionControl;
    private final Vector<String> loops = new Vector<String>();

    public EdiSegmentParser(EdiReaderBase reader) {
        this.reader = reader;
        reader.attach(this);
        reset();
    }

    public void setHandler(EdiEventHandler handler) {
        this.handler = handler;
    }

    public EdiEventHandler getHandler() {
        return this.handler;
    }

    public void setDialect(EdiDialect dialect) {
        this.dialect = dialect;
    }

    public void setSchema(EdiSchema schema) {
        this.schema = schema;
    }

    public void reset() {
        this.extraData.setLength(0);
        this.position = 0;
        this.inInterchange = false;
        this.inGroup = false;
        this.inTransaction = false;
        this.loops.clear();
        this.schema = null;
    }

    public String getExtraData() {
        return this.extraData.toString();
    }

    public boolean isAllowShortIsa() { return this.allowShortIsa; }
    public void setAllowShortIsa(boolean allow) { this.allowShortIsa = allow; }
    public String getIsaDelimiter() { return this.isaDelimiter; }
    public void setIsaDelimiter(String delimiter) { this.isaDelimiter = delimiter == null ? "" : delimiter; }
    public boolean isCrossFieldValidationEnabled() { return this.crossFieldValidation; }
    public void setCrossFieldValidationEnabled(boolean enabled) { this.crossFieldValidation = enabled; }
    public boolean isFieldDatatypeValidationEnabled() { return this.fieldDatatypeValidation; }
    public void setFieldDatatypeValidationEnabled(boolean enabled) { this.fieldDatatypeValidation = enabled; }
    public boolean isAllowTrailingSeparator() { return this.allowTrailingSeparator; }
    public void setAllowTrailingSeparator(boolean allow) { this.allowTrailingSeparator = allow; }

    private DelimitedDialect delimited() {
        if (!(this.dialect instanceof DelimitedDialect)) {
            throw new EdiException(1001, "The segment parser reads delimited documents only.");
        }
        return (DelimitedDialect) this.dialect;
    }

    public void parse(String data) throws EdiException {
        DelimitedDialect d = delimited();
        boolean x12 = d.getStandard() == DelimitedDialect.X12;
        int pos = 0;
        int length = data.length();
        while (pos < length) {
            if (!this.inInterchange) {
                int start = findHeader(data, pos, x12);
                if (start < 0) {
                    keepExtra(data.substring(pos));
                    break;
                }
                keepExtra(data.substring(pos, start));
                pos = x12 ? readIsaDelimiters(data, start, d) : readUna(data, start, d);
                if (pos < 0) {
                    throw new EdiException(1004, "The interchange header is incomplete.");
                }
            }
            while (pos < length && (data.charAt(pos) == '\r' || data.charAt(pos) == '\n'
                || (data.charAt(pos) == ' ' && d.getSegmentDelimiter() != ' '))) {
                pos++;
            }
            if (pos >= length) {
                break;
            }
            int end = segmentEnd(data, pos, d);
            EdiSegment segment = split(data, pos, end, d);
            pos = end < length ? end + 1 : end;
            dispatch(segment, d);
        }
        if (this.inInterchange) {
            error(1003, "The data ends inside an interchange (its trailer is missing).");
        }
    }

    private void keepExtra(String text) {
        if (text.trim().length() > 0) {
            this.extraData.append(text);
            if (this.handler != null) {
                this.handler.onRawData(text);
            }
        }
    }

    private static int findHeader(String data, int from, boolean x12) {
        if (x12) {
            return data.indexOf("ISA", from);
        }
        int una = data.indexOf("UNA", from);
        int unb = data.indexOf("UNB", from);
        return una >= 0 && (unb < 0 || una < unb) ? una : unb;
    }

    // takes the delimiters from the ISA at start; gives start (the ISA is read as a segment next)
    private int readIsaDelimiters(String data, int start, DelimitedDialect d) {
        if (data.length() < start + 4) {
            return -1;
        }
        char element = data.charAt(start + 3);
        char component;
        char terminator;
        if (!this.allowShortIsa) {
            if (data.length() < start + 106) {
                return -1;
            }
            component = data.charAt(start + 104);
            terminator = data.charAt(start + 105);
        } else {
            int p = start + 3;
            for (int i = 0; i < 16; i++) {
                p = data.indexOf(element, p + (i == 0 ? 0 : 1));
                if (p < 0) {
                    return -1;
                }
            }
            if (data.length() < p + 3) {
                return -1;
            }
            component = data.charAt(p + 1);
            terminator = data.charAt(p + 2);
        }
        if (this.isaDelimiter.length() > 0) {
            terminator = this.isaDelimiter.charAt(0);
        }
        d.setElementDelimiter(element);
        d.setComponentDelimiter(component);
        d.setSegmentDelimiter(terminator);
        d.setReleaseChar((char) 0);
        return start;
    }

    // reads a UNA service string advice at start, if there is one; gives where UNB starts
    private static int readUna(String data, int start, DelimitedDialect d) {
        d.resetDelimiters();
        if (!data.startsWith("UNA", start)) {
            return start;
        }
        if (data.length() < start + 9) {
            return -1;
        }
        d.setComponentDelimiter(data.charAt(start + 3));
        d.setElementDelimiter(data.charAt(start + 4));
        d.setReleaseChar(data.charAt(start + 6) == ' ' ? (char) 0 : data.charAt(start + 6));
        d.setSegmentDelimiter(data.charAt(start + 8));
        int p = start + 9;
        while (p < data.length() && Character.isWhitespace(data.charAt(p))) {
            p++;
        }
        return p;
    }

    private static int segmentEnd(String data, int from, DelimitedDialect d) {
        char terminator = d.getSegmentDelimiter();
        char release = d.getReleaseChar();
        for (int i = from; i < data.length(); i++) {
            char c = data.charAt(i);
            if (release != 0 && c == release) {
                i++;
            } else if (c == terminator) {
                return i;
            }
        }
        return data.length();
    }

    private EdiSegment split(String data, int start, int end, DelimitedDialect d) {
        char separator = d.getElementDelimiter();
        char release = d.getReleaseChar();
        String text = data.substring(start, end);
        int p = start;
        while (p < end && data.charAt(p) != separator) {
            p++;
        }
        String tag = data.substring(start, p).trim();
        this.position++;
        String name = this.schema != null ? this.schema.getSegmentName(tag) : tag;
        EdiSegment segment = new EdiSegment(tag, name, this.position, text, end);
        int number = 0;
        while (p < end) {
            int elementStart = p + 1;
            StringBuilder value = new StringBuilder();
            int q = elementStart;
            while (q < end && data.charAt(q) != separator) {
                char c = data.charAt(q);
                if (release != 0 && c == release && q + 1 < end) {
                    c = data.charAt(++q);
                }
                value.append(c);
                q++;
            }
            number++;
            String raw = data.substring(elementStart, q);
            String v = d.isPreserveWhitespace() ? value.toString() : value.toString().trim();
            segment.addElement(new EdiElement(tag + (number < 10 ? "0" : "") + number, v, raw), elementStart, q);
            p = q;
        }
        if (text.length() > 0 && text.charAt(text.length() - 1) == separator && !this.allowTrailingSeparator) {
            validation(segment, "Trailing element separator.", "8", segment.getElementCount());
        }
        return segment;
    }

    private void dispatch(EdiSegment segment, DelimitedDialect d) {
        String tag = segment.getTag();
        if (d.isInterchangeHeader(tag)) {
            if (this.inInterchange) {
                error(1007, "An interchange starts inside another one.");
            }
            this.inInterchange = true;
            this.groupCount = 0;
            this.transactionCount = 0;
            this.interchangeControl = number(segment, d, 0);
            checkNumeric(segment, this.interchangeControl);
            this.handler.onStartInterchange(segment);
        } else if (d.isInterchangeTrailer(tag)) {
            closeTransaction(segment);
            // X12 counts the groups, EDIFACT the groups or (without groups) the messages
            int expected = d.getStandard() == DelimitedDialect.X12 || this.groupCount > 0 ? this.groupCount : this.transactionCount;
            checkTrailer(segment, d, expected, this.interchangeControl);
            this.inInterchange = false;
            this.inGroup = false;
            this.handler.onEndInterchange(segment);
        } else if (d.isGroupHeader(tag)) {
            this.inGroup = true;
            this.groupCount++;
            this.transactionCount = 0;
            this.groupControl = number(segment, d, 1);
            checkNumeric(segment, this.groupControl);
            this.handler.onStartFunctionalGroup(segment);
        } else if (d.isGroupTrailer(tag)) {
            closeTransaction(segment);
            checkTrailer(segment, d, this.transactionCount, this.groupControl);
            this.inGroup = false;
            this.handler.onEndFunctionalGroup(segment);
        } else if (d.isTransactionHeader(tag)) {
            this.inTransaction = true;
            this.transactionCount++;
            this.segmentCount = 1;
            this.loops.clear();
            this.transactionControl = number(segment, d, 2);
            this.schema = null;
            String code = "";
            try {
                code = d.getTransactionCode(segment);
            } catch (EdiException e) {
                validation(segment, e.getMessage(), "3", 1);
            }
            if (code.length() > 0) {
                this.handler.onResolveSchema(d, code);
            }
            this.handler.onStartTransaction(segment);
        } else if (d.isTransactionTrailer(tag)) {
            this.segmentCount++;
            endLoops(0);
            checkTrailer(segment, d, this.segmentCount, this.transactionControl);
            this.inTransaction = false;
            this.handler.onEndTransaction(segment);
        } else if (this.inTransaction) {
            this.segmentCount++;
            if (this.schema != null) {
                String starts = this.schema.getLoopStartedBy(tag);
                if (!this.loops.isEmpty() && (starts != null || !this.schema.isInLoop(this.loops.lastElement(), tag))) {
                    endLoops(this.loops.size() - 1);
                }
                if (starts != null) {
                    this.loops.add(starts);
                    this.handler.onStartLoop(starts);
                }
            }
            this.handler.onSegment(segment);
        } else {
            this.handler.onIgnoredSegment(segment);
        }
    }

    private void endLoops(int keep) {
        while (this.loops.size() > keep) {
            this.loops.remove(this.loops.size() - 1);
            this.handler.onEndLoop();
        }
    }

    private void closeTransaction(EdiSegment trailer) {
        if (this.inTransaction) {
            validation(trailer, "A transaction is not closed before " + trailer.getTag() + ".", "3", 0);
            endLoops(0);
            this.inTransaction = false;
        }
    }

    // the control number of a header: the interchange's (0), the group's (1) or the transaction's (2)
    private static String number(EdiSegment segment, DelimitedDialect d, int level) {
        try {
            if (level == 0) {
                return d.getInterchangeControlNumber(segment);
            }
            if (level == 1) {
                return d.getGroupControlNumber(segment);
            }
            return segment.getElementCount() > (d.getStandard() == DelimitedDialect.X12 ? 1 : 0)
                ? segment.getElement(d.getStandard() == DelimitedDialect.X12 ? 1 : 0).getValue() : "";
        } catch (EdiException e) {
            return "";
        }
    }

    private void checkNumeric(EdiSegment segment, String controlNumber) {
        if (this.fieldDatatypeValidation && !controlNumber.matches("[0-9]+")) {
            validation(segment, segment.getTag() + " control number \"" + controlNumber + "\" is not numeric.", "6", 0);
        }
    }

    private void checkTrailer(EdiSegment trailer, DelimitedDialect d, int expectedCount, String headerControl) {
        if (!this.crossFieldValidation) {
            return;
        }
        String count = trailer.getElementCount() > 0 ? trailer.getElement(0).getValue() : "";
        if (this.fieldDatatypeValidation && !count.matches("[0-9]+")) {
            validation(trailer, trailer.getTag() + " count \"" + count + "\" is not numeric.", "6", 1);
        } else if (!count.equals(String.valueOf(expectedCount))) {
            validation(trailer, trailer.getTag() + " count " + count + " does not match the " + expectedCount + " counted.", "4", 1);
        }
        String control = trailer.getElementCount() > 1 ? trailer.getElement(1).getValue() : "";
        if (headerControl != null && !control.equals(headerControl)) {
            validation(trailer, trailer.getTag() + " control number " + control + " does not match " + headerControl + ".", "5", 2);
        }
    }

    private void validation(EdiSegment segment, String message, String elementError, int elementNumber) {
        this.reader.reportValidationError(10, message, segment.getPosition(), segment.getTag(), "000", "8",
            elementError, elementNumber, segment.getElementStart(elementNumber), segment.getElementEnd(elementNumber));
    }

    private void error(int code, String message) {
        if (this.handler != null) {
            this.handler.onError(code, message);
        }
    }
}
