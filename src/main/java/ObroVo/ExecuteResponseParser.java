package ObroVo;

import java.util.ArrayList;

/**
 * Parse the entity content contained in the Execute response into typed
 * variables.
 * 
 */
class ExecuteResponseParser extends XmlParserBase {

  private QueryState result;
  private ArrayList<EntityChange> parts = new ArrayList<EntityChange>();
  private ArrayList<String> keys = new ArrayList<String>();
  private ArrayList<String> celltexts = new ArrayList<String>();
  private ArrayList<String> values = new ArrayList<String>();
  private String id = "";
  private String logicalName = "";
  private String rowVersion = "";
  private String type = "";
  
  /**
   * Initialize instance with the defaults.
   * 
   * @param consumer
   *            the consumer of each set of properties
   */
  public ExecuteResponseParser(final EntityConsumer consumer) {

    super(consumer);
    result = new QueryState();
  }

  /**
   * Return the identifier for the specified node name in the current context.
   * 
   * @param context
   *            the current element context
   * @param name
   *            the name of the element being inspected
   * @return the corresponding node id
   */
  @Override
  protected int computeId(final int context, final String name) {
    int outcome = 255;

    switch (context) {
      
      // Top level items.
      // Envelope->Body->ExecuteResponse->ExecuteResult
      case 0:
        if (name.equals("Envelope")) {
          outcome = 1;
        }
        break;
     
      case 1:
        if (name.equals("Body")) {
          outcome = 2;
        }
        break;
      
      case 2:
        if (name.equals("ExecuteResponse")) {
          outcome = 3;
        }
        break;
      
      case 3:
        if (name.equals("ExecuteResult")) {
          outcome = 4;
        }
        break;
    
      case 4:
        if (name.equals("Results")) {
          outcome = 6;
        }
        else if (name.equals("ResponseName")) {
          outcome = 5;
        }
        break;
        
      // Inside the Results tag. 
      case 6:
        if (name.equals("KeyValuePairOfstringanyType")) {
          outcome = 7;
        }
        break;
    
      // Key/Value pair tags, until we get to Changes.
      case 7:
        if (name.equals("key")) {
          outcome = 8;
        }
        else if (name.equals("value")) {
          outcome = 9;
        }
        break;
      
      // Inside a value
      case 9:
        if (name.equals("Changes")) {
          outcome = 16;
        }
        else if (name.equals("DataToken")) {
          outcome = 17;
        }
        else if (name.equals("GlobalMetadataVersion")) {
          outcome = 18;
        }
        else if (name.equalsIgnoreCase("MoreRecords")) {
          outcome = 19;
        }
        else if (name.equalsIgnoreCase("PagingCookie")) {
          outcome = 20;
        }
        break;
        
      // Inside Changes
      case 16:
        if (name.equals("anyType")) {
          outcome = 21;
        }
        break;
      
      case 21:
        if (name.equals("NewOrUpdatedEntity")) {
          outcome = 22;
        }
        else if (name.equals("RemovedItem")) {
          outcome = 24;
        }
        else if (name.equals("Type")) {
          outcome = 23;
        }
        break;
        
      case 22:
        
      case 24:
        if (name.equals("Attributes")) {
          outcome = 25;
        }
        else if (name.equals("KeyAttributes")) {
          outcome = 35;
        }
        else if (name.equals("EntityState")) {
          outcome = 32;
        }
        else if (name.equals("FormattedValues")) {
          outcome = 33;
        }
        else if (name.equals("Id")) {
          outcome = 34;
        }
        else if (name.equals("LogicalName")) {
          outcome = 36;
        }
        else if (name.equals("RelatedEntities")) {
          outcome = 37;
        }
        else if (name.equals("RowVersion")) {
          outcome = 38;
        }
        break;
        
      case 25:
      case 35:
        if (name.equals("KeyValuePairOfstringanyType")) {
          outcome = 39;
        }
        break;
      
      case 39:
        if (name.equals("key")) {
          outcome = 40;
        }
        else if (name.equals("value")) {
          outcome = 41;
        }
        break;
        
      default:
        outcome = 255;
        break;
    }

    return outcome;
  }

  /**
   * Called when the opening of an element is initially encountered.
   * 
   * @param nodeId
   *            the internal identifier for the current element path
   * @param name
   *            the fully qualified name of the current element
   * @throws ConnectorException2
   *             if an error occurs
   */
  @Override
  protected void openElement(final int nodeId, final String name)
                                       throws ConnectorException2 {
  }

  /**
   * Called when the closing of an element is encountered.
   * 
   * @param nodeId
   *            the internal identifier for the current element path
   * @param name
   *            the fully qualified name of the current element
   * @param data
   *            the text value of the element
   * @throws ConnectorException2
   *             if an error occurs
   */
  @Override
  protected void closeElement(final int nodeId, final String name, final String data)
                           throws ConnectorException2 {

    //  we are only interested in closed data elements
    //
    String decodedValue = StringUtils.unescapeXml(data);
    switch (nodeId) {
      
      //  get the response name
      //
      case 5:
        if (name.equals("ResponseName")) {
          result.typeName = decodedValue;
        }
        break;
      
      //  get the data token
      //
      case 17:
        if (name.equals("DataToken")) {
          result.name = decodedValue;
        }
        break;
        
      //  get the more records flag
      // 
      case 19:
        if (name.equals("MoreRecords")) {
          result.defaultValue = decodedValue;
        }
        break;
      
      //  get the paging cookie
      //
      case 20:
        if (name.equals("PagingCookie")) {
          result.comment = decodedValue;
          
          //  closing paging cookie, we know the size of the parts 
          //  array now, return the results
          //
          result.parameters = parts.toArray(new EntityChange[0]);
          notifyHandler(result);
          
          //  clear the parts structure
          //
          result.clear();
          parts.clear();
          
        }
        break;
        
      // Closing a change item
      case 21:
        {
          EntityChange newParameter = new EntityChange();
          newParameter.keys = keys.toArray(new String[0]);
          newParameter.cellTexts = celltexts.toArray(new String[0]);
          newParameter.values = values.toArray(new String[0]);
          newParameter.type = type;
          newParameter.id = id;
          newParameter.logicalName = logicalName;
          newParameter.rowVersion = rowVersion;
          
          parts.add(newParameter);
          keys.clear();
          celltexts.clear();
          values.clear();
          id = "";
          logicalName = "";
          rowVersion = "";
          type = "";
        }
        break;
        
      // Inside Type
      case 23:
        if (name.equals("Type")) {
          type = decodedValue;
        }
        break;
        
      case 34:
        if (name.equals("Id")) {
          id = decodedValue;
        }
        break;
        
      case 36:
        if (name.equals("LogicalName")) {
          logicalName = decodedValue;
        }
        break;
        
      case 38:
        if (name.equals("RowVersion")) {
          rowVersion = decodedValue;
        }
        break;
        
      // Accumulate attribute keys and values
      case 40:
        if (name.equals("key")) {
          keys.add(decodedValue);
        }
        break;
        
      case 41:
        if (name.equals("value")) {
          values.add(decodedValue);
        }
        break;
        
     default:
    }
   
  }
  
}
