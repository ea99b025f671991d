package ObroVo;

import java.security.SecureRandom;

class BcfipsRandom extends RandomSource
{
    private byte[] seed;
    private String algorithm;
    private static SecureRandom defaultRandom;
    private static SecureRandom nonceRandom;

    public static byte[] nonceAndIvBytes(final int n) {
        if (BcfipsRandom.nonceRandom == null) {
            BcfipsRandom.nonceRandom = getSecureRandom("NONCEANDIV");
        }
        final byte[] array = new byte[n];
        BcfipsRandom.nonceRandom.nextBytes(array);
        return array;
    }

    public static byte[] randomBytes(final int n) {
        if (BcfipsRandom.defaultRandom == null) {
            BcfipsRandom.defaultRandom = getSecureRandom("DEFAULT");
        }
        final byte[] array = new byte[n];
        BcfipsRandom.defaultRandom.nextBytes(array);
        return array;
    }

    public BcfipsRandom(final String s) {
        this.seed = null;
        this.algorithm = s.toUpperCase();
    }

    public BcfipsRandom(final String s, final byte[] seed) {
        this.seed = null;
        this.algorithm = s.toUpperCase();
        this.seed = seed;
    }

    @Override
    public void nextBytes(final byte[] array) {
        SecureRandom secureRandom;
        if (this.algorithm.equals("NONCEANDIV")) {
            if (BcfipsRandom.nonceRandom == null) {
                BcfipsRandom.nonceRandom = getSecureRandom("NONCEANDIV");
            }
            secureRandom = BcfipsRandom.nonceRandom;
        }
        else {
            if (BcfipsRandom.defaultRandom == null) {
                BcfipsRandom.defaultRandom = getSecureRandom("DEFAULT");
                if (this.seed != null && this.seed.length > 0) {
                    BcfipsRandom.defaultRandom.setSeed(this.seed);
                }
            }
            secureRandom = BcfipsRandom.defaultRandom;
        }
        secureRandom.nextBytes(array);
    }

    private static SecureRandom getSecureRandom(final String s) {
        try {
            return SecureRandom.getInstance(s, "BCFIPS");
        }
        catch (Exception ex) {
            throw new AsnException(ex.getMessage());
        }
    }

    static {
        BcfipsRandom.defaultRandom = null;
        BcfipsRandom.nonceRandom = null;
    }
}
