package ObroVo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/*
 * A growable byte buffer for wire messages (SSH packets, QPACK header blocks, framed messages).
 * One position serves reads and writes: a new block writes from 0, a block made from bytes reads
 * from 0, and both move the position on. Numbers are big-endian. readBytes()/writeBytes(),
 * readString()/writeString() and the charset forms carry a 4-byte length before the bytes (the
 * SSH "string"); readBytes(int) and append read and write raw bytes.
 */
public class HeaderBlock {
    private byte[] data;
    private int length;
    private int position;

    public HeaderBlock() {
        this.data = new byte[64];
    }

    public HeaderBlock(byte[] bytes) {
        this.data = (bytes == null) ? new byte[0] : bytes.clone();
        this.length = this.data.length;
    }

    public int length() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    public int remaining() {
        return length - position;
    }

    public void rewind() {
        position = 0;
    }

    /** Moves the position; a position past the end extends the data with zero bytes. */
    public void setPosition(int newPosition) {
        if (newPosition < 0) {
            throw new AsnException("Invalid position " + newPosition + ".");
        }
        position = Math.min(newPosition, length);
        ensure(newPosition - position);
        position = newPosition;
    }

    public void clear() {
        length = 0;
        position = 0;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    public byte[] copyBytes(int offset, int count) {
        checkRange(offset, count);
        return Arrays.copyOfRange(data, offset, offset + count);
    }

    public byte[] bytesFrom(int offset) {
        return copyBytes(offset, length - offset);
    }

    public byte getByte(int index) {
        checkRange(index, 1);
        return data[index];
    }

    public void setByte(int index, byte value) {
        checkRange(index, 1);
        data[index] = value;
    }

    /** Writes a 4-byte number at the index without moving the position. */
    public void putInt(int index, int value) {
        checkRange(index, 4);
        data[index] = (byte) (value >>> 24);
        data[index + 1] = (byte) (value >>> 16);
        data[index + 2] = (byte) (value >>> 8);
        data[index + 3] = (byte) value;
    }

    // Reading

    public byte readByte() {
        checkRange(position, 1);
        return data[position++];
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** An unsigned 2-byte number. */
    public int readShort() {
        return ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    public int readInt() {
        return ((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    /** The next count bytes, without a length before them. */
    public byte[] readBytes(int count) {
        if (count < 0) {
            throw new AsnException("Invalid length " + count + " in the data.");
        }
        byte[] result = copyBytes(position, count);
        position += count;
        return result;
    }

    /** Bytes with a 4-byte length before them. */
    public byte[] readBytes() {
        return readBytes(readInt());
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public String readText(String charset) {
        return new String(readBytes(), Charset.forName(charset));
    }

    // Writing

    public void writeByte(int value) {
        ensure(1);
        data[position++] = (byte) value;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public void writeShort(int value) {
        writeByte(value >>> 8);
        writeByte(value);
    }

    public void writeInt(int value) {
        ensure(4);
        putInt(position, value);
        position += 4;
    }

    /** Raw bytes, without a length before them. */
    public void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    public void append(byte[] bytes, int offset, int count) {
        ensure(count);
        System.arraycopy(bytes, offset, data, position, count);
        position += count;
    }

    /** Bytes with a 4-byte length before them; null is written as no bytes. */
    public void writeBytes(byte[] bytes) {
        byte[] value = (bytes == null) ? new byte[0] : bytes;
        writeInt(value.length);
        append(value);
    }

    public void writeString(String value) {
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeEncodedString(String value, String charset) {
        writeBytes(value.getBytes(Charset.forName(charset)));
    }

    // Makes room for count bytes at the position; the data then reaches at least that far.
    private void ensure(int count) {
        int end = position + count;
        if (end > data.length) {
            data = Arrays.copyOf(data, Math.max(end, data.length * 2));
        }
        if (end > length) {
            length = end;
        }
    }

    private void checkRange(int offset, int count) {
        if (offset < 0 || count < 0 || offset + count > length) {
            throw new AsnException("Unexpected end of data: " + count + " bytes at offset " + offset + " of " + length + ".");
        }
    }
}
