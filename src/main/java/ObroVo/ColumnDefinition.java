package ObroVo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One AMQP 1.0 value. It is either a primitive (null, boolean, the unsigned and signed integers,
 * timestamp, double, binary, string, symbol) or a composite: a list, map or array of values.
 * A composite usually carries a descriptor (a ulong code such as 0x14 for transfer), which makes
 * it a described type; its fields are then read and written by index, and fields never set read
 * back as null. The value encodes to and decodes from the AMQP wire format, and a map can be read
 * from and written to JSON (message annotations are given that way).
 */
class ColumnDefinition {
    // constructors of the AMQP type system (the wide form of each type; compact forms are
    // chosen when encoding and read back into these)
    static final int NULL = 0x40, BOOLEAN = 0x56, UBYTE = 0x50, USHORT = 0x60, UINT = 0x70,
        ULONG = 0x80, BYTE = 0x51, SHORT = 0x61, INT = 0x71, LONG = 0x81, FLOAT = 0x72,
        DOUBLE = 0x82, TIMESTAMP = 0x83, UUID = 0x98, BINARY = 0xb0, STRING = 0xb1, SYMBOL = 0xb3,
        LIST0 = 0x45, LIST8 = 0xc0, MAP8 = 0xc1, LIST32 = 0xd0, MAP32 = 0xd1, ARRAY8 = 0xe0,
        ARRAY32 = 0xf0;

    private int format = NULL;
    private Object value = null;
    private ColumnDefinition descriptor = null;
    private Vector<ColumnDefinition> items = new Vector<ColumnDefinition>();
    private boolean valid = true;

    public ColumnDefinition() {
    }

    private ColumnDefinition(int format, Object value) {
        this.format = format;
        this.value = value;
    }

    /** Sets the constructor of a composite: 0x45 list0, 0xc0 list8, 0xc1 map8, 0xd0 list32, 0xd1 map32. */
    public void setFlags(int formatCode) {
        this.format = formatCode;
    }

    public int getFlags() {
        return this.format;
    }

    public void setDescriptor(ColumnDefinition descriptor) {
        this.descriptor = descriptor;
    }

    public ColumnDefinition getDescriptor() {
        return this.descriptor;
    }

    /** A ulong descriptor code. */
    public ColumnDefinition createDescriptor(long code) {
        return new ColumnDefinition(ULONG, Long.valueOf(code));
    }

    /** The numeric code of the descriptor, or -1 when there is none or it is a symbol. */
    public long getDescriptorCode() {
        if (this.descriptor == null || !(this.descriptor.value instanceof Long)) {
            return -1L;
        }
        return ((Long) this.descriptor.value).longValue();
    }

    public boolean isNull() {
        return this.format == NULL;
    }

    private boolean isComposite() {
        return isComposite(this.format);
    }

    private static boolean isComposite(int code) {
        return code == LIST0 || code == LIST8 || code == LIST32 || code == MAP8 || code == MAP32
            || code == ARRAY8 || code == ARRAY32;
    }

    private boolean isMap() {
        return this.format == MAP8 || this.format == MAP32;
    }

    // ---------------------------------------------------------------- fields

    /** The field at index, a null value when it was never set. */
    public ColumnDefinition getField(int index) {
        if (index < 0 || index >= this.items.size() || this.items.get(index) == null) {
            return new ColumnDefinition();
        }
        return this.items.get(index);
    }

    /** Sets the field at index; the fields before it that are not set are null. */
    public void setField(ColumnDefinition field, int index) {
        while (this.items.size() <= index) {
            this.items.add(new ColumnDefinition());
        }
        this.items.set(index, field == null ? new ColumnDefinition() : field);
    }

    /** Whether the field at index is set to a value other than null. */
    public boolean hasField(int index) {
        return !getField(index).isNull();
    }

    public int getFieldCount() {
        return this.items.size();
    }

    /** Makes this value a copy of another: format, value, descriptor and fields. */
    public void copyFrom(ColumnDefinition other) {
        this.format = other.format;
        this.value = other.value;
        this.descriptor = other.descriptor;
        this.items = new Vector<ColumnDefinition>(other.items);
        this.valid = other.valid;
    }

    /** Clears the value and the fields; descriptor and format stay. */
    public void reset() {
        this.value = null;
        this.items.clear();
        this.valid = true;
    }

    // ---------------------------------------------------------------- reading values

    public long toLong(ColumnDefinition v, long defaultValue) {
        if (v == null || !(v.value instanceof Number)) {
            return defaultValue;
        }
        return ((Number) v.value).longValue();
    }

