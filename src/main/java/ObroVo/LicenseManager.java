package ObroVo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;

/*
 * Licence checks of the driver (getRTK/checkRTK), the connection test of the UI, the remoting
 * service and the console activator (LicenseActivator extends it). This build holds no licence
 * store, ships none of the key routines of the licensing scheme and contacts no licence server:
 * every lookup and every check refuses, so each caller takes its "not licensed" branch for
 * every key. Nothing here makes or accepts a key.
 */
public class LicenseManager
{
	/** The code given for every key and every lookup: no valid licence. */
	protected static final int NOT_LICENSED = 1;

	private static final String NO_LICENSE = "No valid license is installed.";

	/** The result of the last lookup, reported by getRegistryValue; null before any lookup. */
	private static String lastResult = null;

	private static void refuse(int[] info)
	{
		if (info != null && info.length > 0) {
			info[0] = NOT_LICENSED;
		}
		lastResult = NO_LICENSE;
	}

	/** Forgets the result of the last lookup, so that the next one starts afresh. */
	public static void clearLicensePath()
	{
		lastResult = null;
	}

	public static String getRegistryValue()
	{
		return lastResult;
	}

	/** The licence string of the product: none is found. info[0] gets the refusal code. */
	public static String getLicenseString(int productId, Class<?> caller, int[] info)
	{
		refuse(info);
		return null;
	}

	/** Verifies the installed licence after activation: it never verifies, and throws. */
	public static String getLicenseString(int productId, Class<?> caller, int[] info, String[] license, boolean quiet, int[] detail)
		throws ConnectorException2
	{
		refuse(info);
		throw new ConnectorException2("LicenseException", NO_LICENSE);
	}

	/** Checks a runtime key: returns NOT_LICENSED for every key, never 0. */
	public static int checkLicenseCode(int productId, Class<?> caller, String key)
	{
		refuse(null);
		return NOT_LICENSED;
	}

	public static boolean isValidKey(String key)
	{
		return false;
	}

	/** Verifies a runtime key: refuses every key by throwing. */
	public static void verify(int productId, Class<?> caller, String key, int[] info) throws ConnectorException2
	{
		refuse(info);
		throw new ConnectorException2("LicenseException", NO_LICENSE);
	}

	/** Loads the licence of a service: none is loaded, so licensed[0] stays 0. */
	public static void loadLicense(int productId, Class<?> caller, Object licenseData, int[] licensed)
	{
		if (licensed != null && licensed.length > 0) {
			licensed[0] = 0;
		}
		lastResult = NO_LICENSE;
	}

	/** An id of this machine for the activation request: a digest of its host name and hardware addresses. */
	public static String getNodeId()
	{
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(InetAddress.getLocalHost().getHostName().getBytes("UTF-8"));
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while (nics != null && nics.hasMoreElements()) {
				byte[] mac = nics.nextElement().getHardwareAddress();
				if (mac != null) {
					digest.update(mac);
				}
			}
			byte[] hash = digest.digest();
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				id.append(String.format("%02X", hash[i] & 0xff));
			}
			return id.toString();
		}
		catch (Exception ex) {
			return "";
		}
	}

	/** The key material routine of the licensing scheme is not part of this build. */
	protected static void decodeKey(byte[] key, byte first, byte second)
	{
		throw new UnsupportedOperationException("Product keys cannot be checked by this build.");
	}

	/** The key transform of the licensing scheme is not part of this build. */
	protected static void transformBytes(byte[] data, int offset)
	{
		throw new UnsupportedOperationException("Product keys cannot be checked by this build.");
	}

	/** Validates a product key: returns NOT_LICENSED for every key, never 0. */
	protected static int validateKey(byte[] key, byte[] extra, byte[] suffix, byte[] material)
	{
		return NOT_LICENSED;
	}
}
