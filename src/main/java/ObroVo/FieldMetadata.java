/*
 * Holds the metadata of one field as a mutable, reusable object: twenty-one text properties each
 * live in their own TextBuffer, and seven primitive properties (scale, nullable, searchable,
 * timestamp, rowCount, custom, order) sit in plain fields. The constructor allocates every buffer
 * once and then calls reset, which empties the buffers and zeroes the primitives, so an instance
 * can be cleared and filled again instead of reallocated. Setters write into the existing buffers
 * and getters read them back. clone and copyFrom together make an independent copy of all
 * twenty-eight properties.
 */
package ObroVo;

/**
 * Cloneable is implemented so that super.clone in clone does not throw CloneNotSupportedException.
 */
public class FieldMetadata implements Cloneable
{
    /**
     * Each text property's buffer is created in the constructor, or in clone for a copy, and is
     * afterwards only filled and cleared, never swapped for another buffer.
     */
    private TextBuffer logicalName;

    private TextBuffer displayName;

    private TextBuffer description;

    private TextBuffer schemaType;

    private TextBuffer entityName;

    private TextBuffer attributeType;

    private TextBuffer defaultValue;

    private TextBuffer format;

    private TextBuffer sourceColumn;

    private TextBuffer requiredLevel;

    /**
     * maxLength, minValue, maxValue and precision are held as text, unlike scale, which is an int.
     */
    private TextBuffer maxLength;

    private TextBuffer minValue;

    private TextBuffer maxValue;

    private TextBuffer precision;

    private TextBuffer optionSet;

    private TextBuffer parentEntity;

    /**
     * reset sets scale, rowCount, timestamp and order to 0 and the three flags to false; a new
     * instance starts from the same values.
     */
    private int scale;

    private boolean nullable;

    private TextBuffer relationship;

    private TextBuffer targetEntity;

    private boolean searchable;

    private long timestamp;

    private int rowCount;

    private TextBuffer lookupTarget;

    private boolean custom;

    private TextBuffer label;

    private int order;

    private TextBuffer note;

    /**
     * Every buffer must exist before reset runs, because reset calls clear on each one; calling
     * reset earlier would throw NullPointerException.
     */
    public FieldMetadata()
    {
        logicalName = new TextBuffer();
        displayName = new TextBuffer();
        description = new TextBuffer();
        schemaType = new TextBuffer();
        entityName = new TextBuffer();
        attributeType = new TextBuffer();
        defaultValue = new TextBuffer();
        format = new TextBuffer();
        sourceColumn = new TextBuffer();
        requiredLevel = new TextBuffer();
        maxLength = new TextBuffer();
        minValue = new TextBuffer();
        maxValue = new TextBuffer();
        precision = new TextBuffer();
        optionSet = new TextBuffer();
        parentEntity = new TextBuffer();
        relationship = new TextBuffer();
        targetEntity = new TextBuffer();
        lookupTarget = new TextBuffer();
        label = new TextBuffer();
        note = new TextBuffer();
        reset();
    }

    /**
     * Returns the object to its initial state without allocating, so the same instance can be
     * reused for another field.
     */
    public void reset()
    {
        scale = 0;
        nullable = false;
        searchable = false;
        timestamp = 0;
        rowCount = 0;
        custom = false;
        order = 0;
        logicalName.clear();
        displayName.clear();
        description.clear();
        schemaType.clear();
        entityName.clear();
        attributeType.clear();
        defaultValue.clear();
        format.clear();
        sourceColumn.clear();
        requiredLevel.clear();
        maxLength.clear();
        minValue.clear();
        maxValue.clear();
        precision.clear();
        optionSet.clear();
        parentEntity.clear();
        relationship.clear();
        targetEntity.clear();
        lookupTarget.clear();
        label.clear();
        note.clear();
    }

    /**
     * Getters return whatever the buffer holds; after reset that is the cleared state of a
     * TextBuffer.
     */
    public String getLogicalName()
    {
        return logicalName.get();
    }

    /**
     * Setters replace the content of this instance's own buffer rather than the buffer itself,
     * which is what keeps a clone independent of its original.
     */
    public void setLogicalName(String logicalName)
    {
        this.logicalName.set(logicalName);
    }

    public String getDisplayName()
    {
        return displayName.get();
    }

    public void setDisplayName(String displayName)
    {
        this.displayName.set(displayName);
    }

    public String getDescription()
    {
        return description.get();
    }

    public void setDescription(String description)
    {
        this.description.set(description);
    }

    public String getSchemaType()
    {
        return schemaType.get();
    }

    public void setSchemaType(String schemaType)
    {
        this.schemaType.set(schemaType);
    }

    public String getEntityName()
    {
        return entityName.get();
    }

    public void setEntityName(String entityName)
    {
        this.entityName.set(entityName);
    }

    public String getAttributeType()
    {
        return attributeType.get();
    }

    public void setAttributeType(String attributeType)
    {
        this.attributeType.set(attributeType);
    }

    public String getDefaultValue()
    {
        return defaultValue.get();
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue.set(defaultValue);
    }

    public String getFormat()
    {
        return format.get();
    }

    public void setFormat(String format)
    {
        this.format.set(format);
    }

    public String getSourceColumn()
    {
        return sourceColumn.get();
    }

