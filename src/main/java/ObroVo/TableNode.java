/*
 * Tree node describing a table. It holds a key, label, logical name and schema name fixed at
 * construction, plus attributes, relationships and an alternate key set afterwards. getName and
 * toString both return the logical name, so string conversion shows the logical name, not the
 * label.
 */
package ObroVo;

import java.util.List;

class TableNode extends DbNode
{
    private String key;
    private String label;
    private String logicalName;
    private String schemaName;
    /**
     * Null until setAttributes is called; the setter stores the given list reference itself.
     */
    private List<ColumnInfo> attributes;
    /**
     * Null until setRelationships is called.
     */
    private List<ArgumentList> relationships;
    private String alternateKey;
    
    public TableNode(final String key, final String label, final String logicalName, final String schemaName) {
        this.key = key;
        this.label = label;
        this.logicalName = logicalName;
        this.schemaName = schemaName;
    }
    
    public String getKey() {
        return this.key;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public String getLogicalName() {
        return this.logicalName;
    }
    
    public String getSchemaName() {
        return this.schemaName;
    }
    
    public List<ColumnInfo> getAttributes() {
        return this.attributes;
    }
    
    public void setAttributes(final List<ColumnInfo> attributes) {
        this.attributes = attributes;
    }
    
    public List<ArgumentList> getRelationships() {
        return this.relationships;
    }
    
    public void setRelationships(final List<ArgumentList> relationships) {
        this.relationships = relationships;
    }
    
    @Override
    public String getName() {
        return this.logicalName;
    }
    
    @Override
    public String toString() {
        return this.logicalName;
    }
    
    public String getAlternateKey() {
        return this.alternateKey;
    }
    
    public void setAlternateKey(final String alternateKey) {
        this.alternateKey = alternateKey;
    }
}
