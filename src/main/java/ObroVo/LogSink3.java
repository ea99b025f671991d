/*
 * Receives log messages, either as plain severity and text or with detailed trace context.
 */
package ObroVo;

public interface LogSink3 {
	void log(int severity, String msg);
	void logDetailed(int traceFlags, String path, String correlationName, int correlationId, int contextId, int tcpConnection, String msg, boolean overrideMaxDataLength);
}
