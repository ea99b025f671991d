/*
 * Reads a binary replication log from a file, one event per call, and decodes the event kinds it
 * knows into event objects. open() loads up to 8 MiB into a buffer, and nextEvent() then walks a
 * small state machine: magic check, first header, event body, then the next header, and so on. All
 * the read helpers move one shared cursor in that buffer and a logical byte counter, which are
 * compared with the event's end position to skip unread tails. Table-map events are cached by
 * table id so that later rows events can decode each column from the cached types and metadata.
 * The first format-description event also sets the table-id width and which temporal layouts are
 * used.
 */
package ObroVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds its own parse state, so each open file needs its own instance, and calls must follow the
 * order open, nextEvent repeatedly, close.
 */
public class BinlogFileParser {

    /**
     * The four bytes that state 1 of nextEvent requires at the start of the file; any mismatch
     * stops parsing.
     */
    private static final byte[] MAGIC_BYTES = { -2, 0x62, 0x69, 0x6e };

    /**
     * Table-map events by table id; a later map with the same id replaces the earlier one, and
     * parseRows fails if no map is present.
     */
    private HashMap<Long, TableMapEvent> tableMaps = new HashMap<Long, TableMapEvent>();

    /**
     * Read by open() and by fillBuffer(); endOfInput is set as soon as a read returns fewer bytes
     * than requested, after which no more reads are tried.
     */
    private FileInputStream input = null;
    private boolean endOfInput = false;
    /**
     * Holds the unread part of the file; bufferPos is the next byte to read and bufferLimit is the
     * index of the last valid byte, inclusive, so bufferLimit - bufferPos + 1 bytes are available.
     */
    private byte[] buffer = new byte[1024 * 1024 * 8];
    private int bufferLimit = 0;
    private int bufferPos = 0;
    /**
     * Logical count of bytes consumed, kept across buffer compaction; it is compared with
     * nextPosition to find how much of the current event is left.
     */
    private int bytesRead;
    private int startPos;
    /**
     * Parser state for nextEvent: 0 start, 1 magic check, 2 first header, 3 later headers, 4 event
     * body, -1 finished.
     */
    private int state = 0;
    private int eventTimestamp;
    private int eventType;
    private int serverId;
    private int eventSize;
    /**
     * Starts at 1; set from the first event header, and changed again by a start event's own
     * version field.
     */
    private int binlogVersion = 1;

    private FormatDescriptionEvent formatDescription = null;

    /**
     * The last rows event returned; parseRows and skipRemaining continue reading its body.
     */
    private RowsEvent currentRowsEvent = null;
    private boolean skipRows = false;
    /**
     * Logical offset at which the current event ends; every skip-to-end step moves bytesRead up to
     * this value.
     */
    private int nextPosition;
    private int eventFlags;

    /**
     * Throws if the path is not an existing regular file or if the first read returns no bytes;
     * startPos is only stored here and is used after the format-description event.
     */
    public void open(String filename, int startPos) throws Exception {
        File f = new File(filename);
        if (!f.exists() || !f.isFile()) {
            throw new Exception("File not found, path: " + filename);
        }
        this.input = new FileInputStream(f);
        int readBytes = input.read(buffer, 0, buffer.length);

        // A short first read means the whole file is already buffered, so fillBuffer never reads
        // again.
        if (readBytes < buffer.length) {
            this.endOfInput = true;
        }

        if (readBytes > 0) {
            // The limit is inclusive, so a 100-byte read sets it to 99.
            this.bufferLimit = readBytes - 1;
            this.bytesRead = 0;
            this.startPos = startPos;
        } else {
            throw new Exception("This file is empty, path: " + filename);
        }
    }

    /**
     * Called after each event. It compacts and refills only when fewer than 8192 bytes lie between
     * bufferPos and the end of the array, so an event body must be fully buffered before its
     * header is parsed.
     */
    private void fillBuffer() throws IOException {
        if (this.endOfInput) {
            return;
        }

        int bytesLeft = buffer.length - bufferPos;

        if (bytesLeft < 8192) {
            // Moves the unread tail to index 0 so the free space after it can be filled in one
            // read.
            System.arraycopy(this.buffer, this.bufferPos, this.buffer, 0, bytesLeft);
            this.bufferLimit = bytesLeft - 1;
            bufferPos = 0;

            // Fills the rest of the array; a short read marks the end of input.
            int readBytes = buffer.length - bytesLeft;
            int bytesRead = input.read(buffer, bytesLeft, readBytes);

            if (bytesRead < readBytes) {
                this.endOfInput = true;
            }

            if (bytesRead > 0) {
                this.bufferLimit = this.bufferLimit + bytesRead;
            }
        }
    }

    public void setSkipRows(boolean skipRows) {
        this.skipRows = skipRows;
    }

    public int getNextPosition() {
        return this.nextPosition;
    }

    /**
     * Returns null for a table id whose map has not been read yet.
     */
    public TableMapEvent getTableMap(long tableId) {
        return this.tableMaps.get(tableId);
    }

    public void close() throws Exception {
        if (this.input != null) {
            this.input.close();
        }
    }

    /**
     * Every fixed-size read checks here first and fails with ConnectorException2 instead of
     * reading past the valid bytes, e.g. four bytes wanted with bufferLimit 10 and bufferPos 8
     * leaves only 3.
     */
    private void ensureAvailable(int count) throws Exception {
        if (this.bufferLimit - this.bufferPos + 1 < count) {
            throw new ConnectorException2(null, "Insufficient incoming buffer to read.");
        }
    }

    private void skipByte() throws Exception {
        this.skipBytes(1);
    }

