package ObroVo;

/*
 * The rollback operation: the organization service runs every request on its own and keeps no
 * transaction open, so there is nothing to roll back; running it is reported as an error.
 */
public class RollbackAction extends BaseCrmRequest implements Executable {
	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2 {
		throw CoreExceptions.newError("CoreException",
				"Transactions are not supported: the CRM organization service commits each request on its own.", new Object[0]);
	}
}
