package ObroVo;

/*
 * One column of a CRM entity as RetrieveEntity describes it, gathered before the columns are
 * written out: its names, type, limits and options, whether it is a key, read only or customizable,
 * the lookup sub-column (id, name, logical name) it stands for, and the key attributes an
 * alternate key maps to. Flags are kept as the "true"/"false" texts of the metadata.
 */
public class CrmColumnInfo {
    public String displayName;
    public String crmDisplayName;
    public String dataType;
    public String entitySet;
    public String internalName;
    public String dataSourceColumnName;
    public String description;
    public String referenceTo;
    public String referenceName;
    public String parentName;
    public String mappingAttribute;
    public String indexStatus;
    public String isCustomizable;
    public String isKey = "false";
    public String readOnly = "false";
    public String values;
    public String dateTimeBehavior;
    public boolean virtualSubColumn = false;
    public int size = -1;
    public int precision = -1;
    public int scale = -1;
    private String subColumnName;

    public CrmColumnInfo(String crmDisplayName, String dataType, String entitySet, String logicalName, String description,
            String referenceTo, String isCustomizable) {
        this.crmDisplayName = crmDisplayName;
        this.dataType = dataType;
        this.entitySet = entitySet;
        this.internalName = logicalName;
        this.displayName = logicalName;
        this.dataSourceColumnName = logicalName;
        this.description = description;
        this.referenceTo = referenceTo;
        this.isCustomizable = isCustomizable;
    }

    /** A column that is read from another one, its parent attribute. */
    public CrmColumnInfo(String crmDisplayName, String dataType, String entitySet, String logicalName, String description,
            String referenceTo, String parentName, String isCustomizable) {
        this(crmDisplayName, dataType, entitySet, logicalName, description, referenceTo, isCustomizable);
        this.parentName = parentName;
    }

    /** An alternate key: mappingAttribute lists the attributes it is made of, separated by ";". */
    public CrmColumnInfo(String crmDisplayName, String dataType, String entitySet, String logicalName, String description,
            String referenceTo, String mappingAttribute, String indexStatus, String isCustomizable) {
        this(crmDisplayName, dataType, entitySet, logicalName, description, referenceTo, isCustomizable);
        this.mappingAttribute = mappingAttribute;
        this.indexStatus = indexStatus;
    }

    public void setColumnDetails(String isKey, String readOnly, int size, int precision, int scale, String values,
            String crmDisplayName) {
        this.isKey = isKey;
        this.readOnly = readOnly;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.values = values;
        this.crmDisplayName = subColumnLabel(crmDisplayName);
    }

    /**
     * Makes this column the sub-column of a lookup that is read by referenceName (id, name, logicalname ...):
     * its name is the attribute's name with "_" and the reference name, its label the attribute's label
     * with "_" and the name the sub-column is shown with.
     */
    public void setSubColumn(String referenceName, String shownName) {
        this.referenceName = referenceName;
        this.subColumnName = shownName;
        this.internalName = dataSourceColumnName + "_" + referenceName;
        this.displayName = this.internalName;
        this.crmDisplayName = subColumnLabel(crmDisplayName);
    }

    private String subColumnLabel(String label) {
        if (subColumnName == null || StringUtils.isNullOrEmpty(label))
            return label;
        return label + "_" + subColumnName;
    }
}
