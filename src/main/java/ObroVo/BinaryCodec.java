/*
 * Declares a codec that takes ElGamal key parameters, encrypts bytes into several byte-array
 * parts, and decrypts such parts back into bytes.
 */
package ObroVo;

public abstract class BinaryCodec extends SlotHolder
{
    public abstract void setKeyParameters(ElGamalParameters cipherparams)
        throws CryptoException;

    public abstract byte[][] encrypt(byte data[])
        throws CryptoException;

    public abstract byte[] decrypt(byte parts[][])
        throws CryptoException;
}