    /**
     * Each read helper reads at bufferPos and advances bufferPos and bytesRead in a finally block,
     * so the cursor moves even if decoding throws.
     */
    private int readInt32() throws Exception {

        this.ensureAvailable(4);

        try {
            return BinaryInput.readInt32(this.buffer, this.bufferPos);
        } finally {
            this.bufferPos += 4;
            this.bytesRead += 4;
        }
    }

    private int readUInt8() throws Exception {

        this.ensureAvailable(1);

        try {
            return BinaryInput.readUInt8(this.buffer, this.bufferPos);
        } finally {
            this.bufferPos += 1;
            this.bytesRead += 1;
        }
    }

    private int readUInt16() throws Exception {

        this.ensureAvailable(2);

        try {
            return BinaryInput.readUInt16(this.buffer, this.bufferPos);
        } finally {
            this.bufferPos += 2;
            this.bytesRead += 2;
        }
    }

    /**
     * Assembles three bytes least-significant first, so bytes 01 02 03 give 0x030201.
     */
    private int readUInt24() throws Exception {

        this.ensureAvailable(3);

        try {
            return ((this.buffer[this.bufferPos + 2] & 0xff) << 16) | ((this.buffer[this.bufferPos + 1] & 0xff) << 8) | (this.buffer[this.bufferPos] & 0xff);
        } finally {
            this.bufferPos += 3;
            this.bytesRead += 3;
        }
    }

    /**
     * Reads n bytes as one unsigned little-endian value through readUInt8, which shifts byte i by
     * 8*i; n = 2 with bytes 34 12 gives 0x1234.
     */
    private long readUIntN(int n) throws Exception {
        long result = 0;
        this.ensureAvailable(n);

        for (int i = 0; i < n; i++) {
            result = result | ((long) this.readUInt8() << ((i) << 3));
        }

        return result;
    }

    /**
     * Advances without a second check because ensureAvailable has already covered all eight bytes.
     */
    private long readUInt64() throws Exception {

        this.ensureAvailable(8);

        try {
            return BinaryInput.readInt64(this.buffer, this.bufferPos);
        } finally {
            this.advance(8, false);
        }
    }

    /**
     * Counts the storage bytes of a packed decimal part: four bytes for each full group of nine
     * digits, plus one to four bytes for the leftover digits. For example 20 digits give 2*4 + 1 =
     * 9 bytes, and 8 digits give 0 + 4 = 4 bytes.
     */
    private int decimalPartBytes(int digits) {
        int bytes = (digits / 9) * 4;
        int remainder = digits % 9;

        switch (remainder) {
            case 1:
            case 2:
                bytes += 1;
                break;
            case 3:
            case 4:
                bytes += 2;
                break;
            case 5:
            case 6:
                bytes += 3;
                break;
            case 7:
            case 8:
                bytes += 4;
                break;
        }

        return bytes;
    }

    /**
     * Returns false and appends nothing when the group is zero and padding is off, which is how
     * leading zero groups of the integer part are dropped; with padding on, the group is
     * left-padded with zeros to padLength.
     */
    private boolean appendDecimalDigits(StringBuilder builder, int padLength, int number, boolean padding) {
        if (number == 0 && !padding) {
            return false;
        }

        String numberAsString = StringUtils.valueOf(number);

        if (padding) {
            int actualLength = numberAsString.length();

            if (padLength > actualLength) {
                for (int i = 0; i < padLength - actualLength; i++) {
                    builder.append("0");
                }
            }
        }

        builder.append(numberAsString);

        return true;
    }

    /**
     * Turns one decimal part into digits and returns how many characters it appended. Fractional
     * parts are full 9-digit groups first and then the partial group, zero-padded to its digit
     * count. Integer parts are the partial group first and then the full groups.
     */
    private int appendDecimal(StringBuilder builder, byte[] binaryDecimal, int totalLength, boolean isIntegerPart)
            throws Exception {
        int startLength = builder.length();

        if (binaryDecimal == null || binaryDecimal.length == 0) {
            return 0;
        }

        int blockSize = 9;
        int blocks = totalLength / blockSize;
        int mod = totalLength % blockSize;
        int bytesOfInitialBlocks = 0;
        int modBytes = 0;

        // In a fractional part each 4-byte group is read big-endian and padded to nine digits, so
        // group value 5 becomes 000000005.
        if (!isIntegerPart) {
            for (int i = 0; i < blocks; i++) {
                int number = BinaryInput.readBigEndianInt32(binaryDecimal, i * 4);
                this.appendDecimalDigits(builder, 9, number, true);
                bytesOfInitialBlocks += 4;
            }
        }

        // The leftover group is one to four bytes wide depending on its digit count, matching
        // decimalPartBytes; it is read at the offset just past the full groups.
        if (mod > 0) {
            int modNumber = 0;

            switch (mod) {
                case 1:
                case 2:
                    modBytes = 1;
                    modNumber = BinaryInput.readUInt8(binaryDecimal, bytesOfInitialBlocks);
                    break;
                case 3:
                case 4:
                    modBytes = 2;
                    modNumber = BinaryInput.readBigEndianUInt16(binaryDecimal, bytesOfInitialBlocks);
                    break;
                case 5:
                case 6:
                    modBytes = 3;
                    modNumber = BinaryInput.readBigEndianUInt24(binaryDecimal, bytesOfInitialBlocks);
                    break;
                case 7:
                case 8:
                    modBytes = 4;
                    modNumber = BinaryInput.readBigEndianInt32(binaryDecimal, bytesOfInitialBlocks);
                    break;
            }

            // Padding is applied only to the fraction, so with two fraction digits the value 5
            // becomes 05, giving .05 rather than .5.
            appendDecimalDigits(builder, mod, modNumber, !isIntegerPart);
        }

        if (isIntegerPart) {
            // full 9-digit groups of the integer part follow the leading partial group
            boolean leadingSpacesPassed = builder.length() > 0;

            // Integer groups start after the leading partial group's bytes; once any digits have
            // been written, later groups are padded to nine digits so inner zeros are kept.
            for (int i = 0; i < blocks; i++) {
                int number = BinaryInput.readBigEndianInt32(binaryDecimal, modBytes + i * 4);
                leadingSpacesPassed = appendDecimalDigits(builder, 9, number, leadingSpacesPassed);
            }
        }

        // A result of zero tells readDecimal that the integer part printed nothing.
        return builder.length() - startLength;
    }

