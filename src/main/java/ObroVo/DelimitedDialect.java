package ObroVo;

/**
 * The delimited EDI standards: X12 (ISA/GS/ST ... SE/GE/IEA; element '*', segment '~',
 * component ':') and EDIFACT (UNB/UNG/UNH ... UNT/UNE/UNZ; element '+', segment '\'',
 * component ':', release '?'). Element values are trimmed unless whitespace is preserved.
 */
class DelimitedDialect extends EdiDialect {
    public static final int X12 = 0;
    public static final int EDIFACT = 1;

    private final int standard;
    private boolean preserveWhitespace = false;

    public DelimitedDialect(int standard) {
        if (standard != X12 && standard != EDIFACT) {
            throw new EdiException(1001, "Unsupported EDI standard: " + standard + ".");
        }
        this.standard = standard;
        resetDelimiters();
    }

    /** The delimiters the standard uses when the document does not say otherwise. */
    public void resetDelimiters() {
        if (this.standard == X12) {
            this.elementDelimiter = '*';
            this.segmentDelimiter = '~';
            this.componentDelimiter = ':';
            this.releaseChar = 0;
        } else {
            this.elementDelimiter = '+';
            this.segmentDelimiter = '\'';
            this.componentDelimiter = ':';
            this.releaseChar = '?';
        }
    }

    @Override
    public int getType() {
        return DELIMITED;
    }

    public int getStandard() {
        return this.standard;
    }

    public boolean isPreserveWhitespace() {
        return this.preserveWhitespace;
    }

    public void setPreserveWhitespace(boolean preserve) {
        this.preserveWhitespace = preserve;
    }

    public boolean isInterchangeHeader(String tag) {
        return tag.equals(this.standard == X12 ? "ISA" : "UNB");
    }

    public boolean isInterchangeTrailer(String tag) {
        return tag.equals(this.standard == X12 ? "IEA" : "UNZ");
    }

    public boolean isGroupHeader(String tag) {
        return tag.equals(this.standard == X12 ? "GS" : "UNG");
    }

    public boolean isGroupTrailer(String tag) {
        return tag.equals(this.standard == X12 ? "GE" : "UNE");
    }

    public boolean isTransactionHeader(String tag) {
        return tag.equals(this.standard == X12 ? "ST" : "UNH");
    }

    public boolean isTransactionTrailer(String tag) {
        return tag.equals(this.standard == X12 ? "SE" : "UNT");
    }

    private static String element(EdiSegment segment, int index, String what) throws EdiException {
        if (segment.getElementCount() <= index || segment.getElement(index).getValue().length() == 0) {
            throw new EdiException(1011, what + " is missing.");
        }
        return segment.getElement(index).getValue();
    }

    private String component(String value, int index) {
        String[] parts = value.split(java.util.regex.Pattern.quote(String.valueOf(this.componentDelimiter)), -1);
        return index < parts.length ? parts[index] : "";
    }

    @Override
    public String getInterchangeControlNumber(EdiSegment segment) throws EdiException {
        return element(segment, this.standard == X12 ? 12 : 4, segment.getTag() + " Control Number");
    }

    @Override
    public String getGroupControlNumber(EdiSegment segment) throws EdiException {
        return element(segment, this.standard == X12 ? 5 : 4, segment.getTag() + " Control Number");
    }

    /** The control number of a trailer (IEA02, GE02, SE02; UNZ02, UNE02, UNT02). */
    @Override
    public String getTrailerControlNumber(EdiSegment segment) throws EdiException {
        return element(segment, 1, segment.getTag() + " Control Number");
    }

    @Override
    public String getTransactionCode(EdiSegment segment) throws EdiException {
        String value = element(segment, 0, segment.getTag() + " Transaction Code");
        return this.standard == X12 ? value : component(element(segment, 1, "Message Identifier"), 0);
    }

    /** ST03 for X12 (empty when absent); the version and release of UNH02 for EDIFACT ("D96A"). */
    @Override
    public String getTransactionVersion(EdiSegment segment) throws EdiException {
        if (this.standard == X12) {
            return segment.getElementCount() > 2 ? segment.getElement(2).getValue() : "";
        }
        String id = element(segment, 1, "Message Identifier");
        return component(id, 1) + component(id, 2);
    }

    /** Appends the text escaped for an XML attribute value. */
    public static void appendEscaped(String text, StringBuilder out) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
    }
}
