package ObroVo;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.Iterator;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encrypts and decrypts XML documents as XML Encryption describes. transform takes a document:
 * when it holds EncryptedData elements each is decrypted and replaced by its plain content,
 * otherwise the element chosen by the XPath (the document element when none is set), or its
 * content for the Content data type, is encrypted and replaced by an EncryptedData element.
 * Block ciphers: 3DES, DES and AES-128/192/256 in CBC mode with the XML Encryption padding, and
 * AES-GCM. The data key is the symmetric key given (hex or base64) or a random one; with a
 * recipient certificate (encoded, or from a store) it is carried in an EncryptedKey under RSA
 * v1.5 or RSA-OAEP, and decryption then takes the private key of the certificate store. The
 * document may come from InputXml or InputFile and the result go to OutputFile.
 */
class XmlEncryptor extends XmlAlgorithmMapper {
    static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";
    private static final String RSA_15 = XENC_NS + "rsa-1_5";
    private static final String RSA_OAEP = XENC_NS + "rsa-oaep-mgf1p";
    private static final String TYPE_ELEMENT = XENC_NS + "Element";
    private static final String TYPE_CONTENT = XENC_NS + "Content";

    /** While true no events are reported (set while the owner configures the engine). */
    public boolean suppressEvents = false;
    private final EncryptorEvents events;
    private final SecureRandom random = new SecureRandom();

    private boolean overwrite, detached, useOaep, includeKeyInfo, validate, encryptKey;
    private String inputFile = "", inputXml = "", outputFile = "", outputXml = "", encodedData = "";
    private String dataType = "", encryptionAlgorithm = "3DES", keyName = "", keyPassword = "";
    private int certStoreType = 0, keyEncryptionType = 0, timeout = 60;
    private String certStore = "", certStorePassword = "", certSubject = "", certEncoded = "";
    private String symmetricKey = "", xPath = "", referenceUri = "", elementId = "", mimeType = "";
    private String encoding = "", recipientCertStore = "", recipientCertStorePassword = "";
    private String recipientCertSubject = "", recipientCertEncoded = "";
    private String oaepParams = "", oaepMgf = "", oaepDigest = "", encryptedDataId = "";
    private String keyInfoName = "", inputData = "", outputData = "", digestAlgorithm = "sha-256";
    private String keyEncryptionAlgorithm = "", keyIdentifier = "", keyLabel = "", keyFormat = "";
    private String keyWrapAlgorithm = "";

    public XmlEncryptor(EncryptorEvents events, Object eventSource) {
        super(events, eventSource);
        this.events = events;
    }

    public void setOverwrite(boolean v) { this.overwrite = v; }
    public void setInputFile(String v) { this.inputFile = text(v); }
    public void setDetached(boolean v) { this.detached = v; }
    public void setInputXml(String v) { this.inputXml = text(v); }
    public void setOutputFile(String v) { this.outputFile = text(v); }
    public void setEncodedData(String v) { this.encodedData = text(v); }
    public void setDataType(String v) { this.dataType = text(v); }
    public void setEncryptionAlgorithm(String v) { this.encryptionAlgorithm = text(v); }
    public void setKeyName(String v) { this.keyName = text(v); }
    public void setKeyPassword(String v) { this.keyPassword = text(v); }
    public void setCertStoreType(int v) { this.certStoreType = v; }
    public void setCertStore(String v) { this.certStore = text(v); }
    public void setCertStorePassword(String v) { this.certStorePassword = text(v); }
    public void setCertSubject(String v) { this.certSubject = text(v); }
    public void setCertEncoded(String v) { this.certEncoded = text(v); }
    public void setSymmetricKey(String v) { this.symmetricKey = text(v); }
    public void setXPath(String v) { this.xPath = text(v); }
    public void setReferenceUri(String v) { this.referenceUri = text(v); }
    public void setElementId(String v) { this.elementId = text(v); }
    public void setMimeType(String v) { this.mimeType = text(v); }
    public void setEncoding(String v) { this.encoding = text(v); }
    public void setRecipientCertStore(String v) { this.recipientCertStore = text(v); }
    public void setUseOaep(boolean v) { this.useOaep = v; }
    public void setRecipientCertStorePassword(String v) { this.recipientCertStorePassword = text(v); }
    public void setRecipientCertSubject(String v) { this.recipientCertSubject = text(v); }
    public void setRecipientCertEncoded(String v) { this.recipientCertEncoded = text(v); }
    public void setOaepParams(String v) { this.oaepParams = text(v); }
    public void setOaepMgf(String v) { this.oaepMgf = text(v); }
    public void setOaepDigest(String v) { this.oaepDigest = text(v); }
    public void setEncryptedDataId(String v) { this.encryptedDataId = text(v); }
    public void setIncludeKeyInfo(boolean v) { this.includeKeyInfo = v; }
    public void setValidate(boolean v) { this.validate = v; }
    public void setKeyInfoName(String v) { this.keyInfoName = text(v); }
    public void setOutputXml(String v) { this.outputXml = text(v); }
    public void setInputData(String v) { this.inputData = text(v); }
    public void setEncryptKey(boolean v) { this.encryptKey = v; }
    public void setOutputData(String v) { this.outputData = text(v); }
    public void setDigestAlgorithm(String v) { this.digestAlgorithm = text(v); }
    public void setKeyEncryptionType(int v) { this.keyEncryptionType = v; }
    public void setKeyEncryptionAlgorithm(String v) { this.keyEncryptionAlgorithm = text(v); }
    public void setKeyIdentifier(String v) { this.keyIdentifier = text(v); }
    public void setTimeout(int v) { this.timeout = v; }
    public void setKeyLabel(String v) { this.keyLabel = text(v); }
    public void setKeyFormat(String v) { this.keyFormat = text(v); }
    public void setKeyWrapAlgorithm(String v) { this.keyWrapAlgorithm = text(v); }

