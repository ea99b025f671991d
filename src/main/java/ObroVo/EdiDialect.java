package ObroVo;

/**
 * What an EDI standard says about its documents: the kind of syntax (getType: 2 for delimited
 * standards), the delimiters in use and where the envelope segments keep their control numbers
 * and the transaction code and version.
 */
abstract class EdiDialect {
    public static final int DELIMITED = 2;

    protected char elementDelimiter;
    protected char segmentDelimiter;
    protected char componentDelimiter;
    protected char releaseChar;

    public abstract int getType();

    public char getElementDelimiter() {
        return this.elementDelimiter;
    }

    public void setElementDelimiter(char c) {
        this.elementDelimiter = c;
    }

    public char getSegmentDelimiter() {
        return this.segmentDelimiter;
    }

    public void setSegmentDelimiter(char c) {
        this.segmentDelimiter = c;
    }

    public char getComponentDelimiter() {
        return this.componentDelimiter;
    }

    public void setComponentDelimiter(char c) {
        this.componentDelimiter = c;
    }

    /** The release (escape) character; 0 when the standard has none. */
    public char getReleaseChar() {
        return this.releaseChar;
    }

    public void setReleaseChar(char c) {
        this.releaseChar = c;
    }

    public abstract String getInterchangeControlNumber(EdiSegment segment) throws EdiException;

    public abstract String getGroupControlNumber(EdiSegment segment) throws EdiException;

    public abstract String getTrailerControlNumber(EdiSegment segment) throws EdiException;

    public abstract String getTransactionCode(EdiSegment segment) throws EdiException;

    public abstract String getTransactionVersion(EdiSegment segment) throws EdiException;
}
