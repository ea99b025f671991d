/*
 * Creates a SecureConnection configured with fixed defaults and serves as its record listener,
 * relaying each notification to an optional SecureListener. convertString forwards to the
 * connection's config call and turns its checked AsnException into an unchecked
 * ProviderRuntimeException. The connection is built once in the constructor and kept for the
 * object's lifetime.
 */
package ObroVo;

public class SecureCrmDriver implements RecordListener
{
	private SecureConnection connection = null;

	/**
	 * May be null; every notify method then returns without doing anything.
	 */
	private SecureListener listener = null;

	public SecureCrmDriver()
	{
		this(null);
	}

	public SecureCrmDriver(SecureListener secureListener)
	{
		this(secureListener, null);
	}

	/**
	 * A null handle makes this driver act as the handle given to the connection.
	 */
	public SecureCrmDriver(SecureListener secureListener, Object handle)
	{
		this.listener = secureListener;

		{
			try
			{
				connection = new SecureConnection(this, (handle == null) ? this : handle);

				// The initializing flag is set before the default setters, including the "3DES"
				// and "SHA256" algorithm names and certificate validation on, and is cleared after
				// them.
				connection.initializing = true;
				connection.setActive(false);
				connection.setAuthMode(0);
				connection.setHost("");
				connection.setUser("");
				connection.setPassword("");
				connection.setEncryptionAlgorithm("3DES");
				connection.setCertStore("");
				connection.setCertStoreType(0);
				connection.setValidateCertificate(true);
				connection.setKeepAlive(false);
				connection.setCertSubject("");
				connection.setCertPassword("");
				connection.setPort(0);
				connection.setProxyServer("");
				connection.setProxyUser("");
				connection.setProxyPassword("");
				connection.setLocalHost("");
				connection.setProxyPort(0);
				connection.setHashAlgorithm("SHA256");
				connection.setProxyAuthScheme(0);
				connection.setRetryCount(3);
				connection.setTargetPath("");
				connection.setTimeout(60);
			}
			catch (AsnException e)
			{
			}

			// Runs after the empty catch, so the flag is cleared even if a setter throws; setters
			// after the one that threw are skipped.
			connection.initializing = false;
		}
	}

	/**
	 * Returns what the connection's config call gives for the value; an AsnException surfaces as
	 * ProviderRuntimeException.
	 */
	public String convertString(String value)
	{
		String sig = null;

		try
		{
			sig = connection.config(value);
		}
		catch (AsnException e)
		{
			throw new ProviderRuntimeException(e);
		}

		return sig;
	}

	/**
	 * This and each notify method below passes its arguments unchanged to the listener method of
	 * the same shape, only when a listener is set.
	 */
	@Override
	public void notifyTableName(String name, int type, String description)
	{
		if (listener != null)
			listener.onTableName(name, type, description);
	}

	@Override
	public void notifyProgressCount(int count)
	{
		if (listener != null)
			listener.onProgressCount(count);
	}

	@Override
	public void notifyNamedValue(int index, String key)
	{
		if (listener != null)
			listener.onNamedValue(index, key);
	}

	@Override
	public void notifyStatusText(String statusText)
	{
		if (listener != null)
			listener.onStatusText(statusText);
	}

	@Override
	public void notifyCode(int code, String data)
	{
		if (listener != null)
			listener.onCode(code, data);
	}

	@Override
	public void notifyByteArray(byte[] certBytes, String keyString, String passwordString, String pathString, boolean[] buffer)
	{
		if (listener != null)
			listener.onByteArray(certBytes, keyString, passwordString, pathString, buffer);
	}

	@Override
	public void notifyMessageText(String text)
	{
		if (listener != null)
			listener.onMessageText(text);
	}

	@Override
	public void notifyCount(int count)
	{
		if (listener != null)
			listener.onCount(count);
	}

	@Override
	public void notifyChunk(int index, long position, int length, byte[] data)
	{
		if (listener != null)
			listener.onChunk(index, position, length, data);
	}
}
