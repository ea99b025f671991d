package ObroVo;

/*
 * The questions an SSH client asks its user during the connection: whether to accept the
 * server's host key, answers to keyboard-interactive prompts and custom authentication
 * challenges; and the notices and log messages it passes on.
 */
public interface AuthCallbacks
{
	/** The challenge in challenge[0] (base64); the response replaces it. */
	void customAuth(String[] challenge);

	/** The answer to the prompt goes in responses[0]. */
	void keyboardInteractive(String name, String instruction, String prompt, String[] responses, boolean echo);

	void logMessage(String message);

	void notice(int alwaysDisplay, String message, String language);

	/** accept[0] says whether the key is accepted; the callback may change it. */
	void serverAuthentication(byte[] hostKey, String fingerprint, String fingerprintAlgorithm, String keyAlgorithm,
			String keyAlgorithmOid, String certificatePath, boolean[] accept);
}
