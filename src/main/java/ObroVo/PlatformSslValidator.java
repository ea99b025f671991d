package ObroVo;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates server certificates with the platform's PKIX trust manager, against the given trust
 * store or, when it is null, the Java runtime's default trust store.
 */
class PlatformSslValidator implements SslValidator {
  private final X509TrustManager trustManager;

  public PlatformSslValidator(KeyStore trustStore) throws Exception {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(trustStore);
    X509TrustManager found = null;
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        found = (X509TrustManager) manager;
        break;
      }
    }
    if (found == null) {
      throw new AsnException(280, "The platform has no X.509 trust manager.");
    }
    this.trustManager = found;
  }

  @Override
  public boolean isConfigured() {
    return true;
  }

  @Override
  public void validate(ConnectionLogger logger, byte[] certificate, Object session, boolean[] accept) {
    try {
      X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
      // "UNKNOWN": the key exchange is not known here, so no key usage is required for it
      trustManager.checkServerTrusted(new X509Certificate[] { x509 }, "UNKNOWN");
      accept[0] = true;
    } catch (CertificateException ex) {
      accept[0] = false;
      if (logger != null) {
        logger.logFormatted(1, LogCategory.SSL, "The server certificate is not trusted: " + AsnException.describe(ex));
      }
    }
  }
}
