/*
 * Turns an XML execute response that describes option sets into metadata records passed to a
 * handler. computeId maps the current state and an element name to a child state along Envelope,
 * Body, ExecuteResponse, ExecuteResult, Results, KeyValuePairOfstringanyType, value and
 * OptionSetMetadataBase, and returns 255 for anything else. closeElement, keyed by the state of
 * the element being closed, copies text into one shared MetadataBuilder. Closing
 * OptionSetMetadataBase completes the description, hands the builder to notifyHandler and resets
 * it for the next option set.
 */
package ObroVo;

class OptionSetMetadataHandler extends XmlParserBase
{

  public OptionSetMetadataHandler(EntityConsumer e)
  {
    super(e);
    isPicklist = false;
    isPartyList = false;
    isLookup = false;
    metadata = new MetadataBuilder();
  }

  @Override
  protected int computeId(int stateId, String qName)
  {
    // 255 marks an unrecognised element; it is not itself a case, so everything nested under it
    // maps to 255 as well.
    int opId = 255;
    switch(stateId)
    {
    case 0: // '\0'
      if(qName.equals("Envelope"))
        opId = 1;
      break;

    case 1: // '\001'
      if(qName.equals("Body"))
        opId = 2;
      break;

    case 2: // '\002'
      if(qName.equals("ExecuteResponse"))
        opId = 3;
      break;

    case 3: // '\003'
      if(qName.equals("ExecuteResult"))
        opId = 4;
      break;

    case 4: // '\004'
      if(qName.equals("Results"))
        opId = 5;
      break;

    case 5: // '\005'
      if(qName.equals("KeyValuePairOfstringanyType"))
        opId = 6;
      break;

    // Under a key-value pair, key goes to 7 and value to 8; only 8 has listed children, so
    // anything inside key maps to 255.
    case 6: // '\006'
      if(qName.equals("key"))
        opId = 7;
      else
      if(qName.equals("value"))
        opId = 8;
      break;

    case 8: // '\b'
      if(qName.equals("OptionSetMetadataBase"))
        opId = 17;
      break;

    // Description (37) and DisplayName (38) lead through UserLocalizedLabel to Label states 51 and
    // 52, whose text closeElement stores; Options leads to OptionMetadata entries at 53.
    case 17: // '\021'
      if(qName.equals("Name"))
        opId = 18;
      else
      if(qName.equals("IsGlobal"))
        opId = 19;
      else
      if(qName.equals("OptionSetType"))
        opId = 20;
      else
      if(qName.equals("Description"))
        opId = 37;
      else
      if(qName.equals("DisplayName"))
        opId = 38;
      else
      if(qName.equals("Options"))
        opId = 49;
      break;

    case 37: // '%'
      if(qName.equals("UserLocalizedLabel"))
        opId = 41;
      break;

    case 38: // '&'
      if(qName.equals("UserLocalizedLabel"))
        opId = 48;
      break;

    case 39: // '\''
      if(qName.equals("String"))
        opId = 50;
      break;

    case 41: // ')'
      if(qName.equals("Label"))
        opId = 51;
      break;

    case 48: // '0'
      if(qName.equals("Label"))
        opId = 52;
      break;

    case 49: // '1'
      if(qName.equals("OptionMetadata"))
        opId = 53;
      break;

    // An option's Value is state 54, and its Label path 56, 57, 64 carries the option's text.
    case 53: // '5'
      if(qName.equals("Value"))
        opId = 54;
      else
      if(qName.equals("Label"))
        opId = 56;
      break;

    case 56: // '8'
      if(qName.equals("UserLocalizedLabel"))
        opId = 57;
      break;

    case 57: // '9'
      if(qName.equals("Label"))
        opId = 64;
      break;

    case 80: // 'P'
      if(qName.equals("EntityKeyMetadata"))
        opId = 81;
      break;

    case 84: // 'T'
      if(qName.equals("String"))
        opId = 87;
      break;

    case 88: // 'X'
      if(qName.equals("Value"))
        opId = 89;
      break;

    default:
      opId = 255;
      break;
    }
    return opId;
  }

  @Override
  protected void openElement(int oldStateId, String qName)
    throws ConnectorException2
  {
    // Only oldStateId 17 acts: it records getCurrentType as typeName and sets isLookup when that
    // equals LookupAttributeMetadata.
    switch(oldStateId)
    {
    case 17: // '\021'
      metadata.typeName = getCurrentType();
      if(StringUtils.isEqual(metadata.typeName, "LookupAttributeMetadata"))
        isLookup = true;
      else
        isLookup = false;
      // fall through

    default:
      return;
    }
  }

  @Override
  protected void closeElement(int oldStateId, String qName, String value)
    throws ConnectorException2
  {
    switch(oldStateId)
    {
    case 17: // '\021'
      // A null description becomes empty first, so the result starts with a space. For example,
      // name Color with labels Red,Blue gives " The Color column should have one of the following
      // values (Red,Blue)."
      metadata.description = (metadata.description == null ? "" : metadata.description) + " " + String.format("The %1$s column should have one of the following values (%2$s).", new Object[] {
        metadata.name, metadata.valueList.toString()
      });
      // The same builder object is handed over and then reset, ready for the next option set.
      notifyHandler(metadata);
      metadata.reset();
      return;

    case 18: // '\022'
      metadata.name = value;
      return;

    case 19: // '\023'
      metadata.isGlobal = value;
      return;

    case 20: // '\024'
      metadata.optionSetType = value;
      // Picklist, Status or State sets isPicklist; PartyList sets isPartyList.
      if(StringUtils.isEqual(metadata.optionSetType, "Picklist") || StringUtils.isEqual(metadata.optionSetType, "Status") || StringUtils.isEqual(metadata.optionSetType, "State"))
        isPicklist = true;
      else
      if(StringUtils.isEqual(metadata.optionSetType, "PartyList"))
        isPartyList = true;
      return;

    case 51: // '3'
      metadata.description = value;
      return;

    case 52: // '4'
      metadata.displayName = value;
      return;

    // Closing an option ends its line in optionsText, which collects each option's label and value
    // in document order.
    case 53: // '5'
      metadata.optionsText.append("\n");
      break;

    case 54: // '6'
      metadata.optionsText.append(value);
      break;

    case 55: // '7'
      if(isPicklist)
      {
        metadata.optionsText.append("\t");
        metadata.optionsText.append(value);
      }
      // fall through

    default:
      return;

    // Labels also go into valueList, separated by commas; for example, Red then Blue gives
    // "Red,Blue".
    case 64: // '@'
      if(metadata.valueList.length() > 0)
        metadata.valueList.append(",");
      metadata.valueList.append(value);
      metadata.optionsText.append(value);
      metadata.optionsText.append("\t");
      return;
    }
  }

  private boolean isPicklist;
  private boolean isPartyList;
  private boolean isLookup;
  private MetadataBuilder metadata;
}
