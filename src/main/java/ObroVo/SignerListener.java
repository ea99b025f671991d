package ObroVo;

/**
 * Receives the events of an XML signature component: signature and reference details, key info,
 * elements, digests and transforms met, URIs to resolve, results, status, log lines and the end
 * of the run.
 */
public interface SignerListener {
    void onSignatureInfo(String signatureId, String signatureAlgorithm, int referenceCount, String canonicalization);

    void onReference(String uri, String digestAlgorithm, String digestValue);

    void onComplete();

    void onSignatureResult(String signatureId, String signatureAlgorithm, int result, String message);

    void onError(int code, String message);

    void onResolveUri(String uri, String nodePath);

    void onKeyInfo(String keyName, String uri, String algorithm, String data);

    void onElement(String prefix, String uri, String name);

    void onDigest(String uri, String algorithm, String digestValue);

    void onStatus(String message);

    void onTransform(String source, String nodePath, String algorithm, String data);

    void onLog(int level, String message, int line, String text, String code, String category, String data, int severity);
}
