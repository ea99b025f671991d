package ObroVo;

/**
 * The events an XML encryption engine reports: errors, status and log lines, a request to
 * overwrite an output file, each element encrypted or decrypted, decrypted data, URIs to resolve
 * and progress.
 */
public interface EncryptorEvents {
    void onError(int code, String message);

    void onStatus(int level, String message);

    void onLog(int level, String message);

    void onFileOverwrite(String fileName, boolean[] overwrite);

    void onElement(String prefix, String uri, String nodePath, String elementName, String message, boolean encrypted);

    void onDecryptedData(byte[] data, String uri, String nodePath, String algorithm, boolean[] keep);

    void onResolve(String uri);

    void onProgress(int direction, long bytesDone, int percentDone, byte[] block);
}
