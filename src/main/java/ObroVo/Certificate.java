package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/*
 * A certificate or key of the component library, loaded from a store: a PFX or JKS key store
 * (file or blob), PEM text with a private key and certificates, an X.509 certificate or public
 * key (PEM or DER), or an SSH public key blob. The subject picks the entry ("*" or empty: the
 * first, else an alias or a subject that contains it). X.509 work is handed on to
 * java.security.cert and keys to java.security.
 */
public class Certificate {
    public static final int PFX_FILE = 2;
    public static final int PFX_BLOB = 3;
    public static final int JKS_FILE = 4;
    public static final int JKS_BLOB = 5;
    public static final int PEM_KEY_FILE = 6;
    public static final int PEM_KEY_BLOB = 7;
    public static final int PUBLIC_KEY_FILE = 8;
    public static final int PUBLIC_KEY_BLOB = 9;
    public static final int SSH_PUBLIC_KEY_BLOB = 10;

    private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA", "Ed25519" };

    private X509Certificate x509;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private byte[] encoded = new byte[0];
    private String keyAlgorithm = "";

    /** The private key that belongs to a certificate; null when its store holds none. */
    public static class KeyInfo {
        private final PrivateKey privateKey;

        KeyInfo(PrivateKey privateKey) {
            this.privateKey = privateKey;
        }

        public PrivateKey getPrivateKey() {
            return privateKey;
        }
    }

    /** An X.509 certificate, DER or PEM encoded. */
    public Certificate(byte[] certificate) {
        try {
            setCertificate(readCertificates(certificate).get(0));
        } catch (Exception ex) {
            throw new AsnException(ex, 280, "Failed to read the certificate: " + AsnException.describe(ex));
        }
    }

    /** A store given by its file name, or as text (base64 for the binary key stores). */
    public Certificate(int storeType, String store, String password, String subject) {
        this(storeType, storeBytes(storeType, store), password, subject);
    }

    public Certificate(int storeType, byte[] store, String password, String subject) {
        try {
            byte[] content = isFileType(storeType) ? Files.readAllBytes(Paths.get(new String(store, StandardCharsets.UTF_8))) : store;
            switch (storeType) {
                case PFX_FILE:
                case PFX_BLOB:
                    loadKeyStore("PKCS12", content, password, subject);
                    break;
                case JKS_FILE:
                case JKS_BLOB:
                    loadKeyStore("JKS", content, password, subject);
                    break;
                case PEM_KEY_FILE:
                case PEM_KEY_BLOB:
                    loadPem(new String(content, StandardCharsets.US_ASCII), subject);
                    break;
                case PUBLIC_KEY_FILE:
                case PUBLIC_KEY_BLOB:
                    loadPublic(content, subject);
                    break;
                case SSH_PUBLIC_KEY_BLOB:
                    loadSshKey(content);
                    break;
                default:
                    throw new AsnException(280, "The certificate store type " + storeType + " is not supported.");
            }
        } catch (AsnException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AsnException(ex, 280, "Failed to load the certificate: " + AsnException.describe(ex));
        }
    }

    private static boolean isFileType(int storeType) {
        return storeType == PFX_FILE || storeType == JKS_FILE || storeType == PEM_KEY_FILE || storeType == PUBLIC_KEY_FILE;
    }

