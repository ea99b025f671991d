package ObroVo;

abstract class AbstractWrapper
  extends BaseComponent
  implements DelegateListener
{
  protected EndpointDescriptor delegate;
  
  protected AbstractWrapper(EndpointDescriptor paramEndpointDescriptor)
  {
    this.delegate = paramEndpointDescriptor;
  }
  
  public abstract ConnectorException2 getResult()
    throws ConnectorException2;
}
