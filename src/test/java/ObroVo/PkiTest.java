package ObroVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

class PkiTest {
    private static KeyPair ecKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    private static byte[] name(String commonName) {
        BitWriter name = new BitWriter();
        name.beginSequence();
        name.beginTagged(0x31);
        name.beginSequence();
        name.writeOid("2.5.4.3");
        name.writeTagged(commonName.getBytes(StandardCharsets.UTF_8), 12);
        name.endSequence();
        name.endTagged();
        name.endSequence();
        return name.toByteArray();
    }

    /** A self-signed X.509 v3 certificate, encoded with BitWriter and signed with SHA256withECDSA. */
    private static byte[] selfSigned(KeyPair keys, BigInteger serial) throws Exception {
        BitWriter tbs = new BitWriter();
        tbs.beginSequence();
        tbs.beginTagged(0xa0);
        tbs.writeInteger(2);
        tbs.endTagged();
        tbs.writeTagged(serial.toByteArray(), 2);
        tbs.beginSequence();
        tbs.writeOid("1.2.840.10045.4.3.2");
        tbs.endSequence();
        tbs.write(name("PkiTest"));
        tbs.beginSequence();
        tbs.writeTagged("250101000000Z".getBytes(StandardCharsets.US_ASCII), 23);
        tbs.writeTagged("491231235959Z".getBytes(StandardCharsets.US_ASCII), 23);
        tbs.endSequence();
        tbs.write(name("PkiTest"));
        tbs.write(keys.getPublic().getEncoded());
        tbs.endSequence();
        return sign(tbs, keys);
    }

    @Test
    void certificateDerRoundTrip() throws Exception {
        KeyPair keys = ecKeyPair();
        BigInteger serial = new BigInteger("123456789012345678901234567890");
        byte[] der = selfSigned(keys, serial);

        // The JDK reads what BitWriter wrote, and the signature over the TBS part checks out.
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        x509.verify(keys.getPublic());
        assertEquals(serial, x509.getSerialNumber());

        // The ASN.1 types decode the same certificate field by field, and encode it back unchanged.
        CertificateParser parser = new CertificateParser(der);
        TaggedSequence tbs = parser.signedCertificate.content.tbsCertificate;
        assertEquals(serial, new BigInteger(tbs.firstField.data));
        assertEquals("1.2.840.10045.4.3.2", tbs.secondField.algorithm.oid);
        assertFalse(tbs.secondField.parameters.isPresent());
        assertEquals("CN=PkiTest", NameFormatter.toText(NameFormatter.fromParser(tbs.fifthField)));
        assertEquals("1.2.840.10045.3.1.7", ((ObjectIdentifier) tbs.sixthField.algorithm.parameters).oid);
        BitWriter spki = new BitWriter(keys.getPublic().getEncoded());
        assertArrayEquals(spki.get(1).getBitString(), tbs.sixthField.publicKey.data);
        assertEquals(2, ((SignedIntField) tbs.tag0Field.inner).value);
        assertArrayEquals(der, parser.signedCertificate.content.encode());
    }

    @Test
    void sequenceWithoutSuffixEndsWithItsContents() {
        BitWriter inner = new BitWriter();
        inner.writeOid("1.2.840.10045.2.1");
        inner.toSequence();
        byte[] innerDer = inner.toByteArray();
        BitWriter outer = new BitWriter();
        outer.write(innerDer);
        outer.writeInteger(5);
        outer.toSequence();
        Sequence sequence = new Sequence();
        assertEquals(2 + innerDer.length, sequence.decode(outer.toByteArray(), 2));
        assertTrue(sequence.complete);
        assertFalse(sequence.suffix.isPresent());
        assertArrayEquals(innerDer, sequence.encode());
    }