    public void setSourceColumn(String sourceColumn)
    {
        this.sourceColumn.set(sourceColumn);
    }

    public String getRequiredLevel()
    {
        return requiredLevel.get();
    }

    public void setRequiredLevel(String requiredLevel)
    {
        this.requiredLevel.set(requiredLevel);
    }

    public String getMaxLength()
    {
        return maxLength.get();
    }

    public void setMaxLength(String maxLength)
    {
        this.maxLength.set(maxLength);
    }

    public String getMinValue()
    {
        return minValue.get();
    }

    public void setMinValue(String minValue)
    {
        this.minValue.set(minValue);
    }

    public String getMaxValue()
    {
        return maxValue.get();
    }

    public void setMaxValue(String maxValue)
    {
        this.maxValue.set(maxValue);
    }

    public String getPrecision()
    {
        return precision.get();
    }

    public void setPrecision(String precision)
    {
        this.precision.set(precision);
    }

    public String getOptionSet()
    {
        return optionSet.get();
    }

    public void setOptionSet(String optionSet)
    {
        this.optionSet.set(optionSet);
    }

    public String getParentEntity()
    {
        return parentEntity.get();
    }

    public void setParentEntity(String parentEntity)
    {
        this.parentEntity.set(parentEntity);
    }

    /**
     * Primitive properties are read and written directly, with no buffer.
     */
    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }

    public String getRelationship()
    {
        return relationship.get();
    }

    public void setRelationship(String relationship)
    {
        this.relationship.set(relationship);
    }

    public String getTargetEntity()
    {
        return targetEntity.get();
    }

    public void setTargetEntity(String targetEntity)
    {
        this.targetEntity.set(targetEntity);
    }

    public boolean isSearchable()
    {
        return searchable;
    }

    public void setSearchable(boolean searchable)
    {
        this.searchable = searchable;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
    }

    public String getLookupTarget()
    {
        return lookupTarget.get();
    }

    public void setLookupTarget(String lookupTarget)
    {
        this.lookupTarget.set(lookupTarget);
    }

    public boolean isCustom()
    {
        return custom;
    }

    public void setCustom(boolean custom)
    {
        this.custom = custom;
    }

    public String getLabel()
    {
        return label.get();
    }

    public void setLabel(String label)
    {
        this.label.set(label);
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getNote()
    {
        return note.get();
    }

    public void setNote(String note)
    {
        this.note.set(note);
    }

    /**
     * super.clone copies fields shallowly, so the copy would share all twenty-one TextBuffer
     * objects with this instance and a setter on either would change both. Each is therefore
     * replaced with a fresh buffer before copyFrom fills it from this one; the primitives are
     * already copied by super.clone, and copyFrom sets them again to the same values.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        FieldMetadata copy = (FieldMetadata) super.clone();
        copy.logicalName = new TextBuffer();
        copy.displayName = new TextBuffer();
        copy.description = new TextBuffer();
        copy.schemaType = new TextBuffer();
        copy.entityName = new TextBuffer();
        copy.attributeType = new TextBuffer();
        copy.defaultValue = new TextBuffer();
        copy.format = new TextBuffer();
        copy.sourceColumn = new TextBuffer();
        copy.requiredLevel = new TextBuffer();
        copy.maxLength = new TextBuffer();
        copy.minValue = new TextBuffer();
        copy.maxValue = new TextBuffer();
        copy.precision = new TextBuffer();
        copy.optionSet = new TextBuffer();
        copy.parentEntity = new TextBuffer();
        copy.relationship = new TextBuffer();
        copy.targetEntity = new TextBuffer();
        copy.lookupTarget = new TextBuffer();
        copy.label = new TextBuffer();
        copy.note = new TextBuffer();
        // copyFrom must run after the fresh buffers are in place, since it writes through the
        // copy's setters into them.
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Copies all twenty-eight properties from other, through its getters, into this instance's own
     * buffers and fields; other must not be null, or the first getter call throws.
     */
    public void copyFrom(FieldMetadata other)
    {
        // Order does not matter here, since each setter touches only its own property.
        setLogicalName(other.getLogicalName());
        setDisplayName(other.getDisplayName());
        setDescription(other.getDescription());
        setSchemaType(other.getSchemaType());
        setEntityName(other.getEntityName());
        setAttributeType(other.getAttributeType());
        setDefaultValue(other.getDefaultValue());
        setFormat(other.getFormat());
        setSourceColumn(other.getSourceColumn());
        setRequiredLevel(other.getRequiredLevel());
        setMaxLength(other.getMaxLength());
        setMinValue(other.getMinValue());
        setMaxValue(other.getMaxValue());
        setPrecision(other.getPrecision());
        setOptionSet(other.getOptionSet());
        setParentEntity(other.getParentEntity());
        setScale(other.getScale());
        setNullable(other.isNullable());
        setRelationship(other.getRelationship());
        setTargetEntity(other.getTargetEntity());
        setSearchable(other.isSearchable());
        setTimestamp(other.getTimestamp());
        setRowCount(other.getRowCount());
        setLookupTarget(other.getLookupTarget());
        setCustom(other.isCustom());
        setLabel(other.getLabel());
        setOrder(other.getOrder());
        setNote(other.getNote());
    }
}