    private static String text(String v) {
        return v == null ? "" : v;
    }

    /** Decrypts a document that holds encrypted data, else encrypts it; gives the resulting document. */
    public String transform(String xml) throws AsnException {
        try {
            String source = lengthOf(xml) > 0 ? xml : this.inputXml;
            if (source.length() == 0 && this.inputFile.length() > 0) {
                source = XmlSigner.readFile(this.inputFile);
            }
            if (source.length() == 0 && this.inputData.length() > 0) {
                // plain data: the result is a document holding only its EncryptedData
                Document doc = XmlSigner.parseXml("<data/>");
                doc.getDocumentElement().setTextContent(this.inputData);
                String savedType = this.dataType;
                this.dataType = TYPE_CONTENT;
                try {
                    encrypt(doc);
                } finally {
                    this.dataType = savedType;
                }
                Element data = child(doc.getDocumentElement(), XENC_NS, "EncryptedData");
                doc.replaceChild(data, doc.getDocumentElement());
                return finish(doc);
            }
            if (source.length() == 0) {
                throw new AsnException(101, "No input XML was given.");
            }
            Document doc = XmlSigner.parseXml(source);
            NodeList encrypted = doc.getElementsByTagNameNS(XENC_NS, "EncryptedData");
            if (encrypted.getLength() > 0) {
                for (int i = encrypted.getLength() - 1; i >= 0; i--) {
                    decrypt(doc, (Element) encrypted.item(i));
                }
            } else {
                encrypt(doc);
            }
            return finish(doc);
        } catch (AsnException e) {
            fireError(e.getCode(), e.getMessage());
            throw e;
        } catch (Exception e) {
            fireError(304, AsnException.describe(e));
            throw new AsnException(e, 304, "XML encryption failed: " + AsnException.describe(e));
        }
    }

    private String finish(Document doc) throws Exception {
        String result = XmlSigner.serialize(doc, true);
        this.outputXml = result;
        if (this.outputFile.length() > 0) {
            boolean[] overwriteFile = { this.overwrite };
            if (new java.io.File(this.outputFile).exists() && !this.suppressEvents && this.events != null) {
                this.events.onFileOverwrite(this.outputFile, overwriteFile);
            }
            XmlSigner.writeFile(this.outputFile, result.getBytes(StandardCharsets.UTF_8), overwriteFile[0]);
        }
        return result;
    }

    // ---------------------------------------------------------------- encryption

