/*
 * Encodes a DER SET (tag 49, 0x31) of algorithm identifiers. Each element is encoded into a
 * scratch writer, which is then wrapped under the tag and copied to the output.
 */
package ObroVo;

class DigestAlgorithmSet extends AsnSequenceOf
{
    public DigestAlgorithmSet() {
        this.tag = 49;
    }
    
    @Override
    public void encode(final BitWriter output) throws AsnException {
        final BitWriter tempOutput = new BitWriter();
        for (int i = 0; i < this.elements.size(); ++i) {
            // Any element that is not a DefaultResponseBase aborts encoding with error 222.
            if (!(this.elements.get(i) instanceof DefaultResponseBase)) {
                throw new AsnException(222, "Type validation error in DigestAlgorithmIdentifiers.");
            }
            ((DefaultResponseBase)this.elements.get(i)).encode(tempOutput);
        }
        tempOutput.wrap(this.tag);
        output.write(tempOutput.toByteArray());
    }
    
    @Override
    protected ByteBlockBase newElement() {
        return new DefaultResponseBase();
    }
}
