/*
 * Models an HTTP/3 HEADERS frame whose payload is the encoded field section. getFieldSection and
 * setFieldSection read and write the inherited payload, and toString reports its length and bytes.
 */
package ObroVo;

/**
 * HEADERS frame, used to transmit the compressed field section (request or response headers).
 */
class HeadersFrame extends Frame {
    /**
     * Constructor. Sets the frame type to "HEADERS".
     */
    public HeadersFrame() {
        // 1 is the HEADERS frame type code in HTTP/3.
        type = 1L;
    }

    /**
     * Gets the compressed header section (request or response headers).
     *
     * @return the compressed headers
     */
    public byte[] getFieldSection() {
        return payload;
    }

    /**
     * Sets the compressed header section (request or response headers).
     *
     * @param fieldSection the compressed headers
     */
    public void setFieldSection(byte[] fieldSection) {
        setPayload(fieldSection);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
    
        buf.append("[Http3.Headers]");
        // The payload length is read directly, so a payload must be set before the frame is
        // printed.
        buf.append(" Length(" + payload.length + ")");
        buf.append(", EncodedFieldSection(" + StringUtil.fromBytes(payload) + ")");
    
        return buf.toString();
    }
}