    private static byte[] storeBytes(int storeType, String store) {
        String text = (store == null) ? "" : store;
        if (storeType == PFX_BLOB || storeType == JKS_BLOB) {
            return Base64.getMimeDecoder().decode(text);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private void setCertificate(X509Certificate certificate) throws Exception {
        this.x509 = certificate;
        this.publicKey = certificate.getPublicKey();
        this.encoded = certificate.getEncoded();
        this.keyAlgorithm = publicKey.getAlgorithm();
    }

    private void loadKeyStore(String type, byte[] content, String password, String subject) throws Exception {
        char[] pass = (password == null) ? new char[0] : password.toCharArray();
        KeyStore store = KeyStore.getInstance(type);
        store.load(new ByteArrayInputStream(content), pass);
        String chosen = null;
        for (String alias : Collections.list(store.aliases())) {
            java.security.cert.Certificate entry = store.getCertificate(alias);
            boolean matches = isAny(subject) || alias.equalsIgnoreCase(subject)
                || (entry instanceof X509Certificate && subjectMatches((X509Certificate) entry, subject));
            if (matches && (chosen == null || (store.isKeyEntry(alias) && !store.isKeyEntry(chosen)))) {
                chosen = alias;
            }
        }
        if (chosen == null || !(store.getCertificate(chosen) instanceof X509Certificate)) {
            throw new AsnException(280, "No certificate matching \"" + subject + "\" was found in the store.");
        }
        setCertificate((X509Certificate) store.getCertificate(chosen));
        if (store.isKeyEntry(chosen)) {
            this.privateKey = (PrivateKey) store.getKey(chosen, pass);
        }
    }

    private void loadPem(String text, String subject) throws Exception {
        for (String cert : pemBlocks(text, "CERTIFICATE")) {
            X509Certificate c = readCertificates(cert.getBytes(StandardCharsets.US_ASCII)).get(0);
            if (x509 == null && (isAny(subject) || subjectMatches(c, subject))) {
                setCertificate(c);
            }
        }
        for (String key : pemBlocks(text, "PRIVATE KEY")) {
            privateKey = (PrivateKey) makeKey(new PKCS8EncodedKeySpec(pemData(key)), true);
        }
        for (String key : pemBlocks(text, "RSA PRIVATE KEY")) {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(wrapRsaKey(pemData(key))));
        }
        if (x509 == null && privateKey == null) {
            throw new AsnException(280, "The PEM data holds no certificate or private key.");
        }
    }

    private void loadPublic(byte[] content, String subject) throws Exception {
        String text = new String(content, StandardCharsets.US_ASCII);
        List<String> keys = pemBlocks(text, "PUBLIC KEY");
        if (!keys.isEmpty()) {
            publicKey = (PublicKey) makeKey(new X509EncodedKeySpec(pemData(keys.get(0))), false);
            encoded = publicKey.getEncoded();
            keyAlgorithm = publicKey.getAlgorithm();
            return;
        }
        for (X509Certificate c : readCertificates(content)) {
            if (x509 == null && (isAny(subject) || subjectMatches(c, subject))) {
                setCertificate(c);
            }
        }
        if (x509 == null) {
            throw new AsnException(280, "No certificate matching \"" + subject + "\" was found.");
        }
    }

    // An SSH public key blob: the key type name, then the numbers or the point of the key.
    private void loadSshKey(byte[] blob) throws Exception {
        HeaderBlock reader = new HeaderBlock(blob);
        String type = reader.readString();
        KeySpec spec;
        String algorithm;
        if (type.equals("ssh-rsa")) {
            BigInteger e = new BigInteger(1, reader.readBytes());
            spec = new RSAPublicKeySpec(new BigInteger(1, reader.readBytes()), e);
            algorithm = "RSA";
        } else if (type.equals("ssh-dss")) {
            BigInteger p = new BigInteger(1, reader.readBytes());
            BigInteger q = new BigInteger(1, reader.readBytes());
            BigInteger g = new BigInteger(1, reader.readBytes());
            spec = new DSAPublicKeySpec(new BigInteger(1, reader.readBytes()), p, q, g);
            algorithm = "DSA";
        } else if (type.startsWith("ecdsa-sha2-nistp")) {
            String curve = "secp" + reader.readString().substring("nistp".length()) + "r1";
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(curve));
            ECParameterSpec params = parameters.getParameterSpec(ECParameterSpec.class);
            byte[] point = reader.readBytes();
            int size = (params.getCurve().getField().getFieldSize() + 7) / 8;
            if (point.length != 1 + 2 * size || point[0] != 4) {
                throw new AsnException(280, "Unsupported EC point encoding in the SSH key.");
            }
            BigInteger x = new BigInteger(1, Arrays.copyOfRange(point, 1, 1 + size));
            BigInteger y = new BigInteger(1, Arrays.copyOfRange(point, 1 + size, point.length));
            spec = new ECPublicKeySpec(new ECPoint(x, y), params);
            algorithm = "EC";
        } else if (type.equals("ssh-ed25519")) {
            // The 32-byte key inside the fixed SubjectPublicKeyInfo header of Ed25519 (RFC 8410).
            byte[] key = reader.readBytes();
            byte[] header = { 0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00 };
            byte[] spki = Arrays.copyOf(header, header.length + key.length);
            System.arraycopy(key, 0, spki, header.length, key.length);
            spec = new X509EncodedKeySpec(spki);
            algorithm = "Ed25519";
        } else {
            throw new AsnException(280, "The SSH key type \"" + type + "\" is not supported.");
        }
        publicKey = KeyFactory.getInstance(algorithm).generatePublic(spec);
        encoded = blob.clone();
        keyAlgorithm = type;
    }

