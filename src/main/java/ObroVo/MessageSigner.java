package ObroVo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

/**
 * Signs data as a CMS SignedData (RFC 5652) with the private key of a certificate: SHA-256
 * digest, signed attributes (content type, signing time, message digest), RSA or ECDSA
 * signature, and the signer's certificate inside. The content is carried inside the structure
 * unless the signature is detached. IncludeInternalHeaders puts MIME headers in front of the
 * signed content; EncodeOutput gives the structure base64 encoded, with S/MIME headers when
 * IncludeHeaders is on.
 */
class MessageSigner {
    private static final String OID_DATA = "1.2.840.113549.1.7.1";
    private static final String OID_SIGNED_DATA = "1.2.840.113549.1.7.2";
    private static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";
    private static final String OID_RSA = "1.2.840.113549.1.1.1";
    private static final String OID_ECDSA_SHA256 = "1.2.840.10045.4.3.2";
    private static final String OID_CONTENT_TYPE = "1.2.840.113549.1.9.3";
    private static final String OID_MESSAGE_DIGEST = "1.2.840.113549.1.9.4";
    private static final String OID_SIGNING_TIME = "1.2.840.113549.1.9.5";

    private final Object owner;
    private final Object session;
    private Certificate certificate = null;
    private byte[] inputData = new byte[0];
    private byte[] outputData = new byte[0];
    private boolean detached = true;
    private boolean encodeOutput = true;
    private boolean includeHeaders = true;
    private boolean includeInternalHeaders = true;

    public MessageSigner(Object owner, Object session) {
        this.owner = owner;
        this.session = session;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public void setInputData(byte[] data) {
        this.inputData = data == null ? new byte[0] : data;
    }

    public byte[] getOutputData() {
        return this.outputData;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public void setEncodeOutput(boolean encodeOutput) {
        this.encodeOutput = encodeOutput;
    }

    /** Takes a "Name=Value" setting or, with a name alone, gives its value. */
    public String config(String setting) {
        ConfigProperty p = new ConfigProperty(setting);
        if (p.isNamed("IncludeHeaders")) {
            if (p.isGet()) {
                return this.includeHeaders ? "True" : "False";
            }
            this.includeHeaders = p.getBoolean();
        } else if (p.isNamed("IncludeInternalHeaders")) {
            if (p.isGet()) {
                return this.includeInternalHeaders ? "True" : "False";
            }
            this.includeInternalHeaders = p.getBoolean();
        } else {
            throw new AsnException(101, "Unknown configuration setting: " + p.getName() + ".");
        }
        return "";
    }

    public void sign() throws AsnException {
        if (this.certificate == null || this.certificate.getX509Certificate() == null) {
            throw new AsnException(10191, "No signing certificate specified.");
        }
        PrivateKey key = this.certificate.getKeyInfo().getPrivateKey();
        if (key == null) {
            throw new AsnException(10192, "The signing certificate has no private key.");
        }
        X509Certificate x509 = this.certificate.getX509Certificate();
        byte[] content = this.inputData;
        if (this.includeInternalHeaders) {
            byte[] headers = "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII);
            byte[] joined = new byte[headers.length + content.length];
            System.arraycopy(headers, 0, joined, 0, headers.length);
            System.arraycopy(content, 0, joined, headers.length, content.length);
            content = joined;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            byte[] attributes = concat(
                attribute(OID_CONTENT_TYPE, oid(OID_DATA)),
                attribute(OID_SIGNING_TIME, tlv(0x17, utc.format(new Date()).getBytes(StandardCharsets.US_ASCII))),
                attribute(OID_MESSAGE_DIGEST, tlv(0x04, digest)));
            boolean ec = "EC".equals(key.getAlgorithm());
            Signature signer = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
            signer.initSign(key);
            // the signature covers the attributes as a SET OF, not as the [0] of the SignerInfo
            signer.update(tlv(0x31, attributes));
            byte[] signature = signer.sign();

            byte[] digestAlgorithm = tlv(0x30, oid(OID_SHA256), new byte[] { 5, 0 });
            byte[] signatureAlgorithm = ec ? tlv(0x30, oid(OID_ECDSA_SHA256)) : tlv(0x30, oid(OID_RSA), new byte[] { 5, 0 });
            byte[] signerId = tlv(0x30, x509.getIssuerX500Principal().getEncoded(),
                tlv(0x02, x509.getSerialNumber().toByteArray()));
            byte[] signerInfo = tlv(0x30, tlv(0x02, new byte[] { 1 }), signerId, digestAlgorithm,
                tlv(0xa0, attributes), signatureAlgorithm, tlv(0x04, signature));
            byte[] encapsulated = this.detached ? tlv(0x30, oid(OID_DATA))
                : tlv(0x30, oid(OID_DATA), tlv(0xa0, tlv(0x04, content)));
            byte[] signedData = tlv(0x30, tlv(0x02, new byte[] { 1 }), tlv(0x31, digestAlgorithm), encapsulated,
                tlv(0xa0, x509.getEncoded()), tlv(0x31, signerInfo));
            byte[] der = tlv(0x30, oid(OID_SIGNED_DATA), tlv(0xa0, signedData));
            this.outputData = this.encodeOutput ? encode(der) : der;
        } catch (AsnException e) {
            throw e;
        } catch (Exception e) {
            throw new AsnException(e, 10193, "Signing failed: " + AsnException.describe(e));
        }
    }

    private byte[] encode(byte[] der) {
        String text = Base64.getMimeEncoder(76, new byte[] { 13, 10 }).encodeToString(der) + "\r\n";
        if (this.includeHeaders) {
            text = "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n" + text;
        }
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] attribute(String type, byte[] value) {
        return tlv(0x30, oid(type), tlv(0x31, value));
    }

    static byte[] oid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            BigInteger arc = new BigInteger(parts[i]);
            int groups = Math.max(1, (arc.bitLength() + 6) / 7);
            for (int g = groups - 1; g >= 0; g--) {
                int bits = arc.shiftRight(7 * g).intValue() & 0x7f;
                out.write(g > 0 ? bits | 0x80 : bits);
            }
        }
        return tlv(0x06, out.toByteArray());
    }

    static byte[] tlv(int tag, byte[]... parts) {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = body.length;
        if (length < 128) {
            out.write(length);
        } else {
            int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