    /**
     * Decodes a packed decimal whose precision and scale come from the column metadata. With
     * precision 10 and 2 decimals, the integer part takes 4 bytes for 8 digits and the fraction
     * takes 1 byte, so 5 bytes are consumed. The result is built as a digit string and parsed by
     * BigDecimal.
     */
    private BigDecimal readDecimal(int precision, int decimals) throws Exception {

        int intPartTotalLength = precision - decimals;
        int intPartBytesLength = decimalPartBytes(intPartTotalLength);
        int fracPartBytesLength = this.decimalPartBytes(decimals);
        int totalLength = intPartBytesLength + fracPartBytesLength;
        this.ensureAvailable(totalLength);

        try {
            // Copies both parts out of the buffer because their bytes are changed below and the
            // buffer must stay as read.
            byte[] intPartBytes = new byte[intPartBytesLength];
            int b = bufferPos;
            System.arraycopy(this.buffer, b, intPartBytes, 0, intPartBytesLength);
            b = b + intPartBytesLength;

            byte[] fracPartBytes = new byte[fracPartBytesLength];
            System.arraycopy(this.buffer, b, fracPartBytes, 0, fracPartBytesLength);
            // b is reused from here on as a flag: 1 means the value is negative.
            b = 0;

            // the high bit of the first byte is set for non-negative values
            boolean positive = ((intPartBytesLength > 0 ? intPartBytes[0] : fracPartBytes[0]) & 0x80) != 0;

            // Negative values are stored with every bit inverted, so all bytes of both parts are
            // flipped back before the digits are read.
            if (!positive) {
                b = 1;

                for (int i = 0; i < intPartBytes.length; i++) {
                    intPartBytes[i] ^= 0xffffffff;
                }

                for (int i = 0; i < fracPartBytes.length; i++) {
                    fracPartBytes[i] ^= 0xffffffff;
                }
            }

            // Clears the sign bit so it is not read as part of the first digit group.
            if (intPartBytesLength > 0) {
                intPartBytes[0] &= 0x7f;
            } else {
                fracPartBytes[0] &= 0x7f;
            }
            StringBuilder numericString = new StringBuilder(b == 1 ? "-" : "");

            // An integer part made only of zero groups prints nothing, so a single 0 is written,
            // giving 0.50 instead of .50.
            if (this.appendDecimal(numericString, intPartBytes, intPartTotalLength, true) == 0) {
                numericString.append("0");
            }

            if (decimals > 0) {
                numericString.append(".");
                this.appendDecimal(numericString, fracPartBytes, decimals, false);
            }

            return new BigDecimal(numericString.toString());
        } finally {
            // Moves past the whole value after decoding, including when decoding throws.
            this.advance(totalLength, false);
        }
    }

    private String readString(int length) throws Exception {

        this.ensureAvailable(length);

        try {
            // Decodes the bytes as UTF-8 text.
            return StringUtils.fromBytes(this.buffer, this.bufferPos, length, "utf-8");
        } finally {
            this.bufferPos += length;
            this.bytesRead += length;
        }
    }

    private long readLengthEncodedValue() throws Exception {
        return this.readLengthEncodedInteger(false);
    }

    /**
     * The first byte is the value itself when below 0xfb; 0xfc, 0xfd and 0xfe mean the next 2, 3
     * or 8 bytes hold the value, and 0xfb or 0xff throw.
     */
    private long readLengthEncodedInteger(boolean signed) throws Exception {
        int value = this.readUInt8();

        if (value < 0xfb) {
            return value;
        } else if (value == 0xfc) {
            return this.readUInt16();
        } else if (value == 0xfd) {
            return this.readUInt24();
        } else if (value == 0xfe) {
            return this.readUInt64();
        }

        throw new Exception("Invalid length-encoded integer");
    }

    /**
     * Reads one length byte and then that many bytes as text; table-map names are read this way.
     */
    private String readLengthEncodedString() throws Exception {
        return this.readString(this.readUInt8());
    }

    /**
     * Rejects counts larger than the bytes left in the buffer, which also bounds the arrays sized
     * from this value.
     */
    private int readLengthEncodedCount() throws Exception {
        long value = this.readLengthEncodedValue();

        if (value < 0 || value > this.bufferLimit - this.bufferPos + 1) {
            throw new ConnectorException2(null, "Insufficient incoming buffer to read.");
        }

        return (int) value;
    }

    private byte[] readBytes(int numberOfBytes) throws Exception {

        // A zero-length request returns an empty array without any buffer check.
        if (numberOfBytes == 0) {
            return new byte[0];
        }

        this.ensureAvailable(numberOfBytes);

        try {
            byte[] byteData = new byte[numberOfBytes];
            System.arraycopy(this.buffer, bufferPos, byteData, 0, numberOfBytes);
            return byteData;
        } finally {
            this.bufferPos += numberOfBytes;
            this.bytesRead += numberOfBytes;
        }
    }

    private void skipBytes(int numberOfBytes) throws Exception {
        this.advance(numberOfBytes, true);
    }

    /**
     * validate is false only when the caller has already checked the whole length, as readUInt64
     * and readDecimal have.
     */
    private void advance(int numberOfBytes, boolean validate) throws Exception {

        if (validate) {
            this.ensureAvailable(numberOfBytes);
        }

        this.bufferPos += numberOfBytes;
        this.bytesRead += numberOfBytes;
    }

