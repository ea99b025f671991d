/*
 * Encodes and decodes a three-part structure inside outer tag 48: a prefix, a flag part with tag
 * 1, and a suffix. Decoding proceeds part by part and stops whenever a part reports it is not
 * complete, returning the offset reached so far.
 */
package ObroVo;

/**
 * Sequence whose middle element is optional: it is decoded only when the
 * tag following the first element is 1.
 *
 */
class PrefixedStreamCodec extends ByteBlockBase {

    ObjectIdentifier prefixCodec = new ObjectIdentifier();
    ByteBlockBase flagCodec = new ByteBlockBase();
    BaseScriptable suffixCodec = new BaseScriptable();
    private boolean initialized = false;

    public PrefixedStreamCodec() {
        tag = 48;
        flagCodec.setTag(1);
    }

    @Override
    public void encode(BitWriter out) throws AsnException {
        // The parts go into a separate writer first, so the whole body can be wrapped with the
        // outer tag before it is copied to out. The flag part is written only when it is marked
        // present.
        BitWriter prefixWriter = new BitWriter();
        this.prefixCodec.encode(prefixWriter);
        if (this.flagCodec.isPresent()) {
            this.flagCodec.encode(prefixWriter);
        }

        this.suffixCodec.encode(prefixWriter);
        prefixWriter.wrap(tag);
        out.write(prefixWriter.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        int currentOffset = prefixCodec.decode(data, offset);
        if (!this.prefixCodec.complete) {
            return currentOffset;
        }

        // Presence of the flag part is decided once, by peeking at the tag after the prefix. If no
        // byte follows yet, the decision waits for a later call.
        if (!this.initialized) {
            if (currentOffset >= data.length) {
                return currentOffset;
            }

            readFlagByte(data, currentOffset);
        }

        if (this.flagCodec.isPresent()) {
            currentOffset = this.flagCodec.decode(data, currentOffset);
            if (!this.flagCodec.complete) {
                return currentOffset;
            }
        }

        currentOffset = suffixCodec.decode(data, currentOffset);
        if (!suffixCodec.complete) {
            return currentOffset;
        }

        return finishDecode(data, currentOffset);
    }

    private void readFlagByte(byte[] data, int offset) {
        if (peekTag(data, offset) == 1) {
            this.flagCodec.setPresent(true);
        } else {
            this.flagCodec.setPresent(false);
        }

        initialized = true;
    }
}
