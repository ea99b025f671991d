/*
 * Builds a DER-encoded OCSP request for the certificates added through addRequest, computing a
 * CertID for each against the issuer certificate, and parses the matching response. encode must
 * run before parse, because parse compares response entries one by one with the CertIDs that
 * encode stored in requestEntries. Parsing accepts only a successful basic response and checks the
 * nonce extension against the request's. It then finds the responder's certificate among those
 * sent with the response, or falls back to the issuer certificate, and verifies the response
 * signature with it. Rejections are thrown as AsnException with code 280.
 */
package ObroVo;

import java.util.Vector;

/**
 * 用于编码 OCSP（在线证书状态协议）请求并解析、验证响应的类。
 * 
 * 该类处理请求内容、签名、扩展以及响应验证。
 */
public class OcspRequest {

    //签发者证书，用于计算 CertID，也是验证响应签名的默认证书。
    private byte[] issuerCert = ByteConstants.EMPTY;

    //待查询状态的证书字节数组。
    private Vector requestBytes = new Vector();

    //证书向量（本类中未使用）。
    private Vector certificates = new Vector();

    //附加到 OCSP 请求的扩展向量。
    private Vector requestExtensions = new Vector();

    //计算 CertID 时使用的哈希算法。
    private String hashAlgorithm = "sha1";

    //请求者名称，格式为“类型:值”。
    private String requestorName = "";

    //可选的签名证书，用于签署请求。
    private Certificate signingCert = null;

    //响应者 ID：名称或公钥哈希的十六进制形式。
    private String responderId = "";

    //响应的生成时间。
    private String producedAt = "";

    //包含 OCSP 响应单个条目的向量。
    private Vector responseEntries = new Vector();
    
    //响应中附加的扩展向量。
    private Vector responseExtensions = new Vector();

    //编码请求时生成的 CertID，用于与响应条目比对。
    private Vector requestEntries = new Vector();
    
    /**
     * 获取 OCSP 响应中的响应条目。
     * @return 包含响应条目的向量。
     */
    public Vector getResponseEntries() {
        // Returns the field itself; parse replaces it with a new vector each time, so a held
        // reference keeps the earlier entries.
        return responseEntries;
    }
    
    // 在解析新响应前清除响应信息。
    private void clearResponse() {
        // Called at the start of parse so entries from an earlier response do not mix with the new
        // one. requestEntries is left alone because it belongs to the request that was sent.
        responderId = "";
        producedAt = "";
        responseEntries = new Vector();
        responseExtensions = new Vector();
    }
    
    public void setIssuerCert(byte[] n) {
      // Stored through StringUtil.copy. This certificate feeds the CertID hashes and, when no
      // responder certificate is found, the signature check.
      issuerCert = StringUtil.copy(n);
    }

    /**
     * 要添加到 OCSP 请求中的证书字节数组。
     * @param cert 证书字节数组。
     */
    public void addRequest(byte[] cert) {
      // Each entry must be a full encoded certificate, since buildCertId parses it; bytes that are
      // not a certificate fail only later, inside encode.
      requestBytes.add(cert);
    }

    /**
     * 将 OCSP 请求编码为字节数组。
     *
     * @return 表示 OCSP 请求的字节数组。
     */
    public byte[] encode() {
        // Rebuilt on every encode so the next parse compares against the CertIDs of the request
        // just produced, in addRequest order.
        requestEntries.clear();
        BitWriter out0 = new BitWriter();
        out0.beginSequence();

        if (!StringUtil.isEmpty(this.requestorName)) {
            // 161 is context tag [1], the requestorName field, written only when a name was set.
            out0.beginTagged(161);
            OcspRequest.encodeRequestorName(out0, this.requestorName);
            out0.endTagged();
        }

        // This sequence is the request list; each request wraps one CertID in its own sequence.
        out0.beginSequence();

        CertId one_req;
        for(int i = 0; i < this.requestBytes.size(); ++i) {
            out0.beginSequence();
            one_req = buildCertId(this.hashAlgorithm, this.issuerCert, (byte[])this.requestBytes.get(i));
            out0.write(one_req.encode());
            requestEntries.add(one_req);
            out0.endSequence();
        }

        out0.endSequence();
        
        if (this.requestExtensions.size() > 0) {
            // Extensions go under context tag [2], and only when at least one was added.
            out0.beginTagged(162);
            encodeExtensions(out0, this.requestExtensions);
            out0.endTagged();
        }

        out0.endSequence();
        // The outer sequence holds the TBS bytes. When a signing certificate is set, the optional
        // [0] signature follows, computed over exactly those bytes.
        BitWriter out1 = new BitWriter();
        out1.beginSequence();
        byte[] tbsRequest = out0.toByteArray();
        out1.write(tbsRequest);

        if (this.signingCert != null) {
            out1.beginTagged(160);
            encodeSignature(out1, tbsRequest, this.signingCert);
            out1.endTagged();
        }

        out1.endSequence();
        return out1.toByteArray();
    }

