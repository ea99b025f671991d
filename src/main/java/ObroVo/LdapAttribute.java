package ObroVo;

import java.nio.charset.StandardCharsets;

/**
 * One value of an LDAP attribute: the attribute name (empty for a further value of the attribute
 * before it), the value as bytes or as text, and the modify operation (0 add, 1 delete,
 * 2 replace). The value sent for the Active Directory password attribute unicodePwd is the text
 * in double quotes in UTF-16LE, as that server requires; every other value is sent as it is.
 */
public class LdapAttribute {
	private final String name;
	private String text;
	private byte[] value;
	private final int modOperation;
	private LdapClient client;

	public LdapAttribute(LdapClient client, String name, byte[] value, int modOperation) {
		this.client = client;
		this.name = name == null ? "" : name;
		this.value = value == null ? TcpClient.EMPTY_BYTES : value;
		this.modOperation = modOperation;
	}

	public String getName() {
		return name;
	}

	/** The value given as text, or null when it was given as bytes. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setValue(byte[] value) {
		this.value = value == null ? TcpClient.EMPTY_BYTES : value;
	}

	public void setClient(LdapClient client) {
		this.client = client;
	}

	public int getModOperation() {
		return modOperation;
	}

	/** The value as stored. */
	public byte[] getRawValue() {
		return value;
	}

	/** The value as it is sent to the server. */
	public byte[] getValue() {
		if (name.equalsIgnoreCase("unicodePwd") && value.length > 0) {
			String password = client != null ? client.decodeString(value) : new String(value, StandardCharsets.UTF_8);
			if (!password.startsWith("\""))
				return ("\"" + password + "\"").getBytes(StandardCharsets.UTF_16LE);
		}
		return value;
	}
}