    private static boolean isAny(String subject) {
        return subject == null || subject.length() == 0 || subject.equals("*");
    }

    private static boolean subjectMatches(X509Certificate certificate, String subject) {
        String name = certificate.getSubjectX500Principal().getName();
        return name.equalsIgnoreCase(subject) || name.toLowerCase().contains(subject.toLowerCase());
    }

    private static List<X509Certificate> readCertificates(byte[] data) throws Exception {
        byte[] der = data;
        if (data.length > 0 && data[0] != 0x30 && data[0] != '-') {
            der = Base64.getMimeDecoder().decode(new String(data, StandardCharsets.US_ASCII).trim());
        }
        List<X509Certificate> result = new Vector<X509Certificate>();
        for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der))) {
            result.add((X509Certificate) c);
        }
        if (result.isEmpty()) {
            throw new AsnException(280, "No certificate was found in the data.");
        }
        return result;
    }

    // The whole blocks "-----BEGIN <label>-----" ... "-----END <label>-----" of PEM text.
    private static List<String> pemBlocks(String text, String label) {
        List<String> blocks = new Vector<String>();
        String begin = "-----BEGIN " + label + "-----";
        String end = "-----END " + label + "-----";
        int from = text.indexOf(begin);
        while (from >= 0) {
            int to = text.indexOf(end, from);
            if (to < 0) {
                break;
            }
            blocks.add(text.substring(from, to + end.length()));
            from = text.indexOf(begin, to);
        }
        return blocks;
    }

    private static byte[] pemData(String block) {
        String body = block.substring(block.indexOf("-----", 5) + 5, block.lastIndexOf("-----END"));
        return Base64.getMimeDecoder().decode(body.trim());
    }

    private static Object makeKey(KeySpec spec, boolean isPrivate) throws Exception {
        for (String algorithm : KEY_ALGORITHMS) {
            try {
                KeyFactory factory = KeyFactory.getInstance(algorithm);
                return isPrivate ? factory.generatePrivate(spec) : factory.generatePublic(spec);
            } catch (Exception ex) {
                // not a key of this algorithm: try the next one
            }
        }
        throw new AsnException(280, "The key algorithm is not supported.");
    }

    // PKCS#8 PrivateKeyInfo around a PKCS#1 RSA key: version 0, rsaEncryption, the key.
    private static byte[] wrapRsaKey(byte[] pkcs1) throws IOException {
        byte[] algorithm = { 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00 };
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[] { 0x02, 0x01, 0x00 });
        body.write(algorithm);
        body.write(derHeader(0x04, pkcs1.length));
        body.write(pkcs1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(derHeader(0x30, body.size()));
        body.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] derHeader(int tag, int length) {
        if (length < 0x80) {
            return new byte[] { (byte) tag, (byte) length };
        }
        int count = (length > 0xffffff) ? 4 : (length > 0xffff) ? 3 : (length > 0xff) ? 2 : 1;
        byte[] header = new byte[2 + count];
        header[0] = (byte) tag;
        header[1] = (byte) (0x80 | count);
        for (int i = 0; i < count; i++) {
            header[2 + i] = (byte) (length >>> (8 * (count - 1 - i)));
        }
        return header;
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    public X509Certificate getX509Certificate() {
        return x509;
    }

    /** True for a bare key, one without an X.509 certificate. */
    public boolean isBareKey() {
        return x509 == null;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public KeyInfo getKeyInfo() {
        return new KeyInfo(privateKey);
    }

    /** The key algorithm: the SSH key type for SSH keys, else the Java name ("RSA", "EC"). */
    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    /** The object identifier of the public key's algorithm, from its SubjectPublicKeyInfo. */
    public String getAlternateKeyAlgorithm() {
        if (publicKey == null) {
            return "";
        }
        byte[] spki = publicKey.getEncoded();
        int p = contentStart(spki, contentStart(spki, 0));
        if (p + 1 >= spki.length || spki[p] != 0x06) {
            return "";
        }
        int end = p + 2 + (spki[p + 1] & 0xff);
        StringBuilder oid = new StringBuilder();
        oid.append((spki[p + 2] & 0xff) / 40).append('.').append((spki[p + 2] & 0xff) % 40);
        long value = 0;
        for (int i = p + 3; i < end; i++) {
            value = (value << 7) | (spki[i] & 0x7f);
            if ((spki[i] & 0x80) == 0) {
                oid.append('.').append(value);
                value = 0;
            }
        }
        return oid.toString();
    }

    // Where the content of the DER element at p begins.
    private static int contentStart(byte[] der, int p) {
        int length = der[p + 1] & 0xff;
        return (length < 0x80) ? p + 2 : p + 2 + (length & 0x7f);
    }

    /** The fingerprint of the encoded key or certificate: "" is MD5, else "SHA1" or "SHA256". */
    public String getFingerprint(String hashAlgorithm) {
        try {
            String name = (hashAlgorithm == null || hashAlgorithm.length() == 0) ? "MD5" : hashAlgorithm.toUpperCase();
            if (name.equals("SHA256")) {
                // Written in base64 without padding, the way SSH tools print SHA-256 fingerprints.
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(encoded);
                return Base64.getEncoder().withoutPadding().encodeToString(hash);
            }
            byte[] hash = MessageDigest.getInstance(name.equals("SHA1") ? "SHA-1" : name).digest(encoded);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                text.append(i > 0 ? ":" : "").append(String.format("%02x", hash[i] & 0xff));
            }
            return text.toString();
        } catch (Exception ex) {
            throw new AsnException(ex, 280, "Failed to compute the fingerprint: " + AsnException.describe(ex));
        }
    }

    public String getSubject() {
        return (x509 == null) ? "" : x509.getSubjectX500Principal().getName();
    }

    public String getIssuer() {
        return (x509 == null) ? "" : x509.getIssuerX500Principal().getName();
    }

    /** The serial number in hexadecimal. */
    public String getSerialNumber() {
        return (x509 == null) ? "" : x509.getSerialNumber().toString(16).toUpperCase();
    }

    /** The object identifiers of the extended key usages. */
    public Vector<String> getExtendedKeyUsages() {
        Vector<String> usages = new Vector<String>();
        try {
            if (x509 != null && x509.getExtendedKeyUsage() != null) {
                usages.addAll(x509.getExtendedKeyUsage());
            }
        } catch (Exception ex) {
            throw new AsnException(ex, 280, "Failed to read the extended key usages: " + AsnException.describe(ex));
        }
        return usages;
    }

    /** The DER encoded extension (an OCTET STRING around its value), or null when absent. */
    public byte[] getExtensionValue(String oid) {
        return (x509 == null) ? null : x509.getExtensionValue(oid);
    }

    /** 0 when the certificate is valid now (or there is no certificate), 1 when expired, 2 when not yet valid. */
    public int getValidityStatus() {
        if (x509 == null) {
            return 0;
        }
        try {
            x509.checkValidity();
            return 0;
        } catch (CertificateExpiredException ex) {
            return 1;
        } catch (CertificateNotYetValidException ex) {
            return 2;
        }
    }
}
