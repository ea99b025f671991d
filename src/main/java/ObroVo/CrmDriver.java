/*
 * Creates a ProviderConnection configured with fixed defaults and acts as its callback sink,
 * relaying each notification to an optional DataListener. Configuration requests go through
 * convertString to the connection's config call, with its checked exception turned into an
 * unchecked one. The connection is built once in the constructor and held for the object's
 * lifetime.
 */
package ObroVo;

public class CrmDriver implements ProviderListener
{
	/**
	 * Created in the constructor and used by convertString; it receives this object as its
	 * listener.
	 */
	private ProviderConnection connection = null;

	/**
	 * May be null, in which case every notification is dropped.
	 */
	private DataListener listener = null;

	/**
	 * Same as passing a null listener and a null handle.
	 */
	public CrmDriver()
	{
		this(null);
	}

	public CrmDriver(DataListener dataListener)
	{
		this(dataListener, null);
	}

	/**
	 * A null handle makes this driver stand in as the handle passed to the connection.
	 */
	public CrmDriver(DataListener dataListener, Object handle)
	{
		this.listener = dataListener;

		{
			try
			{
				connection = new ProviderConnection(this, (handle == null) ? this : handle);

				// The initializing flag is set before the default setters run and cleared after
				// them.
				connection.initializing = true;
				connection.setActive(false);
				connection.setHost("");
				connection.setUser("");
				connection.setPassword("");
				connection.setDirectory("./");
				connection.setPort(0);
				connection.setKeepAlive(false);
				connection.setProxyServer("");
				connection.setProxyUser("");
				connection.setProxyPassword("");
				connection.setLocalFile("");
				connection.setTimeout(60);
				connection.setRetryCount(3);
				connection.setRemoteFile("");
			}
			catch (AsnException e)
			{
			}

			// Runs after the catch, so the flag is cleared even when a setter throws AsnException;
			// any setters after the failing one are skipped, leaving their values unset.
			connection.initializing = false;
		}
	}

	/**
	 * Passes the value to the connection's config call and returns its result; an AsnException is
	 * rethrown wrapped in ProviderRuntimeException, so callers need not declare it.
	 */
	public String convertString(String value)
	{
		String body = null;

		try
		{
			body = connection.config(value);
		}
		catch (AsnException e)
		{
			throw new ProviderRuntimeException(e);
		}

		return body;
	}

	/**
	 * Like every notify method below, this forwards the arguments unchanged to the matching
	 * listener method and does nothing when no listener is set.
	 */
	@Override
	public void notifyTableInfo(String catalog, String schema, String table, String tableType, boolean[] flags, String[] names, boolean[] states, int[] sizes, String[] values)
	{
		if (listener != null)
			listener.onTableInfo(catalog, schema, table, tableType, flags, names, states, sizes, values);
	}

	@Override
	public void notifyProgress(String text, int position)
	{
		if (listener != null)
			listener.onProgress(text, position);
	}

	@Override
	public void notifyColumnInfo(String catalog, String schema, String table, String column, String typeName, int size, String description, String[] options, String defaultValue, int flags)
	{
		if (listener != null)
			listener.onColumnInfo(catalog, schema, table, column, typeName, size, description, options, defaultValue, flags);
	}

	@Override
	public void notifyRowData(int index, String catalog, String schema, String table, String column, String typeName, int size, String value, long length, String description, boolean[] flags)
	{
		if (listener != null)
			listener.onRowData(index, catalog, schema, table, column, typeName, size, value, length, description, flags);
	}

	@Override
	public void notifyStatus(int code, String text)
	{
		if (listener != null)
			listener.onStatus(code, text);
	}

	@Override
	public void notifyMessage(int code, String text, String detail)
	{
		if (listener != null)
			listener.onMessage(code, text, detail);
	}

	@Override
	public void notifyBinary(int index, byte[] data, int length, String name)
	{
		if (listener != null)
			listener.onBinary(index, data, length, name);
	}

	@Override
	public void notifyFileData(byte[] data, String name, String path, String description, boolean[] flags)
	{
		if (listener != null)
			listener.onFileData(data, name, path, description, flags);
	}

	@Override
	public void notifyWarning(String text)
	{
		if (listener != null)
			listener.onWarning(text);
	}

	@Override
	public void notifyKeyList(int count, String[] keys, String catalog, String schema, String table, String name)
	{
		if (listener != null)
			listener.onKeyList(count, keys, catalog, schema, table, name);
	}

	@Override
	public void notifyBlob(int index, String catalog, String schema, String table, String column, String name, long length, byte[] data)
	{
		if (listener != null)
			listener.onBlob(index, catalog, schema, table, column, name, length, data);
	}
}
