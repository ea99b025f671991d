package ObroVo;

/*
 * One option set attribute as the option set metadata lists it: its name, type, whether it is
 * global, its labels and description, and its options as "value<TAB>label" lines and as a value list.
 */
public class MetadataBuilder {
  public String name;
  public String typeName;
  public String optionSetType;
  public String isGlobal;
  public String displayName;
  public String description;
  public StringBuilder optionsText = new StringBuilder();
  public StringBuilder valueList = new StringBuilder();

  public MetadataBuilder() {
    reset();
  }

  public void reset() {
    name = "";
    typeName = "";
    optionSetType = "";
    isGlobal = "";
    displayName = "";
    description = "";
    optionsText.setLength(0);
    valueList.setLength(0);
  }
}