    public int toInt(ColumnDefinition v) {
        return (int) toLong(v, 0L);
    }

    public boolean toBoolean(ColumnDefinition v, boolean defaultValue) {
        if (v == null || !(v.value instanceof Boolean)) {
            return defaultValue;
        }
        return ((Boolean) v.value).booleanValue();
    }

    /** The text of a string or symbol value. */
    public String readString(ColumnDefinition v, String defaultValue) {
        if (v == null || !(v.value instanceof String)) {
            return defaultValue;
        }
        return (String) v.value;
    }

    /** A map value as a table of its keys (as text) and plain Java values. */
    public Hashtable readTable(ColumnDefinition v) {
        Hashtable table = new Hashtable();
        if (v != null && v.isMap()) {
            for (int i = 0; i + 1 < v.items.size(); i += 2) {
                Object key = v.items.get(i).toJava();
                Object val = v.items.get(i + 1).toJava();
                if (key != null && val != null) {
                    table.put(key.toString(), val);
                }
            }
        }
        return table;
    }

    public boolean getBoolean() {
        return toBoolean(this, false);
    }

    private Object toJava() {
        if (this.isMap()) {
            return readTable(this);
        }
        if (this.isComposite()) {
            Vector list = new Vector();
            for (ColumnDefinition item : this.items) {
                list.add(item.toJava());
            }
            return list;
        }
        return this.value;
    }

    // ---------------------------------------------------------------- making values

    /** A uint. */
    public ColumnDefinition wrapLong(long l) {
        return new ColumnDefinition(UINT, Long.valueOf(l & 0xffffffffL));
    }

    /** A ubyte. */
    public ColumnDefinition wrapInt(int i) {
        return new ColumnDefinition(UBYTE, Long.valueOf(i & 0xff));
    }

    public ColumnDefinition wrapBoolean(boolean b) {
        return new ColumnDefinition(BOOLEAN, Boolean.valueOf(b));
    }

    public ColumnDefinition wrapBytes(byte[] data) {
        return data == null ? new ColumnDefinition() : new ColumnDefinition(BINARY, data);
    }

    /** A ulong. */
    public ColumnDefinition encodeWideLong(long l) {
        return new ColumnDefinition(ULONG, Long.valueOf(l));
    }

    public ColumnDefinition encodeString(String s) {
        return s == null ? new ColumnDefinition() : new ColumnDefinition(STRING, s);
    }

    public ColumnDefinition encodeSymbol(String s) {
        return s == null ? new ColumnDefinition() : new ColumnDefinition(SYMBOL, s);
    }

    // ---------------------------------------------------------------- names the subclasses use

    public ColumnDefinition getElement(int index) { return getField(index); }
    public void setElement(ColumnDefinition field, int index) { setField(field, index); }
    public boolean hasElement(int index) { return hasField(index); }
    public ColumnDefinition getItem(int index) { return getField(index); }
    public void setItem(ColumnDefinition field, int index) { setField(field, index); }
    public ColumnDefinition getValue(int index) { return getField(index); }
    public void setValue(ColumnDefinition field, int index) { setField(field, index); }
    public void setChild(ColumnDefinition field, int index) { setField(field, index); }
    public ColumnDefinition getChild(int index) { return getField(index); }
    public void addOption(ColumnDefinition field, int index) { setField(field, index); }
    public ColumnDefinition getStructure(int index) { return getField(index); }
    public void setStructure(ColumnDefinition field, int index) { setField(field, index); }
    public boolean isBitSet(int index) { return hasField(index); }
    public boolean hasFlag(int index) { return hasField(index); }
    public void setFormatCode(int formatCode) { setFlags(formatCode); }
    public long readLong(ColumnDefinition v, long defaultValue) { return toLong(v, defaultValue); }
    public long readWideLong(ColumnDefinition v, long defaultValue) { return toLong(v, defaultValue); }
    public long getLong(ColumnDefinition v, long defaultValue) { return toLong(v, defaultValue); }
    public long parseLong(ColumnDefinition v, long defaultValue) { return toLong(v, defaultValue); }
    public long asLong(ColumnDefinition v, long defaultValue) { return toLong(v, defaultValue); }
    public int readInt(ColumnDefinition v) { return toInt(v); }
    public int getInt(ColumnDefinition v, int defaultValue) { return (int) toLong(v, defaultValue); }
    public boolean readBoolean(ColumnDefinition v, boolean defaultValue) { return toBoolean(v, defaultValue); }
    public boolean parseBoolean(ColumnDefinition v, boolean defaultValue) { return toBoolean(v, defaultValue); }
    public boolean asBoolean(ColumnDefinition v, boolean defaultValue) { return toBoolean(v, defaultValue); }
    public String readText(ColumnDefinition v, String defaultValue) { return readString(v, defaultValue); }
    public ColumnDefinition encodeLong(long l) { return wrapLong(l); }
    public ColumnDefinition formatLong(long l) { return wrapLong(l); }
    public ColumnDefinition longItem(long l) { return wrapLong(l); }
    public ColumnDefinition integerElement(long l) { return wrapLong(l); }
    public ColumnDefinition longNode(long l) { return wrapLong(l); }
    public ColumnDefinition encodeInt(int i) { return wrapInt(i); }
    public ColumnDefinition encodeBoolean(boolean b) { return wrapBoolean(b); }
    public ColumnDefinition formatBoolean(boolean b) { return wrapBoolean(b); }
    public ColumnDefinition createBoolean(boolean b) { return wrapBoolean(b); }
    public ColumnDefinition booleanElement(boolean b) { return wrapBoolean(b); }
    public ColumnDefinition encodeText(String s) { return encodeString(s); }
    public ColumnDefinition stringNode(String s) { return encodeString(s); }
    public ColumnDefinition symbolNode(String s) { return encodeSymbol(s); }

