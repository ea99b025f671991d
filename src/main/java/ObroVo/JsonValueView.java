/*
 * Represents one value decoded from binary JSON. Scalars keep their number, strings and opaque
 * values keep a reader over their bytes, and arrays and objects keep the reader, entry count, byte
 * size and an extended flag, so their elements and keys are decoded only when asked for.
 * getElement and getKey find an entry from the container header and entry tables, then hand off to
 * BinaryJsonDecoder. Both read the base position of the current container from the static
 * BinaryJsonDecoder.offsets at offsetIndex, so the caller must keep offsetIndex on this container.
 * Each constructor sets only the fields for its kind of value, and the rest keep Java defaults.
 */
package ObroVo;

// View over a single value inside binary JSON data
class JsonValueView
{
    private JsonType type;
    private ByteReader buffer;
    private long longValue;
    private double doubleValue;
    private int count;
    /**
     * For containers this holds the value passed as dataOffset, which getElement and getKey use as
     * the upper bound of the container's bytes. For strings and opaque values it is their byte
     * length.
     */
    private int length;
    private int opaqueTag;
    /**
     * Passed to every BinaryJsonDecoder size helper to pick the entry layout, and it also lets
     * type codes 7 and 8 be stored inline.
     */
    private boolean extended;

    protected JsonValueView(JsonType type, ByteReader buffer, int dataOffset, int entryCount, boolean extended)
    {
        this.type = type;
        this.buffer = buffer;
        this.length = dataOffset;
        this.count = entryCount;
        this.extended = extended;
    }

    protected JsonValueView(int tag, ByteReader binary, int binaryLength)
    {
        this.type = JsonType.J_OPAQUE;
        this.opaqueTag = tag;
        this.buffer = binary;
        this.length = binaryLength;
    }

    protected JsonValueView(ByteReader binary, int binaryLength)
    {
        this.type = JsonType.J_STRING;
        this.buffer = binary;
        this.length = binaryLength;
    }

    /**
     * Both getLongValue and getLongBits return the value stored here.
     */
    protected JsonValueView(JsonType type, long value)
    {
        this.type = type;
        this.longValue = value;
    }

    protected JsonValueView(double value)
    {
        this.type = JsonType.J_DOUBLE;
        this.doubleValue = value;
    }

    protected JsonValueView(JsonType type)
    {
        this.type = type;
    }

    protected JsonType getType()
    {
        return this.type;
    }

    protected int getOpaqueTag()
    {
        return this.opaqueTag;
    }

    /**
     * Callers must check for null, which is returned for any type other than string or opaque,
     * even when a reader was given.
     */
    protected ByteReader getBytes()
    {
        if (this.type != JsonType.J_STRING && this.type != JsonType.J_OPAQUE)
        {
            return null;
        }

        return this.buffer;
    }

    protected double getDoubleValue()
    {
        return this.doubleValue;
    }

    protected long getLongValue()
    {
        return this.longValue;
    }

    protected int getLength()
    {
        return this.length;
    }

    protected long getLongBits()
    {
        return this.longValue;
    }

    protected int getCount()
    {
        return this.count;
    }

