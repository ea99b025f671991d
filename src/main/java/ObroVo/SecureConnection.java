package ObroVo;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Settings of a secured remote connection: host, port, local host, target path, user, password and
 * authentication mode, the certificate (store, store type, subject, password) and whether the
 * server's is validated, the encryption and hash algorithms, keep-alive, proxy, timeout and retry
 * count, and whether it is active. They are set by setters or through config("Name=Value"), and
 * read through config("Name"). While it is not initializing, each change is reported to the owner.
 */
public class SecureConnection {
	public boolean initializing;
	private final RecordListener owner;
	private final Object handle;
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	public SecureConnection(RecordListener owner, Object handle) {
		this.owner = owner;
		this.handle = handle;
		for (String name : new String[] { "Active", "AuthMode", "Host", "User", "Password", "EncryptionAlgorithm", "CertStore",
				"CertStoreType", "ValidateCertificate", "KeepAlive", "CertSubject", "CertPassword", "Port", "ProxyServer",
				"ProxyUser", "ProxyPassword", "LocalHost", "ProxyPort", "HashAlgorithm", "ProxyAuthScheme", "RetryCount",
				"TargetPath", "Timeout" }) {
			settings.put(name.toLowerCase(), "");
		}
	}

	public Object getHandle() {
		return handle;
	}

	/** "Name=Value" sets a setting and returns ""; "Name" returns the setting's value. */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim().toLowerCase();
		if (!settings.containsKey(name)) {
			throw new AsnException(101, "Unknown configuration setting: " + name);
		}
		if (eq < 0) {
			return settings.get(name);
		}
		set(name, setting.substring(eq + 1).trim());
		return "";
	}

	private void set(String name, String value) {
		settings.put(name.toLowerCase(), value == null ? "" : value);
		if (!initializing && owner != null) {
			owner.notifyStatusText(name + "=" + (name.toLowerCase().contains("password") ? "***" : value));
		}
	}

	private static int checkRange(String name, int value, int min, int max) {
		if (value < min || value > max) {
			throw new AsnException(102, "The value of " + name + " is out of range: " + value);
		}
		return value;
	}

	/** The encryption algorithms the connection knows. */
	private static String checkAlgorithm(String name, String value, String[] known) {
		for (String k : known) {
			if (k.equalsIgnoreCase(value)) {
				return k;
			}
		}
		throw new AsnException(103, "Unsupported " + name + ": " + value);
	}

	public boolean isActive() { return StringUtils.toBoolean(settings.get("active"), false); }
	public void setActive(boolean active) { set("Active", String.valueOf(active)); }
	public void setAuthMode(int mode) { set("AuthMode", String.valueOf(checkRange("AuthMode", mode, 0, 2))); }
	public void setHost(String host) { set("Host", host); }
	public void setUser(String user) { set("User", user); }
	public void setPassword(String password) { set("Password", password); }
	public void setEncryptionAlgorithm(String algorithm) {
		set("EncryptionAlgorithm", checkAlgorithm("encryption algorithm", algorithm, new String[] { "3DES", "DES", "AES128", "AES192", "AES256", "RC2" }));
	}
	public void setCertStore(String store) { set("CertStore", store); }
	public void setCertStoreType(int type) { set("CertStoreType", String.valueOf(checkRange("CertStoreType", type, 0, 99))); }
	public void setValidateCertificate(boolean validate) { set("ValidateCertificate", String.valueOf(validate)); }
	public void setKeepAlive(boolean keepAlive) { set("KeepAlive", String.valueOf(keepAlive)); }
	public void setCertSubject(String subject) { set("CertSubject", subject); }
	public void setCertPassword(String password) { set("CertPassword", password); }
	public void setPort(int port) { set("Port", String.valueOf(checkRange("Port", port, 0, 65535))); }
	public void setProxyServer(String server) { set("ProxyServer", server); }
	public void setProxyUser(String user) { set("ProxyUser", user); }
	public void setProxyPassword(String password) { set("ProxyPassword", password); }
	public void setLocalHost(String host) { set("LocalHost", host); }
	public void setProxyPort(int port) { set("ProxyPort", String.valueOf(checkRange("ProxyPort", port, 0, 65535))); }
	public void setHashAlgorithm(String algorithm) {
		set("HashAlgorithm", checkAlgorithm("hash algorithm", algorithm, new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5" }));
	}
	public void setProxyAuthScheme(int scheme) { set("ProxyAuthScheme", String.valueOf(checkRange("ProxyAuthScheme", scheme, 0, 3))); }
	public void setRetryCount(int count) { set("RetryCount", String.valueOf(checkRange("RetryCount", count, 0, Integer.MAX_VALUE))); }
	public void setTargetPath(String path) { set("TargetPath", path); }
	public void setTimeout(int seconds) { set("Timeout", String.valueOf(checkRange("Timeout", seconds, 0, Integer.MAX_VALUE))); }
}
