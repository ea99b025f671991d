package ObroVo;

/**
 * Converts an EDI document to XML. The input format is 1 for X12 or 0 for EDIFACT. Envelopes
 * become Interchange, FunctionalGroup and TransactionSet elements and loops Loop elements (with
 * their name); each segment becomes an element named by its tag, holding its data elements as
 * child elements ("BEG01") in output mode 0 or as attributes in output mode 1. Empty data
 * elements are left out. The options of a reader (its dialect) say whether whitespace in values
 * is kept.
 */
class EdiXmlConverter implements EdiEventHandler {
    private final Object owner;
    private final Object context;
    private EdiDialect options = null;
    private String input = "";
    private int inputFormat = 1;
    private int outputMode = 0;
    private final StringBuilder output = new StringBuilder();
    private String error = null;

    public EdiXmlConverter(Object owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    public void setOptions(EdiDialect options) {
        this.options = options;
    }

    public void setInput(String input) {
        this.input = input == null ? "" : input;
    }

    public void setInputFormat(int format) {
        if (format != 0 && format != 1) {
            throw new EdiException(1001, "Unsupported input format for the XML conversion: " + format + ".");
        }
        this.inputFormat = format;
    }

    public void setOutputMode(int mode) {
        if (mode != 0 && mode != 1) {
            throw new EdiException(1001, "Invalid output mode: " + mode + ".");
        }
        this.outputMode = mode;
    }

    public String getOutput() {
        return this.output.toString();
    }

    public void convert() throws EdiException {
        this.output.setLength(0);
        this.error = null;
        EdiReaderBase reader = new EdiReaderBase(this.context);
        reader.setFormat(this.inputFormat == 1 ? DelimitedDialect.X12 : DelimitedDialect.EDIFACT);
        if (this.options instanceof DelimitedDialect) {
            ((DelimitedDialect) reader.getDialect()).setPreserveWhitespace(((DelimitedDialect) this.options).isPreserveWhitespace());
        }
        EdiSegmentParser parser = new EdiSegmentParser(reader);
        parser.setHandler(this);
        reader.parse(this.input);
        if (this.error != null) {
            throw new EdiException(1003, this.error);
        }
    }

    private void segment(EdiSegment segment) {
        String tag = segment.getTag();
        this.output.append('<').append(tag);
        if (this.outputMode == 1) {
            for (int i = 0; i < segment.getElementCount(); i++) {
                EdiElement e = segment.getElement(i);
                if (e.getValue().length() > 0) {
                    this.output.append(' ').append(e.getName()).append("=\"");
                    DelimitedDialect.appendEscaped(e.getValue(), this.output);
                    this.output.append('"');
                }
            }
            this.output.append("/>");
            return;
        }
        this.output.append('>');
        for (int i = 0; i < segment.getElementCount(); i++) {
            EdiElement e = segment.getElement(i);
            if (e.getValue().length() > 0) {
                this.output.append('<').append(e.getName()).append('>');
                DelimitedDialect.appendEscaped(e.getValue(), this.output);
                this.output.append("</").append(e.getName()).append('>');
            }
        }
        this.output.append("</").append(tag).append('>');
    }

    public void onStartInterchange(EdiSegment s) { this.output.append("<Interchange>"); segment(s); }
    public void onEndInterchange(EdiSegment s) { segment(s); this.output.append("</Interchange>"); }
    public void onStartFunctionalGroup(EdiSegment s) { this.output.append("<FunctionalGroup>"); segment(s); }
    public void onEndFunctionalGroup(EdiSegment s) { segment(s); this.output.append("</FunctionalGroup>"); }
    public void onStartTransaction(EdiSegment s) { this.output.append("<TransactionSet>"); segment(s); }
    public void onEndTransaction(EdiSegment s) { segment(s); this.output.append("</TransactionSet>"); }

    public void onStartLoop(String name) {
        this.output.append("<Loop name=\"");
        DelimitedDialect.appendEscaped(name, this.output);
        this.output.append("\">");
    }

    public void onEndLoop() { this.output.append("</Loop>"); }
    public void onSegment(EdiSegment s) { segment(s); }
    /** Text outside the interchanges is not part of the XML. */
    public void onRawData(String data) { }
    public void onIgnoredSegment(EdiSegment s) { segment(s); }
    /** The conversion needs no schema: segments keep their tags and loops are not made. */
    public void onResolveSchema(EdiDialect dialect, String transactionSetId) { }
    public void onError(int code, String description) { this.error = description; }

    public void onValidationError(int code, String message, int position, String tag, String errorCode, String segmentError,
        String elementError, int elementNumber, int start, int end) {
        // checking the document is the reader's task: the conversion keeps what it reads
    }
}
