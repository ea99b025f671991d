package ObroVo;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Settings of a provider's remote connection (host, port, user, password, directory, local and
 * remote file, keep-alive, proxy, timeout and retry count) and whether it is active. They are set
 * by setters or through config("Name=Value"), and read through config("Name"). While it is not
 * initializing, each change is reported to the owner as a status event.
 */
public class ProviderConnection {
	public boolean initializing;
	private final ProviderListener owner;
	private final Object handle;
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	public ProviderConnection(ProviderListener owner, Object handle) {
		this.owner = owner;
		this.handle = handle;
		for (String name : new String[] { "Active", "Host", "User", "Password", "Directory", "Port", "KeepAlive", "ProxyServer",
				"ProxyUser", "ProxyPassword", "LocalFile", "Timeout", "RetryCount", "RemoteFile" }) {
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
			owner.notifyStatus(0, name + "=" + (name.toLowerCase().contains("password") ? "***" : value));
		}
	}

	private static int checkRange(String name, int value, int min, int max) {
		if (value < min || value > max) {
			throw new AsnException(102, "The value of " + name + " is out of range: " + value);
		}
		return value;
	}

	public boolean isActive() { return StringUtils.toBoolean(settings.get("active"), false); }
	public void setActive(boolean active) { set("Active", String.valueOf(active)); }
	public void setHost(String host) { set("Host", host); }
	public void setUser(String user) { set("User", user); }
	public void setPassword(String password) { set("Password", password); }
	public void setDirectory(String directory) { set("Directory", directory); }
	public void setPort(int port) { set("Port", String.valueOf(checkRange("Port", port, 0, 65535))); }
	public void setKeepAlive(boolean keepAlive) { set("KeepAlive", String.valueOf(keepAlive)); }
	public void setProxyServer(String server) { set("ProxyServer", server); }
	public void setProxyUser(String user) { set("ProxyUser", user); }
	public void setProxyPassword(String password) { set("ProxyPassword", password); }
	public void setLocalFile(String file) { set("LocalFile", file); }
	public void setRemoteFile(String file) { set("RemoteFile", file); }
	public void setTimeout(int seconds) { set("Timeout", String.valueOf(checkRange("Timeout", seconds, 0, Integer.MAX_VALUE))); }
	public void setRetryCount(int count) { set("RetryCount", String.valueOf(checkRange("RetryCount", count, 0, Integer.MAX_VALUE))); }
}