    private void encrypt(Document doc) throws Exception {
        Element target = doc.getDocumentElement();
        if (this.xPath.length() > 0) {
            final Document owner = doc;
            javax.xml.xpath.XPath xp = XPathFactory.newInstance().newXPath();
            xp.setNamespaceContext(new NamespaceContext() {
                public String getNamespaceURI(String prefix) {
                    String uri = owner.getDocumentElement().lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
                    return uri == null ? "" : uri;
                }

                public String getPrefix(String uri) {
                    return owner.getDocumentElement().lookupPrefix(uri);
                }

                public Iterator<String> getPrefixes(String uri) {
                    return java.util.Collections.<String>emptyList().iterator();
                }
            });
            Node found = (Node) xp.evaluate(this.xPath, doc, XPathConstants.NODE);
            if (!(found instanceof Element)) {
                throw new AsnException(305, "The XPath \"" + this.xPath + "\" selects no element.");
            }
            target = (Element) found;
        } else if (this.elementId.length() > 0) {
            target = elementById(doc.getDocumentElement(), this.elementId);
            if (target == null) {
                throw new AsnException(305, "No element has the Id \"" + this.elementId + "\".");
            }
        }
        boolean content = this.dataType.equalsIgnoreCase("Content") || this.dataType.equals(TYPE_CONTENT);
        StringBuilder plain = new StringBuilder();
        if (content) {
            for (Node child = target.getFirstChild(); child != null; child = child.getNextSibling()) {
                plain.append(XmlSigner.serialize(child, true));
            }
        } else {
            plain.append(XmlSigner.serialize(target, true));
        }
        String algorithm = this.encryptionAlgorithm.toUpperCase();
        byte[] key = symmetricKey(algorithm, true);
        java.nio.charset.Charset charset = this.encoding.length() > 0 ? java.nio.charset.Charset.forName(this.encoding)
            : StandardCharsets.UTF_8;
        byte[] cipherText = cipher(algorithm, key, plain.toString().getBytes(charset), true);

        Element data = doc.createElementNS(XENC_NS, "xenc:EncryptedData");
        data.setAttribute("Type", content ? TYPE_CONTENT : TYPE_ELEMENT);
        if (this.encryptedDataId.length() > 0) {
            data.setAttribute("Id", this.encryptedDataId);
        }
        if (this.mimeType.length() > 0) {
            data.setAttribute("MimeType", this.mimeType);
        }
        Element method = doc.createElementNS(XENC_NS, "xenc:EncryptionMethod");
        method.setAttribute("Algorithm", algorithmUri(algorithm));
        data.appendChild(method);
        Certificate recipient = recipientCertificate();
        if (recipient != null || this.keyName.length() > 0) {
            Element keyInfo = doc.createElementNS(XmlSigner.DSIG_NS, "ds:KeyInfo");
            if (this.keyName.length() > 0) {
                Element name = doc.createElementNS(XmlSigner.DSIG_NS, "ds:KeyName");
                name.setTextContent(this.keyName);
                keyInfo.appendChild(name);
            }
            if (recipient != null) {
                keyInfo.appendChild(encryptedKey(doc, recipient, key));
            }
            data.appendChild(keyInfo);
        }
        Element cipherData = doc.createElementNS(XENC_NS, "xenc:CipherData");
        if (this.detached) {
            // the cipher text stays out of the document: OutputData holds it, the reference points to it
            Element reference = doc.createElementNS(XENC_NS, "xenc:CipherReference");
            reference.setAttribute("URI", this.referenceUri);
            cipherData.appendChild(reference);
            this.outputData = Base64.getEncoder().encodeToString(cipherText);
        } else {
            Element cipherValue = doc.createElementNS(XENC_NS, "xenc:CipherValue");
            cipherValue.setTextContent(Base64.getEncoder().encodeToString(cipherText));
            cipherData.appendChild(cipherValue);
        }
        data.appendChild(cipherData);

        String path = nodePath(target);
        if (content) {
            while (target.getFirstChild() != null) {
                target.removeChild(target.getFirstChild());
            }
            target.appendChild(data);
        } else if (target == doc.getDocumentElement()) {
            doc.replaceChild(data, target);
        } else {
            target.getParentNode().replaceChild(data, target);
        }
        fireElement(target, path, true);
    }

