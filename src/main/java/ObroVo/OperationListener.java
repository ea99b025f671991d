/*
 * Callback interface for operation events: messages, status, warnings, logs, progress, headers,
 * entries, details, items, flag checks, raw data chunks with position and length, and an end code.
 */
package ObroVo;

import java.util.EventListener;

public interface OperationListener extends EventListener 
{
	void fireMessage (int code, String message);
	void fireEntry (String name, int code, String value);
	void fireStatus (int code, String message);
	void fireProgress (int value);
	void fireWarning (int code, String message);
	void fireHeader (String name, String value);
	void fireLog (int level, String message, String data);
	void fireCheck (String name, boolean[] flags);
	void fireItem (String name, String type, String value, String source, String target, boolean enabled);
	void fireEnd (int code);
	void fireDetail (String name, int code, String value);
	void fireData (int code, long position, int length, byte[] data);
}
