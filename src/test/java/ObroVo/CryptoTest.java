package ObroVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoTest {
    private static final byte[] MESSAGE = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Test
    void blockCiphersMatchKnownAnswersAndRoundTrip() throws Exception {
        // IDEA (ECB, no padding): the reference test vector, then back through the decryptor.
        byte[] key = hex("00010002000300040005000600070008");
        byte[] plain = hex("0000000100020003");
        byte[] cipherText = new IdeaCipherMode(key, new byte[8], 2, 1, 64).decompress(plain, 0, 8);
        assertArrayEquals(hex("11fbed2b01986de5"), cipherText);
        assertArrayEquals(plain, new IdeaCipherStream(key, new byte[8], 2, 1, 64).decompress(cipherText, 0, 8));

        // IDEA in CBC mode with PKCS7 padding round trips.
        byte[] iv = hex("0102030405060708");
        byte[] cbc = new IdeaCipherMode(key, iv, 1, 2, 64).decompress(MESSAGE, 0, MESSAGE.length);
        assertEquals(48, cbc.length);
        assertArrayEquals(MESSAGE, new IdeaCipherStream(key, iv, 1, 2, 64).decompress(cbc, 0, cbc.length));

        // Blowfish in CBC mode with PKCS7 padding, fed in two parts, equals the JDK's Blowfish.
        byte[] blowfishKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        BlowfishCipher blowfish = new BlowfishCipher(blowfishKey, iv, 1, 2, 64);
        byte[] head = new byte[16];
        assertEquals(16, blowfish.compress(MESSAGE, 0, 16, head, 0));
        byte[] tail = blowfish.decompress(MESSAGE, 16, MESSAGE.length - 16);
        Cipher jdk = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(blowfishKey, "Blowfish"), new IvParameterSpec(iv));
        byte[] expected = jdk.doFinal(MESSAGE);
        byte[] actual = new byte[head.length + tail.length];
        System.arraycopy(head, 0, actual, 0, head.length);
        System.arraycopy(tail, 0, actual, head.length, tail.length);
        assertArrayEquals(expected, actual);
    }

    @Test
    void ccmMatchesRfc3610AndRejectsAForgedTag() {
        AuthenticatedCipher.Params params = new AuthenticatedCipher.Params();
        params.key = hex("C0C1C2C3C4C5C6C7C8C9CACBCCCDCECF");
        params.nonce = hex("00000003020100A0A1A2A3A4A5");
        params.associatedData = hex("0001020304050607");
        params.tagLength = 8;
        params.tag = new byte[8];
        byte[] plain = hex("08090A0B0C0D0E0F101112131415161718191A1B1C1D1E");
        byte[] data = plain.clone();

        CcmCipher.ccmProcess(params, data, 0, data.length, true);
        assertArrayEquals(hex("588C979A61C663D2F066D0C2C0F989806D5F6B61DAC384"), data);
        assertArrayEquals(hex("17E8D12CFDF926E0"), params.tag);

        CcmCipher.ccmProcess(params, data, 0, data.length, false);
        assertArrayEquals(plain, data);

        byte[] sealed = hex("588C979A61C663D2F066D0C2C0F989806D5F6B61DAC384");
        params.tag[0] ^= 1;
        assertThrows(ProtocolException.class, () -> CcmCipher.ccmProcess(params, sealed, 0, sealed.length, false));
    }

    @Test
    void cryptoServiceHashesAndMacsLikeTheJdk() throws Exception {
        byte[] key = "a secret key".getBytes(StandardCharsets.US_ASCII);
        for (String name : new String[] {"hmacsha1", "hmacsha256", "hmacsha512"}) {
            CryptoService service = new CryptoService();
            service.initMac(name, key);
            service.updateMac(java.util.Arrays.copyOfRange(MESSAGE, 0, 10), false);
            service.updateMac(java.util.Arrays.copyOfRange(MESSAGE, 10, MESSAGE.length), true);
            Mac mac = Mac.getInstance(name.replace("hmacsha", "HmacSHA"));
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
            assertArrayEquals(mac.doFinal(MESSAGE), service.computeMac(), name);
        }

        CryptoService ripemd = new CryptoService();
        ripemd.initDigest("ripemd160");
        ripemd.updateDigest("abc".getBytes(StandardCharsets.US_ASCII), true);
        assertArrayEquals(hex("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc"), ripemd.digest());

        CryptoService composite = new CryptoService();
        composite.initDigest("md5sha1");
        composite.updateDigest(MESSAGE, true);
        byte[] expected = new byte[36];
        System.arraycopy(MessageDigest.getInstance("MD5").digest(MESSAGE), 0, expected, 0, 16);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(MESSAGE), 0, expected, 16, 20);
        assertArrayEquals(expected, composite.digest());
    }

    @Test
    void xmlCanonicalizationUrisMapToTheirOwnMethods() {
        XmlAlgorithmMapper mapper = new XmlAlgorithmMapper();
        TextBuffer result = new TextBuffer();
        mapper.mapC14nAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", result);
        assertEquals("C14N", result.getText());
        mapper.mapC14nAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", result);
        assertEquals("C14N_COMMENTS", result.getText());
        mapper.mapC14nAlgorithm("http://www.w3.org/2006/12/xml-c14n11#WithComments", result);
        assertEquals("C14N11_COMMENTS", result.getText());
        mapper.mapC14nAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#WithComments", result);
        assertEquals("EXC_C14N_COMMENTS", result.getText());
    }

    @Test
    void ecdsaSha1MapsToTheEcdsaSignatureUri() {
        TextBuffer result = new TextBuffer();
        new XmlAlgorithmMapper().mapSignatureUri("ECDSA-SHA1", result);
        assertEquals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", result.getText());
    }
}
