/*
 * Holds a key size in bits and the legal sizes; setIndex passes an unlisted value to
 * CryptoUtil.onInvalidIndex before assigning.
 */
package ObroVo;

public abstract class SlotHolder {
    protected int keySizeBits;
    protected KeySizes[] legalKeySizes;

    public SlotHolder() {}

    public void setIndex(int idx) throws ProtocolException {
        if (!CryptoUtil.containsIndex(legalKeySizes, idx)) {
            CryptoUtil.onInvalidIndex(legalKeySizes);
        }
        keySizeBits = idx;
    }
}