    /**
     * Returns one event per call and null once finished. States 0 to 3 consume prefix or header
     * bytes and call nextEvent again, so each call ends in state 4 with one body decoded. Parsing
     * finishes after a rotate event or when the buffer has no bytes left.
     */
    public BinlogEvent nextEvent() throws Exception {
        BinlogEvent event = null;

        switch (this.state) {
            case 0:
                this.state = 1;
                return this.nextEvent();

            case 1:
                // State 1 runs once, reading and checking the magic bytes.
                byte[] magicBytes = this.readBytes(4);

                for (int i = 0; i < MAGIC_BYTES.length; i++) {
                    if (magicBytes[i] != MAGIC_BYTES[i]) {
                        throw new Exception("This is not a Binlog file.");
                    }
                }

                this.state = 2;
                return this.nextEvent();

            // The first header decides the version: type 0x01 with size 69 means version 1, size
            // 75 means version 3, and type 0x0f means version 4; any other first event is
            // rejected.
            case 2:
                this.eventTimestamp = this.readInt32();
                this.eventType = this.readUInt8();
                this.serverId = this.readInt32();
                this.eventSize = this.readInt32();

                if (this.eventType == 0x01) {

                    if (this.eventSize == 69) {
                        this.binlogVersion = 1;
                    } else if (this.eventSize == 75) {
                        this.binlogVersion = 3;
                    } else {
                        throw new Exception("Invalid event size " + this.eventSize);
                    }
                } else if (this.eventType == 0x0f) {
                    this.binlogVersion = 4;
                } else {
                    throw new Exception("Unexpected first event " + this.eventType);
                }

                // Version 1 headers have no next-position and flags fields, so nextPosition stays
                // unset for them.
                if (this.binlogVersion > 1) {
                    this.nextPosition = this.readInt32();
                    this.eventFlags = this.readUInt16();
                }

                this.state = 4;
                return this.nextEvent();

            case 3:
                // Records where this header starts so the event's end can be computed from its
                // size.
                int start = this.bytesRead;
                this.eventTimestamp = this.readInt32();
                this.eventType = this.readUInt8();
                this.serverId = this.readInt32();
                this.eventSize = this.readInt32();

                if (this.binlogVersion > 1) {
                    this.readInt32();
                    // The position stored in the header is read and discarded; the end is computed
                    // instead as header start plus event size in the parser's own byte count, e.g.
                    // start 120 and size 65 give 185.
                    this.nextPosition = start + this.eventSize;
                    this.eventFlags = this.readUInt16();
                }

                this.state = 4;
                return this.nextEvent();

            // Dispatches on the event type; types that are not decoded are skipped to their end
            // position and returned as plain BinlogEvent objects carrying only the type.
            case 4:

                if (this.eventType == 0x01) {
                    event = this.readStartEventV3();
                } else if (this.eventType == 0x02) {
                    event = this.readQueryEvent();
                } else if (this.eventType == 0x03) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x04) {
                    event = this.readRotateEvent();
                } else if (this.eventType == 0x05) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x06) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x07) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x08) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x09) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x0a) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x0b) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x0c) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x0d) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x0e) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x0f) {
                    event = this.readFormatDescriptionEvent();
                    // Kept so that readTableId can look up post-header lengths by event type.
                    this.formatDescription = (FormatDescriptionEvent)event;

                    // When a start position beyond the 4-byte magic was given, the byte counter is
                    // set to it, so positions computed for later events and returned by
                    // getNextPosition count from that offset.
                    if (this.startPos > 4) {
                        this.bytesRead = startPos;
                    }

                } else if (this.eventType == 0x10) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x11) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x12) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x13) {
                    event = this.readTableMapEvent();
                } else if (this.eventType == 0x14) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x15) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x16) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x17) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x18) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x19) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x1a) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x1b) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x1c) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x1d) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x1e) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x1f) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x20) {
                    event = this.readRowsEvent();
                } else if (this.eventType == 0x21) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x22) {
                    event = this.skipEvent();
                } else if (this.eventType == 0x23) {
                    event = this.skipEvent();
                } else {
                    throw new Exception("Unknown event type " + this.eventType);
                }

                event.serverId = this.serverId;
                event.eventTime = this.eventTimestamp;

                // A rotate event ends parsing, as does a cursor past the last valid byte;
                // otherwise the next call reads a header.
                if (this.eventType == 0x04 || this.bufferPos > this.bufferLimit) {
                    this.state = -1;
                } else {
                    this.state = 3;
                }

                this.fillBuffer();

                return event;

            case -1:
                return null;

            default:
                break;
        }

        return event;
    }

    /**
     * Reads an 8-byte position for versions above 1, then the next file name, then a 4-byte
     * checksum. The name length is the event size minus the header (19 or 16 bytes), the position
     * and the checksum, e.g. size 19 + 8 + 10 + 4 gives a 10-byte name.
     */
    private BinlogEvent readRotateEvent() throws Exception {

        RotateEvent event = new RotateEvent();

        if (this.binlogVersion > 1) {
            event.position = this.readUInt64();
        }

        event.nextBinlogFile = this.readString(this.eventSize - (this.binlogVersion > 1 ? 19 : 16) -
            (this.binlogVersion > 1 ? 8 : 0) - 4);

        event.checksum = this.readInt32();

        return event;
    }

    /**
     * Moves bytesRead up to nextPosition without decoding the body.
     */
    private BinlogEvent skipEvent() throws Exception {
        if (this.binlogVersion < 1) {
            throw new Exception("This binlog version does not support skipping event " + this.eventType);
        }

        BinlogEvent event = new BinlogEvent(this.eventType);

        this.skipBytes(this.nextPosition - this.bytesRead);

        return event;
    }

    /**
     * Reads the version, a 50-byte server version and a creation time, and replaces the parser's
     * version with the event's.
     */
    private BinlogEvent readStartEventV3() throws Exception {

        StartEventV3 event = new StartEventV3();
        event.binlogVersion = this.readUInt16();
        event.serverVersion = this.readString(50);
        event.createTimestamp = this.readInt32();
        this.binlogVersion = event.binlogVersion;

        return event;
    }

    /**
     * Chooses between the two layouts for types 0x11, 0x12 and 0x13; it starts true and is changed
     * only by a format-description event.
     */
    boolean littleEndian = true;

    private BinlogEvent readFormatDescriptionEvent() throws Exception {

        FormatDescriptionEvent event = new FormatDescriptionEvent();
        event.binlogVersion = this.readUInt16();
        event.serverVersion = this.readString(50);

        // servers from version 5.6.4 on use the newer temporal encodings
        if (event.serverVersion.indexOf('.') > 0) {
            // Compares dotted parts in turn: the first part decides if it is not 5, the second if
            // it is not 6, and the third part below 4 sets the flag to false. For example 5.7.x
            // sets true at the second part and 5.6.3 sets false at the third.
            String[] parts = event.serverVersion.split("\\.");

            for (int i = 0; i < parts.length; i++) {
                int partInteger = StringUtils.parseInt(parts[i], 0);

                if (i == 0) {
                    if (partInteger > 5) {
                        this.littleEndian = true;
                        break;
                    } else if (partInteger < 5) {
                        this.littleEndian = false;
                        break;
                    }
                } else if (i == 1) {
                    if (partInteger > 6) {
                        this.littleEndian = true;
                        break;
                    } else if (partInteger < 6) {
                        this.littleEndian = false;
                        break;
                    }
                } else if (i == 2) {
                    if (partInteger < 4) {
                        this.littleEndian = false;
                        break;
                    }

                    this.littleEndian = true;
                }
            }
        }

        event.createTimestamp = this.readInt32();
        event.headerLength = this.readUInt8();

        // The rest of the event after the fixed fields is the post-header length array, sized as
        // event size minus header length minus 2 + 50 + 4 + 1 bytes.
        event.postHeaderLengths = this.readBytes(this.eventSize - event.headerLength - 2 - 50 - 4 - 1);

        return event;
    }

    /**
     * Reads thread id, execution time, schema length, error code and, from version 4, the length
     * of the status block, which is then skipped.
     */
    private BinlogEvent readQueryEvent() throws Exception {

        CrmRequestOptions event = new CrmRequestOptions();
        event.threadId = this.readInt32();
        event.executionTime = this.readInt32();

        int schemaLength = this.readUInt8();
        event.errorCode = this.readUInt16();
        int statusVarsLength = 0;

        if (this.binlogVersion >= 4) {
            statusVarsLength = this.readUInt16();
        }

        this.skipBytes(statusVarsLength);

        event.schema = this.readString(schemaLength);
        // Skips the byte that follows the schema name.
        this.skipByte();

        // The query text is everything left in the event except the last four bytes, which
        // skipToEventEnd then passes over.
        event.query = this.readString(this.remainingInEvent() - 4);
        this.skipToEventEnd();

        return event;
    }

    /**
     * Uses the post-header length for the current event type: a value of 6 means a 4-byte table
     * id, and any other value, including -1 before a format description has been read, means 6
     * bytes.
     */
    private long readTableId() throws Exception {
        if (this.columnTypeAt(this.eventType) == 0x06) {
            return readUIntN(4);
        } else {
            return readUIntN(6);
        }
    }

    /**
     * Reads the table id, flags, database and table names (each followed by one skipped byte), the
     * column type bytes, a length-prefixed block of raw metadata bytes and a null bitmap. The
     * parsed map is then cached for rows events.
     */
    private BinlogEvent readTableMapEvent() throws Exception {

        TableMapEvent event = new TableMapEvent();
        event.tableId = readTableId();
        event.flags = this.readUInt16();

        event.databaseName = this.readLengthEncodedString();
        this.skipByte();

        event.tableName = this.readLengthEncodedString();
        this.skipByte();

        int colCount = this.readLengthEncodedCount();
        event.columnTypes = new int[colCount];

        for (int i = 0; i < event.columnTypes.length; i++) {
            event.columnTypes[i] = this.readUInt8();
        }

        int metadataLength = this.readLengthEncodedCount();
        // Kept as one flat array of bytes; parseRows indexes it with a running offset driven by
        // columnMetadataLength.
        event.columnMetadata = new int[metadataLength];

        for (int i = 0; i < metadataLength; i++) {
            event.columnMetadata[i] = this.readUInt8();
        }

        // One bit per column, rounded up to whole bytes, e.g. 10 columns take 2 bytes.
        event.nullBitmap = this.readBytes((colCount + 7) / 8);
        this.skipToEventEnd();

        this.tableMaps.put(event.tableId, event);

        return event;
    }

    /**
     * When skipRows is set the body after the table id is left unread, and the caller must call
     * parseRows or skipRemaining before the next nextEvent, or the next header would be read from
     * the middle of this body.
     */
    private BinlogEvent readRowsEvent() throws Exception {

        this.currentRowsEvent = new RowsEvent(this.eventType);
        this.currentRowsEvent.tableId = readTableId();

        if (!this.skipRows) {
            this.parseRows();
        }

        return currentRowsEvent;
    }

    /**
     * Decodes the body of currentRowsEvent into row arrays. Before-and-after event types (0x18,
     * 0x1f) alternate a before row and an after row.
     */
    public void parseRows() throws Exception {

        RowsEvent crEvent = this.currentRowsEvent;

        crEvent.rows = new ArrayList<Object[]>();
        crEvent.rowsAfter = new ArrayList<Object[]>();

        crEvent.flags = this.readUInt16();

        // For these types the extra-data length includes its own two bytes, so a length of 2 means
        // no extra data.
        if (this.eventType == 0x1f || this.eventType == 0x1e || this.eventType == 0x20) {
            int extraInfoLength = this.readUInt16();
            crEvent.extraData = this.readBytes(extraInfoLength - 2);
        }


        int colCount = this.readLengthEncodedCount();
        byte[] includedColumns = this.readBytes((colCount + 7) / 8);
        byte[] includedColumnsAfter = null;

        // These types carry a second column bitmap for the after image.
        if (this.eventType == 0x18 || this.eventType == 0x1f) {
            includedColumnsAfter = this.readBytes((colCount + 7) / 8);
        }

        TableMapEvent tableMap = this.tableMaps.get(crEvent.tableId);

        // Rows can only be decoded with a cached map that has at least as many column types as the
        // row has columns.
        if (tableMap == null || colCount > tableMap.columnTypes.length) {
            throw new Exception("Invalid column count " + colCount + " for table " + crEvent.tableId);
        }

        // A do-while, so at least one row is read; it stops once four or fewer bytes remain,
        // leaving the trailing four bytes of the event to skipToEventEnd.
        do {
            byte[] nullBitmap = this.readBytes((colCount + 7) / 8);
            Object[] row = new Object[colCount];
            int metaPos = 0;

            for (int col = 0; col < colCount; col++) {
                // The metadata offset moves by each column's metadata size even for null columns,
                // so every later column still finds its own metadata.
                int metaLen = this.columnMetadataLength(tableMap.columnTypes[col]);

                // A null column leaves its slot null and reads no value bytes.
                if (isNullBit(nullBitmap, col)) {
                    metaPos += metaLen;
                    continue;
                }

                Object columnValue = this.readColumnValue(tableMap.columnTypes[col], tableMap.columnMetadata, metaPos);
                row[col] = columnValue;
                metaPos += metaLen;
            }

            crEvent.rows.add(row);

            if (this.eventType == 0x18 || this.eventType == 0x1f) {
                nullBitmap = this.readBytes((colCount + 7) / 8);
                row = new Object[colCount];
                metaPos = 0;

                for (int col = 0; col < colCount; col++) {
                    int metaLen = this.columnMetadataLength(tableMap.columnTypes[col]);

                    if (isNullBit(nullBitmap, col)) {
                        metaPos += metaLen;
                        continue;
                    }

                    Object columnValue = this.readColumnValue(tableMap.columnTypes[col], tableMap.columnMetadata, metaPos);
                    row[col] = columnValue;
                    metaPos += metaLen;
                }

                crEvent.rowsAfter.add(row);
            }
        }
        while (this.remainingInEvent() > 4);

        this.skipToEventEnd();
    }

    public void skipRemaining() throws Exception {
        this.skipToEventEnd();
    }

    /**
     * Reads at the cursor and then advances with skipBytes, which repeats the availability check.
     */
    private double readDouble() throws Exception {


        this.ensureAvailable(8);

        try {
            return BinaryInput.readDouble(this.buffer, this.bufferPos);
        } finally {
            this.skipBytes(8);
        }

    }

    private float readFloat() throws Exception {

        this.ensureAvailable(4);

        try {
            return BinaryInput.readFloat(this.buffer, this.bufferPos);
        } finally {
            this.skipBytes(4);
        }
    }

    /**
     * Returns how many metadata bytes the table map holds for a column type; unknown types count
     * as 0.
     */
    private int columnMetadataLength(int columnType) throws Exception {

        switch (columnType) {

            case 0x00:
                return 2;

            case 0x01:
                return 0;

            case 0x02:
                return 0;

            case 0x03:
                return 0;

            case 0x04:
                return 1;

            case 0x05:
                return 1;

            case 0x06:
                return 0;

            case 0x07:
                return 0;

            case 0x08:
                return 0;

            case 0x09:
                return 0;

            case 0x0a:
                return 0;

            case 0x0b:
                return 0;

            case 0x0c:
                return 0;

            case 0x0d:
                return 0;

            case 0x0e:
                return 0;

            case 0x0f:
                return 2;

            case 0x10:
                return 2;

            case 0x11:
                return 1;

            case 0x12:
                return 1;

            case 0x13:
                return 1;

            case 0xf5:
                return 1;

            case 0xF6:
                return 2;

            case 0xf7:
                return 2;

            case 0xf8:
                return 2;

            case 0xf9:
                return 0;

            case 0xfa:
                return 0;

            case 0xfb:
                return 0;

            case 0xfc:
                return 1;

            case 0xfd:
                return 2;

            case 0xfe:
                return 2;

            case 0xff:
                return 1;
        }

        return 0;
    }

    /**
     * Reads one column value at the cursor, using the column type and its metadata bytes starting
     * at pos. It returns a boxed number, byte array, string, BigDecimal or temporal value object,
     * and throws for types it does not handle.
     */
    @SuppressWarnings({ "fallthrough" })
    private Object readColumnValue(int columnType, int[] metadata, int pos) throws Exception {

        int columnLength = 0;

        // STRING columns carry their real type and part of the length in the metadata
        if (columnType == 0xfe && (metadata[pos] & 0x30) != 0x30) {
            columnType = metadata[pos] | 0x30;
            columnLength = metadata[pos + 1] | (((metadata[pos] & 0x30) ^ 0x30) << 4);
        }

        switch (columnType) {

            // Reads one byte when the first metadata byte is non-zero, plus as many bytes as the
            // second metadata byte gives.
            case 0x10:
                return this.readBytes(
                    (metadata[pos] > 0 ? 1 : 0) + metadata[pos + 1]);

            case 0x01:
                return this.readUInt8();

            case 0x02:
                return this.readUInt16();

            case 0x03:
                return this.readInt32();

            case 0x09:
                return this.readUInt24();

            case 0x08:
                return this.readUInt64();

            case 0x11:

                // Four bytes read big-endian, reversed first when the flag is false, followed by
                // fractional seconds sized by the metadata.
                byte[] date = this.readBytes(4);


                if (!this.littleEndian) {
                    byte b = date[0];
                    date[0] = date[3];
                    date[3] = b;

                    b = date[1];
                    date[1] = date[2];
                    date[2] = b;
                }

                int timestamp =
                    ((date[0] & 0xff) << 24)
                        + ((date[1] & 0xff) << 16)
                        + ((date[2] & 0xff) << 8)
                        + (date[3] & 0xff);

                int microseconds = this.readFractionalSeconds(metadata[pos]);
                return new TimestampValue(timestamp, microseconds);

            case 0x12:

                int yearMonth, year, month, day, hour, minute, second;

                // Five big-endian bytes: after the top bit come 17 bits of year*13+month, then 5
                // bits of day, 5 of hour, 6 of minute and 6 of second. For example, a year-month
                // value of 27 gives year 2 and month 1.
                if (this.littleEndian) {
                    date = this.readBytes(5);
                    boolean signBitClear = (((date[0]) & 0x80) >> 7) == 0;
                    yearMonth = (((date[0] & 0x7f) << 10))
                        + ((date[1] & 0xff) << 2)
                        + ((date[2] & 0xc0) >> 6);
                    year = yearMonth / 13;
                    month = yearMonth % 13;
                    day = (date[2] & 0x3e) >> 1;
                    hour = ((date[2] & 0x1) << 4) + ((date[3] & 0xf0) >> 4);
                    minute = ((date[3] & 0xf) << 2) + ((date[4] & 0xc0) >> 6);
                    second = (date[4] & 0x3f);

                    microseconds = this.readFractionalSeconds(metadata[pos]);

                    return new DatetimeValue(year, month, day, hour, minute, second, microseconds);
                } else {
                    // The other layout is two 4-byte little-endian numbers: the first is split as
                    // value/10000, (value%10000)/100 and value%100, so 30405 gives year 3, month 4
                    // and day 5. The second is split the same way into hour, minute and second.
                    day = this.readUInt8() + (this.readUInt8() << 8) + (this.readUInt8() << 16) +
                        (this.readUInt8() << 24);

                    month = (day % 10000) / 100;
                    year = day / 10000;
                    day = day % 100;

                    second = this.readUInt8() + (this.readUInt8() << 8) + (this.readUInt8() << 16) +
                        (this.readUInt8() << 24);

                    minute = (second % 10000) / 100;
                    hour = second / 10000;
                    second = second % 100;

                    return new DatetimeValue(year, month, day, hour, minute, second, 0);
                }

            case 0x07:
            case 0x0c:
                year = month = day = hour = minute = second = microseconds = 0;
                // A length byte of 0 means the zero value; 4 bytes give the date only, 7 add the
                // time, and 11 add microseconds.
                int bytesLength = this.readUInt8();

                if (bytesLength == 0) {
                    return DatetimeValue.ZERO;
                }

                if (bytesLength != 4 && bytesLength != 7 && bytesLength != 11) {
                    throw new Exception("Invalid binary length for type " + columnType);
                }

                year = this.readUInt16();
                month = this.readUInt8();
                day = this.readUInt8();

                if (bytesLength >= 7) {
                    hour = this.readUInt8();
                    minute = this.readUInt8();
                    second = this.readUInt8();
                }

                if (bytesLength == 11) {
                    microseconds = this.readInt32();
                }

                return new DatetimeValue(year, month, day, hour, minute, second, microseconds);

            case 0x0a:
                // Three little-endian bits fields: day in bits 0-4, month in bits 5-8, and year in
                // the remaining bits.
                date = this.readBytes(3);
                day = date[0] & 0x1f;
                month = ((date[1] & 0x01) << 3) + ((date[0] & 0xe0) >> 5);
                year = ((date[2] & 0xff) << 7) + ((date[1] & 0xfe) >> 1);
                return new DatetimeValue(year, month, day, 0, 0, 0, 0);

            case 0x0d:
                // One byte holds the offset from 1900.
                return this.readUInt8() + 1900;

            case 0x0b:

                boolean negative = false;
                int days = 0;
                hour = minute = second = microseconds = 0;
                // A length byte of 0 means the zero time; otherwise 8 bytes hold days, sign, hour,
                // minute and second, and 12 bytes add microseconds.
                bytesLength = this.readUInt8();

                if (bytesLength == 0) {
                    return TimeValue.ZERO;
                }

                if (bytesLength != 8 && bytesLength != 12) {
                    throw new Exception("Invalid binary length for type " + columnType);
                }

                days = this.readInt32();
                negative = 0 != this.readUInt8();
                hour = this.readUInt8();
                minute = this.readUInt8();
                second = this.readUInt8();

                if (bytesLength == 12) {
                    microseconds = this.readInt32();
                }

                return new TimeValue(days, negative, hour, minute, second, microseconds);

            case 0x13:

                if (this.littleEndian) {
                    date = this.readBytes(3);
                    // A clear top bit is taken as negative; then 10 bits of hour, 6 of minute and
                    // 6 of second follow.
                    negative = ((date[0] & 0x80) >> 7) == 0;
                    hour = ((date[0] & 0x3f) << 4) + ((date[1] & 0xf0) >> 4);
                    minute = ((date[1] & 0xf) << 2) + ((date[2] & 0xc0) >> 6);
                    second = date[2] & 0x3f;

                    microseconds = this.readFractionalSeconds(metadata[pos]);

                    return new TimeValue(0, negative, hour, minute, second, microseconds);
                } else {
                    // A 3-byte little-endian count of seconds is split into parts, so 90061 gives
                    // 1 day, 1 hour, 1 minute and 1 second.
                    int time = this.readUInt8() + (this.readUInt8() << 8) + (this.readUInt8() << 16);

                    second = time % 60;
                    minute = (time % 3600) / 60;
                    hour = (time % 86400) / 3600;
                    days = time / 86400;

                    return new TimeValue(days, false, hour, minute, second, 0);
                }

            case 0x0f:
                // The two metadata bytes form the maximum length; below 256 the value has a 1-byte
                // length prefix and otherwise a 2-byte one, so a maximum of 300 uses 2 bytes.
                long maxLength = BinaryInput.readUInt16(new byte[] { (byte)metadata[pos], (byte)metadata[pos + 1] }, 0);
                long len = 0;

                if (maxLength < 256) {
                    len = (long)this.readUInt8();
                } else {
                    len = (long)this.readUInt16();
                }

                return this.readString((int)len);

            case 0xfc:
                // The metadata byte gives how many bytes hold the length, and that many payload
                // bytes follow.
                len = this.readUIntN(metadata[pos]);
                return this.readBytes((int)len);

            case 0xff:
                len = this.readUIntN(metadata[pos]);
                return this.readString((int)len);

            case 0x04:
                return this.readFloat();

            case 0x05:
                return this.readDouble();

            case 0x00:
            case 0xf6:
                return this.readDecimal(metadata[pos], metadata[pos + 1]);

            case 0xfd:
            case 0xfe:

                // A first metadata byte of 0xf7 or 0xf8 means the value is a plain unsigned
                // integer whose byte count is the second metadata byte. Otherwise the length
                // prefix is 1 byte for lengths below 256 and 2 bytes above; columnLength is 0
                // unless it was set above.
                if (metadata[pos] == 0xf7 || metadata[pos] == 0xf8) {
                    return readUIntN(metadata[pos + 1]);
                } else if (columnLength < 256) {
                    len = (long)this.readUInt8();
                } else {
                    len = (long)this.readUInt16();
                }

                return this.readString((int)len);

            case 0xf5:
                // The metadata gives the size of the length field; the binary document is
                // converted to text in place and the cursor is then moved past it.
                len = this.readUIntN(metadata[pos]);
                String json = BinaryJsonDecoder.toText(this.buffer, this.bufferPos, (int)len);
                this.advance((int)len, true);
                return json;

            case 0xf7:
            case 0xf8:
                long typeValue = readUIntN(metadata[pos + 1]);
                return typeValue;
        }

        throw new Exception("Unknown MySQL data type " + columnType);
    }

    /**
     * Maps the metadata precision to 0-3 big-endian bytes and scales the result to microseconds.
     * For example, precision 2 with byte 45 gives 45 * 100 * 100 = 450000.
     */
    private int readFractionalSeconds(int columnLength) throws Exception {
        int bytesToRead = 0;

        if (columnLength == 1 || columnLength == 2) {
            bytesToRead = 1;
        } else if (columnLength == 3 || columnLength == 4) {
            bytesToRead = 2;
        } else if (columnLength == 5 || columnLength == 6) {
            bytesToRead = 3;
        }

        byte[] fracBytes = this.readBytes(bytesToRead);
        int value = 0;

        for (int i = 0; i < fracBytes.length; i++) {
            value += (fracBytes[i] & 0xff) << (((fracBytes.length - 1) - i) * 8);
        }

        // one byte holds hundredths, two ten-thousandths, three microseconds
        for (int i = bytesToRead; i < 3; i++) {
            value *= 100;
        }

        return value;
    }

    /**
     * Bits are numbered from the low bit of each byte, so column 10 is bit mask 0x04 of byte 1.
     */
    private static boolean isNullBit(byte[] bitmap, int position) {
        int bit = 1 << (position % 8);
        return (((bitmap[position / 8]) & 0xff) & bit) != 0;
    }

    /**
     * Consumes whatever of the current event has not been read, based on nextPosition.
     */
    private void skipToEventEnd() throws Exception {
        this.skipBytes(this.nextPosition - this.bytesRead);
    }

    private int remainingInEvent() {
        return (this.nextPosition - this.bytesRead);
    }

    /**
     * Returns -1 before any format-description event has been read; otherwise it indexes the
     * post-header length array directly with the value passed in.
     */
    private int columnTypeAt(int position) {

        if (this.formatDescription != null) {
            return this.formatDescription.postHeaderLengths[position];
        }

        return -1;
    }

    private static final Object[] COLUMN_TYPES = new Object[] {
        0x00, 2, "DECIMAL",
        0x01, 0, "TINY",
        0x02, 0, "SHORT",
        0x03, 0, "LONG",
        0x04, 1, "FLOAT",
        0x05, 1, "DOUBLE",
        0x06, 0, "NULL",
        0x07, 0, "TIMESTAMP",
        0x08, 0, "LONGLONG",
        0x09, 0, "INT24",
        0x0a, 0, "DATE",
        0x0b, 0, "TIME",
        0x0c, 0, "DATETIME",
        0x0d, 0, "YEAR",
        0x0e, 0, "NEWDATE",
        0x0f, 2, "VARCHAR",
        0x10, 0, "BIT",
        0x11, 0, "TIMESTAMP2",
        0x12, 0, "DATETIME2",
        0x13, 0, "TIME2",
        0xf5, 1, "JSON",
        0xf6, 2, "NEWDECIMAL",
        0xf7, 2, "ENUM",
        0xf8, 2, "SET",
        0xf9, 0, "TINY_BLOB",
        0xfa, 0, "MEDIUM_BLOB",
        0xfb, 0, "LONG_BLOB",
        0xfc, 1, "BLOB",
        0xfd, 2, "VAR_STRING",
        0xfe, 2, "STRING",
        0xff, 0, "GEOMETRY",
    };
}