    private Element encryptedKey(Document doc, Certificate recipient, byte[] key) throws Exception {
        Element encryptedKey = doc.createElementNS(XENC_NS, "xenc:EncryptedKey");
        Element method = doc.createElementNS(XENC_NS, "xenc:EncryptionMethod");
        if (this.keyEncryptionAlgorithm.length() > 0) {
            this.useOaep = this.keyEncryptionAlgorithm.toLowerCase().indexOf("oaep") >= 0;
        }
        method.setAttribute("Algorithm", this.useOaep ? RSA_OAEP : RSA_15);
        if (this.useOaep && this.oaepParams.length() > 0) {
            Element params = doc.createElementNS(XENC_NS, "xenc:OAEPparams");
            params.setTextContent(Base64.getEncoder().encodeToString(this.oaepParams.getBytes(StandardCharsets.UTF_8)));
            method.appendChild(params);
        }
        encryptedKey.appendChild(method);
        Element keyInfo = doc.createElementNS(XmlSigner.DSIG_NS, "ds:KeyInfo");
        Element x509Data = doc.createElementNS(XmlSigner.DSIG_NS, "ds:X509Data");
        Element issuerSerial = doc.createElementNS(XmlSigner.DSIG_NS, "ds:X509IssuerSerial");
        Element issuer = doc.createElementNS(XmlSigner.DSIG_NS, "ds:X509IssuerName");
        issuer.setTextContent(recipient.getIssuer());
        Element serial = doc.createElementNS(XmlSigner.DSIG_NS, "ds:X509SerialNumber");
        serial.setTextContent(recipient.getX509Certificate() != null
            ? recipient.getX509Certificate().getSerialNumber().toString() : recipient.getSerialNumber());
        issuerSerial.appendChild(issuer);
        issuerSerial.appendChild(serial);
        x509Data.appendChild(issuerSerial);
        keyInfo.appendChild(x509Data);
        encryptedKey.appendChild(keyInfo);
        Cipher rsa = rsaCipher(Cipher.ENCRYPT_MODE, recipient.getPublicKey());
        Element cipherData = doc.createElementNS(XENC_NS, "xenc:CipherData");
        Element cipherValue = doc.createElementNS(XENC_NS, "xenc:CipherValue");
        cipherValue.setTextContent(Base64.getEncoder().encodeToString(rsa.doFinal(key)));
        cipherData.appendChild(cipherValue);
        encryptedKey.appendChild(cipherData);
        return encryptedKey;
    }

    // ---------------------------------------------------------------- decryption

