/*
 * Derives an encryption key, a MAC key and a two-byte IV from a password and salt, using a PBE key
 * generator with 1000 iterations. It remembers the last inputs, so a repeated call with the same
 * password, salt and key length skips the derivation. The getters return null until derive has
 * succeeded at least once.
 */
package ObroVo;

class KeyDerivation
{

    public KeyDerivation()
    {
        encKey = null;
        macKey = null;
        iv = null;
        keyLength = 0;
        salt = new byte[0];
        password = new byte[0];
        derived = false;
    }

    public byte[] getEncKey()
    {
        return encKey;
    }

    public byte[] getMacKey()
    {
        return macKey;
    }

    public byte[] getIv()
    {
        return iv;
    }

    public void derive(byte pwd[], byte salt[], DerivationParams params)
        throws CryptoException
    {
        // Reuse the keys already derived for the same password, salt and key length.
        if(StringUtil.bytesEqual(pwd, password) && StringUtil.bytesEqual(salt, this.salt) && keyLength == params.getKeyLength())
            return;
        PbeKeyGenerator kgen = new PbeKeyGenerator(pwd, salt, 1000);
        int keyLen = params.getKeyLength();
        // All three values are cut from one derived buffer of 2 + 2*keyLen bytes. For keyLen 16
        // that is 34 bytes: bytes 0-15 become encKey, 16-31 macKey and 32-33 iv.
        byte key[] = kgen.deriveBytes(2 + 2 * keyLen);
        encKey = new byte[keyLen];
        macKey = new byte[keyLen];
        iv = new byte[2];
        System.arraycopy(key, 0, encKey, 0, keyLen);
        System.arraycopy(key, keyLen, macKey, 0, keyLen);
        System.arraycopy(key, keyLen * 2, iv, 0, 2);
        // The caller's arrays are kept by reference, so changing pwd or salt after this call also
        // changes what the next cache comparison sees.
        password = pwd;
        this.salt = salt;
        keyLength = params.getKeyLength();
    }

    byte encKey[];
    byte macKey[];
    byte iv[];
    int keyLength;
    byte salt[];
    byte password[];
    boolean derived;
}