    @Test
    void pkcs12StoreSignsJwtAssertionAndListsEntries() throws Exception {
        KeyPair keys = ecKeyPair();
        byte[] der = selfSigned(keys, BigInteger.valueOf(7));
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("jwt", keys.getPrivate(), "secret".toCharArray(), new java.security.cert.Certificate[] { x509 });
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        keyStore.store(pfx, "secret".toCharArray());

        // As the JWT assertion does with OAuthJWTCert data: load the store, then sign header.claims (ES256).
        Pkcs12Store certStore = new Pkcs12Store();
        certStore.loadCertificate(Certificate.PFX_BLOB, pfx.toByteArray(), "secret", "jwt");
        byte[] input = "eyJ0eXAiOiJKV1QiLCJhbGciOiJFUzI1NiJ9.eyJpc3MiOiJwa2kifQ".getBytes(StandardCharsets.US_ASCII);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(certStore.getCertificate().getKeyInfo().getPrivateKey());
        signer.update(input);
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(x509.getPublicKey());
        verifier.update(input);
        assertTrue(verifier.verify(signature));

        // Read as a PFX: the listener gets the key (PKCS#8) and its certificate, and the MAC is known.
        List<byte[]> keysRead = new ArrayList<byte[]>();
        List<byte[]> certificatesRead = new ArrayList<byte[]>();
        Pkcs12Store reader = new Pkcs12Store(new PublishCallback() {
            public void onResponse(byte[] keyData, String keyId, String certId, String keyAlgorithm, int index, int total) {
                keysRead.add(keyData);
            }

            public void onResponseRange(byte[] certData, String keyId, String certId, String keyAlgorithm, boolean last) {
                certificatesRead.add(certData);
            }

            public void onError(int typeCode, String keyId, String certId) {
                throw new AssertionError("error " + typeCode + " for " + keyId);
            }
        });
        reader.setPassword("secret");
        reader.loadData(pfx.toByteArray());
        reader.finish();
        assertEquals(1, keysRead.size());
        ECPrivateKey key = (ECPrivateKey) java.security.KeyFactory.getInstance("EC").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(keysRead.get(0)));
        assertEquals(((ECPrivateKey) keys.getPrivate()).getS(), key.getS());
        assertEquals(1, certificatesRead.size());
        assertArrayEquals(der, certificatesRead.get(0));
        assertFalse(reader.getMacValue().isEmpty());
        assertEquals("PFX", reader.getEntryType());
    }

    @Test
    void pkcs12StoreWritesEntriesUnderThePasswordSetAfterThem() throws Exception {
        KeyPair keys = ecKeyPair();
        byte[] der = selfSigned(keys, BigInteger.valueOf(8));
        List<byte[]> written = new ArrayList<byte[]>();
        Pkcs12Store store = new Pkcs12Store(new PublishCallback() {
            public void onResponse(byte[] keyData, String keyId, String certId, String keyAlgorithm, int index, int total) {
                written.add(keyData);
            }

            public void onResponseRange(byte[] certData, String keyId, String certId, String keyAlgorithm, boolean last) {
            }

            public void onError(int typeCode, String keyId, String certId) {
                throw new AssertionError("error " + typeCode + " for " + keyId);
            }
        });
        store.addBinaryEntry(PfxEntry.PRIVATE_KEY, keys.getPrivate().getEncoded(), "jwt", "");
        store.addBinaryEntry(PfxEntry.CERTIFICATE, der, "", "");
        store.setPassword("secret");
        store.finish();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(written.get(0)), "secret".toCharArray());
        assertEquals(keys.getPrivate(), keyStore.getKey("jwt", "secret".toCharArray()));
        assertArrayEquals(der, keyStore.getCertificate("jwt").getEncoded());
    }

    @Test
    void contentTypeOfAnUnknownIdentifierIsRejected() {
        BitWriter value = new BitWriter();
        value.beginSequence();
        value.writeOid("1.2.3.4");
        value.beginTagged(0xa0);
        value.writeTagged("x".getBytes(StandardCharsets.UTF_8), 12);
        value.endTagged();
        value.endSequence();
        assertTrue(assertThrows(AsnException.class, () -> new ContentTypeAttribute().decode(value.toByteArray())).getMessage().contains("1.2.3.4"));
        assertTrue(assertThrows(AsnException.class, () -> new ContentTypeParser().decode(value.toByteArray())).getMessage().contains("1.2.3.4"));
    }

    // Signs a TBS structure with SHA256withECDSA and wraps it as a certificate or CRL.
    private static byte[] sign(BitWriter tbs, KeyPair signer) throws Exception {
        byte[] tbsBytes = tbs.toByteArray();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer.getPrivate());
        signature.update(tbsBytes);
        BitWriter signed = new BitWriter();
        signed.write(tbsBytes);
        signed.beginSequence();
        signed.writeOid("1.2.840.10045.4.3.2");
        signed.endSequence();
        signed.writeBitString(signature.sign(), 3);
        signed.toSequence();
        return signed.toByteArray();
    }

    /** A CRL of the issuer "PkiTest" that lists the given serial, signed by the given keys. */
    private static byte[] crl(KeyPair signer, BigInteger revoked) throws Exception {
        BitWriter tbs = new BitWriter();
        tbs.beginSequence();
        tbs.writeInteger(1);
        tbs.beginSequence();
        tbs.writeOid("1.2.840.10045.4.3.2");
        tbs.endSequence();
        tbs.write(name("PkiTest"));
        tbs.writeTagged("250101000000Z".getBytes(StandardCharsets.US_ASCII), 23);
        tbs.beginSequence();
        tbs.beginSequence();
        tbs.writeTagged(revoked.toByteArray(), 2);
        tbs.writeTagged("250101000000Z".getBytes(StandardCharsets.US_ASCII), 23);
        tbs.endSequence();
        tbs.endSequence();
        tbs.endSequence();
        return sign(tbs, signer);
    }

    @Test
    void crlSignedByAnotherKeyIsRejected() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[][] served = new byte[1][];
        server.createContext("/ca.crl", exchange -> {
            exchange.sendResponseHeaders(200, served[0].length);
            exchange.getResponseBody().write(served[0]);
            exchange.close();
        });
        server.start();
        try {
            // A CA, and a certificate it issued whose CRL distribution point is the server above.
            KeyPair caKeys = ecKeyPair();
            KeyPair leafKeys = ecKeyPair();
            BitWriter tbs = new BitWriter();
            tbs.beginSequence();
            tbs.beginTagged(0xa0);
            tbs.writeInteger(2);
            tbs.endTagged();
            tbs.writeInteger(5);
            tbs.beginSequence();
            tbs.writeOid("1.2.840.10045.4.3.2");
            tbs.endSequence();
            tbs.write(name("PkiTest"));
            tbs.beginSequence();
            tbs.writeTagged("250101000000Z".getBytes(StandardCharsets.US_ASCII), 23);
            tbs.writeTagged("491231235959Z".getBytes(StandardCharsets.US_ASCII), 23);
            tbs.endSequence();
            tbs.write(name("Leaf"));
            tbs.write(leafKeys.getPublic().getEncoded());
            BitWriter points = new BitWriter();
            points.beginSequence();
            points.beginSequence();
            points.beginTagged(0xa0);
            points.beginTagged(0xa0);
            points.writeTagged(("http://127.0.0.1:" + server.getAddress().getPort() + "/ca.crl").getBytes(StandardCharsets.US_ASCII), 0x86);
            points.endTagged();
            points.endTagged();
            points.endSequence();
            points.endSequence();
            tbs.beginTagged(0xa3);
            tbs.beginSequence();
            tbs.beginSequence();
            tbs.writeOid("2.5.29.31");
            tbs.writeOctetString(points.toByteArray());
            tbs.endSequence();
            tbs.endSequence();
            tbs.endTagged();
            tbs.endSequence();
            Certificate leaf = new Certificate(sign(tbs, caKeys));
            Vector cas = new Vector();
            cas.add(new Certificate(selfSigned(caKeys, BigInteger.ONE)));

            // The CA's own CRL: one that lists another serial passes, one that lists the certificate revokes it.
            served[0] = crl(caKeys, BigInteger.valueOf(6));
            CertificateChainVerifier.verify(leaf, cas);
            served[0] = crl(caKeys, BigInteger.valueOf(5));
            assertTrue(assertThrows(AsnException.class, () -> CertificateChainVerifier.verify(leaf, cas)).getMessage().contains("revoked"));

            // A CRL signed by other keys is not taken as the CA's.
            served[0] = crl(ecKeyPair(), BigInteger.valueOf(6));
            assertThrows(AsnException.class, () -> CertificateChainVerifier.verify(leaf, cas));
        } finally {
            server.stop(0);
        }
    }
}
