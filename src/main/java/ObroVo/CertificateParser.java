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

    public void parse(byte[] source) throws CryptoException {
        BitWriter root = new BitWriter(source);
        root.parseChildren();
        BitWriter inner = root.getChild(0);
        inner.parseChildren();
        this.tbsBytes = inner.getEncoded();
        int idx = 0;
        if (inner.getChild(idx).getTag() == 2)
            this.version = inner.getChild(idx++).getInt(0);
        AlgorithmIdParser serialParser = new AlgorithmIdParser();
        serialParser.decode(inner.getChild(idx++).getEncoded(), 0);
        this.serialNumber = serialParser.algorithm.oid;
        NameParser issuerParser = new NameParser();
        issuerParser.decode(inner.getChild(idx++).getEncoded());
        this.issuer = NameFormatter.toText(NameFormatter.fromParser(issuerParser));
        TimeParser timeParser = new TimeParser();
        timeParser.decode(inner.getChild(idx++).getEncoded());
        this.notBefore = timeParser.getText();
        if (inner.getChild(idx).getTag() == 23) {
            timeParser = new TimeParser();
            timeParser.decode(inner.getChild(idx++).getEncoded());
            this.notAfter = timeParser.getText();
        }
        if (inner.getChild(idx).getTag() == 48) {
            BitWriter exts = inner.getChild(idx++);
            exts.parseChildren();
            for (int loop = 0; loop < exts.getChildCount(); loop++) {
                BitWriter extensionSequence = exts.getChild(loop);
                extensionSequence.parseChildren();
                byte[] oid = extensionSequence.getChild(0).getContent(0);
                this.extensionOids.add(oid);
                String oidText = new TimeParser(Conversions.bytesToString(extensionSequence.getChild(1).getContent(0))).getText();
                this.extensionNames.add(oidText);
                if (extensionSequence.getChildCount() > 2)
                    extensionSequence.getChild(2).getContent(0);
            }
        }
        if (inner.getChild(idx).getTag() == 160)
            inner.getChild(idx++).getContent(0);
        root.getChild(1).getContent(0);
        this.signatureValue = root.getChild(2).getBitString();
    }
}
