package ObroVo;

/**
 * Command with empty text that executes a {@link DeviceCredentialRegistrar}.
 * 
 *
 */
public class EmptyValueNode extends CrmCommandBase implements Executable {
	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2 {
		initialize(context);
		DeviceCredentialRegistrar root = new DeviceCredentialRegistrar();
		((CrmExecutor) context).executeWith(root, properties);
	}
}
