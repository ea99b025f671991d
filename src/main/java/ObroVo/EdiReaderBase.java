package ObroVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the EDI readers. It keeps the document format (0 X12, 1 EDIFACT) and the dialect with
 * its delimiters, the schemas loaded from the schema folder, and the segment parser that reads
 * the documents given to parse. Settings are taken by name through config.
 */
class EdiReaderBase {
    protected final Object context;
    private int format = DelimitedDialect.X12;
    private EdiDialect dialect = new DelimitedDialect(DelimitedDialect.X12);
    private String schemaLocation = "";
    private final Map<String, EdiSchema> schemas = new HashMap<String, EdiSchema>();
    private EdiSegmentParser segmentParser = null;

    public EdiReaderBase(Object context) {
        this.context = context;
    }

    /** Called by the segment parser made for this reader. */
    void attach(EdiSegmentParser parser) {
        this.segmentParser = parser;
    }

    public int getFormat() {
        return this.format;
    }

    /** Chooses the document format: 0 X12, 1 EDIFACT; the dialect starts with its default delimiters. */
    public void setFormat(int format) throws EdiException {
        this.dialect = new DelimitedDialect(format);
        this.format = format;
    }

    public EdiDialect getDialect() {
        return this.dialect;
    }

    /** The dialect, whose delimiters can be read and changed. */
    public EdiDialect getDelimiters() {
        return this.dialect;
    }

    /** The options other EDI components take from this reader: its dialect and delimiters. */
    public EdiDialect getOptions() {
        return this.dialect;
    }

    public String getSchemaLocation() {
        return this.schemaLocation;
    }

    public EdiSchema findSchema(String transactionSetId) {
        return this.schemas.get(transactionSetId);
    }

    /** Loads the schema of a transaction set from the folder; nothing is loaded when no folder is set. */
    public void loadSchema(String transactionSetId, String location) throws EdiException {
        if (location == null || location.length() == 0) {
            return;
        }
        this.schemas.put(transactionSetId, EdiSchema.load(transactionSetId, location));
    }

    /** Reads a document: its events go to the segment parser's handler. */
    public void parse(String data) throws EdiException {
        if (this.segmentParser == null) {
            throw new EdiException(1002, "No segment parser is attached to this reader.");
        }
        this.segmentParser.reset();
        this.segmentParser.setDialect(this.dialect);
        this.segmentParser.parse(data);
    }

    /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
    public String config(String setting) throws EdiException {
        return handleProperty(new ConfigProperty(setting));
    }

    protected String handleProperty(ConfigProperty property) throws EdiException {
        if (property.isNamed("SchemaLocation")) {
            if (property.isGet()) {
                return this.schemaLocation;
            }
            this.schemaLocation = property.getValue();
            return "";
        }
        if (property.isNamed("Format")) {
            if (property.isGet()) {
                return "" + this.format;
            }
            setFormat(property.getInt());
            return "";
        }
        throw new EdiException(101, "Unknown configuration setting: " + property.getName() + ".");
    }

    /** A delimiter given as the character itself, as a decimal code ("#126") or hex code ("0x7E"). */
    protected char getCharValue(ConfigProperty property) throws EdiException {
        String v = property.getRawValue();
        try {
            if (v.startsWith("#")) {
                return (char) Integer.parseInt(v.substring(1));
            }
            if (v.startsWith("0x") || v.startsWith("0X")) {
                return (char) Integer.parseInt(v.substring(2), 16);
            }
        } catch (NumberFormatException e) {
            throw new EdiException(1101, "Invalid character code \"" + v + "\".");
        }
        if (v.length() != 1) {
            throw new EdiException(1101, "A delimiter must be one character: \"" + v + "\".");
        }
        return v.charAt(0);
    }

    /** Reports a validation error to the handler of the segment parser. */
    protected void reportValidationError(int code, String message, int position, String tag, String errorCode,
        String segmentError, String elementError, int elementNumber, int start, int end) {
        EdiEventHandler handler = this.segmentParser == null ? null : this.segmentParser.getHandler();
        if (handler != null) {
            handler.onValidationError(code, message, position, tag, errorCode, segmentError, elementError,
                elementNumber, start, end);
        }
    }
}