    private void decrypt(Document doc, Element data) throws Exception {
        String path = nodePath(data);
        Element method = child(data, XENC_NS, "EncryptionMethod");
        String uri = method == null ? "" : method.getAttribute("Algorithm");
        String algorithm = uri.length() > 0 ? mapEncryptionAlgorithm(uri) : this.encryptionAlgorithm.toUpperCase();
        byte[] key = null;
        Element keyInfo = child(data, XmlSigner.DSIG_NS, "KeyInfo");
        Element encryptedKey = keyInfo == null ? null : child(keyInfo, XENC_NS, "EncryptedKey");
        if (encryptedKey != null) {
            Element keyMethod = child(encryptedKey, XENC_NS, "EncryptionMethod");
            boolean oaep = keyMethod != null && keyMethod.getAttribute("Algorithm").indexOf("oaep") >= 0;
            Certificate cert = new Certificate(this.certStoreType, this.certStore, this.certStorePassword, this.certSubject);
            PrivateKey privateKey = cert.getKeyInfo().getPrivateKey();
            if (privateKey == null) {
                throw new AsnException(306, "The certificate store holds no private key to decrypt the key with.");
            }
            boolean saved = this.useOaep;
            this.useOaep = oaep;
            try {
                key = rsaCipher(Cipher.DECRYPT_MODE, privateKey).doFinal(cipherValue(encryptedKey));
            } finally {
                this.useOaep = saved;
            }
        } else {
            key = symmetricKey(algorithm, false);
        }
        byte[] plain = cipher(algorithm, key, cipherBytes(data), false);
        boolean[] keep = { true };
        if (!this.suppressEvents && this.events != null) {
            this.events.onDecryptedData(plain, uri, path, algorithm, keep);
        }
        if (!keep[0]) {
            return;
        }
        // the plain text is parsed as the content of a wrapper that declares the namespaces in scope
        Node parent = data.getParentNode();
        String wrapped = "<w" + namespaceDeclarations(parent) + ">" + new String(plain, StandardCharsets.UTF_8) + "</w>";
        Element wrapper = XmlSigner.parseXml(wrapped).getDocumentElement();
        DocumentFragment fragment = doc.createDocumentFragment();
        for (Node n = wrapper.getFirstChild(); n != null; n = n.getNextSibling()) {
            fragment.appendChild(doc.importNode(n, true));
        }
        Node first = fragment.getFirstChild();
        if (parent == doc) {
            Element root = null;
            for (Node n = first; n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    root = (Element) n;
                }
            }
            if (root == null) {
                throw new AsnException(307, "The decrypted data is not an element.");
            }
            doc.replaceChild(root, data);
            fireElement(root, path, false);
        } else {
            parent.replaceChild(fragment, data);
            fireElement(first instanceof Element ? (Element) first : (Element) parent, path, false);
        }
    }

    private static String namespaceDeclarations(Node node) {
        StringBuilder out = new StringBuilder();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            org.w3c.dom.NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                String name = a.getNodeName();
                if ((name.equals("xmlns") || name.startsWith("xmlns:")) && seen.add(name)) {
                    out.append(' ').append(name).append("=\"").append(a.getNodeValue().replace("\"", "&quot;")).append('"');
                }
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- keys and ciphers

    private byte[] symmetricKey(String algorithm, boolean mayGenerate) {
        int size = keySize(algorithm);
        if (this.symmetricKey.length() == 0) {
            if (!mayGenerate) {
                throw new AsnException(306, "No key to decrypt with: set SymmetricKey or a certificate store.");
            }
            byte[] key = new byte[size];
            this.random.nextBytes(key);
            if (recipientCertificate() == null) {
                throw new AsnException(306, "No key to encrypt with: set SymmetricKey or a recipient certificate.");
            }
            return key;
        }
        byte[] key = this.symmetricKey.matches("([0-9a-fA-F]{2})+") ? hex(this.symmetricKey)
            : Base64.getDecoder().decode(this.symmetricKey);
        if (key.length != size) {
            throw new AsnException(306, "The symmetric key must be " + size + " bytes for " + algorithm + ".");
        }
        return key;
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private Certificate recipientCertificate() {
        if (this.recipientCertEncoded.length() > 0) {
            return new Certificate(this.recipientCertEncoded.getBytes(StandardCharsets.US_ASCII));
        }
        if (this.recipientCertStore.length() > 0) {
            return new Certificate(this.certStoreType, this.recipientCertStore, this.recipientCertStorePassword,
                this.recipientCertSubject);
        }
        return null;
    }

    private Cipher rsaCipher(int mode, Key key) throws Exception {
        if (!this.useOaep) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(mode, key);
            return rsa;
        }
        String digest = this.oaepDigest.length() == 0 ? "SHA-1" : javaDigest(this.oaepDigest);
        String mgf = this.oaepMgf.length() == 0 ? "SHA-1" : javaDigest(this.oaepMgf);
        PSource source = this.oaepParams.length() == 0 ? PSource.PSpecified.DEFAULT
            : new PSource.PSpecified(this.oaepParams.getBytes(StandardCharsets.UTF_8));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(mode, key, new OAEPParameterSpec(digest, "MGF1", new MGF1ParameterSpec(mgf), source));
        return rsa;
    }

    // "sha256", "SHA-256" or a digest URI to the JDK's name
    private String javaDigest(String name) {
        TextBuffer mapped = new TextBuffer();
        mapped.set(name);
        if (name.indexOf("://") > 0) {
            mapDigestAlgorithm(name, mapped);
        }
        String n = mapped.getText().toUpperCase().replace("-", "");
        return n.startsWith("SHA") ? "SHA-" + n.substring(3) : n;
    }

    private static int keySize(String algorithm) {
        if (algorithm.startsWith("AES128")) return 16;
        if (algorithm.startsWith("AES192")) return 24;
        if (algorithm.startsWith("AES256")) return 32;
        if (algorithm.equals("DES")) return 8;
        if (algorithm.equals("3DES")) return 24;
        throw new AsnException(308, "Unsupported encryption algorithm: " + algorithm + ".");
    }

    private static String algorithmUri(String algorithm) {
        if (algorithm.equals("3DES")) return XENC_NS + "tripledes-cbc";
        if (algorithm.equals("DES")) return XENC_NS + "des-cbc";
        if (algorithm.endsWith("GCM")) return "http://www.w3.org/2009/xmlenc11#" + algorithm.substring(0, 6).toLowerCase() + "-gcm";
        return XENC_NS + algorithm.toLowerCase() + "-cbc";
    }

    // CBC with the XML Encryption padding and the IV in front, or GCM with a 12-byte IV in front
    private byte[] cipher(String algorithm, byte[] key, byte[] input, boolean encrypt) throws Exception {
        keySize(algorithm);
        boolean gcm = algorithm.endsWith("GCM");
        String family = algorithm.startsWith("AES") ? "AES" : algorithm.equals("DES") ? "DES" : "DESede";
        int ivLength = gcm ? 12 : family.equals("AES") ? 16 : 8;
        Cipher c = Cipher.getInstance(family + (gcm ? "/GCM/NoPadding" : "/CBC/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(key, family);
        if (encrypt) {
            byte[] iv = new byte[ivLength];
            this.random.nextBytes(iv);
            byte[] data = input;
            if (!gcm) {
                int block = c.getBlockSize();
                int pad = block - input.length % block;
                data = new byte[input.length + pad];
                System.arraycopy(input, 0, data, 0, input.length);
                byte[] filler = new byte[pad - 1];
                this.random.nextBytes(filler);
                System.arraycopy(filler, 0, data, input.length, pad - 1);
                data[data.length - 1] = (byte) pad;
            }
            c.init(Cipher.ENCRYPT_MODE, spec, gcm ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
            byte[] out = c.doFinal(data);
            byte[] result = new byte[iv.length + out.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(out, 0, result, iv.length, out.length);
            return result;
        }
        if (input.length < ivLength) {
            throw new AsnException(309, "The cipher value is too short.");
        }
        byte[] iv = java.util.Arrays.copyOf(input, ivLength);
        c.init(Cipher.DECRYPT_MODE, spec, gcm ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
        byte[] out = c.doFinal(input, ivLength, input.length - ivLength);
        if (gcm) {
            return out;
        }
        int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
        if (pad < 1 || pad > c.getBlockSize() || pad > out.length) {
            throw new AsnException(309, "Decryption failed: bad padding (wrong key?).");
        }
        return java.util.Arrays.copyOf(out, out.length - pad);
    }

    // ---------------------------------------------------------------- DOM helpers

    private static Element elementById(Element e, String id) {
        if (id.equals(e.getAttribute("Id")) || id.equals(e.getAttribute("ID")) || id.equals(e.getAttribute("id"))) {
            return e;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element found = elementById((Element) n, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Element child(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    // the cipher value, or for a cipher reference the data given as EncodedData
    private byte[] cipherBytes(Element encrypted) {
        Element cipherData = child(encrypted, XENC_NS, "CipherData");
        Element reference = cipherData == null ? null : child(cipherData, XENC_NS, "CipherReference");
        if (reference == null) {
            return cipherValue(encrypted);
        }
        if (!this.suppressEvents && this.events != null) {
            this.events.onResolve(reference.getAttribute("URI"));
        }
        if (this.encodedData.length() == 0) {
            throw new AsnException(309, "The cipher data is referenced: set EncodedData to the referenced data.");
        }
        return Base64.getMimeDecoder().decode(this.encodedData);
    }

    private static byte[] cipherValue(Element encrypted) {
        Element cipherData = child(encrypted, XENC_NS, "CipherData");
        Element value = cipherData == null ? null : child(cipherData, XENC_NS, "CipherValue");
        if (value == null) {
            throw new AsnException(309, "The encrypted data has no CipherValue.");
        }
        return Base64.getMimeDecoder().decode(value.getTextContent().trim());
    }

    private static String nodePath(Node node) {
        StringBuilder path = new StringBuilder();
        for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            path.insert(0, "/" + n.getNodeName());
        }
        return path.toString();
    }

    private void fireElement(Element element, String path, boolean encrypted) {
        if (!this.suppressEvents && this.events != null) {
            String prefix = element.getPrefix() == null ? "" : element.getPrefix();
            String uri = element.getNamespaceURI() == null ? "" : element.getNamespaceURI();
            String name = element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
            this.events.onElement(prefix, uri, path, name, "", encrypted);
        }
    }

    private void fireError(int code, String message) {
        if (!this.suppressEvents && this.events != null) {
            this.events.onError(code, message);
        }
    }
}
