package ObroVo;

/**
 * One SingleResponse of an OCSP response: the certificate it is about, its status (0 good,
 * 1 revoked, 2 unknown), when and why it was revoked, the update times and the extensions.
 */
class SingleResponse {
  CertId certId;
  int status;
  String revocationTime = "";
  int revocationReason = -1;
  String thisUpdate = "";
  String nextUpdate = "";
  ExtensionList extensions;
}
