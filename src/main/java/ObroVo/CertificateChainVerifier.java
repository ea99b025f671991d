/*
 * Checks an end certificate against a list of CA certificates. A self-signed certificate must
 * exactly match a listed one; any other must chain to a self-signed listed root through the listed
 * intermediates. Once the chain is built, each HTTP or HTTPS CRL distribution point in the
 * certificate is downloaded, verified with the issuer's key and searched for the certificate.
 * Failures surface as AsnException code 690. A null certificate or an empty CA list returns with
 * no check at all.
 */
package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

class CertificateChainVerifier {

    public static void verify(Certificate certificate, Vector caCertificates) throws AsnException {
        if (certificate == null) {
            return;
        } else if (caCertificates.size() == 0) {
            return;
        } else if (certificate.getValidityStatus() != 0) {
            throw new AsnException(690, "The certificate is expired.");
        } else {
            // A self-signed certificate skips chain building and passes only if its X509 form
            // equals one of the listed CA certificates.
            if (isSelfSigned(certificate)) {
                for(int i = 0; i < caCertificates.size(); ++i) {
                    if (((Certificate)caCertificates.get(i)).getX509Certificate().equals(certificate.getX509Certificate())) {
                        return;
                    }
                }
                throw new AsnException(690, "The self-signed certificate is not trusted.");
            } else {
                Vector rootCertificates = new Vector();
                Vector intermediateCertificates = new Vector();
                int i = 0;

                // Sorts each CA into roots (self-signed) or intermediates. When the list is used
                // up, it builds the chain and checks revocation with the issuer key that the chain
                // yields. For example, one root plus one intermediate gives one trust anchor and
                // one store entry.
                while(true) {
                    if (i >= caCertificates.size()) {
                        PublicKey issuerKey = buildChain(certificate, rootCertificates, intermediateCertificates);
                        checkRevocation(certificate, issuerKey);
                        break;
                    }

                    Certificate ca = (Certificate)caCertificates.get(i);
                    if (isSelfSigned(ca)) {
                        rootCertificates.add(caCertificates.get(i));
                    } else {
                        intermediateCertificates.add(caCertificates.get(i));
                    }

                    ++i;
                }
            }

        }
    }

    /**
     * checkRevocation passes ISO-8859-1, which maps each byte to one char, so re-encoding the
     * string gives back the original response bytes.
     */
    private static String fetch(String url, String charset, int timeout) throws IOException {
        WebClient client = new WebClient(null, new Object());
        client.setTimeout(timeout);
        client.get(url);
        byte[] data = client.getResponseBytes();
        return new String(data, charset);
    }

    /**
     * Counts as self-signed when the certificate's signature verifies with its own public key. Any
     * exception, including a bad signature, gives false.
     */
    private static boolean isSelfSigned(Certificate certificate) {
        try {
            certificate.getX509Certificate().verify(certificate.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Returns the public key of the certificate's issuer in the chain built.
    private static PublicKey buildChain(Certificate certificate, Vector trustedCertificates, Vector intermediateCertificates) throws AsnException {
        // The selector pins the target to exactly this certificate. PKIX revocation checking is
        // turned off below because checkRevocation reads the CRLs itself afterwards.
        X509CertSelector selector = new X509CertSelector();
        selector.setCertificate(certificate.getX509Certificate());
        HashSet anchors = new HashSet();

        for(int i = 0; i < trustedCertificates.size(); ++i) {
            anchors.add(new TrustAnchor(((Certificate)trustedCertificates.get(i)).getX509Certificate(), null));
        }

        HashSet intermediates = new HashSet();

        for(int i = 0; i < intermediateCertificates.size(); ++i) {
            intermediates.add(((Certificate)intermediateCertificates.get(i)).getX509Certificate());
        }

        try {
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, selector);
            parameters.setRevocationEnabled(false);
            CollectionCertStoreParameters storeParameters = new CollectionCertStoreParameters(intermediates);
            CertStore store = CertStore.getInstance("Collection", storeParameters);
            parameters.addCertStore(store);
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult)builder.build(parameters);
            if (result == null) {
                throw new AsnException(690, "Faile to build certificate chain.");
            }
            List path = result.getCertPath().getCertificates();
            // The built path starts with the target, so index 1 is its issuer. When the path holds
            // only the target, the issuer is the trust anchor. For example, a target signed
            // directly by a root gives a one-element path and the root's key.
            return path.size() > 1 ? ((X509Certificate)path.get(1)).getPublicKey() : result.getTrustAnchor().getTrustedCert().getPublicKey();
        } catch (Exception e) {
            // Every builder failure, including when no valid path exists, is rethrown with code
            // 690 and a description of the cause.
            throw new AsnException(690, AsnException.describe(e));
        }
    }

    private static void checkRevocation(Certificate certificate, PublicKey issuerKey) throws AsnException {
        try {
            X509Certificate x509 = certificate.getX509Certificate();
            Vector urls = getCrlUrls(certificate);

            for(int i = 0; i < urls.size(); ++i) {
                String url = ((String)urls.get(i)).trim();
                // Only HTTP and HTTPS distribution points are fetched; other schemes are skipped
                // without error.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    String crlData = fetch(url, "ISO-8859-1", 0);
                    ByteArrayInputStream stream = new ByteArrayInputStream(crlData.getBytes("ISO-8859-1"));
                    X509CRL crl = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(stream);
                    crl.verify(issuerKey);
                    if (crl.isRevoked(x509)) {
                        throw new AsnException(690, "The certificate is revoked by CRL:" + url);
                    }
                }
            }
        } catch (AsnException e) {
            throw e;
        } catch (Exception e) {
            throw new AsnException(690, "Failed to verify CRL.");
        }

    }

    // Reads the URLs from the CRL distribution points extension (OID 2.5.29.31).
    private static Vector getCrlUrls(Certificate certificate) {
        Vector urls = new Vector();
        byte[] extension = certificate.getExtensionValue("2.5.29.31");
        // A missing or empty extension gives an empty list, so checkRevocation then checks
        // nothing.
        if (extension != null && extension.length != 0) {
            BitWriter element = new BitWriter(extension);
            element.parse();
            DistributionPointList points = new DistributionPointList();
            points.decode(element.getContent(), 0);

            for(int i = 0; i < points.size(); ++i) {
                DistributionPoint point = (DistributionPoint)points.get(i);
                urls.add(point.url);
            }

            return urls;
        } else {
            return urls;
        }
    }
}
