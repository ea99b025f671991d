package ObroVo;

/*
 * A many-to-one relationship of an entity: its schema name, the referencing entity and attribute
 * and the entity and attribute they refer to.
 */
public class EntityMetadataRecord {
  public String schemaName = "";
  public String referencingEntity = "";
  public String referencingAttribute = "";
  public String referencedEntity = "";
  public String referencedAttribute = "";

  public EntityMetadataRecord() {
  }

  public EntityMetadataRecord(EntityMetadataRecord other) {
    schemaName = other.schemaName;
    referencingEntity = other.referencingEntity;
    referencingAttribute = other.referencingAttribute;
    referencedEntity = other.referencedEntity;
    referencedAttribute = other.referencedAttribute;
  }

  public void reset() {
    schemaName = "";
    referencingEntity = "";
    referencingAttribute = "";
    referencedEntity = "";
    referencedAttribute = "";
  }
}
