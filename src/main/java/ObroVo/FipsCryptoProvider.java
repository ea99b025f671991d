/*
 * Provides algorithm objects for a restricted set of cryptographic names, grouped into asymmetric,
 * hash, keyed-hash, random and symmetric families. The constructor fills one lowercase name list
 * per family. Each factory method lowercases the requested name and checks it against a list or a
 * fixed set of names. Matches are built, mostly with the provider name "BCFIPS"; anything else
 * throws CryptoException quoting the name as the caller gave it.
 */
package ObroVo;

import java.util.List;
import java.util.Vector;

class FipsCryptoProvider extends AlgorithmProviderBase
{

    /**
     * The lists are filled once here and must be lowercase, because each lookup lowercases its
     * input before calling contains.
     */
    public FipsCryptoProvider()
    {
        asymmetricAlgorithms = new Vector();
        hashAlgorithms = new Vector();
        keyedHashAlgorithms = new Vector();
        randomAlgorithms = new Vector();
        symmetricAlgorithms = new Vector();
        asymmetricAlgorithms.add("dsa");
        asymmetricAlgorithms.add("ecdsa");
        asymmetricAlgorithms.add("rsa");
        hashAlgorithms.add("sha1");
        hashAlgorithms.add("sha224");
        hashAlgorithms.add("sha-224");
        hashAlgorithms.add("sha256");
        hashAlgorithms.add("sha-256");
        hashAlgorithms.add("sha384");
        hashAlgorithms.add("sha-384");
        hashAlgorithms.add("sha512");
        hashAlgorithms.add("sha-512");
        keyedHashAlgorithms.add("hmacsha1");
        keyedHashAlgorithms.add("hmacsha224");
        keyedHashAlgorithms.add("hmacsha256");
        keyedHashAlgorithms.add("hmacsha384");
        keyedHashAlgorithms.add("hmacsha512");
        randomAlgorithms.add("default");
        randomAlgorithms.add("nonceandiv");
        symmetricAlgorithms.add("aes");
        symmetricAlgorithms.add("aes-gcm");
        symmetricAlgorithms.add("3des");
        symmetricAlgorithms.add("tripledes");
    }

    @Override
    public String getName()
    {
        return "Acme Labs FIPS-Compliant Crypto Provider";
    }

    /**
     * The getters return the internal list objects themselves, so a caller that modifies a
     * returned list also changes which names this provider's contains-based lookups accept.
     */
    @Override
    public List getAsymmetricAlgorithms()
    {
        return asymmetricAlgorithms;
    }

    @Override
    public List getKeyedHashAlgorithms()
    {
        return keyedHashAlgorithms;
    }

    @Override
    public List getSymmetricAlgorithms()
    {
        return symmetricAlgorithms;
    }

    @Override
    public SlotHolder getAsymmetricAlgorithm(String s)
        throws CryptoException
    {
        String s1 = s.toLowerCase();
        // "ecdh" is accepted here even though it is not in asymmetricAlgorithms.
        if(asymmetricAlgorithms.contains(s1) || s1.equals("ecdh"))
            return new FipsAsymmetricAlgorithm(s1);
        else
            throw new CryptoException((new StringBuilder()).append("Could not create asymmetric algorithm: \"").append(s).append("\" not supported.").toString());
    }

    @Override
    public AbstractByteTransform getHashAlgorithm(String s)
        throws CryptoException
    {
        String s1 = s.toLowerCase();
        if(hashAlgorithms.contains(s1))
            return new ProviderHashAlgorithm(s1, "BCFIPS");
        // Unknown names end in one of two messages. md5 and md2 get a message naming FIPS
        // compliance mode, while names such as "md4" get the generic "not supported" message.
        if(s1.equals("md5") || s1.equals("md2"))
            throw new CryptoException((new StringBuilder()).append("Hash algorithm \"").append(s).append("\" is not supported in FIPS compliance mode.").toString());
        else
            throw new CryptoException((new StringBuilder()).append("Could not create hash algorithm: \"").append(s).append("\" not supported.").toString());
    }

    @Override
    public AbstractByteTransform getTlsHashAlgorithm(String s)
        throws CryptoException
    {
        return getHashAlgorithm(s);
    }

    @Override
    public KeyedHashAlgorithm getKeyedHashAlgorithm(String s)
        throws CryptoException
    {
        String s1 = s.toLowerCase();
        if(keyedHashAlgorithms.contains(s1))
            return new HmacDigest(s1);
        else
            throw new CryptoException((new StringBuilder()).append("Could not create keyed hash algorithm: \"").append(s).append("\" not supported.").toString());
    }

    @Override
    public RandomSource getRandomNumberGenerator(String s)
        throws CryptoException
    {
        String s1 = s.toLowerCase();
        // "rng" is an alias, so "RNG" is lowercased to "rng", mapped to "default", and then found
        // in randomAlgorithms.
        if(s1.equals("rng"))
            s1 = "default";
        if(randomAlgorithms.contains(s1))
            return new BcfipsRandom(s1);
        else
            throw new CryptoException((new StringBuilder()).append("Could not create random number generator: \"").append(s).append("\" not supported.").toString());
    }

    @Override
    public GcmEngine getSymmetricAlgorithm(String s)
        throws CryptoException
    {
        String s1 = s.toLowerCase();
        // This method checks fixed names rather than symmetricAlgorithms. It also accepts "aesgcm"
        // and "aes-ccm", which that list does not hold.
        if(s1.equals("aes") || s1.equals("3des") || s1.equals("tripledes"))
            return new ProviderBlockCipher(s1, "BCFIPS");
        // Authenticated modes get ProviderAeadCipher, and the plain block ciphers above get
        // ProviderBlockCipher.
        if(s1.equals("aes-gcm") || s1.equals("aesgcm") || s1.equals("aes-ccm"))
            return new ProviderAeadCipher(s1, "BCFIPS");
        else
            throw new CryptoException((new StringBuilder()).append("Could not create symmetric algorithm: \"").append(s).append("\" not supported.").toString());
    }

    private List asymmetricAlgorithms;
    private List hashAlgorithms;
    private List keyedHashAlgorithms;
    private List randomAlgorithms;
    private List symmetricAlgorithms;
}
