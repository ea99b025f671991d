package ObroVo;

import java.util.Vector;

/* Special handler for Identity columns. Wraps up the last SCOPE_IDENTITY() call as a fetch result set. */
class IdentityFetchStatement extends CrmBaseStatement
{
	private boolean hasIdentity = false;

	@Override
	protected void fetchIdentity ()  throws Exception
	{
		// get the identity values now at the point when we can access
		// the connection/session object

			hasIdentity = connection.getGeneratedKeyInfo() != null;
	}

	@Override
	protected ColumnAlterSpec createResult ()  throws Exception
	{
		if (hasIdentity)
		{
			// wrap the identity value as a result set
			IdentityResultBuilder s = new IdentityResultBuilder();
			s.setConnection(connection);
			s.setRequest(request);
			s.setRowCount(1);
			s.build();

			// create the result
			return s.getResult();
		}
		else
		{
			CursorFactory msg = new CursorFactory(connection, null);
			ColumnMetadata[] meta = new ColumnMetadata[0];
			Vector rows = new Vector();
			return msg.setData(meta, rows).build();
		}
	}
}