    /**
     * Any index at or above count throws. The value entry is found at the container base plus
     * valueOffset(index), and its first byte is the type code.
     */
    protected JsonValueView getElement(int index) throws Exception
    {
        if (index >= this.count)
        {
            throw new Exception("JSON wrapper: Invalid index: " + index + ". Index must be within the range of: " + this.count + ".");
        }

        int typeSize = BinaryJsonDecoder.valueEntrySize(this.extended);
        int elementOffset = valueOffset(index);

        // Absolute position of this container in the shared data, so every relative offset below
        // is added to it.
        int lastOffset = BinaryJsonDecoder.offsets.get(BinaryJsonDecoder.offsetIndex);
        this.buffer.setPosition(lastOffset + elementOffset);

        byte type = this.buffer.readRawByte();
        if (isInlineType(type, this.extended))
        {
            // value is stored inline in the entry
            return BinaryJsonDecoder.readInlineValue(type, this.buffer, typeSize - 1);
        }

        int valueOffset = BinaryJsonDecoder.readOffset(this.buffer, this.extended);

        // for container types, remember the nested value's base offset
        if (type == 0 || type == 1 || type == 2 || type == 3)
        {
            BinaryJsonDecoder.offsets.add(BinaryJsonDecoder.offsetIndex + 1, lastOffset + valueOffset);
        }

        // The value must start after this element's own entry, at elementOffset plus typeSize or
        // later, and no later than the container size. For example, an entry at 20 with typeSize 3
        // rejects a valueOffset of 22.
        if (this.length < valueOffset || valueOffset < (elementOffset + typeSize))
        {
            throw new Exception("JSON wrapper: Invalid value offset: " + valueOffset + ". Offset must be within a valid range.");
        }

        // The reader is reset to the container base, and the value is parsed from a separate
        // reader over the same data that starts at the value and covers the rest of the container.
        this.buffer.setPosition(lastOffset);
        ByteReader input = new ByteReader(this.buffer.getData(), lastOffset + valueOffset, this.length - valueOffset);
        return BinaryJsonDecoder.parseValue(type, input, this.length - valueOffset);
    }

    /**
     * Key entries hold an offset followed by a 2-byte little-endian length. The key comes back as
     * a string view over those bytes.
     */
    protected JsonValueView getKey(int index) throws Exception
    {
        if (index >= this.count)
        {
            throw new Exception("JSON wrapper: Invalid index: " + index + ". Index must be within the range of: " + this.count + ".");
        }

        BinaryJsonDecoder.offsetSize(this.extended);
        int keySize = BinaryJsonDecoder.keyEntrySize(this.extended);
        int valueSize = BinaryJsonDecoder.valueEntrySize(this.extended);
        int entryOffset = keyOffset(index);

        int lastOffset = BinaryJsonDecoder.offsets.get(BinaryJsonDecoder.offsetIndex);
        this.buffer.setPosition(lastOffset + entryOffset);
        int offset = BinaryJsonDecoder.readOffset(this.buffer, this.extended);
        int keyLength = this.buffer.readShortLittleEndian();

        // The key bytes must lie beyond every key and value entry. With count 2 and index 0,
        // offset must be at least entryOffset plus 2 key entries plus 2 value entries, and offset
        // plus keyLength must not pass the container size.
        if ((offset < (entryOffset + ((this.count - index) * keySize) + (this.count * valueSize))) ||
            (this.length < (offset + keyLength)))
        {
            throw new Exception("JSON wrapper: Invalid key offset or length during key extraction.");
        }

        this.buffer.setPosition(lastOffset);
        JsonValueView key = new JsonValueView(new ByteReader(this.buffer.getData(), lastOffset + offset, keyLength), keyLength);
        return key;
    }

    private int keyOffset(int index)
    {
        // Key entries follow the two-field header directly, so index 1 sits one key entry past the
        // header.
        return (2 * BinaryJsonDecoder.offsetSize(this.extended)) + (BinaryJsonDecoder.keyEntrySize(this.extended) * index);
    }

    private int valueOffset(int index)
    {
        // skip the count and size header, and the key entries for objects
        int offset = 2 * BinaryJsonDecoder.offsetSize(this.extended);
        if (this.type == JsonType.J_OBJECT)
        {
            offset += (this.count * BinaryJsonDecoder.keyEntrySize(this.extended));
        }

        // For an object with count 3 and index 1, this gives the header, plus 3 key entries, plus
        // 1 value entry.
        return offset + (index * BinaryJsonDecoder.valueEntrySize(this.extended));
    }

    private static boolean isInlineType(byte blockType, boolean extended)
    {
        // Codes 4 to 6 are always inline. Codes 7 and 8 are inline only in the extended layout,
        // and every other code points to data elsewhere.
        switch (blockType)
        {
            case 4:
            case 5:
            case 6:
                return true;
            case 7:
            case 8:
                return extended;
            default:
                return false;
        }
    }
}
