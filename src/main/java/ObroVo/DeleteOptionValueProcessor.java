/*
 * Deletes one option value, either from a global option set or from an entity attribute's option
 * set, through a SOAP Execute call. execute checks the required inputs, builds the request XML
 * with buildRequestXml and sends it through a SoapConnection whose parser is built around this
 * object. The parsed results arrive in accept, which writes success or error details into the
 * operation context and completes the request.
 */
package ObroVo;

import java.util.ArrayList;

public class DeleteOptionValueProcessor extends BaseCrmRequest implements EntityConsumer, Executable
{

	@Override
	public String getText() 
	{
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2
	{
		// The option value is always required. A non-empty entitySet switches the required name
		// from logicalName to schemaName, matching the two branches in buildRequestXml.
		AttributeNames.requireValue(AttributeNames.optionSetInt, context.getInputParams());
		if(!StringUtils.isNullOrEmpty(context.getStringParam(AttributeNames.entitySet)))
			AttributeNames.requireValue(AttributeNames.schemaName, context.getInputParams());
		else
			AttributeNames.requireValue(AttributeNames.logicalName, context.getInputParams());
		
		// initialize runs only after validation, so a missing input fails before any setup.
		initialize(context);
		
		try
		{
			SoapConnection factory = createService();
			String soapRequest = buildRequestXml(context);
	
			// setHeader sends with the Execute action to the organization service path under the
			// configured CRM URL.
			factory.setHeader(this.settings.getProperty(AttributeNames.crmUrl) + "/XRMServices/2011/Organization.svc", soapRequest);
		}
		catch(Exception ex)
		{
			// Any failure inside the try, including ConnectorException2, is rethrown as a
			// CoreException that carries only the message text.
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(ex), new Object[0]);
		}	
	}

	@Override
	public void accept(Object obj) throws ConnectorException2
	{
		// Only entries named DeleteOptionValue are used, and each such entry completes the
		// request.
		ArrayList<OperationResult> responses = (ArrayList<OperationResult>) obj;
		
		for(int i = 0 ; i < responses.size() ; i++)
		{
			OperationResult response = responses.get(i);
			
			if(StringUtils.isEqual(response.requestName, "DeleteOptionValue"))
			{
				if(response.success)
					context.setStringParam("success", "true");
				else
				{
					// A failure also copies the error code and message into the context.
					context.setStringParam("success", "false");
					context.setStringParam("errorcode", response.errorCode);
					context.setStringParam("errormessage", response.errorMessage);
				}
				context.completeRequest();
			}
		}
		
	}

	protected SoapConnection createService() throws ConnectorException2
	{
		return SoapConnection.create(this.settings, createServiceFactory(), this.connection);
	}
	
	protected XmlParserBase createServiceFactory()
	{
		// The parser is built around this object, which implements EntityConsumer.
		return XmlParserBase.createExecuteMultipleResponseParser(this);
	}
	
	private String buildRequestXml(OperationContext context) throws ConnectorException2
	{
		String soapRequest; 
		String key = context.getStringParam(AttributeNames.entitySet);
		
		// Without entitySet the request targets a global option set: {0} is the option set name
		// from logicalName and {1} is the value. So logicalName "color" with value "3" gives
		// OptionSetName color and Value 3, and the publish template then gets the name, the
		// content and "optionset".
		if(StringUtils.isNullOrEmpty(key))
		{
			key = context.getStringParam(AttributeNames.logicalName);
			String optionValue = context.getStringParam(AttributeNames.optionSetInt);
			
			String contentTemplate = "<c:OrganizationRequest i:type=\"a:DeleteOptionValueRequest\">\n" +
	        		"                <a:Parameters>\n" +
	        		"                  <a:KeyValuePairOfstringanyType>\n" +
	        		"                    <b:key>Value</b:key>\n" +
	        		"                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n" +
	        		"                  </a:KeyValuePairOfstringanyType>\n" +
	        		"                  <a:KeyValuePairOfstringanyType>\n" +
	        		"                    <b:key>OptionSetName</b:key>\n" +
	        		"                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n" +
	        		"                  </a:KeyValuePairOfstringanyType>\n" +
	        		"                </a:Parameters>\n" +
	        		"                <a:RequestId i:nil=\"true\" />\n" +
	        		"                <a:RequestName>DeleteOptionValue</a:RequestName>\n" +
	        		"              </c:OrganizationRequest>\n";
			
			String content = StringUtils.format(contentTemplate, 
				new String[]
				{
		        	key,
		        	optionValue 
		        });
			
	    	soapRequest = StringUtils.format(this.publishXmlTemplate,
	    		new String[]
	    		{
	    			key,
	    			content,
	    			"optionset"
	    		});
		}
		else
		{
			// With entitySet, the key is the entity, schemaName fills AttributeLogicalName as {1}
			// and the value is {2}; the publish template gets "entity" as its third argument.
			String attribute = context.getStringParam(AttributeNames.schemaName);
			String optionValue = context.getStringParam(AttributeNames.optionSetInt);
			
			String contentTemplate = "<c:OrganizationRequest i:type=\"a:DeleteOptionValueRequest\">\n" +
	        		"                <a:Parameters>\n" +
	        		"                  <a:KeyValuePairOfstringanyType>\n" +
	        		"                    <b:key>Value</b:key>\n" +
	        		"                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
	        		"                  </a:KeyValuePairOfstringanyType>\n" +
	        		"                  <a:KeyValuePairOfstringanyType>\n" +
	        		"                    <b:key>EntityLogicalName</b:key>\n" +
	        		"                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n" +
	        		"                  </a:KeyValuePairOfstringanyType>\n" +
	        		"                  <a:KeyValuePairOfstringanyType>\n" +
	        		"                    <b:key>AttributeLogicalName</b:key>\n" +
	        		"                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n" +
	        		"                  </a:KeyValuePairOfstringanyType>\n" +
	        		"                </a:Parameters>\n" +
	        		"                <a:RequestId i:nil=\"true\" />\n" +
	        		"                <a:RequestName>DeleteOptionValue</a:RequestName>\n" +
	        		"              </c:OrganizationRequest>\n";
			
			String content = StringUtils.format(contentTemplate, 
				new String[]
				{
		        	key,
		        	attribute,
		        	optionValue 
		        });
			
	    	soapRequest = StringUtils.format(this.publishXmlTemplate,
	    		new String[]
	    		{
	    			key,
	    			content,
	    			"entity"
	    		});
		}

		return soapRequest;
	}
}
