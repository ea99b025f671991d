package ObroVo;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Writes a server's TLS certificate to the connection log: its subject, issuer and SHA-1
 * thumbprint, the accepted server certificate setting and whether the certificate was accepted.
 */
class CertificateTrace {
  static void trace(ConnectionLogger log, String serverCert, byte[] certificate, boolean accepted) {
    if (log == null) {
      return;
    }
    String subject;
    String issuer;
    String thumbprint;
    try {
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(certificate));
      subject = cert.getSubjectX500Principal().getName();
      issuer = cert.getIssuerX500Principal().getName();
      thumbprint = StorageClient.hex(MessageDigest.getInstance("SHA-1").digest(certificate));
    } catch (Exception e) {
      log.logThrowable(4, LogCategory.SSL, e);
      return;
    }
    log.logFormatted(4, LogCategory.SSL, "Server certificate: subject [{0}], issuer [{1}], SHA-1 [{2}], SSLServerCert [{3}], accepted: {4}",
        subject, issuer, thumbprint, serverCert, Boolean.toString(accepted));
  }
}
