package ObroVo;

/**
 * Receives what a PFX builder reads from or writes to a store: a key (PKCS#8) or a whole store,
 * the certificates that belong to it, and errors, each with the alias and the certificate subject
 * that it belongs to.
 */
interface PublishCallback {
  void onResponse(byte[] keyData, String keyId, String certId, String keyAlgorithm, int index, int total);

  void onResponseRange(byte[] certData, String keyId, String certId, String keyAlgorithm, boolean last);

  void onError(int typeCode, String keyId, String certId);
}