    /**
     * 对请求者名称进行编码。
     */
    private static void encodeRequestorName(BitWriter out, String requestorName) {
        if (!StringUtil.isEmpty(requestorName)) {
            // 58 is the character code of ':'. The part before the first colon, lowercased and
            // matched by prefix, picks the name type, and the rest is the value. For example,
            // "uri:x" gives type 6 with value "x".
            int colon = requestorName.indexOf(58);
            if (colon < 0) {
                throw new AsnException(202, "Bad format in RequestorName");
            }
            String key = requestorName.substring(0, colon).toLowerCase();
            String value = requestorName.substring(colon + 1);
            GeneralNameValue gn = new GeneralNameValue();
            gn.value = value;
            int type = 0;
            // These are GeneralName choice tags: 1 for email, 2 for DNS, 6 for URI, 7 for IP
            // address and 8 for registered ID. Directory and other names are rejected.
            if (key.startsWith("email")) {
                type = 1;
            } else if (key.startsWith("uri")) {
                type = 6;
            } else if (key.startsWith("dns")) {
                type = 2;
            } else if (key.startsWith("rid")) {
                type = 8;
            } else if (key.startsWith("ip")) {
                type = 7;
            } else if (key.startsWith("dirname")) {
                type = 4;
                throw new AsnException(202, key + " not supported.");
            } else if (key.startsWith("othername")) {
                throw new AsnException(202, key + " not supported.");
            } else {
                throw new AsnException(202, key + " not supported.");
            }

            // OR-ing 0x80 makes the tag context-specific, so type 6 is written as tag 0x86.
            gn.setTag(type | 0x80);
            out.write(gn.encode());
        }
    }

    private static void encodeSignature(BitWriter out, byte[] src, Certificate certificate) {
        try {
            AlgorithmIdentifier alg = new AlgorithmIdentifier();
           
            // The request is always signed with SHA1 and the signing certificate's private key.
            // alg is handed to the signing call and then encoded ahead of the signature.
            byte[] sig = FileUtil.sign(src, "SHA1", certificate
                    .getKeyInfo().getPrivateKey(), alg);
            out.beginSequence();
            out.write(alg.encode());
            out.writeBitString(sig, 3);
            // The signing certificate is attached under [0], inside a sequence, after the
            // signature.
            out.beginTagged(160);
            out.beginSequence();
            out.write(certificate.getEncoded()); 
            out.endSequence();
            out.endSequence();
        } catch (AsnException ex) {
            // An AsnException passes through unchanged; any other failure is wrapped, so callers
            // see a single exception type.
            throw ex;
        } catch (Exception ex) {
            throw new AsnException(ex);
        }
    }

    private static void encodeExtensions(BitWriter out, Vector ext) {
        if (ext.size() != 0) {
            ExtensionList exts = new ExtensionList();

            for(int i = 0; i < ext.size(); ++i) {
                NamedBytes nb = (NamedBytes)ext.get(i);
                String oid = nb.getName();
                PrefixedStreamCodec c = new PrefixedStreamCodec();
                // Each extension carries its OID and raw data, with the flag component marked not
                // present.
                c.prefixCodec.oid = oid;
                c.suffixCodec.data = nb.getData();
                c.flagCodec.setPresent(false);
                exts.add(c);
            }

            out.write(exts.encode());
        }
    }

