/*
 * Sends a SOAP Delete for one record and reports the outcome as string parameters on the request
 * context. execute checks the required settings, then buildSoapBody fills the template from the
 * entity set and id settings. The body goes, with the organization service URL, to a
 * SoapConnection built around a delete-response parser that is given this object. accept turns an
 * OperationResult into success, or into the error code and message, and completes the request. A
 * ConnectorException2 passes through unchanged; any other exception is wrapped as a CoreException
 * carrying its message.
 */
package ObroVo;

public class DeleteRequest extends BaseCrmRequest implements Executable, EntityConsumer {

   /**
    * Placeholder {0} takes the entity set name and {1} the record id, matching the array order in
    * buildSoapBody.
    */
   private static String deleteTemplate = "\n" + "  <soap:Body>\n" +
   "      <Delete xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n" +
   "        <entityName>{0}</entityName>\n" + "        <id>{1}</id>\n" +
   "      </Delete>\n" + "   </soap:Body>\n" + "</soap:Envelope>";

   protected String recordId = "";
   protected String entitySetName = "";

   @Override
   public String getText()
   {
      return "";
   }

   /**
    * execute - delete the specified record.
    */
   @Override
   public void execute( OperationContext pId )
      throws ConnectorException2
   {
      String body;

      initialize( pId );
      // All four settings must be present before any work; buildSoapBody checks the id and entity
      // set again for emptiness.
      AttributeNames.requireValue( AttributeNames.crmUrl, settings );
      AttributeNames.requireValue( "_persist_serverversion", settings );
      AttributeNames.requireValue( AttributeNames.idProperty, settings );
      AttributeNames.requireValue( AttributeNames.entitySet, settings );
      
      // Assemble the request fields
      body = buildSoapBody();

      try
      {
         // Create the XML transport
         XmlParserBase endpoint = createTransport();

         buildResult( endpoint ).setCookie( settings.getProperty( AttributeNames.crmUrl ) +
            "/XRMServices/2011/Organization.svc", body );
      }
      catch ( ConnectorException2 ex )
      {
         // Rethrown as it is so that connector errors are not wrapped a second time by the generic
         // handler below.
         throw ex;
      }
      catch ( Exception ex )
      {
         throw CoreExceptions.newError( "CoreException", 
            ExceptionUtil.getMessage( ex ), new Object[0] );
      }
   }
   
   /**
    * accept - receive the operation result
    */
   @Override
   public void accept( Object obj ) throws ConnectorException2 
   {
      OperationResult result = ( OperationResult ) obj;
      
      // On failure the error code and message are set alongside success=false; completeRequest
      // runs in both cases.
      if ( result.success )
         context.setStringParam( "success", "true" );
      else
      {
         context.setStringParam( "success", "false" );
         context.setStringParam( "errorcode", result.errorCode );
         context.setStringParam( "errormessage", result.errorMessage );
      }     

      context.completeRequest();
   }
   
   /**
    * buildResult - combine the parser with the settings and the connection.
    */
   protected SoapConnection buildResult( XmlParserBase endpoint )
      throws ConnectorException2
   {
      return SoapConnection.create( settings, endpoint, this.connection );
   }

   /**
    * createTransport - create the XML parser for the response
    */
   protected XmlParserBase createTransport() throws ConnectorException2
   {
      return XmlParserBase.createDeleteResponseParser( this );
   }

   /**
    * buildSoapBody - construct the SOAP message body.
    */
   protected String buildSoapBody() throws ConnectorException2  
   { 
      recordId = settings.getProperty( AttributeNames.idProperty );
      
      if ( StringUtils.isNullOrEmpty( recordId ) )
         throw CoreExceptions.newError( "CoreException", 
            "The Id attribute is null or empty", new Object[0] );   
            
      entitySetName = settings.getProperty( AttributeNames.entitySet );
      
      if ( StringUtils.isNullOrEmpty( entitySetName ) )
         throw CoreExceptions.newError( "CoreException", 
            "The EntitySet attribute is null or empty", new Object[0] ); 
            
      return StringUtils.format( deleteTemplate, 
         new String[]{entitySetName, recordId }  );
   }
}
