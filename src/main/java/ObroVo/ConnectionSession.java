package ObroVo;

/**
 * A connection session interface for sending requests and receiving results. 
 */

public interface ConnectionSession {
	/**
	 * Get the connection which is used in the session.
	 * @return connection definition
	 */
	public MetadataSource getSession();
	/**
	 * Get the transaction isolation level for this connection.
	 * @return transaction isolation level.
	 */
	public int getIsolationLevel();
	/**
	 * Set the transaction isolation level for this connection.
	 * @param level transaction isolation level.
	 */
	public void setIsolationLevel(int level);
	/**
	 * Determine if the connection is auto commit mode.
	 * @return auto commit value.
	 */
	public boolean isAutoCommit();
	/**
	 * Set the auto commit value for this connection.
	 * @param autoCommit auto commit value.
	 */
	public void setAutoCommit(boolean autoCommit);
	/**
	 * Get the protocol request of the session.
	 * @return a protocol request.
	 */
	public ProtocolRequest getRequest();
	/**
	 * Set a protocol request.
	 * @param req a protocol request .
	 */
	public void setRequest(ProtocolRequest req);
	/**
	 * Get the options for the session.
	 * @return the session options
	 */
	public EmptyList getOptions();
	/**
	 * Set the options.
	 * @param opts the session options.
	 */
	public void setOptions(EmptyList opts);	
	/**
	 * Close a session.
	 * @throws Exception thrown if there is an error closing the session.
	 */
	public void close() throws Exception;
	/**
	 * Determine if the session is closed.
	 * @return true if the session is closed; otherwise, false.
	 */
	public boolean isClosed();
	/**
	 * Set a session property by specified name and value.
	 * @param name the property name of the value.
	 * @param value the property value.
	 */
	public void setProperty(String name, String value);
}
