/*
 * Encodes and decodes a two-part structure under tag 48. encode writes both parts into a temporary
 * BitWriter, wraps it with the tag and copies the bytes out. decodeContent decodes the parts in
 * order, starting each from the offset the previous one returned, and finishes with finishDecode.
 */
package ObroVo;

class ChainedFilter extends ByteBlockBase {

    BaseScriptable firstStage;
    SignedIntField secondStage;

    public ChainedFilter(){
        firstStage = new BaseScriptable();
        secondStage = new SignedIntField();
        tag = 48;
    }

    @Override
    public void encode(BitWriter bitWriter) throws AsnException {
        BitWriter bitWriter2 = new BitWriter();
        firstStage.encode(bitWriter2);
        secondStage.encode(bitWriter2);
        bitWriter2.wrap(tag);

        bitWriter.write(bitWriter2.toByteArray());
    }

    // decodes both stages in order and stops at the first one that is incomplete
    @Override
    protected int decodeContent(byte[] buffer, int offset)
    {
        int s = firstStage.decode(buffer, offset);
        if (!firstStage.complete) {
            return s;
        }

        int x = secondStage.decode(buffer, s);

        if (!secondStage.complete) {
            return x;
        }

        return finishDecode(buffer, x);

    }
}
