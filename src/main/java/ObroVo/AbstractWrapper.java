/*
 * Abstract response handler that keeps the XmlParserBase given at construction for subclasses,
 * which supply getResult.
 */
package ObroVo;

abstract class AbstractWrapper
  extends BaseComponent
  implements ResponseHandler
{
  protected XmlParserBase delegate;
  
  protected AbstractWrapper(XmlParserBase paramEndpointDescriptor)
  {
    this.delegate = paramEndpointDescriptor;
  }
  
  public abstract ConnectorException2 getResult()
    throws ConnectorException2;
}
