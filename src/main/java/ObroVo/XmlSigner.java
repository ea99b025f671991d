package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import javax.xml.XMLConstants;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Applies the transforms of an XML signature to a document and gives the octets a signer digests
 * for it. An enveloped signature (type 0) drops the document's Signature elements, an enveloping
 * one (type 1) takes the content of the signature's Object, a detached one (type 2) the document
 * as it is; the result is then canonicalized (0 C14N, 1 C14N with comments, 2 exclusive C14N,
 * 3 exclusive with comments, 4 C14N 1.1, 5 C14N 1.1 with comments) through the JDK's XML
 * signature transforms. Each transform, the SHA-256 digest of the result and the end of the run
 * are reported to the events; the input may come from a file and the result go to one.
 */
class XmlSigner extends XmlAlgorithmMapper {
    static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String[] C14N_METHODS = {
        CanonicalizationMethod.INCLUSIVE, CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
        CanonicalizationMethod.EXCLUSIVE, CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS,
        "http://www.w3.org/2006/12/xml-c14n11", "http://www.w3.org/2006/12/xml-c14n11#WithComments" };

    /** While true no events are reported (set while the owner configures the engine). */
    public boolean suppressEvents = false;
    private final TraceListener events;
    private boolean overwrite = false;
    private int signatureType = 0;
    private int canonicalization = 0;
    private String inputFile = "";
    private String outputFile = "";

    public XmlSigner(TraceListener events, Object eventSource) {
        super(events, eventSource);
        this.events = events;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setSignatureType(int type) {
        if (type < 0 || type > 2) {
            throw new AsnException(201, "Invalid signature type: " + type + ".");
        }
        this.signatureType = type;
    }

    public void setCanonicalization(int method) {
        if (method < 0 || method >= C14N_METHODS.length) {
            throw new AsnException(201, "Invalid canonicalization method: " + method + ".");
        }
        this.canonicalization = method;
    }

    public void setInputFile(String fileName) {
        this.inputFile = fileName == null ? "" : fileName;
    }

    public void setOutputFile(String fileName) {
        this.outputFile = fileName == null ? "" : fileName;
    }

    /** The transformed, canonical form of the document given (or of the input file when none is given). */
    public String transform(String xml) throws AsnException {
        try {
            String source = xml;
            if (lengthOf(source) == 0 && this.inputFile.length() > 0) {
                source = readFile(this.inputFile);
            }
            if (lengthOf(source) == 0) {
                throw new AsnException(101, "No input XML was given.");
            }
            Document doc = parseXml(source);
            Node data = doc;
            if (this.signatureType == 0) {
                NodeList signatures = doc.getElementsByTagNameNS(DSIG_NS, "Signature");
                for (int i = signatures.getLength() - 1; i >= 0; i--) {
                    Node signature = signatures.item(i);
                    signature.getParentNode().removeChild(signature);
                }
                fireTransform(Transform.ENVELOPED);
            } else if (this.signatureType == 1) {
                NodeList objects = doc.getElementsByTagNameNS(DSIG_NS, "Object");
                if (objects.getLength() == 0) {
                    throw new AsnException(102, "The document has no signature Object to take the content from.");
                }
                data = objects.item(0);
            }
            String method = C14N_METHODS[this.canonicalization];
            TransformService c14n = TransformService.getInstance(method, "DOM");
            c14n.init(null);
            byte[] octets = data == doc ? serialize(doc, false).getBytes(StandardCharsets.UTF_8)
                : objectContent((Element) data);
            InputStream in = ((OctetStreamData) c14n.transform(new OctetStreamData(new ByteArrayInputStream(octets)), null)).getOctetStream();
            byte[] canonical = in.readAllBytes();
            fireTransform(method);
            if (!this.suppressEvents && this.events != null) {
                TextBuffer digestUri = new TextBuffer();
                mapDigestUri("SHA256", digestUri);
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(canonical);
                this.events.logInfo("", digestUri.getText(), Base64.getEncoder().encodeToString(digest));
            }
            String text = new String(canonical, StandardCharsets.UTF_8);
            if (this.outputFile.length() > 0) {
                writeFile(this.outputFile, canonical, this.overwrite);
            }
            if (!this.suppressEvents && this.events != null) {
                this.events.flush();
            }
            return text;
        } catch (AsnException e) {
            fireError(e.getCode(), e.getMessage());
            throw e;
        } catch (Exception e) {
            fireError(303, AsnException.describe(e));
            throw new AsnException(e, 303, "Could not transform the XML: " + AsnException.describe(e));
        }
    }

    // the children of a ds:Object as a document of their own (the first element child)
    private static byte[] objectContent(Element object) throws Exception {
        for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return serialize(child, true).getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new AsnException(102, "The signature Object holds no element.");
    }

    private void fireTransform(String algorithm) {
        if (!this.suppressEvents && this.events != null) {
            this.events.logFailure(this.inputFile, "/", algorithm, "");
        }
    }

    private void fireError(int code, String message) {
        if (!this.suppressEvents && this.events != null) {
            this.events.logStatus(code, message);
        }
    }

    // ---------------------------------------------------------------- DOM helpers of the XML security engines

    /** A namespace-aware DOM of the text; DOCTYPEs are refused. */
    static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    /** The node as XML text, with or without an XML declaration. */
    static String serialize(Node node, boolean omitDeclaration) throws Exception {
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    static String readFile(String fileName) throws AsnException {
        try {
            return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AsnException(e, 303, "Could not read the file \"" + fileName + "\": " + AsnException.describe(e));
        }
    }

    static void writeFile(String fileName, byte[] data, boolean overwrite) throws AsnException {
        if (!overwrite && new File(fileName).exists()) {
            throw new AsnException(111, "OutputFile already exists and Overwrite is False.");
        }
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(data);
        } catch (IOException e) {
            throw new AsnException(e, 607, "Failed to write XML to file \"" + fileName + "\": " + AsnException.describe(e));
        }
    }
}
