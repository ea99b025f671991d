/*
 * Encodes and incrementally decodes a tagged sequence in a fixed order: a version number, a digest
 * algorithm set, a content block, optional certificate and CRL parts, and a signer info list.
 * Decoding can be resumed. Each child keeps its own finished flag, and decodeContent returns early
 * when a child needs more bytes. The next call then starts again at the first unfinished child.
 * Whether each optional part is present is settled once, by peeking at the tag byte in front of
 * it, and the result is kept across calls.
 */
package ObroVo;

class ContentInfoCodec extends ByteBlockBase {

    SignedIntField version;
    DigestAlgorithmSet digestAlgorithms;
    ContentInfo contentInfo;

    ExtendedCertificateSequence certificates;
    CrlSet crls;

    SignerInfoList signerInfos;

    /**
     * Set once the tag in front of the certificate or CRL part has been peeked, so that a resumed
     * decode never peeks again at a position that has since moved on.
     */
    private boolean certsTagSeen;
    private boolean crlsTagSeen;

    public ContentInfoCodec() {

        this.version = new SignedIntField();
        this.digestAlgorithms = new DigestAlgorithmSet();
        this.contentInfo = new ContentInfo();

        this.certificates = new ExtendedCertificateSequence();
        this.crls = new CrlSet();

        this.signerInfos = new SignerInfoList();

        this.certsTagSeen = false;
        this.crlsTagSeen = false;

        // The outer sequence uses tag 48; certificates default to tag 160, while CRLs start
        // untagged and become tagged only if a decode peeks tag 161.
        this.tag = 48;
        this.certificates.tag = 160;
        this.crls.setPresent(false);

    }

    public ContentInfoCodec(ContentData aContentSource) {

        this.version = new SignedIntField();
        this.digestAlgorithms = new DigestAlgorithmSet();
        this.contentInfo = new ContentInfo(aContentSource);

        this.certificates = new ExtendedCertificateSequence();
        this.crls = new CrlSet();

        this.signerInfos = new SignerInfoList();

        this.certsTagSeen = false;
        this.crlsTagSeen = false;

        this.tag = 48;
        this.certificates.tag = 160;
        this.crls.setPresent(false);

    }

    @Override
    public void encode(BitWriter aWriter) throws AsnException {

        BitWriter localWriter = new BitWriter();

        // Every encode writes version 1, overwriting any value left by an earlier decode.
        this.version.value = 1;
        this.version.encode(localWriter);

        this.digestAlgorithms.encode(localWriter);
        this.contentInfo.encode(localWriter);

        if (this.certificates.isPresent()) {
            this.certificates.setTag(160);
            this.certificates.encode(localWriter);
        }

        if (this.crls.isPresent()) {
            this.crls.setTag(161);
            this.crls.encode(localWriter);
        }

        this.signerInfos.encode(localWriter);

        // The tag is written only after every child is in localWriter, and the combined bytes are
        // then copied to aWriter in a single write.
        localWriter.wrap(this.tag);
        aWriter.write(localWriter.toByteArray());

    }

    @Override
    protected int decodeContent(byte[] aBuffer, int startPos) {

        if (!this.version.complete) {
            startPos = this.version.decode(aBuffer, startPos);
            if (!this.version.complete) {
                return startPos;
            }
        }

        if (!this.digestAlgorithms.complete) {
            startPos = this.digestAlgorithms.decode(aBuffer, startPos);
            if (!this.digestAlgorithms.complete) {
                return startPos;
            }
        }

        if (!this.contentInfo.complete) {
            startPos = this.contentInfo.decode(aBuffer, startPos);
            if (!this.contentInfo.complete) {
                return startPos;
            }
        }

        // The buffer may end exactly after the content block; returning here leaves certsTagSeen
        // false, so the peek happens once more bytes arrive.
        if (!this.certsTagSeen) {
            if (startPos < aBuffer.length) {
                this.parseCertsTag(aBuffer, startPos);
            } else {
                return startPos;
            }
        }

        if (this.certificates.isPresent() && !this.certificates.complete) {
            startPos = this.certificates.decode(aBuffer, startPos);
            if (!this.certificates.complete) {
                return startPos;
            }
        }

        if (!this.crlsTagSeen) {
            if (startPos < aBuffer.length) {
                this.parseCrlsTag(aBuffer, startPos);
            } else {
                return startPos;
            }
        }

        if (this.crls.isPresent() && !this.crls.complete) {
            startPos = this.crls.decode(aBuffer, startPos);
            if (!this.crls.complete) {
                return startPos;
            }
        }

        if (!this.signerInfos.complete) {
            startPos = this.signerInfos.decode(aBuffer, startPos);
            if (!this.signerInfos.complete) {
                return startPos;
            }
        }

        return this.finishDecode(aBuffer, startPos);

    }

    private void parseCertsTag(byte[] buffer, int possibleTagPos) {

        // Peeks without advancing: startPos is not changed here, so the certificate part, if
        // present, decodes starting from this same byte.
        int tag = this.peekTag(buffer, possibleTagPos);
        if (tag == 160) {
            this.certificates.setPresent(true);
        } else {
            this.certificates.setPresent(false);
        }
        this.certsTagSeen = true;


    }

    private void parseCrlsTag(byte[] buffer, int possibleTagPos) {

        int tag = this.peekTag(buffer, possibleTagPos);
        if (tag == 161) {
            this.crls.setPresent(true);
        } else {
            this.crls.setPresent(false);
        }
        this.crlsTagSeen = true;

    }

}
