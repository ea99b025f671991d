/*
 * Holds a virtual file header's fields and converts them to and from fixed-width byte layouts
 * whose widths depend on the service version. parseHeader and parseReasonHeader reset all fields
 * and read fixed offsets from a buffer. toBytes builds the block that writeAcceptHeader and
 * writeRejectHeader sign when given a certificate. Both write methods append an E or N record to a
 * PacketBuffer, plus two length-prefixed byte fields for version 3; they may replace data2 with a
 * new signature or clear both byte fields.
 */
package ObroVo;

class FileHeader {
    private String fileName;
    private String fileDate;
    private String fileTime;
    private String reserved;
    private String destination;
    private String originator;
    private byte[] data;
    private byte[] data2;
    private String creator;
    private String reasonText;
    private int reasonCode;
    private boolean valid;

    public FileHeader() {
        this.resetFields();
    }

    /**
     * Called before each parse so values from an earlier parse cannot leak; byte fields become
     * empty arrays rather than null.
     */
    private void resetFields() {
        this.fileName = "";
        this.fileDate = "";
        this.fileTime = "";
        this.reserved = "";
        this.destination = "";
        this.originator = "";
        this.data = new byte[0];
        this.data2 = new byte[0];
        this.creator = "";
        this.reasonText = "";
        this.reasonCode = 0;
        this.valid = true;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String translate(String sourceCharset) {
        return VirtualFileHeader.formatTimestamp(this.fileDate, this.fileTime, sourceCharset);
    }

    public String getDestination() {
        return this.destination;
    }

    public String getOriginator() {
        return this.originator;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getDataString() {
        // An empty array gives an empty string without decoding.
        return this.data.length == 0 ? "" : StringUtil.fromBytes(this.data);
    }

    public byte[] getData2() {
        return this.data2;
    }

    public String getData2String() {
        return this.data2.length == 0 ? "" : StringUtil.fromBytes(this.data2);
    }

    public String getCreator() {
        return this.creator;
    }

    public String getReasonText() {
        return this.reasonText;
    }

    public int getReasonCode() {
        return this.reasonCode;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Only fills an empty or null text, so the first reason recorded is kept.
     */
    public void setReasonTextIfEmpty(String reasonCode) {
        if (this.reasonText == null || this.reasonText.length() == 0) {
            this.reasonText = reasonCode;
        }

    }

    public void setReasonText(String reasonCode) {
        this.reasonText = reasonCode;
    }

    /**
     * 0 means unset, so the first non-zero code is kept.
     */
    public void setReasonCodeIfUnset(int reasonCode) {
        if (this.reasonCode == 0) {
            this.reasonCode = reasonCode;
        }

    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Field widths: name 26; date and time 8 and 10 for version 2 and up, or 6 and 6 below;
     * destination and originator 25 each. Creator (25) is added only when a reason code is set and
     * the header is valid, then the data bytes follow. Version 1 with no reason gives 26+6+6+25+25
     * = 88 bytes before the data.
     */
    public byte[] toBytes(int serviceID) {
        PacketBuffer pb = new PacketBuffer(false);
        pb.writeFixedString(this.fileName, 26, "Virtual File Name");
        if (serviceID >= 2) {
            pb.writeFixedString(this.fileDate, 8, "Virtual File Date");
            pb.writeFixedString(this.fileTime, 10, "Virtual File Time");
        } else {
            pb.writeFixedString(this.fileDate, 6, "Virtual File Date");
            pb.writeFixedString(this.fileTime, 6, "Virtual File Time");
        }

        pb.writeFixedString(this.destination, 25, "Destination");
        pb.writeFixedString(this.originator, 25, "Originator");
        if (this.reasonCode != 0 && this.valid) {
            pb.writeFixedString(this.creator, 25, "Creator");
        }

        pb.writeBytes(this.data);
        return pb.getBytes();
    }

    public void parseHeader(byte[] buffer, int offset, int serviceID) {
        this.resetFields();
        // Text starts at offset plus 1, past a leading byte, and padded fields are trimmed. Below
        // version 2, date and time are 6 characters at +36 and +42; otherwise 8 and 10 at +30 and
        // +38. Both layouts end at +48.
        this.fileName = StringUtil.readString(buffer, offset + 1, 26).trim();
        if (serviceID < 2) {
            this.fileDate = StringUtil.readString(buffer, offset + 36, 6);
            this.fileTime = StringUtil.readString(buffer, offset + 42, 6);
        } else {
            this.fileDate = StringUtil.readString(buffer, offset + 30, 8);
            this.fileTime = StringUtil.readString(buffer, offset + 38, 10);
        }

        this.reserved = StringUtil.readString(buffer, offset + 48, 8).trim();
        this.destination = StringUtil.readString(buffer, offset + 56, 25).trim();
        this.originator = StringUtil.readString(buffer, offset + 81, 25).trim();
        // For version 3, a non-zero byte at +107 marks a data block: a two-byte length at +106
        // with data from +108, then a second two-byte length and data2. A data length of 20 puts
        // data2's length at offset+128.
        if (serviceID == 3 && buffer[offset + 107] != 0) {
            int dataLength = PacketBuffer.toUnsignedShort(buffer[offset + 106], buffer[offset + 107]);
            this.data = StringUtil.copy(buffer, offset + 108, dataLength);
            offset += 108 + dataLength;
            dataLength = PacketBuffer.toUnsignedShort(buffer[offset], buffer[offset + 1]);
            this.data2 = StringUtil.copy(buffer, offset + 2, dataLength);
        }

    }

    /**
     * Reads the reject layout at fixed offsets up to +126, then a 2-digit reason code, a 3-digit
     * text length and the text. Length 012 places the text at +131 through +142. Non-digit
     * characters make Integer.parseInt throw NumberFormatException.
     */
    public void parseReasonHeader(byte[] buffer, int offset, int serviceID) {
        this.resetFields();
        this.fileName = StringUtil.readString(buffer, offset + 1, 26).trim();
        this.fileDate = StringUtil.readString(buffer, offset + 33, 8);
        this.fileTime = StringUtil.readString(buffer, offset + 41, 10);
        this.destination = StringUtil.readString(buffer, offset + 51, 25).trim();
        this.originator = StringUtil.readString(buffer, offset + 76, 25).trim();
        this.creator = StringUtil.readString(buffer, offset + 101, 25).trim();
        this.reasonCode = Integer.parseInt(StringUtil.readString(buffer, offset + 126, 2));
        int textLength = Integer.parseInt(StringUtil.readString(buffer, offset + 128, 3));
        this.reasonText = StringUtil.readString(buffer, offset + 131, textLength);
        // The version 3 block starts right after the text and is taken only when the second length
        // byte there is non-zero.
        if (serviceID == 3 && buffer[offset + 131 + textLength + 1] != 0) {
            offset += 131 + textLength;
            int dataLength = PacketBuffer.toUnsignedShort(buffer[offset], buffer[offset + 1]);
            this.data = StringUtil.copy(buffer, offset + 2, dataLength);
            offset += 2 + dataLength;
            dataLength = PacketBuffer.toUnsignedShort(buffer[offset], buffer[offset + 1]);
            this.data2 = StringUtil.copy(buffer, offset + 2, dataLength);
        }

    }

    /**
     * data2, creator and both reason fields keep their current values; only the fields read here
     * are overwritten.
     */
    public void copyFrom(VirtualFileHeader hdr) {
        this.fileName = hdr.getVirtualFileName();
        this.fileDate = hdr.getFileDate();
        this.fileTime = hdr.getFileTime();
        this.reserved = hdr.getUserData();
        this.destination = hdr.getDestination();
        this.originator = hdr.getOriginator();
        this.data = hdr.getData();
    }

    /**
     * Writes an E record: name, reserved padding of 3 for version 2 and up or 9 below, date and
     * time, 8 bytes of blank user data, destination and originator.
     */
    public void writeAcceptHeader(PacketBuffer pb, int serviceVersion, Certificate cert, Object session, boolean clearAuth) {
        pb.writeString("E");
        pb.writeFixedString(this.fileName, 26, "Virtual File Name");
        if (serviceVersion >= 2) {
            pb.writeFixedString("", 3, "Reserved");
            pb.writeFixedString(this.fileDate, 8, "Virtual File Date");
            pb.writeFixedString(this.fileTime, 10, "Virtual File Time");
        } else {
            pb.writeFixedString("", 9, "Reserved");
            pb.writeFixedString(this.fileDate, 6, "Virtual File Date");
            pb.writeFixedString(this.fileTime, 6, "Virtual File Time");
        }

        pb.writeFixedString("", 8, "User Data");
        pb.writeFixedString(this.destination, 25, "Destination");
        pb.writeFixedString(this.originator, 25, "Originator");
        // Version 3 appends data and data2, each after a two-byte length written high byte first,
        // e.g. 300 becomes 1 and 44. clearAuth sends the stored values unchanged, a certificate
        // signs toBytes and sends that signature as data2, and with neither four zero bytes mean
        // two empty fields.
        if (serviceVersion == 3) {
            byte[] authSig;
            if (clearAuth) {
                authSig = this.data;
                byte[] headersSig = this.data2;
                pb.writeByteValue(authSig.length >> 8 & 255);
                pb.writeByteValue(authSig.length & 255);
                pb.writeBytes(authSig);
                pb.writeByteValue(headersSig.length >> 8 & 255);
                pb.writeByteValue(headersSig.length & 255);
                pb.writeBytes(headersSig);
            } else if (cert != null) {
                authSig = this.data;
                MessageSigner aw = new MessageSigner(null, session);
                aw.setEncodeOutput(false);
                aw.config("IncludeHeaders=false");
                aw.config("IncludeInternalHeaders=false");
                aw.setCertificate(cert);
                // The signed input is toBytes for the same version, so it contains the creator
                // only when a reason code is set.
                aw.setInputData(this.toBytes(serviceVersion));
                aw.setDetached(false);
                aw.sign();
                byte[] headersSig = aw.getOutputData();
                pb.writeByteValue(authSig.length >> 8 & 255);
                pb.writeByteValue(authSig.length & 255);
                pb.writeBytes(authSig);
                pb.writeByteValue(headersSig.length >> 8 & 255);
                pb.writeByteValue(headersSig.length & 255);
                pb.writeBytes(headersSig);
                // The new signature is kept in data2 so later reads see what was sent.
                this.data2 = headersSig;
            } else {
                pb.writeBytes(new byte[4]);
                this.data = new byte[0];
                this.data2 = new byte[0];
            }
        } else {
            this.data = new byte[0];
            this.data2 = new byte[0];
        }

    }

    public void writeRejectHeader(PacketBuffer pb, int serviceVersion, Certificate cert, Object session, boolean clearAuth) {
        // Before writing, creator defaults to originator and a null reason text to empty. Padding
        // is 6 for version 2 and up, 9 below. The code is zero-padded to 2 digits and the text's
        // byte length to 3, e.g. code 3 with a 12-byte text writes 03 and 012.
        if (this.creator.length() == 0) {
            this.creator = this.originator;
        }

        if (this.reasonText == null) {
            this.reasonText = "";
        }

        byte[] reason = StringUtil.toBytes(this.reasonText);
        pb.writeString("N");
        pb.writeFixedString(this.fileName, 26, "Virtual File Name");
        if (serviceVersion >= 2) {
            pb.writeFixedString("", 6, "Reserved");
            pb.writeFixedString(this.fileDate, 8, "Virtual File Date");
            pb.writeFixedString(this.fileTime, 10, "Virtual File Time");
        } else {
            pb.writeFixedString("", 9, "Reserved");
            pb.writeFixedString(this.fileDate, 6, "Virtual File Date");
            pb.writeFixedString(this.fileTime, 6, "Virtual File Time");
        }

        pb.writeFixedString(this.destination, 25, "Destination");
        pb.writeFixedString(this.originator, 25, "Originator");
        pb.writeFixedString(this.creator, 25, "Creator");
        pb.writeZeroPaddedLong(this.reasonCode, 2, "Reason code");
        pb.writeZeroPaddedLong(reason.length, 3, "Reason text length");
        pb.writeBytes(reason);
        // Same version 3 block as the accept record, with toBytes as the signed input.
        if (serviceVersion == 3) {
            byte[] newSig;
            if (clearAuth) {
                newSig = this.data;
                byte[] headersSig = this.data2;
                pb.writeByteValue(newSig.length >> 8 & 255);
                pb.writeByteValue(newSig.length & 255);
                pb.writeBytes(newSig);
                pb.writeByteValue(headersSig.length >> 8 & 255);
                pb.writeByteValue(headersSig.length & 255);
                pb.writeBytes(headersSig);
            } else if (cert != null) {
                newSig = this.data;
                MessageSigner aw = new MessageSigner(null, session);
                aw.setEncodeOutput(false);
                aw.config("IncludeHeaders=false");
                aw.config("IncludeInternalHeaders=false");
                aw.setCertificate(cert);
                aw.setInputData(this.toBytes(serviceVersion));
                aw.setDetached(false);
                aw.sign();
                byte[] headersSig = aw.getOutputData();
                pb.writeByteValue(newSig.length >> 8 & 255);
                pb.writeByteValue(newSig.length & 255);
                pb.writeBytes(newSig);
                pb.writeByteValue(headersSig.length >> 8 & 255);
                pb.writeByteValue(headersSig.length & 255);
                pb.writeBytes(headersSig);
                this.data2 = headersSig;
            } else {
                pb.writeBytes(new byte[4]);
                this.data = new byte[0];
                this.data2 = new byte[0];
            }
        } else {
            this.data = new byte[0];
            this.data2 = new byte[0];
        }

    }
}
