/*
 * Encodes and reads one delivery outcome section, whose kind is set by stage and identified by
 * descriptor codes 35 to 39. Before encode, setStage chooses the descriptor and format code, and
 * encode copies in the fields for that stage. Stage 1 takes the error condition and description,
 * and stage 3 takes the two modified flags and the optional annotations. The field setters work
 * only while setInHandler(true) is in effect, and reset clears all values, the stage and that
 * flag. The getters read decoded fields and return empty or false for other section kinds.
 */
package ObroVo;

class ModifiedOutcome extends ColumnDefinition
{

  private String rejectErrorCondition = "";
  private String rejectErrorDescription = "";
  private boolean modifiedDeliveryFailed = false;
  private boolean modifiedUndeliverableHere = false;
  private String modifiedMessageAnnotations = "";
  private int stage = 0;
  private boolean inMessageInHandler = false;

  public int getSectionCode()
  {
    // Codes 36 to 39 map to 0 to 3, the same numbers as the stage encode uses for them; 35 maps to
    // 4 and any other code to -1.
    switch((int)this.getDescriptorCode())
    {
      case 35:
        return 4;
      case 36:
        return 0;
      case 37:
        return 1;
      case 38:
        return 2;
      case 39: 
        return 3;
      default:
        return -1;
    }
  }
  
  @Override
  public byte[] encode()
  {
    switch (this.stage)
    {
    case 0:
      setDescriptor(this.createDescriptor(36L));
      // Format code 69 is used for stages without fields, and 192 for stages that set fields.
      this.setFormatCode(69);
      break;
    case 1:
      setDescriptor(this.createDescriptor(37L));
      this.setFormatCode(192);
        NameValueMessage nv = 
            new NameValueMessage(this.rejectErrorCondition,
                                this.rejectErrorDescription);
        this.setField(nv, 0);
      break;
    case 2:
      setDescriptor(this.createDescriptor(38L));      
      this.setFormatCode(69);
      break;
    case 3:
      setDescriptor(this.createDescriptor(39L));      
      this.setFormatCode(192);
      this.setField(this.createBoolean(this.modifiedDeliveryFailed), 0);
      this.setField(this.createBoolean(this.modifiedUndeliverableHere), 1);
      
      // Optional content here. Only set if value present
      if(!StringUtil.isEmpty(modifiedMessageAnnotations))
      {
        // Annotations are parsed only when they are non-empty; if the parsed value is not valid,
        // encode throws code 202.
        ColumnDefinition ac = new ColumnDefinition();
        ac.parseJson(this.modifiedMessageAnnotations);
        if(ac.isValid())
          this.setField(ac, 2);
        else
          throw new AsnException(202, 
              "Invalid JSON supplied for modified message annotations.");
      }
      break;      
    }
    // A stage outside 0 to 3 changes nothing, so the existing descriptor and fields are encoded.
    return super.encode();
  }
  
  @Override
  public void reset()
  {
    super.reset();
    
    this.rejectErrorCondition = "";
    this.rejectErrorDescription = "";
    
    this.modifiedDeliveryFailed = false;
    this.modifiedUndeliverableHere = false;
    this.modifiedMessageAnnotations = "";
    
    this.stage = 0;
    this.inMessageInHandler = false;
  }

  public void setRejectErrorCondition(String rejectErrorCondition)
  {
    this.checkSettable("RejectErrorCondition");
    this.rejectErrorCondition = rejectErrorCondition;
  }

  public void setRejectErrorDescription(String rejectErrorDescription)
  {
    this.checkSettable("RejectErrorDescription");
    this.rejectErrorDescription = rejectErrorDescription;
  }

  public void setModifiedDeliveryFailed(boolean modifiedDeliveryFailed)
  {
    this.checkSettable("ModifiedDeliveryFailed");
    this.modifiedDeliveryFailed = modifiedDeliveryFailed;
  }

  public void setModifiedUndeliverableHere(boolean modifiedUndeliverableHere)
  {
    this.checkSettable("ModifiedUndeliverableHere");
    this.modifiedUndeliverableHere = modifiedUndeliverableHere;
  }

  public void setModifiedMessageAnnotations(String modifiedMessageAnnotations)
  {
    this.checkSettable("ModifiedMessageAnnotations");
    this.modifiedMessageAnnotations = modifiedMessageAnnotations;
  }

  public void setStage(int stage)
  {
    this.stage = stage;
  }
  
  public String getErrorCondition()
  {
    if(this.getSectionCode() != 1)
      return "";
    
    // Field 0 holds a NameValueMessage only for section 1, and if fromBase returns null the result
    // is an empty string.
    NameValueMessage nvm = NameValueMessage
        .fromBase(this.getField(0));
    
    if(nvm == null)
      return "";
    else
      return nvm.getName();
  }
  
  public String getErrorDescription()
  {
    if(this.getSectionCode() != 1)
      return "";
    
    NameValueMessage nvm = NameValueMessage
        .fromBase(this.getField(0));
    
    if(nvm == null)
      return "";
    else
      return nvm.getValue();
  }
  
  public boolean isDeliveryFailed()
  {
    return this.getSectionCode() == 3 ? 
        this.getField(0).getBoolean() : false;
  }
  
  public boolean isUndeliverableHere()
  {
    return this.getSectionCode() == 3 ? 
        this.getField(1).getBoolean() : false;
  }
  
  public String getMessageAnnotations(boolean fragment)
  {
    return this.getSectionCode() == 3 ?
        this.getField(2).toJson(fragment) : "";
  }

  public void setInHandler(boolean value)
  {
    this.inMessageInHandler = value;
  }
  
  private void checkSettable(String typeName)
  {
    // Throws code 606 naming the property unless setInHandler(true) has been called since the last
    // reset.
    if(!this.inMessageInHandler)
      throw new AsnException(606, typeName + 
          " cannot be set outside of the MessageIn event handler.");
  }  
}
