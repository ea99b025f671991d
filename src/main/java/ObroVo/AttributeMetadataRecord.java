package ObroVo;

/*
 * The metadata of one attribute of an entity, as RetrieveEntity returns it: names, type, the
 * limits of its values, its options and lookup targets, whether it can be read, created or updated;
 * also the primary id and the alternate keys (key attributes and index status) of the entity.
 */
public class AttributeMetadataRecord {
  public String entityLogicalName;
  public String logicalName;
  public String schemaName;
  public String displayName;
  public String description;
  public String attributeType;
  public String metadataType;
  public String attributeOf;
  public String formulaDefinition;
  public String dateTimeBehavior;
  public String isCustomizable;
  public String validForCreate;
  public String validForRead;
  public String validForUpdate;
  public String readOnly;
  public String maxLength;
  public String maxValue;
  public String minValue;
  public String precisionSource;
  public int precision;
  public int scale;
  public int sizeLimit;
  public String lookupHint;
  public StringBuilder lookupTargets = new StringBuilder();
  public StringBuilder optionList = new StringBuilder();
  public StringBuilder optionTable = new StringBuilder();
  public boolean primaryIdAttribute;
  public String primaryIdName;
  public String keyIndexStatus;
  public String optionSetValues;

  public AttributeMetadataRecord() {
    reset();
  }

  public void reset() {
    entityLogicalName = "";
    logicalName = "";
    schemaName = "";
    displayName = "";
    description = "";
    attributeType = "";
    metadataType = "";
    attributeOf = "";
    formulaDefinition = "";
    dateTimeBehavior = "";
    isCustomizable = "";
    validForCreate = "";
    validForRead = "";
    validForUpdate = "";
    readOnly = "false";
    maxLength = "";
    maxValue = "";
    minValue = "";
    precisionSource = "";
    precision = -1;
    scale = -1;
    sizeLimit = -1;
    lookupHint = "";
    lookupTargets.setLength(0);
    optionList.setLength(0);
    optionTable.setLength(0);
    primaryIdAttribute = false;
    primaryIdName = "";
    keyIndexStatus = "";
    optionSetValues = "";
  }
}