    /*
    * 为待查询的证书构建 CertID。
    */
    private static CertId buildCertId(String hashAlgorithm, byte[] issuer, byte[] serialNumber) {
        // serialNumber holds a full certificate, parsed the same way as the issuer. The CertID
        // takes its hashes from the issuer's TBS part and its last value from the first TBS field
        // of the queried certificate.
        CertificateParser certIssuer = new CertificateParser(issuer);
        CertificateParser certSerial = new CertificateParser(serialNumber);
       
        TaggedSequence tbsIssuer = certIssuer.signedCertificate.content.tbsCertificate;
        TaggedSequence tbsSerial = certSerial.signedCertificate.content.tbsCertificate;
     
        AlgorithmIdentifier algId = new AlgorithmIdentifier();
      
        // One hash name selects the algorithm OID written into the CertID and drives both hash
        // computations, so the default sha1 yields SHA-1 hashes.
        algId.algorithm.oid = OidRegistry.lookup(hashAlgorithm);
        
        byte[] issuerHash;
        byte[] issuerKeyHash;

        try {
            issuerHash = CryptoUtil.hash(hashAlgorithm, tbsIssuer.fifthField.encoded);
            
            // The key hash covers the bit-string content of the issuer's public key, not its full
            // encoding.
            issuerKeyHash = CryptoUtil.hash(hashAlgorithm, new BitWriter(tbsIssuer.sixthField.publicKey.encode()).getBitString());

        } catch (AsnException ex) {
           
            throw ex;
        } catch (Exception ex) {
            throw new AsnException(ex);
        }

        return new CertId(algId, issuerHash, issuerKeyHash, tbsSerial.firstField.data);
    }

    /**
     * 解析 OCSP 响应。
     *
     * @param src 表示 OCSP 响应的字节数组。
     */
    public void parse(byte[] src) {
        BitWriter der0 = null;
        clearResponse();
        der0 = new BitWriter(src);
        der0.parse();
        BitWriter der1 = der0.get(0);
        // The first element is the response status. Any nonzero value is rejected before the body
        // is read, with a message for the listed codes and a generic one otherwise.
        int code = der1.getInt();
        String errorMessage;
        if (code != 0) {
            errorMessage = "Unknown response status: " + code;
            switch(code) {
                case 1:
                    errorMessage = "Illegal confirmation request";
                    break;
                case 2:
                    errorMessage = "Internal error in issuer";
                    break;
                case 3:
                    errorMessage = "Try again later";
                    break;
                case 5:
                    errorMessage = "Must sign the request";
                    break;
                case 6:
                    errorMessage = "Request unauthorized";
                    break;
                case 4:
            }

            throw new AsnException(280, errorMessage);
        } else {
            // A successful response needs the responseBytes element: its first child is the
            // response type OID and its second holds the response itself.
            if (der0.size() == 2) {
                der1 = der0.get(1);
                der1 = der1.get(0);
                String oid = der1.get(0).getOid();
                byte[] value = der1.get(1).getContent();
                if (oid.equals("1.3.6.1.5.5.7.48.1.1")) {
                    this.parseBasicResponse(value);
                    // The response must have as many entries as the last encode produced, in the
                    // same order, since entry i is compared with CertID i. A parse with no prior
                    // encode therefore fails on any non-empty response.
                    if (this.responseEntries.size() != this.requestEntries.size()) {
                        throw new AsnException(280, "Invalid response");
                    }

                    for(int i = 0; i < this.responseEntries.size(); ++i) {
                        SingleResponse fr = (SingleResponse)this.responseEntries.get(i);
                        CertId rer = (CertId)this.requestEntries.get(i);
                        if (!fr.certId.equals(rer)) {
                            throw new AsnException(280, "Invalid response");
                        }
                    }

                } else {
                    throw new AsnException(280, "Unknown ResponseType: " + oid);
                }
            } else {
                throw new AsnException(280, "ResponseTypes field is missed");
            }
        }
    }

