package ObroVo;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * The digests of the WS-Security signature of a SOAP header: the SHA-1 digest of the signed
 * element and the HMAC-SHA1 of the signed info keyed with the proof token.
 */
class Crypto {
    public static byte[] digest(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    public static byte[] hmac(byte[] data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }
}
