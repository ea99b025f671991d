package ObroVo;

class ByteBlockWriter extends ByteBlockBase {
    public ByteBlockWriter() {
        type = 3;
    }

    public ByteBlockWriter(byte[] b) {
        type = 3;
        value = b;
    }

    @Override
    public void encode(BitWriter bitWriter) throws AsnException {
        bitWriter.writeBytes(value, type);
    }
}
