/*
 * Writes an operation context by delegating to writeWith with a new OAuthSettings on each call.
 */
package ObroVo;

public class XmlEnvelopeWriter extends XmlWriterBase
{

  public XmlEnvelopeWriter()
  {
  }

  @Override
  public void write(OperationContext context)
    throws ConnectorException2
  {
    writeWith(context, new OAuthSettings());
  }
}
