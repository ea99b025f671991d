package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * Handles password hashing.
 * Values already prefixed with "SHA1SHA1:" or "aes256pk:" are passed through unchanged.
 * Other values are hashed with a double SHA1 digest and, if an AES key is given, encrypted with it.
 */
final class PasswordHasher extends ValueSource {
    private byte[] aesKey = null;
    private AesEncryptor aesCipher = null;

    private String storedHash;
    private byte[] mask;
    private byte[] prefix;

    /**
     * Constructor
     * @param aesKey the AES key for later encrypted passwords, if needed, might be null.
     */
    public PasswordHasher(byte[] aesKey) throws Exception {
        this(new byte[0], new byte[0], null, aesKey);
    }

    /**
     * Constructor
     * @param mask byte array xor-ed into the digest, might be empty if not needed
     * @param prefix prefix bytes, might be empty if not needed
     * @param storedHash the stored hash to be compared
     * @param aesKey the AES key for later encrypted passwords, if needed, might be null.
     */
    public PasswordHasher(byte[] mask, byte[] prefix, String storedHash, byte[] aesKey) throws Exception {
        this.mask = mask;
        this.prefix = prefix;
        this.storedHash = storedHash;
        if (aesKey != null) {
            this.aesKey = aesKey;
            this.aesCipher = new AesEncryptor();
        }
    }

    /**
     * Generate an encoded string based on an open password.
     *
     * @param pwd The user's open password.
     * @return The encoded string.
     */
    @Override
    public String encode(String pwd) throws Exception {
        if (null == pwd) return null;

        if (pwd.startsWith("SHA1SHA1:")) return pwd;

        if (pwd.startsWith("aes256pk:")) return pwd;

        MessageDigester dig = new MessageDigester();
        dig.setHexOutput(false);
        dig.setAlgorithm("SHA1");

        byte[] buf = StringUtils.toBytes(pwd, "utf-8");
        dig.update(buf);
        dig.finish();

        dig.update(dig.getDigest());
        dig.finish();
        byte[] finaldigest = dig.getDigest();

        if (this.aesCipher == null) {
            // Either plain encoding
            return encodeSha1Token(finaldigest);
        } else {
            // or AES encrypted digest
            return "aes256pk:" + StringUtils.encodeBase64(this.aesCipher.encrypt(this.aesKey, finaldigest));
        }
    }

    public static String encodeSha1Token(byte[] finaldigest) {
        StringBuilder sb = new StringBuilder();
        sb.append("*");
        //The digest bytes have to be appended as the hex value of the UNSIGNED byte
        for (int j = 0; j < finaldigest.length; j++)  {
            sb.append(Integer.toHexString(finaldigest[j] & 0xFF | 0xFFFFFF00).substring(6));
        }
        return "SHA1SHA1:" + sb.toString();
    }

    @Override
    public boolean verify() throws Exception {
        byte[] prevdigest = decodeSha1Token(this.storedHash);

        //Without a mask, only a missing or empty stored digest matches.
        if (this.mask.length == 0) {
            if (prevdigest != null && prevdigest.length > 0) {
                return false;
            } else {
                return true;
            }
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(this.prefix);
        bos.write(prevdigest);

        byte[] digest = StringUtils.digest("SHA1", bos.toByteArray());
        for (int i = 0; i < digest.length; i++) digest[i] = (byte) (this.mask[i] ^ digest[i]);

        byte[] finaldigest = StringUtils.digest("SHA1", digest);
        if (prevdigest.length == finaldigest.length) {
            for (int i = 0; i < prevdigest.length; i++) {
                if (prevdigest[i] != finaldigest[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private byte[] decodeSha1Token(final String src) throws Exception {
        if (null == src) return null;

        if (src.startsWith("aes256pk:")) {
            String aes256pk = src.substring("aes256pk:".length());

            if (this.aesCipher == null) throw new Exception("AES256 Encryptor should be initialized.");
            return this.aesCipher.decrypt(this.aesKey, StringUtils.decodeBase64(aes256pk));
        }
        String encoded= src;
        if (src.startsWith("SHA1SHA1:")) {
            encoded= src.substring( "SHA1SHA1:".length());
        }

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        // skip the leading "*" and decode two hex digits per byte
        for (int i= 1; i < encoded.length(); i+= 2) {
            Integer chr= Integer.valueOf( encoded.substring(i, i+2), 16);
            sb.write( new byte[]{ chr.byteValue()});
        }
        return sb.toByteArray();
    }
}
