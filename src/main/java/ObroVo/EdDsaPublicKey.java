/*
 * Wraps raw EdDSA public key bytes and a parameters object as a java.security.PublicKey, and
 * builds a SubjectKeyInfo encoding when asked. Equality and hashing depend only on the key bytes.
 */
package ObroVo;

import java.security.PublicKey;

class EdDsaPublicKey implements PublicKey
{
    private PbeParams keyParameters = null;
    private byte[] keyBytes = null;

    public EdDsaPublicKey(byte[] bArr, PbeParams ecParams)
    {
        keyParameters = ecParams;
        keyBytes = bArr;
    }

    /**
     * Byte count times eight, e.g. a 32-byte key gives 256; with no bytes the result is 0.
     */
    public int getBitLength()
    {
        if (keyBytes == null)
            return 0;
        else
            return (keyBytes.length * 8);
    }

    public String getAlgorithm()
    {
        return "EdDSA";
    }

    public byte[] getEncoded()
    {
        SubjectKeyInfo ski = new SubjectKeyInfo();
        // The algorithm identifier is built from the OID of the stored parameters.
        ski.algorithm = AlgorithmIdFactory.create(keyParameters.getOid());
        ski.publicKey = keyBytes;
        return ski.encode();
    }

    public String getFormat()
    {
        return "";
    }

    public PbeParams getKeyParameters()
    {
        return keyParameters;
    }

    public byte[] getKeyBytes()
    {
        return keyBytes;
    }

    /**
     * Keys with equal bytes but different parameters compare equal; hashCode hashes the same
     * bytes, which keeps equals and hashCode consistent.
     */
    public boolean equals(Object cmpKey)
    {
        if (cmpKey instanceof EdDsaPublicKey == false)
            return false;

        EdDsaPublicKey testKey = (EdDsaPublicKey) cmpKey;

        return (BufferedOutput.bytesEqual(this.getKeyBytes(), testKey.getKeyBytes()));
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(keyBytes);
    }
}