    // ---------------------------------------------------------------- encoding

    public byte[] toBytes() {
        return encode();
    }

    /** The value in AMQP wire format, its descriptor first. */
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (this.descriptor != null) {
            out.write(0x00);
            byte[] d = this.descriptor.toBytes();
            out.write(d, 0, d.length);
        }
        if (this.isComposite()) {
            writeComposite(out);
        } else {
            writePrimitive(out);
        }
        return out.toByteArray();
    }

    /** The body of the value: for a list or map the count and the encoded items, else the value bytes. */
    public byte[] getData() {
        if (this.isComposite()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] body = itemBytes();
            int count = itemCount();
            boolean wide = this.format == LIST32 || this.format == MAP32 || this.format == ARRAY32;
            writeNumber(out, count, wide ? 4 : 1);
            out.write(body, 0, body.length);
            return out.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writePrimitive(out);
        byte[] all = out.toByteArray();
        byte[] data = new byte[all.length - 1];
        System.arraycopy(all, 1, data, 0, data.length);
        return data;
    }

    private int itemCount() {
        int count = this.items.size();
        if (!this.isMap() && this.format != ARRAY8 && this.format != ARRAY32) {
            // trailing null fields are left out of a list
            while (count > 0 && this.items.get(count - 1).isNull()) {
                count--;
            }
        }
        return count;
    }

    private byte[] itemBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = itemCount();
        boolean array = this.format == ARRAY8 || this.format == ARRAY32;
        if (array && count > 0) {
            // the items of an array share one constructor, written once before their bodies
            ColumnDefinition first = this.items.get(0);
            if (first.descriptor != null) {
                out.write(0x00);
                byte[] d = first.descriptor.toBytes();
                out.write(d, 0, d.length);
            }
            out.write(first.format);
            for (int i = 0; i < count; i++) {
                ColumnDefinition item = this.items.get(i);
                if (item.format != first.format) {
                    throw new AsnException(202, "The items of an AMQP array must have one type.");
                }
                item.writeWideBody(out);
            }
            return out.toByteArray();
        }
        for (int i = 0; i < count; i++) {
            byte[] item = this.items.get(i).toBytes();
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    // the body of a primitive in its wide form (as the items of an array are written)
    private void writeWideBody(ByteArrayOutputStream out) {
        switch (this.format) {
            case BOOLEAN: out.write(getBoolean() ? 1 : 0); return;
            case UBYTE: case BYTE: writeNumber(out, toLong(this, 0L), 1); return;
            case USHORT: case SHORT: writeNumber(out, toLong(this, 0L), 2); return;
            case UINT: case INT: writeNumber(out, toLong(this, 0L), 4); return;
            case FLOAT: writeNumber(out, Float.floatToIntBits(((Number) this.value).floatValue()), 4); return;
            case ULONG: case LONG: case TIMESTAMP: writeNumber(out, toLong(this, 0L), 8); return;
            case DOUBLE: writeNumber(out, Double.doubleToLongBits(((Number) this.value).doubleValue()), 8); return;
            case UUID: out.write((byte[]) this.value, 0, 16); return;
            case BINARY: case STRING: case SYMBOL: {
                byte[] data = bytesOf();
                writeNumber(out, data.length, 4);
                out.write(data, 0, data.length);
                return;
            }
            default:
                throw new AsnException(202, "This AMQP type cannot be an array item.");
        }
    }

    private byte[] bytesOf() {
        return this.format == BINARY ? (byte[]) this.value
            : ((String) this.value).getBytes(this.format == STRING ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII);
    }

    private void writeComposite(ByteArrayOutputStream out) {
        int count = itemCount();
        byte[] body = itemBytes();
        boolean map = this.isMap();
        boolean array = this.format == ARRAY8 || this.format == ARRAY32;
        if (count == 0 && !map && !array) {
            out.write(LIST0);
            return;
        }
        boolean small = body.length + 1 <= 255 && count <= 255
            && this.format != LIST32 && this.format != MAP32 && this.format != ARRAY32;
        int code = array ? (small ? ARRAY8 : ARRAY32) : map ? (small ? MAP8 : MAP32) : (small ? LIST8 : LIST32);
        out.write(code);
        writeNumber(out, body.length + (small ? 1 : 4), small ? 1 : 4);
        writeNumber(out, count, small ? 1 : 4);
        out.write(body, 0, body.length);
    }

    private void writePrimitive(ByteArrayOutputStream out) {
        switch (this.format) {
            case BOOLEAN:
                out.write(getBoolean() ? 0x41 : 0x42);
                return;
            case UBYTE:
            case BYTE:
                out.write(this.format);
                writeNumber(out, toLong(this, 0L), 1);
                return;
            case USHORT:
            case SHORT:
                out.write(this.format);
                writeNumber(out, toLong(this, 0L), 2);
                return;
            case UINT: {
                long v = toLong(this, 0L);
                if (v == 0) {
                    out.write(0x43);
                } else if (v < 256) {
                    out.write(0x52);
                    out.write((int) v);
                } else {
                    out.write(UINT);
                    writeNumber(out, v, 4);
                }
                return;
            }
            case ULONG: {
                long v = toLong(this, 0L);
                if (v == 0) {
                    out.write(0x44);
                } else if (v > 0 && v < 256) {
                    out.write(0x53);
                    out.write((int) v);
                } else {
                    out.write(ULONG);
                    writeNumber(out, v, 8);
                }
                return;
            }
            case INT: {
                long v = toLong(this, 0L);
                if (v >= -128 && v <= 127) {
                    out.write(0x54);
                    out.write((int) v & 0xff);
                } else {
                    out.write(INT);
                    writeNumber(out, v, 4);
                }
                return;
            }
            case LONG: {
                long v = toLong(this, 0L);
                if (v >= -128 && v <= 127) {
                    out.write(0x55);
                    out.write((int) v & 0xff);
                } else {
                    out.write(LONG);
                    writeNumber(out, v, 8);
                }
                return;
            }
            case FLOAT:
                out.write(FLOAT);
                writeNumber(out, Float.floatToIntBits(((Number) this.value).floatValue()), 4);
                return;
            case DOUBLE:
                out.write(DOUBLE);
                writeNumber(out, Double.doubleToLongBits(((Number) this.value).doubleValue()), 8);
                return;
            case TIMESTAMP:
                out.write(TIMESTAMP);
                writeNumber(out, toLong(this, 0L), 8);
                return;
            case UUID:
                out.write(UUID);
                out.write((byte[]) this.value, 0, 16);
                return;
            case BINARY:
            case STRING:
            case SYMBOL: {
                byte[] data = bytesOf();
                boolean small = data.length <= 255;
                out.write(small ? this.format - 0x10 : this.format);
                writeNumber(out, data.length, small ? 1 : 4);
                out.write(data, 0, data.length);
                return;
            }
            default:
                out.write(NULL);
        }
    }

    private static void writeNumber(ByteArrayOutputStream out, long v, int size) {
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (v >>> (8 * i)) & 0xff);
        }
    }

    // ---------------------------------------------------------------- decoding

    /** Reads one value (with its descriptor) at offset; returns the offset after it. */
    public int decode(byte[] data, int offset) {
        reset();
        this.descriptor = null;
        int pos = offset;
        if (byteAt(data, pos) == 0x00) {
            ColumnDefinition d = new ColumnDefinition();
            pos = d.decode(data, pos + 1);
            this.descriptor = d;
        }
        int code = byteAt(data, pos++);
        return decodeBody(data, pos, code);
    }

    private int decodeBody(byte[] data, int pos, int code) {
        switch (code) {
            case NULL: this.format = NULL; return pos;
            case 0x41: case 0x42: this.format = BOOLEAN; this.value = Boolean.valueOf(code == 0x41); return pos;
            case 0x56: this.format = BOOLEAN; this.value = Boolean.valueOf(byteAt(data, pos) != 0); return pos + 1;
            case 0x43: this.format = UINT; this.value = Long.valueOf(0L); return pos;
            case 0x44: this.format = ULONG; this.value = Long.valueOf(0L); return pos;
            case 0x52: this.format = UINT; this.value = Long.valueOf(byteAt(data, pos)); return pos + 1;
            case 0x53: this.format = ULONG; this.value = Long.valueOf(byteAt(data, pos)); return pos + 1;
            case 0x54: this.format = INT; this.value = Long.valueOf((byte) byteAt(data, pos)); return pos + 1;
            case 0x55: this.format = LONG; this.value = Long.valueOf((byte) byteAt(data, pos)); return pos + 1;
            case UBYTE: this.format = UBYTE; this.value = Long.valueOf(readNumber(data, pos, 1)); return pos + 1;
            case BYTE: this.format = BYTE; this.value = Long.valueOf((byte) readNumber(data, pos, 1)); return pos + 1;
            case USHORT: this.format = USHORT; this.value = Long.valueOf(readNumber(data, pos, 2)); return pos + 2;
            case SHORT: this.format = SHORT; this.value = Long.valueOf((short) readNumber(data, pos, 2)); return pos + 2;
            case UINT: this.format = UINT; this.value = Long.valueOf(readNumber(data, pos, 4)); return pos + 4;
            case INT: this.format = INT; this.value = Long.valueOf((int) readNumber(data, pos, 4)); return pos + 4;
            case 0x73: this.format = INT; this.value = Long.valueOf((int) readNumber(data, pos, 4)); return pos + 4;
            case ULONG: case LONG: case TIMESTAMP:
                this.format = code; this.value = Long.valueOf(readNumber(data, pos, 8)); return pos + 8;
            case FLOAT:
                this.format = FLOAT; this.value = Float.valueOf(Float.intBitsToFloat((int) readNumber(data, pos, 4))); return pos + 4;
            case DOUBLE:
                this.format = DOUBLE; this.value = Double.valueOf(Double.longBitsToDouble(readNumber(data, pos, 8))); return pos + 8;
            case UUID:
                this.format = UUID; this.value = slice(data, pos, 16); return pos + 16;
            case 0xa0: case 0xa1: case 0xa3: case BINARY: case STRING: case SYMBOL: {
                int width = code < 0xb0 ? 1 : 4;
                int length = (int) readNumber(data, pos, width);
                byte[] bytes = slice(data, pos + width, length);
                this.format = code < 0xb0 ? code + 0x10 : code;
                this.value = this.format == BINARY ? (Object) bytes
                    : new String(bytes, this.format == STRING ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII);
                return pos + width + length;
            }
            case LIST0: this.format = LIST0; return pos;
            case LIST8: case MAP8: case LIST32: case MAP32: case ARRAY8: case ARRAY32: {
                int width = (code == LIST8 || code == MAP8 || code == ARRAY8) ? 1 : 4;
                int size = (int) readNumber(data, pos, width);
                int count = (int) readNumber(data, pos + width, width);
                int end = pos + width + size;
                int p = pos + 2 * width;
                this.format = code;
                if (code == ARRAY8 || code == ARRAY32) {
                    ColumnDefinition elementDescriptor = null;
                    if (byteAt(data, p) == 0x00) {
                        elementDescriptor = new ColumnDefinition();
                        p = elementDescriptor.decode(data, p + 1);
                    }
                    int elementCode = byteAt(data, p++);
                    for (int i = 0; i < count; i++) {
                        ColumnDefinition item = new ColumnDefinition();
                        item.descriptor = elementDescriptor;
                        p = item.decodeBody(data, p, elementCode);
                        this.items.add(item);
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        ColumnDefinition item = new ColumnDefinition();
                        p = item.decode(data, p);
                        this.items.add(item);
                    }
                }
                return end;
            }
            default:
                throw new AsnException(202, "Unknown AMQP type constructor 0x" + Integer.toHexString(code) + ".");
        }
    }

    private static int byteAt(byte[] data, int pos) {
        if (pos >= data.length) {
            throw new AsnException(202, "The AMQP value ends too early.");
        }
        return data[pos] & 0xff;
    }

    private static long readNumber(byte[] data, int pos, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v = (v << 8) | byteAt(data, pos + i);
        }
        return v;
    }

    private static byte[] slice(byte[] data, int pos, int length) {
        if (length < 0 || pos + length > data.length) {
            throw new AsnException(202, "The AMQP value ends too early.");
        }
        byte[] out = new byte[length];
        System.arraycopy(data, pos, out, 0, length);
        return out;
    }

    // ---------------------------------------------------------------- JSON

    /** Reads a JSON object into this value as a map with symbol keys; isValid tells whether it parsed. */
    public void parseJson(String json) {
        reset();
        try {
            int[] pos = { 0 };
            ColumnDefinition parsed = readJson(json, pos);
            skipSpace(json, pos);
            this.valid = parsed.isMap() && pos[0] == json.length();
            if (this.valid) {
                this.format = parsed.format;
                this.items = parsed.items;
            }
        } catch (RuntimeException e) {
            this.valid = false;
        }
    }

    public boolean isValid() {
        return this.valid;
    }

    private ColumnDefinition readJson(String s, int[] pos) {
        skipSpace(s, pos);
        char c = s.charAt(pos[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            ColumnDefinition composite = new ColumnDefinition(object ? MAP8 : LIST8, null);
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == (object ? '}' : ']')) {
                pos[0]++;
                return composite;
            }
            while (true) {
                if (object) {
                    ColumnDefinition key = readJson(s, pos);
                    skipSpace(s, pos);
                    if (key.format != STRING || s.charAt(pos[0]++) != ':') {
                        throw new IllegalArgumentException("bad JSON member");
                    }
                    composite.items.add(encodeSymbol((String) key.value));
                }
                composite.items.add(readJson(s, pos));
                skipSpace(s, pos);
                char next = s.charAt(pos[0]++);
                if (next == (object ? '}' : ']')) {
                    return composite;
                }
                if (next != ',') {
                    throw new IllegalArgumentException("bad JSON separator");
                }
            }
        }
        if (c == '"') {
            StringBuilder text = new StringBuilder();
            pos[0]++;
            while (true) {
                char ch = s.charAt(pos[0]++);
                if (ch == '"') {
                    return encodeString(text.toString());
                }
                if (ch == '\\') {
                    char e = s.charAt(pos[0]++);
                    switch (e) {
                        case 'n': text.append('\n'); break;
                        case 't': text.append('\t'); break;
                        case 'r': text.append('\r'); break;
                        case 'b': text.append('\b'); break;
                        case 'f': text.append('\f'); break;
                        case 'u': text.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
                        default: text.append(e);
                    }
                } else {
                    text.append(ch);
                }
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = s.substring(start, pos[0]);
        if (word.equals("true") || word.equals("false")) {
            return wrapBoolean(word.equals("true"));
        }
        if (word.equals("null")) {
            return new ColumnDefinition();
        }
        if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
            return new ColumnDefinition(DOUBLE, Double.valueOf(word));
        }
        return new ColumnDefinition(LONG, Long.valueOf(word));
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    /** The value as JSON; a fragment leaves out the braces or brackets around a map or list. */
    public String toJson(boolean fragment) {
        StringBuilder out = new StringBuilder();
        appendJson(out, fragment);
        return out.toString();
    }

    private void appendJson(StringBuilder out, boolean fragment) {
        if (this.isComposite()) {
            boolean map = this.isMap();
            if (!fragment) {
                out.append(map ? '{' : '[');
            }
            for (int i = 0; i < this.items.size(); i += map ? 2 : 1) {
                if (i > 0) {
                    out.append(',');
                }
                if (map) {
                    appendJsonString(out, String.valueOf(this.items.get(i).toJava()));
                    out.append(':');
                    if (i + 1 < this.items.size()) {
                        this.items.get(i + 1).appendJson(out, false);
                    } else {
                        out.append("null");
                    }
                } else {
                    this.items.get(i).appendJson(out, false);
                }
            }
            if (!fragment) {
                out.append(map ? '}' : ']');
            }
        } else if (this.value instanceof String) {
            appendJsonString(out, (String) this.value);
        } else if (this.value instanceof byte[]) {
            appendJsonString(out, java.util.Base64.getEncoder().encodeToString((byte[]) this.value));
        } else if (this.value == null) {
            out.append("null");
        } else {
            out.append(this.value);
        }
    }

    private static void appendJsonString(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
