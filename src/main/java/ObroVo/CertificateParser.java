/*
 * Reads a DER certificate either into the SignedCertificate structure through the constructor or
 * field by field through parse. parse takes the outer sequence's first element as the signed body
 * and reads its elements in order: an optional version, then serial, issuer and start time, then
 * an optional end time, an optional extension list and an optional trailing element. Each optional
 * part is detected by peeking at the tag of the element at idx before advancing. Extension
 * identifiers and names go into two parallel vectors, and the signature comes from the outer
 * sequence's third element.
 */
package ObroVo;

import java.util.Vector;

class CertificateParser {
    public int version;
    public String serialNumber;
    public String issuer;
    public String notBefore;
    public String notAfter;
    public Vector extensionOids = new Vector();
    public Vector extensionNames = new Vector();
    public byte[] tbsBytes;
    public byte[] signatureValue;
    public SignedCertificate signedCertificate;

    public CertificateParser() {
    }

    /** Decodes an X.509 certificate (DER) into signedCertificate. */
    public CertificateParser(byte[] certificate) {
        this.signedCertificate = new SignedCertificate();
        this.signedCertificate.content.decode(certificate);
    }

    public void parse(byte[] source) throws CryptoException {
        BitWriter root = new BitWriter(source);
        root.parse();
        BitWriter inner = root.get(0);
        inner.parse();
        // tbsBytes holds the complete encoding of the body element, taken before any of its fields
        // are read.
        this.tbsBytes = inner.getEncoded();
        // idx advances past an optional element only when its tag matches, so later reads shift;
        // e.g. without a version element the serial is read at index 0 instead of 1.
        int idx = 0;
        if (inner.get(idx).getTag() == 2)
            this.version = inner.get(idx++).getInt();
        AlgorithmIdentifier serialParser = new AlgorithmIdentifier();
        serialParser.decode(inner.get(idx++).getEncoded(), 0);
        this.serialNumber = serialParser.algorithm.oid;
        NameField issuerParser = new NameField();
        issuerParser.decode(inner.get(idx++).getEncoded());
        this.issuer = NameFormatter.toText(NameFormatter.fromParser(issuerParser));
        TimeParser timeParser = new TimeParser();
        timeParser.decode(inner.get(idx++).getEncoded());
        this.notBefore = timeParser.getText();
        if (inner.get(idx).getTag() == 23) {
            timeParser = new TimeParser();
            timeParser.decode(inner.get(idx++).getEncoded());
            this.notAfter = timeParser.getText();
        }
        if (inner.get(idx).getTag() == 48) {
            BitWriter exts = inner.get(idx++);
            exts.parse();
            for (int loop = 0; loop < exts.size(); loop++) {
                // Each extension entry's first element is stored as raw bytes and its second as
                // text, at the same position in both vectors.
                BitWriter extensionSequence = exts.get(loop);
                extensionSequence.parse();
                byte[] oid = extensionSequence.get(0).getContent();
                this.extensionOids.add(oid);
                String oidText = new TimeParser(Conversions.bytesToString(extensionSequence.get(1).getContent())).getText();
                this.extensionNames.add(oidText);
                if (extensionSequence.size() > 2)
                    extensionSequence.get(2).getContent();
            }
        }
        if (inner.get(idx).getTag() == 160)
            inner.get(idx++).getContent();
        root.get(1).getContent();
        // The signature is the outer sequence's third element, read as a bit string.
        this.signatureValue = root.get(2).getBitString();
    }

    /** A signed X.509 certificate; content holds its parts. */
    static class SignedCertificate {
        /**
         * Filled by the byte-array constructor through decode.
         */
        final CertificateContent content = new CertificateContent();
    }

    /** Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }. */
    static class CertificateContent extends ByteBlockBase {
        TaggedSequence tbsCertificate = new TaggedSequence();
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
        ByteBlockWriter signatureValue = new ByteBlockWriter();

        CertificateContent() {
            tag = 48;
        }

        @Override
        public void encode(BitWriter writer) {
            // The three parts are encoded into a separate body, which is wrapped under tag 48
            // before being written out.
            BitWriter body = new BitWriter();
            tbsCertificate.encode(body);
            signatureAlgorithm.encode(body);
            signatureValue.encode(body);
            body.wrap(tag);
            writer.write(body.toByteArray());
        }

        @Override
        protected int decodeContent(byte[] bytes, int offset) {
            // Each part decodes from where the previous one stopped; if one reports incomplete,
            // the offset reached so far is returned without touching later parts, and finishDecode
            // runs only after all three complete.
            offset = tbsCertificate.decode(bytes, offset);
            if (!tbsCertificate.complete)
                return offset;
            offset = signatureAlgorithm.decode(bytes, offset);
            if (!signatureAlgorithm.complete)
                return offset;
            offset = signatureValue.decode(bytes, offset);
            return signatureValue.complete ? finishDecode(bytes, offset) : offset;
        }
    }
}
