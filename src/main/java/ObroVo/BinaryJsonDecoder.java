package ObroVo;

import java.util.ArrayList;
import java.util.Base64;

/**
 * Decodes MySQL's binary JSON, the form in which a JSON column stands in a row of the binary log,
 * into JSON text. A value starts with its type: 0/1 a small/large object, 2/3 a small/large array,
 * 4 a literal (0 null, 1 true, 2 false), 5/6 an int16/uint16, 7/8 an int32/uint32, 9/10 an
 * int64/uint64, 11 a double, 12 a string and 15 an opaque value of another column type (decimal,
 * date and time values). A container holds its element count and its size in bytes (two bytes
 * each when small, four when large), a key entry (offset, length) per element of an object, then a
 * value entry (type, then the offset of the value or the value itself where it fits) per element;
 * the offsets count from the start of the container. Numbers are little-endian.
 * offsets holds the start of each container being read, offsetIndex the innermost one.
 */
class BinaryJsonDecoder
{
    static ArrayList<Integer> offsets = new ArrayList<Integer>();
    static int offsetIndex = 0;

    private BinaryJsonDecoder()
    {
    }

    /**
     * The JSON text of the binary JSON value of the given length at offset in data; a value of no
     * bytes is the JSON null.
     */
    public static synchronized String toText(byte[] data, int offset, int length) throws Exception
    {
        if (length == 0)
        {
            return "null";
        }

        offsets.clear();
        offsets.add(offset + 1);
        offsetIndex = 0;
        StringBuilder sb = new StringBuilder();
        appendValue(parseValue(data[offset], new ByteReader(data, offset + 1, length - 1), length - 1), sb);
        return sb.toString();
    }

    protected static int offsetSize(boolean large)
    {
        return large ? 4 : 2;
    }

    protected static int keyEntrySize(boolean large)
    {
        return offsetSize(large) + 2;
    }

    protected static int valueEntrySize(boolean large)
    {
        return offsetSize(large) + 1;
    }

    protected static int readOffset(ByteReader reader, boolean large)
    {
        return large ? reader.readIntLittleEndian() : reader.readShortLittleEndian();
    }

