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
  
  public abstract CoreException getResult()
    throws CoreException;
}