    private void parseBasicResponse(byte[] src) {
        BitWriter der = null;
        BitWriter responseData = null;
        byte[] tbsResponseData = null;
        byte[] sigAlgId = null;
        byte[] responseSignature = null;
        Vector certificates = new Vector();
        der = new BitWriter(src);
        der.parse();
        // The three mandatory parts stay in encoded form because the signature is verified over
        // the exact TBS bytes.
        tbsResponseData = der.get(0).encoded;
        sigAlgId = der.get(1).encoded;
        responseSignature = der.get(2).encoded;
        // A fourth element is the optional certificate list; each certificate's encoding becomes a
        // candidate signer.
        if (der.size() == 4) {
            BitWriter tmp = new BitWriter(der.get(3).encoded);
            tmp.parse();
            tmp = tmp.get(0);
            for(int i = 0; i < tmp.size(); ++i) {
                certificates.add(tmp.get(i).encoded);
            }
        }

        der = new BitWriter(tbsResponseData);
        der.parse();
        int sao = 0;
        // If the optional [0] version is present, every later index shifts by one; sao tracks the
        // current position.
        if (der.findTagged(160) != null) {
            sao = 1;
        }

        // The ResponderID is either [1], a name stored as a string, or [2], a key hash stored as
        // hex.
        if (der.get(sao).getTag() == 161) {
            NameField rid = new NameField();
            rid.decode(der.get(sao).get(0).encoded);
            this.responderId = FileUtil.nameToString(rid.name);
        } else {
            if (der.get(sao).getTag() != 162) {
                throw new AsnException(280, "Unknown ResponseID");
            }

            this.responderId = StringUtil.toHex(der.get(sao).get(0).getContent());
        }

        ++sao;
        this.producedAt = decodeString(der.get(sao).encoded);
        // n is the number of single responses in the responses sequence.
        int n = der.get(++sao).size();

        int i;
        for(i = 0; i < n; ++i) {
            SingleResponse fr = parseSingleResponse(der.get(sao).get(i).encoded);
            this.responseEntries.add(fr);
        }

        ++sao;
        this.responseExtensions.clear();
        // Any element left after the responses is decoded as the extension list.
        if (der.size() > sao) {

            ExtensionList exts = new ExtensionList();
            exts.decode(der.get(sao).get(0).encoded);
            this.responseExtensions = FileUtil.toExtensionVector(exts);
        }

        // The nonce check runs only when the request carried a nonce extension; the response must
        // then echo it byte for byte.
        NamedBytes rn = findExtension(this.requestExtensions, "1.3.6.1.5.5.7.48.1.2");
        NamedBytes srn;
        if (rn != null) {
            srn = findExtension(this.responseExtensions, "1.3.6.1.5.5.7.48.1.2");
            if (srn == null
                    || !StringUtil.bytesEqual(rn.getData(), srn.getData())) {
                throw new AsnException(280, "Invalid response Nonce");
            }
        }

        Certificate c = null;
        byte[] bc = null;
        n = certificates.size();
        
        // 在响应附带的证书中查找与响应者 ID 对应的证书
        for(i = 0; i < n; ++i) {
            try {
                CertificateParser bcc = new CertificateParser((byte[])certificates.get(i));
                String rid;
                // A 40-character ID is read as the hex of a 20-byte SHA-1 key hash and compared
                // exactly with the hash of each candidate's public key. Any other ID is compared
                // by namesEqual with the candidate's fifth TBS field. Candidates that throw while
                // being examined are passed over.
                if (responderId.length() == 40) {
                    rid = StringUtil.toHex(CryptoUtil.hash("SHA1", bcc.signedCertificate.content.tbsCertificate.sixthField.publicKey.data));
                } else {
                    rid = FileUtil.nameToString(bcc.signedCertificate.content.tbsCertificate.fifthField.name);
                }
                if (responderId.length() == 40 ? rid.equals(responderId) : FileUtil.namesEqual(rid,
                        responderId)) {
                    bc = (byte[])certificates.get(i);
                    break;
                }
            } catch (Exception ex) {
            }
        }

        // A responder certificate taken from the response must itself be validated against the
        // issuer certificate. Without one, the issuer certificate signs directly.
        if (bc != null) {
            verifySigningCertificate(bc, this.issuerCert);
        } else {
            bc = this.issuerCert;
        }

        if (bc == null) {
            throw new AsnException(280, "No certificate founded to verify the signature of the response");
        } else {
            AlgorithmIdentifier ai = new AlgorithmIdentifier();
            // The response's own signature algorithm drives verification. Non-AsnException
            // failures become "Invalid signature value".
            ai.decode(sigAlgId);
            c = new Certificate(bc);

            try {
                FileUtil.verifySignature(responseSignature, tbsResponseData, ai.algorithm.oid, c);
            } catch (AsnException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new AsnException(280, "Invalid signature value");
            }
        }
    }

