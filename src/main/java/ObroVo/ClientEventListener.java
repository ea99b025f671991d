package ObroVo;

/**
 * Receives the events of an S3Client: credentials and authentication, status, log and info
 * text, response headers, redirects, connection and request information, progress and data.
 */
interface ClientEventListener
{
    void onCredentialsNeeded(String userName, String password, String realm, String interactive);

    void onAuthTypeChanged(int authType);

    void onStatusText(int id, String text);

    void onHeader(String key, String value);

    void onNotice(String message, String details);

    void onLogText(String message);

    void onConnectionClosed(int connectionId);

    void onRedirect(byte[] data, String redirectUrl, String method, String header, boolean[] reserved);

    void onConnectionInfo(String host, String service, String connectionString, long connectionId,
                  String error, String sessionId, String sslCN, String sepg,
                  String skipErrorFlag, boolean isComplete, boolean isLen);

    void onRequestInfo(int len, String userData, String operation, long cert,
                  String content, String remoteIP, String localIP);

    void onInfoText(int code, String message, String details);

    void onResetRequest(int resetFlag, int secondsToReset, boolean[] reason);

    void onServerKey(String address, String pubKey);

    void onProgress(int resultID, long startTime, long endTime, int byteCount);

    void onDataBlock(int id, long position, int length, byte[] data);
}