    /**
     * The value of the given type that starts at the reader's position and has at most length bytes.
     */
    protected static JsonValueView parseValue(byte type, ByteReader reader, int length) throws Exception
    {
        switch (type)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            {
                boolean large = type == 1 || type == 3;
                if (length < 2 * offsetSize(large))
                {
                    throw new Exception("JSON wrapper: Container header is truncated.");
                }
                int count = readOffset(reader, large);
                int size = readOffset(reader, large);
                if (size > length)
                {
                    throw new Exception("JSON wrapper: Container size " + size + " exceeds the data length " + length + ".");
                }
                return new JsonValueView(type < 2 ? JsonType.J_OBJECT : JsonType.J_ARRAY, reader, size, count, large);
            }
            case 9:
            case 10:
                requireLength(length, 8);
                return new JsonValueView(type == 9 ? JsonType.J_INT : JsonType.J_UINT, reader.readLong());
            case 11:
                requireLength(length, 8);
                return new JsonValueView(Double.longBitsToDouble(reader.readLong()));
            case 12:
            {
                int start = reader.getPosition();
                int size = readVariableLength(reader, length);
                requireLength(length - (reader.getPosition() - start), size);
                return new JsonValueView(new ByteReader(reader.getData(), reader.getPosition(), size), size);
            }
            case 15:
            {
                requireLength(length, 1);
                int start = reader.getPosition();
                int fieldType = reader.readRawByte() & 0xff;
                int size = readVariableLength(reader, length - 1);
                requireLength(length - (reader.getPosition() - start), size);
                return new JsonValueView(fieldType, new ByteReader(reader.getData(), reader.getPosition(), size), size);
            }
            default:
                return readInlineValue(type, reader, length);
        }
    }

    /**
     * A literal or a 16 or 32-bit integer at the reader's position, which has size bytes for it.
     */
    protected static JsonValueView readInlineValue(byte type, ByteReader reader, int size) throws Exception
    {
        switch (type)
        {
            case 4:
                requireLength(size, 1);
                int literal = reader.readRawByte() & 0xff;
                if (literal == 0)
                {
                    return new JsonValueView(JsonType.J_NULL);
                }
                if (literal == 1 || literal == 2)
                {
                    return new JsonValueView(JsonType.J_BOOLEAN, literal == 1 ? 1 : 0);
                }
                throw new Exception("JSON wrapper: Invalid literal: " + literal + ".");
            case 5:
                requireLength(size, 2);
                return new JsonValueView(JsonType.J_INT, (short) reader.readShortLittleEndian());
            case 6:
                requireLength(size, 2);
                return new JsonValueView(JsonType.J_UINT, reader.readShortLittleEndian());
            case 7:
                requireLength(size, 4);
                return new JsonValueView(JsonType.J_INT, reader.readIntLittleEndian());
            case 8:
                requireLength(size, 4);
                return new JsonValueView(JsonType.J_UINT, reader.readIntLittleEndian() & 0xffffffffL);
            default:
                throw new Exception("JSON wrapper: Invalid value type: " + type + ".");
        }
    }

    private static void requireLength(int available, int needed) throws Exception
    {
        if (available < needed)
        {
            throw new Exception("JSON wrapper: Value needs " + needed + " bytes, only " + available + " left.");
        }
    }

    // a length of up to five bytes, seven bits each, low bits first; the high bit marks that more follow
    private static int readVariableLength(ByteReader reader, int available) throws Exception
    {
        long value = 0;
        for (int i = 0; i < 5 && i < available; i++)
        {
            int b = reader.readRawByte() & 0xff;
            value |= (long) (b & 0x7f) << (7 * i);
            if ((b & 0x80) == 0)
            {
                if (value > Integer.MAX_VALUE)
                {
                    break;
                }
                return (int) value;
            }
        }
        throw new Exception("JSON wrapper: Invalid variable length.");
    }

    private static void appendValue(JsonValueView value, StringBuilder sb) throws Exception
    {
        switch (value.getType())
        {
            case J_OBJECT:
            case J_ARRAY:
                boolean object = value.getType() == JsonType.J_OBJECT;
                sb.append(object ? '{' : '[');
                for (int i = 0; i < value.getCount(); i++)
                {
                    if (i > 0)
                    {
                        sb.append(", ");
                    }
                    if (object)
                    {
                        appendString(value.getKey(i), sb);
                        sb.append(": ");
                    }
                    appendElement(value, i, sb);
                }
                sb.append(object ? '}' : ']');
                break;
            case J_NULL:
                sb.append("null");
                break;
            case J_BOOLEAN:
                sb.append(value.getLongValue() != 0 ? "true" : "false");
                break;
            case J_INT:
                sb.append(value.getLongValue());
                break;
            case J_UINT:
                sb.append(Long.toUnsignedString(value.getLongBits()));
                break;
            case J_DOUBLE:
                sb.append(value.getDoubleValue());
                break;
            case J_STRING:
                appendString(value, sb);
                break;
            case J_OPAQUE:
                appendOpaque(value, sb);
                break;
            default:
                throw new Exception("JSON wrapper: Unexpected value type " + value.getType() + ".");
        }
    }

    // a nested container pushes its start on offsets while it is read
    private static void appendElement(JsonValueView container, int index, StringBuilder sb) throws Exception
    {
        int depth = offsets.size();
        JsonValueView element = container.getElement(index);
        if (offsets.size() == depth)
        {
            appendValue(element, sb);
            return;
        }

        offsetIndex++;
        try
        {
            appendValue(element, sb);
        }
        finally
        {
            offsetIndex--;
            offsets.remove(offsetIndex + 1);
        }
    }

    private static void appendString(JsonValueView value, StringBuilder sb)
    {
        ByteReader bytes = value.getBytes();
        String text = new String(bytes.getData(), bytes.getPosition(), value.getLength(), java.nio.charset.StandardCharsets.UTF_8);
        sb.append('"');
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    // decimals as numbers, dates and times as quoted text with six fraction digits, anything else
    // as "base64:type<column type>:<the bytes in base64>"
    private static void appendOpaque(JsonValueView value, StringBuilder sb) throws Exception
    {
        ByteReader bytes = value.getBytes();
        int tag = value.getOpaqueTag();
        switch (tag)
        {
            case 246:
                DecoderState state = new DecoderState();
                DecimalCodec.readDecimal(bytes, value.getLength(), state);
                DecimalCodec.formatDecimal(state, sb, state.head + state.tail + 3, 0, 0);
                break;
            case 7:
            case 10:
            case 11:
            case 12:
                if (value.getLength() < 8)
                {
                    throw new Exception("JSON wrapper: Binary data length is too short for a date or time.");
                }
                DatetimeValue dv = new DatetimeValue();
                MysqlDatetimeCodec.writeFieldDatetime(bytes, tag, dv);
                sb.append('"');
                MysqlDatetimeCodec.appendValue(dv, sb, 6);
                sb.append('"');
                break;
            default:
                byte[] data = bytes.readBytes(value.getLength());
                sb.append("\"base64:type").append(tag).append(':').append(Base64.getEncoder().encodeToString(data)).append('"');
        }
    }
}
