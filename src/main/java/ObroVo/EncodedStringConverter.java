package ObroVo;

// Converts a string by parsing it with one format and writing the value
// back with the other.
class EncodedStringConverter {
    private DateFormatOptions encoder;
    private DateFormatOptions decoder;
    private int offset;
    private int length;

    public EncodedStringConverter(DateFormatOptions encoder, DateFormatOptions decoder, int off, int len) {
        this.encoder = encoder;
        this.encoder.setLenient(true);

        this.decoder = decoder;
        this.decoder.setLenient(true);

        this.offset = off;
        this.length = len;
    }

    public String encode(String s) throws ConnectorException2 {
        return this.encoder.format(this.decoder.parse(s, this.offset, this.length));
    }
}
