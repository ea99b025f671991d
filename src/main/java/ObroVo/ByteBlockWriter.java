package ObroVo;

class ByteBlockWriter extends ByteBlockBase {
    public ByteBlockWriter() {
        tag = 3;
    }

    public ByteBlockWriter(byte[] b) {
        tag = 3;
        data = b;
    }

    @Override
    public void encode(BitWriter bitWriter) throws AsnException {
        bitWriter.writeBitString(data, tag);
    }

    // data holds the bits, without the count of unused bits that the contents begin with
    @Override
    protected void decodeBody() {
        if (data.length == 0) {
            throw new AsnException(446, "Error decoding.");
        }
        data = java.util.Arrays.copyOfRange(data, 1, data.length);
    }
}
