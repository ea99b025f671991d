/*
 * Adapts a DSA SignatureEngine to the DsaEngine interface. init builds a new engine bound to the
 * key and keeps the key for getParameters, encrypt signs and verify checks. Before init the engine
 * holds no key and getParameters returns an empty DsaKey.
 */
package ObroVo;

public class DsaSignatureProvider implements DsaEngine
{

    public DsaSignatureProvider()
    {
        m_signer = new SignatureEngine("DSA");
        m_p = new DsaKey();
    }

    @Override
    public void init(DsaKey cryptokey)
            throws CryptoException
    {
        m_signer = new SignatureEngine("DSA");
        m_signer.init(cryptokey);
        m_p = cryptokey;
    }

    @Override
    public DsaKey getParameters()
    {
        return m_p;
    }

    @Override
    public void reset()
    {
        m_signer.reset();
    }

    @Override
    public byte[] encrypt(byte abyte0[], String s, int i)
            throws CryptoException
    {
        return m_signer.sign(abyte0, s);
    }

    @Override
    public boolean verify(byte abyte0[], byte abyte1[], String s)
            throws CryptoException
    {
        // The engine receives the second array first and the first array last.
        return m_signer.verify(abyte1, s, abyte0);
    }

    SignatureEngine m_signer;
    DsaKey m_p;
}
