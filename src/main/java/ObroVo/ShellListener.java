package ObroVo;

/*
 * The events of an SSH shell session: its output and error streams, the server's host key,
 * the exit status of the shell and errors.
 */
public interface ShellListener
{
	void stdoutReceived(byte[] data);

	void stderrReceived(byte[] data);

	void serverKeyReceived(int keyLength, String hostKeyBase64);

	void statusReceived(int status, String description);

	void errorReceived(int code, String description);
}
