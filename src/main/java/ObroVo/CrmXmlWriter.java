/*
 * Builds the XML fragments of SOAP requests to a CRM organization service from the values of a
 * statement's columns. Each value comes either from a ConnectionProperties2 object or, when that
 * is null, from the bound parameter of the column expression, and the ColumnFilter metadata
 * supplies the target attribute name and data type. buildAttributesFiltered and buildKeyAttributes
 * turn columns into KeyValuePairOfstringanyType elements through buildKeyValuePair, which asks
 * resolveValueType for the type, namespace and inner value. Reference columns are deferred and
 * written through buildReference, while buildParameters and buildRequest produce request
 * parameters and whole state-change requests.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only static builders and no fields, so calls share no state and need no particular order.
 */
public class CrmXmlWriter
{
	/**
	 * Keys maps each alternate-key column to the ordered list of its component columns. The key
	 * column's value is split on "|" and each part is paired with the component column at the same
	 * position. Any key with an empty value makes the whole method return null instead of a
	 * partial element. For example, key columns [a, b] with the value "7|x" yield the pairs a=7
	 * and b=x.
	 */
	public static String buildKeyAttributes(ConnectionProperties2 connectionProperties, ColumnFilter filter, Hashtable columns, Hashtable<String,ArrayList<String>> keys, boolean mapPicklist) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Hashtable enumeration order is unspecified, so the order of the emitted pairs can vary
		// between runs.
		Enumeration keyEnum = keys.keys();
		while (keyEnum.hasMoreElements())
		{
			String key = (String)keyEnum.nextElement();
			ArrayList<String> keyColumns = keys.get(key);
			// Keys that the statement does not set, or that the filter does not know, are skipped
			// without error.
			if (columns.containsKey(key) && filter.hasColumn(key))
			{
				ColumnMetadata column = filter.getColumn(key);
				ColumnExpression c = (ColumnExpression)columns.get(key.toLowerCase());
				String value = "";
				// Without connection properties the value comes from the bound parameter; a
				// NULL-typed parameter or an expression that is not a ParameterInfo leaves the
				// value empty.
				if (connectionProperties == null)
				{					
					ValueExpression valueExpression = c.getValueExpression(); 
					if (valueExpression != null && valueExpression instanceof ParameterInfo)
					{
						BoundParameter parameter = valueExpression.getParameter();
						if (parameter.getDataType() != DataType.NULL)
							value = parameter.getString("");
					}
				}
				else
				{
					// A property named "null:" plus the column name marks an explicit null and
					// turns into an empty string, so both a missing and a null key reach the empty
					// check below.
					value = connectionProperties.getProperty(c.getName());				
					if (value == null)
					{
						if (connectionProperties.getProperty("null:" + c.getName()) != null)
							value = "";
					}
				}
				
				// Returning here abandons any pairs already appended for earlier keys.
				if (StringUtils.isEmpty(value))
					return null;
				
				String[] keyValues = StringUtils.split(value, "|");
				// The number of "|" parts must equal the number of component columns, so "7" for
				// components [a, b] throws.
				if (keyColumns.size() != keyValues.length)
					throw new ConnectorException("CoreException","XXXX");
				for (int i = 0; i < keyValues.length; i++)
				{
					String k = keyColumns.get(i);
					ColumnMetadata keyColumn = filter.getColumn(k);
					String dataSourceColumnName = keyColumn.getProperty("SourceColumnName");
					String dataSourceDataType = keyColumn.getProperty("DataSourceDataType");
					// A component lacking a source name or data type is skipped, but its part of
					// the value is still consumed because i advances.
					if (StringUtils.isEmpty(dataSourceColumnName) || StringUtils.isEmpty(dataSourceDataType))
						continue;
					
					String tmpValue = keyValues[i];
					// Only picklist, status and state components are translated through
					// mapPicklistValue, using the component's Values property.
					if (mapPicklist)
					{
						if (StringUtils.equalsIgnoreCase("picklist",dataSourceDataType) || 
								StringUtils.equalsIgnoreCase("status",dataSourceDataType) ||
								StringUtils.equalsIgnoreCase("state",dataSourceDataType))
							tmpValue = CrmCommandBase.mapPicklistValue(dataSourceColumnName, dataSourceDataType, keyValues[i], keyColumn.getProperty("Values"), null);
					}
					
					// The flag is read from the alternate-key column, not the component. When
					// true, includeNull is false, which changes the datetime format in
					// resolveValueType and also lets a null value through to be written as a nil
					// element.
					String _useIndependentTime = column.getProperty("useIndependentTime");
					if (!StringUtils.isEmpty(_useIndependentTime) && StringUtils.toBoolean(_useIndependentTime,false))
						sb.append(buildKeyValuePair(dataSourceColumnName,dataSourceDataType,tmpValue,null,null,null,false));
					else
					{					
						if (tmpValue != null)
							sb.append(buildKeyValuePair(dataSourceColumnName,dataSourceDataType,tmpValue,null,null,null,true));
					}
				}
			}
		}
		// The b and c prefixes used by the pairs are bound on this wrapper. When no key matched,
		// an empty KeyAttributes element is returned rather than null.
		return StringUtils.format(
				"              "+
				"<a:KeyAttributes xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" xmlns:b=\"http://schemas.microsoft.com/xrm/7.1/Contracts\">\n"+
		        "                 {0}"+
		        "              </a:KeyAttributes>",
		        new String[] {sb.toString()});
	}
	
	/**
	 * Same as buildAttributesFiltered with onlyUnmapped false, so columns with a MappingAttribute
	 * are included.
	 */
	public static String buildAttributes(ConnectionProperties2 connectionProperties, String entityLogicalName, ColumnFilter filter, Hashtable columns, boolean mapPicklist) throws Exception
	{
		return buildAttributesFiltered(connectionProperties,entityLogicalName,filter,columns,mapPicklist,false);		
	}
	
	/**
	 * Emits one pair per column that has a source name and data type, in three groups: plain
	 * attributes first, then lookup, customer and owner references, then partylists. References
	 * are collected by source column name in Hashtables, so several columns sharing one source
	 * name collapse into a single reference. With onlyUnmapped set, columns carrying a
	 * MappingAttribute are left out.
	 */
	public static String buildAttributesFiltered(ConnectionProperties2 connectionProperties, String entityLogicalName, ColumnFilter filter, Hashtable columns, boolean mapPicklist, boolean onlyUnmapped) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		Hashtable lookupsToVerify = new Hashtable();
		Hashtable partylistsToVerify = new Hashtable();
		Enumeration columnEnum = columns.elements();
		while (columnEnum.hasMoreElements())
		{
			ColumnExpression c = (ColumnExpression)columnEnum.nextElement();
			ColumnMetadata column = filter.getColumn(c.getName());
			String dataSourceColumnName = column.getProperty("SourceColumnName");
			String dataSourceDataType = column.getProperty("DataSourceDataType");
			String mappingAttribute = column.getProperty("MappingAttribute");
			// Columns without a source name or data type are not sent at all.
			if (StringUtils.isEmpty(dataSourceColumnName) || StringUtils.isEmpty(dataSourceDataType))
				continue;
			if (onlyUnmapped && !StringUtils.isEmpty(mappingAttribute))
				continue;
			
			// Unlike the parameter path, which starts from "", a property that is absent leaves
			// the value null. A null value omits the attribute, while an explicit "null:" marker
			// gives "" and is sent as a nil element.
			String value = "";
			if (connectionProperties == null)
			{									
				ValueExpression valueExpression = c.getValueExpression();
				if (valueExpression != null && valueExpression instanceof ParameterInfo)
				{
					BoundParameter parameter = valueExpression.getParameter();
					if (parameter.getDataType() != DataType.NULL)
						value = parameter.getString("");
				}								
			}
			else
			{
				value = connectionProperties.getProperty(c.getName());
				if (value == null)
				{
					if (connectionProperties.getProperty("null:" + c.getName()) != null)
						value = "";
				}
			}
			
			// The value read above is not used for references; buildReference later reads the
			// companion _id, _name and _logicalname columns instead.
			if (StringUtils.equalsIgnoreCase(dataSourceDataType, "lookup") ||
					StringUtils.equalsIgnoreCase(dataSourceDataType, "customer") ||
					StringUtils.equalsIgnoreCase(dataSourceDataType, "owner"))
			{
				lookupsToVerify.put(dataSourceColumnName, "");
				continue;
			}
			
			// Partylists are deferred the same way and resolved with plural companion columns.
			if (StringUtils.equalsIgnoreCase(dataSourceDataType, "partylist"))
			{
				partylistsToVerify.put(dataSourceColumnName, "");
				continue;
			}
			
			String tmpValue = value;
			// Any value of a date type that starts with 0001-01-01 is cleared, so it is written as
			// a nil element instead of that date.
			if ((dataSourceDataType.toLowerCase().startsWith("date")) &&
					tmpValue != null && tmpValue.startsWith("0001-01-01"))
				tmpValue = "";
			
			// The raw value, not tmpValue, is mapped, and multipicklist is mapped here though not
			// in buildKeyAttributes.
			if (mapPicklist)
			{
				if (StringUtils.equalsIgnoreCase("picklist",dataSourceDataType) || 
						StringUtils.equalsIgnoreCase("status",dataSourceDataType) ||
						StringUtils.equalsIgnoreCase("state",dataSourceDataType) ||
						StringUtils.equalsIgnoreCase("multipicklist",dataSourceDataType))
					tmpValue = CrmCommandBase.mapPicklistValue(dataSourceColumnName, dataSourceDataType, value, column.getProperty("Values"), null);
			}
			
			// With the flag set, a null value is still written as a nil element and datetimes are
			// formatted without the trailing Z.
			String _useIndependentTime = column.getProperty("useIndependentTime");
			if (!StringUtils.isEmpty(_useIndependentTime) && StringUtils.toBoolean(_useIndependentTime,false))
				sb.append(buildKeyValuePair(dataSourceColumnName,dataSourceDataType,tmpValue,null,null,null,false));
			else
			{
				if (tmpValue != null)
					sb.append(buildKeyValuePair(dataSourceColumnName,dataSourceDataType,tmpValue,null,null,null,true));
			}
		}
		
		// Each distinct reference is resolved only after all plain attributes are written, and an
		// empty result adds nothing.
		Enumeration lookupEnum = lookupsToVerify.keys();
		while (lookupEnum.hasMoreElements())
		{
			String key = (String)lookupEnum.nextElement();
			String lookup = buildReference(connectionProperties, entityLogicalName, filter, columns, key, "reference");
			if (!StringUtils.isEmpty(lookup))
				sb.append(lookup);
		}
		
		// Partylists come last and go through the same builder with the type "partylist".
		Enumeration partylistEnum = partylistsToVerify.keys();
		while (partylistEnum.hasMoreElements())
		{
			String key = (String)partylistEnum.nextElement();
			String partylist = buildReference(connectionProperties, entityLogicalName, filter, columns, key, "partylist");
			if (!StringUtils.isEmpty(partylist))
				sb.append(partylist);
		}		
			
		return sb.toString();
	}

	/**
	 * Reads the indexed paramname, paramtype, paramvalue and paramlogicalname entries, with the
	 * paramname count deciding how many parameters are written. A parameter named RelatedEntities
	 * becomes a collection of entity references built from the relatedid, relatedname and
	 * relatedLogicalname lists. This method needs non-null connection properties.
	 */
	public static String buildParameters(ConnectionProperties2 connectionProperties) throws ConnectorException
	{
		StringBuilder sb = new StringBuilder();		
		
		int paramCount = connectionProperties.getCount("paramname");
		for (int i = 0; i < paramCount; i++)
		{
			String paramName = connectionProperties.getProperty("paramname",i);
			String paramType = connectionProperties.getProperty("paramtype",i);
			// Values are escaped here because this path calls resolveValueType directly and skips
			// the escaping in buildKeyValuePair.
			String paramValue = escapeText(connectionProperties.getProperty("paramvalue",i));
			String paramLogicalName = escapeText(connectionProperties.getProperty("paramlogicalname",i));
			if (StringUtils.equalsIgnoreCase(paramName, "RelatedEntities"))
			{
				StringBuilder sb2 = new StringBuilder();
				// The relatedid count drives the loop, and the name and logical name are taken at
				// the same index j.
				int relatedEntitiesCount = connectionProperties.getCount("relatedid");
				for (int j = 0; j < relatedEntitiesCount; j++)
				{
					String relatedId = escapeText(connectionProperties.getProperty("relatedid",j));
					String relatedName = escapeText(connectionProperties.getProperty("relatedname",j));
					String relatedLogicalName = escapeText(connectionProperties.getProperty("relatedLogicalname",j));
					
					// A related entity without a name gets an explicit nil Name element.
					String relatedEntityNamePart = "<b:Name i:nil=\"true\"/>";
					if (!StringUtils.isEmpty(relatedName))
						relatedEntityNamePart = StringUtils.format("<b:Name>{0}</b:Name>",new String[] {relatedName});						
						
					sb2.append(StringUtils.format(
					        "\n"+
							"                  <b:EntityReference>\n"+
					        "                    <b:Id>{1}</b:Id>\n"+
							"                    <b:LogicalName>{0}</b:LogicalName>\n"+
					        "                    {2}\n"+
							"                  </b:EntityReference>", 
							new String[] {relatedLogicalName,relatedId,relatedEntityNamePart}));
				}
				
				// The parameter type is written with the b: prefix, so a paramtype of
				// EntityReferenceCollection yields i:type="b:EntityReferenceCollection".
				sb.append(StringUtils.format(
				        "\n"+
						"               <b:KeyValuePairOfstringanyType>\n"+
				        "                 <c:key>{0}</c:key>\n"+
						"                 <c:value i:type=\"b:{1}\">"+
				        "                     {2}\n"+
						"                 </c:value>\n"+
				        "               </b:KeyValuePairOfstringanyType>",
						new String[] {paramName,paramType,sb2.toString()}));					
			}
			else
			{
				// Other parameters are typed like attributes, with includeNull true, so datetimes
				// carry the trailing Z.
				String[] valueType = resolveValueType(paramName, paramType, paramValue, paramLogicalName, null, null, true);
			    
				// Unlike buildKeyValuePair, a typed value element is always written here, even
				// when the value is empty.
				String v = StringUtils.format(
				        "\n"+
			            "                  <c:value i:type=\"d:{0}\" xmlns:d=\"{1}\">{2}</c:value>",
			            new String[] {valueType[1],valueType[2],valueType[3]});
				      
				sb.append(StringUtils.format(
				        "\n"+
				        "               <b:KeyValuePairOfstringanyType>\n"+
				        "                  <c:key>{0}</c:key>"+
				        "{1}\n"+
				        "               </b:KeyValuePairOfstringanyType>",
				        new String[] {valueType[0],v}));					
			}
		}
	    
	    return sb.toString();
	}

	/**
	 * Chooses the request by entity and state code. An opportunity with 1 wins, with 2 loses; an
	 * incident with 1 is closed; a quote with 2 or 3 is closed; every other pair, including
	 * unmatched codes for these entities, falls through to SetState. The id, status and subject
	 * are escaped up front, while logicalName and code are escaped only for SetState.
	 */
	public static String buildRequest(String logicalName, String id, String code, String status, String subject) throws ConnectorException
	{
		id = escapeText(id);
		status = escapeText(status);
		subject = escapeText(subject);
		// An opportunity with state code 1 or 2 is closed as won or lost
		if (StringUtils.equalsIgnoreCase(logicalName, "opportunity"))
		{
			//Condition for "Won"
			if(StringUtils.equalsIgnoreCase("1", code))
			{	
				
				// The third argument fills both the request type and the request name, so "Win"
				// yields WinOpportunityRequest and WinOpportunity.
				return StringUtils.format(
						"              "+
						"<c:OrganizationRequest i:type=\"d:{2}OpportunityRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
						"                <a:Parameters>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>OpportunityClose</b:key>\n" +
						"                    <b:value i:type=\"a:Entity\">\n" +
						"                      <a:Attributes>\n" +
						"                        <a:KeyValuePairOfstringanyType>\n" +
						"                          <b:key>opportunityid</b:key>\n" +
						"                          <b:value i:type=\"a:EntityReference\">\n" +
						"                            <a:Id>{0}</a:Id>\n" +
						"                            <a:LogicalName>opportunity</a:LogicalName>\n" +
						"                            <a:Name i:nil=\"true\" />\n" +
						"                          </b:value>\n" +
						"                        </a:KeyValuePairOfstringanyType>\n" +
						"                      </a:Attributes>\n" +
						"                      <a:EntityState i:nil=\"true\" />\n" +
						"                      <a:FormattedValues />\n" +
						"                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
						"                      <a:LogicalName>opportunityclose</a:LogicalName>\n" +
						"                      <a:RelatedEntities />\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>Status</b:key>\n" +
						"                    <b:value i:type=\"a:OptionSetValue\">\n" +
						"                      <a:Value>{1}</a:Value>\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                </a:Parameters>\n" +
						"                <a:RequestId i:nil=\"true\" />\n" +
						"                <a:RequestName>{2}Opportunity</a:RequestName>\n" +
						"              </c:OrganizationRequest>",
						new String[] {id,status,"Win"});
				
			}
			//Condition for "Lost"
			else if(StringUtils.equalsIgnoreCase("2", code))
			{
				// Same template as the won case; "Lose" yields LoseOpportunityRequest and
				// LoseOpportunity.
				return StringUtils.format(
						"              "+
						"<c:OrganizationRequest i:type=\"d:{2}OpportunityRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
						"                <a:Parameters>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>OpportunityClose</b:key>\n" +
						"                    <b:value i:type=\"a:Entity\">\n" +
						"                      <a:Attributes>\n" +
						"                        <a:KeyValuePairOfstringanyType>\n" +
						"                          <b:key>opportunityid</b:key>\n" +
						"                          <b:value i:type=\"a:EntityReference\">\n" +
						"                            <a:Id>{0}</a:Id>\n" +
						"                            <a:LogicalName>opportunity</a:LogicalName>\n" +
						"                            <a:Name i:nil=\"true\" />\n" +
						"                          </b:value>\n" +
						"                        </a:KeyValuePairOfstringanyType>\n" +
						"                      </a:Attributes>\n" +
						"                      <a:EntityState i:nil=\"true\" />\n" +
						"                      <a:FormattedValues />\n" +
						"                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
						"                      <a:LogicalName>opportunityclose</a:LogicalName>\n" +
						"                      <a:RelatedEntities />\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>Status</b:key>\n" +
						"                    <b:value i:type=\"a:OptionSetValue\">\n" +
						"                      <a:Value>{1}</a:Value>\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                </a:Parameters>\n" +
						"                <a:RequestId i:nil=\"true\" />\n" +
						"                <a:RequestName>{2}Opportunity</a:RequestName>\n" +
						"              </c:OrganizationRequest>",
						new String[] {id,status,"Lose"});
				
			}	
			
				
		}
		// An incident with state code 1 is closed with a CloseIncident request
		else if (StringUtils.equalsIgnoreCase(logicalName, "incident"))
		{
			// Only code 1 closes an incident, with the subject written as the resolution's subject
			// attribute.
			if(StringUtils.equalsIgnoreCase(code, "1"))
			{
				return StringUtils.format(
						"<c:OrganizationRequest i:type=\"d:CloseIncidentRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
						"                <a:Parameters>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>IncidentResolution</b:key>\n" +
						"                    <b:value i:type=\"a:Entity\">\n" +
						"                      <a:Attributes>\n" +
						"                        <a:KeyValuePairOfstringanyType>\n" +
						"                          <b:key>subject</b:key>\n" +
						"                          <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
						"                        </a:KeyValuePairOfstringanyType>\n" +
						"                        <a:KeyValuePairOfstringanyType>\n" +
						"                          <b:key>incidentid</b:key>\n" +
						"                          <b:value i:type=\"a:EntityReference\">\n" +
						"                            <a:Id>{0}</a:Id>\n" +
						"                            <a:LogicalName>incident</a:LogicalName>\n" +
						"                            <a:Name i:nil=\"true\" />\n" +
						"                          </b:value>\n" +
						"                        </a:KeyValuePairOfstringanyType>\n" +
						"                      </a:Attributes>\n" +
						"                      <a:EntityState i:nil=\"true\" />\n" +
						"                      <a:FormattedValues />\n" +
						"                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
						"                      <a:LogicalName>incidentresolution</a:LogicalName>\n" +
						"                      <a:RelatedEntities />\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>Status</b:key>\n" +
						"                    <b:value i:type=\"a:OptionSetValue\">\n" +
						"                      <a:Value>{1}</a:Value>\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                </a:Parameters>\n" +
						"                <a:RequestId i:nil=\"true\" />\n" +
						"                <a:RequestName>CloseIncident</a:RequestName>\n" +
						"              </c:OrganizationRequest>\n",
						new String[] {id,status,subject});
			}
					
		}
		// A quote with state code 2 or 3 is closed with a CloseQuote request
		else if (StringUtils.equalsIgnoreCase(logicalName, "quote"))
		{
			
			// Codes 2 and 3 both produce CloseQuote, and the chosen state is carried only through
			// the Status value.
			if(StringUtils.equalsIgnoreCase(code, "3") || StringUtils.equalsIgnoreCase(code, "2"))
			{
				return StringUtils.format(
						"              "+
						"<c:OrganizationRequest i:type=\"d:CloseQuoteRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
						"                <a:Parameters>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>QuoteClose</b:key>\n" +
						"                    <b:value i:type=\"a:Entity\">\n" +
						"                      <a:Attributes>\n" +
						"                        <a:KeyValuePairOfstringanyType>\n" +
						"                          <b:key>quoteid</b:key>\n" +
						"                          <b:value i:type=\"a:EntityReference\">\n" +
						"                            <a:Id>{0}</a:Id>\n" +
						"                            <a:LogicalName>quote</a:LogicalName>\n" +
						"                            <a:Name i:nil=\"true\" />\n" +
						"                          </b:value>\n" +
						"                        </a:KeyValuePairOfstringanyType>\n" +
						"                        <a:KeyValuePairOfstringanyType>\n" +
						"                          <b:key>subject</b:key>\n" +
						"                          <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
						"                        </a:KeyValuePairOfstringanyType>\n" +
						"                      </a:Attributes>\n" +
						"                      <a:EntityState i:nil=\"true\" />\n" +
						"                      <a:FormattedValues />\n" +
						"                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
						"                      <a:LogicalName>quoteclose</a:LogicalName>\n" +
						"                      <a:RelatedEntities />\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                  <a:KeyValuePairOfstringanyType>\n" +
						"                    <b:key>Status</b:key>\n" +
						"                    <b:value i:type=\"a:OptionSetValue\">\n" +
						"                      <a:Value>{1}</a:Value>\n" +
						"                    </b:value>\n" +
						"                  </a:KeyValuePairOfstringanyType>\n" +
						"                </a:Parameters>\n" +
						"                <a:RequestId i:nil=\"true\" />\n" +
						"                <a:RequestName>CloseQuote</a:RequestName>\n" +
						"              </c:OrganizationRequest>",
						new String[] {id,status,subject});
			}
		}
		// All other cases use a SetState request
	
		return StringUtils.format(
				"              "+
				"<c:OrganizationRequest i:type=\"d:SetStateRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
				"                <a:Parameters>\n" +
				"                  <a:KeyValuePairOfstringanyType>\n" +
				"                    <b:key>EntityMoniker</b:key>\n" +
				"                    <b:value i:type=\"a:EntityReference\">\n" +
				"                      <a:Id>{1}</a:Id>\n" +
				"                      <a:LogicalName>{0}</a:LogicalName>\n" +
				"                      <a:Name i:nil=\"true\" />\n" +
				"                    </b:value>\n" +
				"                  </a:KeyValuePairOfstringanyType>\n" +
				"                  <a:KeyValuePairOfstringanyType>\n" +
				"                    <b:key>State</b:key>\n" +
				"                    <b:value i:type=\"a:OptionSetValue\">\n" +
				"                      <a:Value>{2}</a:Value>\n" +
				"                    </b:value>\n" +
				"                  </a:KeyValuePairOfstringanyType>\n" +
				"                  <a:KeyValuePairOfstringanyType>\n" +
				"                    <b:key>Status</b:key>\n" +
				"                    <b:value i:type=\"a:OptionSetValue\">\n" +
				"                      <a:Value>{3}</a:Value>\n" +
				"                    </b:value>\n" +
				"                  </a:KeyValuePairOfstringanyType>\n" +
				"                </a:Parameters>\n" +
				"                <a:RequestId i:nil=\"true\" />\n" +
				"                <a:RequestName>SetState</a:RequestName>\n" +
				"              </c:OrganizationRequest>\n",
				new String[] {escapeText(logicalName),id,escapeText(code),status});
	}
	
	/**
	 * Empty text and EmptyValue.VALUE are returned unchanged, so later comparisons against
	 * EmptyValue.VALUE still match; any other text is XML-escaped.
	 */
	private static String escapeText(String text)
	{
		if (StringUtils.isEmpty(text) || EmptyValue.VALUE.equals(text))
			return text;
		return StringUtils.escapeXml(text);
	}
	
	/**
	 * Column is the source column name of a reference. A partylist reads the _ids, _names and
	 * _logicalnames companion columns, and any other type reads _id, _name and _logicalname. The
	 * id column is required, and the logical name comes from the filter's referenceTo property
	 * when its column is absent. The data type and ExternalKeyName are taken from the id column's
	 * metadata.
	 */
	private static String buildReference(ConnectionProperties2 connectionProperties, String entityLogicalName, ColumnFilter filter, Hashtable columns, String column, String type) throws Exception
	{				
		String idValue = "";
		String nameValue = "";
		String logicalNameValue = "";
		
		String keyId;
		String keyName;
		String keyLogicalName;
		
		if (StringUtils.equalsIgnoreCase("partylist", type))
		{
			keyId = StringUtils.format("{0}_ids", new String[] {column});
			keyName = StringUtils.format("{0}_names", new String[] {column});
			keyLogicalName = StringUtils.format("{0}_logicalnames", new String[] {column});
		}
		else
		{
			keyId = StringUtils.format("{0}_id", new String[] {column});
			keyName = StringUtils.format("{0}_name", new String[] {column});
			keyLogicalName = StringUtils.format("{0}_logicalname", new String[] {column});			
		}
		
		// Without x_id among the columns, a reference x cannot be written, so this throws.
		if (!columns.containsKey(keyId))
			throw CoreExceptions.newError("CoreException", "The EntityReference column '{0}' must specified as '{0}_id' column. ", column);
		
		if (!columns.containsKey(keyLogicalName))
		{
			// A referenceTo of "account" becomes the logical name directly, but "account,contact"
			// is ambiguous and throws, asking for the logical name column.
			String referencedEntities = filter.getProperty(keyLogicalName, CrmConnectionKeys.referenceTo);
			if (!StringUtils.isEmpty(referencedEntities))
			{
				if (StringUtils.split(referencedEntities, ",").length > 1)
				{
					if (StringUtils.equalsIgnoreCase("partylist", type))
						throw CoreExceptions.newError("CoreException", "The EntityReference column '{0}' must specified as '{0}_ids' and '{0}_logicalnames' columns. ", column);					
					else
						throw CoreExceptions.newError("CoreException", "The EntityReference column '{0}' must specified as '{0}_id' and '{0}_logicalname' columns. ", column);
				}
			}
			
			logicalNameValue = referencedEntities;
		}
		
		ColumnExpression c = (ColumnExpression)columns.get(keyId);
		if (connectionProperties == null)
		{				
			// The parameter path uses getValue().toString(), so the id is written in the parameter
			// value's own string form.
			BoundParameter parameter = c.getValueExpression().getParameter();
			if (parameter != null && parameter.getDataType() != DataType.NULL)
				idValue = parameter.getValue().toString();
		}
		else
		{
			// The property path reads the id by the companion column name, for example x_id.
			idValue = connectionProperties.getProperty(keyId);
		}
		
		// The logical name column is read only when referenceTo gave nothing, and only a value
		// read this way is lower-cased.
		if (StringUtils.isEmpty(logicalNameValue))
		{
			c = (ColumnExpression)columns.get(keyLogicalName);
			if (connectionProperties == null)
			{				
				if (c != null)
				{
					BoundParameter parameter = c.getValueExpression().getParameter();
					if (parameter.getDataType() != DataType.NULL)
						logicalNameValue = parameter.getValue().toString();
				}
			}
			else
			{
				logicalNameValue = connectionProperties.getProperty(keyLogicalName);
			}
			
			if (!StringUtils.isEmpty(logicalNameValue))
				logicalNameValue = logicalNameValue.toLowerCase();
		}
		
		if (StringUtils.isEmpty(nameValue))
		{
			c = (ColumnExpression)columns.get(keyName);
			if (connectionProperties == null)
			{				
				if (c != null)
				{
					BoundParameter parameter = c.getValueExpression().getParameter();
					if (parameter.getDataType() != DataType.NULL)
						nameValue = parameter.getValue().toString();
				}
			}
			else
			{
				nameValue = connectionProperties.getProperty(keyName);				
			}
		}
		
		// The id column's DataSourceDataType decides how resolveValueType renders the reference,
		// for example as a lookup or a partylist.
		ColumnMetadata columnMetadata = filter.getColumn(keyId);
		String dataType = columnMetadata.getProperty("DataSourceDataType");
		return buildKeyValuePair(
				column, 
				dataType, 
				idValue,
				logicalNameValue,
				nameValue,
				columnMetadata.getProperty("ExternalKeyName"),
				true);		
	}
	
	/**
	 * The value and logical value must arrive unescaped, because they are escaped here unless they
	 * are empty or EmptyValue.VALUE. A null or empty value is always written as a nil element;
	 * includeNull only changes datetime formatting in resolveValueType.
	 */
	private static String buildKeyValuePair(String key, String dataType, String value, String logicalValue, String nameValue, String externalKeyName, boolean includeNull) throws ConnectorException
	{		
		String _value = value;
		String _logicalValue = logicalValue;
		if (!StringUtils.isEmpty(value) && !EmptyValue.VALUE.equals(value))
			_value = StringUtils.escapeXml(value);
		if (!StringUtils.isEmpty(logicalValue) && !EmptyValue.VALUE.equals(logicalValue))
			_logicalValue = StringUtils.escapeXml(logicalValue);
		
		String[] valueType = resolveValueType(key, dataType, _value, _logicalValue, nameValue, externalKeyName, includeNull);
		    
		String v = "";
		    
		// The branch checks the plain value, not the resolved one, so a lookup with an empty id is
		// written as nil even though resolveValueType built a LogicalName for it.
		if (!StringUtils.isEmpty(_value) && !EmptyValue.VALUE.equals(_value))
		{
			v = StringUtils.format(
			        "\n"+
		            "                  <c:value i:type=\"d:{0}\" xmlns:d=\"{1}\">{2}</c:value>",
		            new String[] {valueType[1],valueType[2],valueType[3]});
		      
			return StringUtils.format(
			        "\n"+
			        "               <b:KeyValuePairOfstringanyType>\n"+
			        "                  <c:key>{0}</c:key>"+
			        "{1}\n"+
			        "               </b:KeyValuePairOfstringanyType>",
			        new String[] {valueType[0],v});
		}
		else
		{				
			v = "\n"+
				 "                  <c:value i:nil=\"true\" />";
			    
			return StringUtils.format(
			        "\n"+
			        "               <b:KeyValuePairOfstringanyType>\n"+
			        "                  <c:key>{0}</c:key>"+
			        "{1}\n"+
			        "               </b:KeyValuePairOfstringanyType>",
			        new String[] {valueType[0],v});
		}
	}
	
	/**
	 * Returns four strings: the key, the local type name for i:type, the namespace URI bound to
	 * that type's prefix, and the serialized inner value. The data type is matched after
	 * lower-casing, so it must not be null. Any type not listed keeps its lower-cased name with an
	 * empty namespace.
	 */
	private static String[] resolveValueType(String key, String dataType, String value, String logicalValue, String nameValue, String externalKeyName, boolean includeNull) throws ConnectorException
	{
		String _dataType = dataType.toLowerCase();
		// types without a mapping below keep the lower-cased data type name
		String type = _dataType;
		String namespace = "";
		String _value = value;
		
		if ( _dataType.equals("bigint"))
		{
			// A bigint is written as the XML Schema long type.
			type = "long";
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("boolean"))
		{
			// A boolean is lower-cased, so "TRUE" is sent as "true".
			if (_value != null)
				_value = _value.toLowerCase();
			
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("calendarrules"))
		{				
			namespace = "";
		}
		else if ( _dataType.equals("datetime"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
			// Empty values skip parsing and end as nil in buildKeyValuePair.
			type = "dateTime";
			if (!StringUtils.isEmpty(_value) && !EmptyValue.VALUE.equals(_value))
			{
				try
				{
					DateValue date = DateValue.parse(_value, false, true);
					// With includeNull the value is formatted with the flag true and a "Z" is
					// appended; otherwise the flag is false and no suffix is added.
					if (includeNull)
						_value = date.format("yyyy-MM-dd'T'HH:mm:ss.fff", true) + "Z";
					else
						_value = date.format("yyyy-MM-dd'T'HH:mm:ss.fff", false);
				}
				catch(Exception e)
	            {
					// Any parse failure is rethrown with the offending value in the message.
					throw new ConnectorException("CoreException",StringUtils.format("{0} could not be parsed to a datetime.", new String[] {_value}));
	            }
			}
		}
		else if ( _dataType.equals("decimal"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("double"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("entityname"))
		{
			// An entityname is sent as a plain XML Schema string.
			type = "string";
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("integer"))
		{
			// An integer is written as the XML Schema int type.
			type = "int";
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("lookup") || _dataType.equals("owner") || _dataType.equals("customer"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			// An owner or customer needs both an id and a logical name, or neither; exactly one of
			// them throws.
			if (_dataType.equals("owner") || _dataType.equals("customer"))
			{
				if ((StringUtils.isEmpty(value) || EmptyValue.VALUE.equals(value)) && (!StringUtils.isEmpty(logicalValue) && !EmptyValue.VALUE.equals(logicalValue)))
					throw new ConnectorException("CoreException", StringUtils.format("The {0}_LogicalName and {0}_Id are both required to set {0}.", new String[] { key }));
				if ((!StringUtils.isEmpty(value) && !EmptyValue.VALUE.equals(value)) && (StringUtils.isEmpty(logicalValue) || EmptyValue.VALUE.equals(logicalValue)))
					throw new ConnectorException("CoreException", StringUtils.format("The {0}_LogicalName and {0}_Id are both required to set {0}.", new String[] { key }));				
			}
			
			String id = "";
			
			// The id is embedded as it is, since buildKeyValuePair has already escaped it.
			if (!StringUtils.isEmpty(value) && !EmptyValue.VALUE.equals(value))
				id = "<b:Id>" + value + "</b:Id>";
			else
				id = "<b:Id nil=\"true\"/>";
			// A plain lookup may end with a nil LogicalName when none was supplied.
			type = "EntityReference";
			if (!StringUtils.isEmpty(logicalValue) && !EmptyValue.VALUE.equals(logicalValue))
				_value = id + "<b:LogicalName>" + logicalValue + "</b:LogicalName>";
			else
				_value = id + "<b:LogicalName nil=\"true\"/>";
		}
		else if ( _dataType.equals("managedproperty"))
		{
			namespace = "";
		}
		else if ( _dataType.equals("memo"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
			type = "string";
		}
		else if ( _dataType.equals("money"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			// A non-empty value must parse as a number, so "12.5" passes and becomes <d:Value
			// ...>12.5</d:Value>, while "abc" throws.
			type = "Money";
			
			if (!StringUtils.isEmpty(_value) && !EmptyValue.VALUE.equals(_value))
			{
				try
				{
					StringUtils.parseNumber(_value, 0.0);
				}
				catch (ConnectorException e)
				{
					throw new ConnectorException("CoreException", StringUtils.format("{0} could not be parsed to a numeric.", new String[]{_value}));
				}
			}
			
			// Even an empty money value is wrapped, but buildKeyValuePair then writes nil instead.
			_value = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + _value + "</d:Value>";
		}
		else if ( _dataType.equals("partylist"))
		{
			namespace = "";
			
			// Both the id list and the logical name list must be present, even when empty.
			if (value == null || logicalValue == null)
				throw new ConnectorException("CoreException", StringUtils.format("The array lengths of '{0}' and '{1}' are not equal.", new String[] { key + "_ids", key + "_logicalnames" }));				
			
			// Ids "a;b" with logical names "contact;account" produce two activityparty entities,
			// and unequal counts throw.
			String[] ids = StringUtils.split(value, true, ";");
			String[] names = StringUtils.split(nameValue, true, ";");
			String[] logicalNames = StringUtils.split(logicalValue, true, ";");									
			if (ids.length != logicalNames.length)
				throw new ConnectorException("CoreException", StringUtils.format("The array lengths of '{0}' and '{1}' are not equal.", new String[] { key + "_ids", key + "_logicalnames" }));					
					
			// Positions whose id is the literal "external" are collected and written after all
			// regular parties.
			ArrayList<Integer> externalIds = new ArrayList<Integer>();
			// With no ids the type stays "partylist" with an empty namespace.
			if (ids.length != 0)
			{
				namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
				type = "EntityCollection";
				_value = "<d:Entities>";
				for (int i = 0; i < ids.length; i++)
				{
					if (StringUtils.equalsIgnoreCase(ids[i], "external"))
						externalIds.add(i);
					else
					{
						String id = _value + "<d:Entity>" +
								"<d:Attributes>" +
							    	"<b:KeyValuePairOfstringanyType>" +
							        "<c:key>" + "partyid" + "</c:key>" +
							        "<c:value i:type=\"d:EntityReference\">";
						id += "<b:Id>" + ids[i] + "</b:Id>"; 
						// Each regular party needs its own logical name, otherwise the whole call
						// throws.
						if (!StringUtils.isEmpty(logicalNames[i]) && !EmptyValue.VALUE.equals(logicalNames[i]))
							id += "<b:LogicalName>" + logicalNames[i] + "</b:LogicalName>";
						else
							throw new ConnectorException("CoreException", StringUtils.format("The {0}_LogicalName and {0}_Id are both required to set {0}.", new String[] { key }));
						_value = id + "</c:value></b:KeyValuePairOfstringanyType></d:Attributes><d:LogicalName>activityparty</d:LogicalName></d:Entity>";
					}						
				}
				
				for (int i = 0; i < externalIds.size(); i++)
				{
					// An external party takes its value from the name at the same position and
					// writes it under the ExternalKeyName attribute.
					String existingExtenalData = names[externalIds.get(i)];					
					String id = _value + "<d:Entity>" +
							"<d:Attributes>" +
					    	"<b:KeyValuePairOfstringanyType>" +
					        "<c:key>" + externalKeyName + "</c:key>" +
					        "<c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">";
					// The external name is escaped here because names are not escaped by
					// buildKeyValuePair.
					id += escapeText(existingExtenalData); 				
					_value = id + "</c:value></b:KeyValuePairOfstringanyType></d:Attributes><d:LogicalName>activityparty</d:LogicalName></d:Entity>";				
				}
				
				// The Entities element is closed only after both the regular and the external
				// parties are written.
				_value = _value + "</d:Entities>";
			}				
		}
		else if ( _dataType.equals("picklist"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			type = "OptionSetValue";
			// A picklist value is wrapped in a Value element and typed as OptionSetValue.
			_value = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + _value + "</d:Value>";
		}
		else if ( _dataType.equals("multipicklist"))
		{	
			String format = "";
			// Commas are tried first; when that gives one element or none, semicolons are used, so
			// both "1,2" and "1;2" give two OptionSetValue elements. Blank entries are dropped.
			String[] values = value.split(",");
			if (values.length <= 1) {
				values = value.split(";");
			}
			for (int i = 0; i < values.length; i++) {
				String curvalue = values[i].trim();
				if (! StringUtils.isEmpty(curvalue) && !EmptyValue.VALUE.equals(curvalue))
					format = format + "<d:OptionSetValue><b:Value>" + curvalue + "</b:Value></d:OptionSetValue>";
			}
			namespace = "http://schemas.microsoft.com/xrm/9.0/Contracts";
			// The multipicklist collection uses a different contract namespace from the other
			// option set types.
			type = "OptionSetValueCollection";
												
			_value = format;
		}
		else if ( _dataType.equals("relationship"))
		{
			// The value becomes the relationship's SchemaName, with a nil PrimaryEntityRole.
			type = "Relationship";
			_value = "<b:PrimaryEntityRole i:nil=\"true\" />" +
					 "<b:SchemaName>" + _value + "</b:SchemaName>";
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
		}
		else if ( _dataType.equals("state"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			// State is wrapped exactly like picklist.
			type = "OptionSetValue";
			_value = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + _value + "</d:Value>";
		}
		else if ( _dataType.equals("status"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			// Status is wrapped exactly like picklist.
			type = "OptionSetValue";
			_value = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + _value + "</d:Value>";
		}
		else if ( _dataType.equals("string"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if ( _dataType.equals("guid") || _dataType.equals("uniqueidentifier"))
		{
			namespace = "http://schemas.microsoft.com/2003/10/Serialization/";
			// Both guid and uniqueidentifier use the serialization namespace with type guid.
			type = "guid";
		}
		else if ( _dataType.equals("virtual"))
		{
			namespace = "";
		}
		
		// The positions of the array are fixed, and buildKeyValuePair and buildParameters read the
		// entries at index 0 to 3.
		String[] ret = new String[4];
		ret[0] = key;
		ret[1] = type;
		ret[2] = namespace;
		ret[3] = _value;
		return ret;
	}
}
