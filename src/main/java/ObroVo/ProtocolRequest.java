/*
 * Request carrying a connection, a fixed type, optional attributes, an id and a label. When no id
 * is supplied, or the supplied one is null or empty, an id is drawn from a process-wide counter
 * shared by all instances.
 */
package ObroVo;

import java.util.Hashtable;

public class ProtocolRequest {
	private QueryExpression connection;
	private final int type;
	private Hashtable<String, Object> attributes;
	private static int counter = 0;
	private static Object counterLock = new Object();
	private String id = "";
	private String label = "";

	public ProtocolRequest(QueryExpression connection, int type) {
		this.connection = connection;
		this.type = type;
		// This constructor has no id parameter, so it always takes the next counter value.
		this.id = generateId();
	}

	public ProtocolRequest(QueryExpression connection, int type, String id) {
		this.connection = connection;
		this.type = type;

		if (id != null && id.length() > 0) {
			this.id = id;
		} else {
			this.id = generateId();
		}
	}

	public ProtocolRequest(QueryExpression connection, int type, String id,
			String label) {
		this.connection = connection;
		this.type = type;
		// The label is stored exactly as given, null included; the other constructors leave it
		// empty.
		this.label = label;

		if (id != null && id.length() > 0) {
			this.id = id;
		} else {
			this.id = generateId();
		}
	}

	public QueryExpression getConnection() {
		return connection;
	}

	public void setConnection(QueryExpression connection) {
		this.connection = connection;
	}

	public int getType() {
		return this.type;
	}

	public void setAttributes(Hashtable<String, Object> attributes) {
		this.attributes = attributes;
	}

	public Hashtable<String, Object> getAttributes() {
		return this.attributes;
	}

	public String getId() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Returns the counter value from before the increment and guards the counter with counterLock.
	 * Trace: with counter at 32767, the call returns "32767" and resets the counter to 0 and then
	 * 1, so the next call returns "1"; "0" appears only on the very first call.
	 */
	private String generateId() {
		synchronized (counterLock) {
			int value = counter;

			if (counter >= 32767) {
				counter = 0;
			}

			counter++;

			return value + "";
		}
	}
}