    /**
     * 验证签名证书是否受信任。
     *
     * @param signingCertBytes  签名证书字节数组。
     * @param caCertBytes       CA证书字节数组。
     */
    private static void verifySigningCertificate(byte[] signingCertBytes, byte[] caCertBytes) {
        try {
            Certificate c = new Certificate(signingCertBytes);
            Certificate uc = new Certificate(caCertBytes);
            // A signer matching the CA by subject and public key is accepted at once. Otherwise it
            // needs the OCSP-signing extended key usage, an issuer name equal to the CA subject,
            // and a signature that verifies with the CA certificate.
            boolean t = FileUtil.namesEqual(c.getSubject(), uc.getSubject())
                    && StringUtil.bytesEqual(publicKeyOf(signingCertBytes), publicKeyOf(caCertBytes));
            if (t) {
                return;
            }

            Vector eku = c.getExtendedKeyUsages();
            if (!eku.contains("1.3.6.1.5.5.7.3.9")) {
                throw new AsnException(280, "Untrusted certificate is used to sign the response");
            }

            t = FileUtil.namesEqual(c.getIssuer(), uc.getSubject());
            if (!t) {
                throw new AsnException(280, "Untrusted certificate is used to sign the response");
            }

            verifyIssuedBy(signingCertBytes, uc);

        } catch (Exception ex) {
            // Every failure above, including the specific untrusted-certificate errors, surfaces
            // with this one message.
            throw new AsnException(280, "Failed to verify the signing certificate");
        }
    }

    private static byte[] publicKeyOf(byte[] certBytes) {
        return new CertificateParser(certBytes).signedCertificate.content.tbsCertificate.sixthField.publicKey.data;
    }

    private static void verifyIssuedBy(byte[] certBytes, Certificate issuer) throws Exception {
        // The certificate's top-level sequence is its TBS part, signature algorithm and signature
        // value; the signature is checked over the TBS encoding with the issuer's key.
        BitWriter der = new BitWriter(certBytes);
        der.parse();
        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.decode(der.get(1).encoded);
        FileUtil.verifySignature(der.get(2).encoded, der.get(0).encoded, ai.algorithm.oid, issuer);
    }

    private static SingleResponse parseSingleResponse(byte[] src) {
        SingleResponse fr = new SingleResponse();
        BitWriter der1 = new BitWriter(src);
        der1.parse();
        fr.certId = CertId.parse(der1.get(0).encoded);
        // The status tag sets the status. [0] gives 0. [1] gives 1, with a revocation time and an
        // optional reason. [2] gives 2. Any other tag is rejected.
        int tag = der1.get(1).getTag();
        if (tag == 128) {
            fr.status = 0;
        } else {
            BitWriter revokedInfo;
            if (tag == 161) {
                fr.status = 1;
                revokedInfo = der1.get(1);
                revokedInfo.parse();
                fr.revocationTime = decodeString(revokedInfo.get(0).encoded);
                if (revokedInfo.size() == 2) {
                    fr.revocationReason = revokedInfo.get(1).getInt();
                }
            } else {
                if (tag != 130) {
                    throw new AsnException(280, "Unknown CertStatus");
                }

                fr.status = 2;
            }
        }

        fr.thisUpdate = decodeString(der1.get(2).encoded);

        // Fields after thisUpdate are optional and told apart by tag: [0] is nextUpdate and [1] is
        // extensions; other tags are ignored.
        for(int i = 3; i < der1.size(); ++i) {
            if (der1.get(i).getTag() == 160) {
                fr.nextUpdate = decodeString(der1.get(i).get(0).encoded);
            } else if (der1.get(i).getTag() == 161) {
                fr.extensions = new ExtensionList();
                fr.extensions.decode(der1.get(i).get(0).encoded);
            }
        }

        return fr;
    }

    /**
     * Time values are kept as the text TimeParser produces from their encoding.
     */
    private static String decodeString(byte[] data) {
        TimeParser ds = new TimeParser();
        ds.decode(data);
        return ds.getText();
    }

    /**
     * Returns the first entry whose name equals the OID exactly, or null when none does.
     */
    private NamedBytes findExtension(Vector v, String name) {
        for(int i = 0; i < v.size(); ++i) {
            NamedBytes eb = (NamedBytes)v.get(i);
            if (eb.getName().equals(name)) {
                return eb;
            }
        }

        return null;
    }
}
