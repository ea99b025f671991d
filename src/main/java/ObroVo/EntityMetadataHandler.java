/*
 * Parses a SOAP metadata response for one entity into attribute, entity-key, primary-id and
 * relationship records, and pushes each finished record to the consumer given to the constructor.
 * computeId turns each element name, in the context of its parent's id, into a numeric id.
 * openElement and closeElement then switch on that id. closeElement copies element text into the
 * shared attribute or relationship record. When a record element closes, it notifies the consumer
 * and resets the record. Before each AttributeMetadata record is sent, finishAttribute derives its
 * read-only flag, numeric precision and scale, size limit and hint text.
 */
package ObroVo;

class EntityMetadataHandler
    extends XmlParserBase
{
    /**
     * Reused for attributes, entity keys and the primary id. The same instance is passed to
     * notifyHandler and reset right after the call, so values are cleared before the next record
     * starts.
     */
    private AttributeMetadataRecord attribute;
    /**
     * Collects one relationship. When the relationship element closes, a copy is sent and this
     * instance is reset.
     */
    private EntityMetadataRecord relationship;
    /**
     * Set once an AttributeType of Picklist, Status or State is read. While it is set, option
     * State values are added to the option table.
     */
    private boolean hasPicklist = false;
    /**
     * Cleared when each AttributeMetadata opens and set when its AttributeType is PartyList. It
     * sends Targets strings to the option list instead of the lookup targets.
     */
    private boolean isPartyList = false;
    /**
     * Set from the element type when AttributeMetadata opens. Together with isPartyList, it
     * decides where Targets strings go.
     */
    private boolean isLookup = false;

    public EntityMetadataHandler(EntityConsumer callback)
    {
        super(callback);
        this.attribute = new AttributeMetadataRecord();
        this.relationship = new EntityMetadataRecord();
    }

    /**
     * The level argument is compared with ids that this method itself returns, so it acts as the
     * id of the enclosing element, and a name is recognised only under the expected parent.
     * Example: Label gives 51 under 41 (description), 52 under 48 (display name) and 64 under 57
     * (option label). Any unmatched name yields 255. No case handles 255, so every element below
     * an unrecognised one also gets 255 and is ignored.
     */
    @Override
    protected int computeId(
        int level,
        String csName)
    {
        int id = 255;
        switch(level)
        {
            case 0:
            {
                if(csName.equals("Envelope"))
                {
                    id = 1;
                }
                break;
            }
            case 1:
            {
                if(csName.equals("Body"))
                {
                    id = 2;
                }
                break;
            }
            case 2:
            {
                if(csName.equals("ExecuteResponse"))
                {
                    id = 3;
                }
                break;
            }
            case 3:
            {
                if(csName.equals("ExecuteResult"))
                {
                    id = 4;
                }
                break;
            }
            case 4:
            {
                if(csName.equals("Results"))
                {
                    id = 5;
                }
                break;
            }
            case 5:
            {
                if(csName.equals("KeyValuePairOfstringanyType"))
                {
                    id = 6;
                }
                break;
            }
            case 6:
            {
                if(csName.equals("key"))
                {
                    id = 7;
                }
                else if(csName.equals("value"))
                {
                    id = 8;
                }
                break;
            }
            case 8:
            {
                // Children of a result pair's value element (id 8). Attributes,
                // PrimaryIdAttribute, Keys and ManyToOneRelationships are the sections this parser
                // reads, and the last is matched ignoring case.
                if(csName.equals("Attributes"))
                {
                    id = 9;
                }
                else if (csName.equals("PrimaryIdAttribute"))
                {
                    id = 16;
                }
                else if (csName.equals("Keys"))
                {
                    id = 80;
                }
                else if (csName.equalsIgnoreCase("ManyToOneRelationships"))
                {
                    id = 96;
                }
                break;
            }
            case 9:
            {
                if(csName.equals("AttributeMetadata"))
                {
                    id = 17;
                }
                break;
            }
            case 17:
            {
                if(csName.equals("EntityLogicalName"))
                {
                    id = 18;
                }
                else if(csName.equals("LogicalName"))
                {
                    id = 19;
                }
                else if(csName.equals("SchemaName"))
                {
                    id = 20;
                }
                else if(csName.equals("AttributeType"))
                {
                    id = 21;
                }
                else if(csName.equals("IsValidForCreate"))
                {
                    id = 22;
                }
                else if(csName.equals("IsValidForRead"))
                {
                    id = 23;
                }
                else if(csName.equals("IsValidForUpdate"))
                {
                    id = 24;
                }
                else if(csName.equals("IsCustomizable"))
                {
                    // IsCustomizable and DateTimeBehavior get their own ids so that their nested
                    // Value elements (104 and 89) carry the actual setting.
                    id = 103;
                }
                else if(csName.equals("Precision"))
                {
                    id = 25;
                }
                else if(csName.equals("PrecisionSource"))
                {
                    id = 32;
                }
                else if(csName.equals("MinValue"))
                {
                    id = 33;
                }
                else if(csName.equals("MaxValue"))
                {
                    id = 34;
                }
                else if(csName.equals("MaxLength"))
                {
                    id = 35;
                }
                else if(csName.equals("AttributeOf"))
                {
                    id = 36;
                }
                else if(csName.equals("Description"))
                {
                    id = 37;
                }
                else if(csName.equals("DisplayName"))
                {
                    id = 38;
                }
                else if(csName.equals("OptionSet"))
                {
                    id = 40;
                }
                else if(csName.equals("Targets"))
                {
                    id = 39;
                }
                else if(csName.equals("FormulaDefinition"))
                {
                    id = 65;
                }
                else if (csName.equals("DateTimeBehavior"))
                {
                    id = 88;
                }
                break;
            }
            case 37:
            {
                if(csName.equals("UserLocalizedLabel"))
                {
                    id = 41;
                }
                break;
            }
            case 38:
            {
                if(csName.equals("UserLocalizedLabel"))
                {
                    id = 48;
                }
                break;
            }
            case 39:
            {
                if(csName.equals("string"))
                {
                    id = 50;
                }
                break;
            }
            case 40:
            {
                if(csName.equals("Options"))
                {
                    id = 49;
                }
                break;
            }
            case 41:
            {
                if(csName.equals("Label"))
                {
                    id = 51;
                }
                break;
            }
            case 48:
            {
                if(csName.equals("Label"))
                {
                    id = 52;
                }
                break;
            }
            case 49:
            {
                if(csName.equals("OptionMetadata"))
                {
                    id = 53;
                }
                break;
            }
            case 53:
            {
                if(csName.equals("Value"))
                {
                    id = 54;
                }
                else if(csName.equals("State"))
                {
                    id = 55;
                }
                else if(csName.equals("Label"))
                {
                    id = 56;
                }
                break;
            }
            case 56:
            {
                if(csName.equals("UserLocalizedLabel"))
                {
                    id = 57;
                }
                break;
            }
            case 57:
            {
                if(csName.equals("Label"))
                {
                    id = 64;
                }
                break;
            }
            case 80:
            {
                if(csName.equals("EntityKeyMetadata"))
                {
                    id = 81;
                }
                break;
            }
            case 81:
            {
                if(csName.equals("EntityKeyIndexStatus"))
                {
                    id = 85;
                }
                else if(csName.equals("LogicalName"))
                {
                    id = 82;
                }
                else if(csName.equals("SchemaName"))
                {
                    id = 83;
                }
                else if(csName.equals("KeyAttributes"))
                {
                    id = 84;
                }
                else if(csName.equals("EntityLogicalName"))
                {
                    id = 86;
                }
                else if(csName.equals("DisplayName"))
                {
                    // A key's DisplayName reuses id 38, so its label passes through 48 and 52 into
                    // displayName just as an attribute's does.
                    id = 38;
                }
                break;
            }
            case 84:
            {
                if(csName.equals("string"))
                {
                    id = 87;
                }
                break;
            }
            case 88:
            {
                if (csName.equals("Value"))
                {
                    id = 89;
                }
                break;
            }
            case 96:
            {
                if(csName.equalsIgnoreCase("OneToManyRelationshipMetadata"))
                {
                    id = 97;
                }
                break;
            }
            case 97:
            {
                if(csName.equalsIgnoreCase("ReferencedEntity"))
                {
                    id = 99;
                }
                else if(csName.equalsIgnoreCase("ReferencedAttribute"))
                {
                    id = 100;
                }
                else if(csName.equalsIgnoreCase("ReferencingEntity"))
                {
                    id = 101;
                }
                else if(csName.equalsIgnoreCase("ReferencingAttribute"))
                {
                    id = 102;
                }
                else if(csName.equalsIgnoreCase("SchemaName"))
                {
                    id = 98;
                }
                break;
            }
            case 103:
            {
                if(csName.equals("Value"))
                {
                    id = 104;
                }
                break;
            }
        }
        return id;
    }

    /**
     * Only AttributeMetadata (id 17) needs work on open. Its element type is read before any child
     * is parsed, so isLookup is known when the Targets strings close. The party-list flag is
     * cleared so it does not carry over from the previous attribute.
     */
    @Override
    protected void openElement(
        int level,
        String elementName)
        throws ConnectorException2

    {
        switch(level)
        {
            case 17:
            {
                this.attribute.metadataType = getCurrentType();
                this.isPartyList = false;
                if(StringUtils.equalsIgnoreCase(this.attribute.metadataType, "LookupAttributeMetadata"))
                {
                    this.isLookup = true;
                }
                else
                {
                    this.isLookup = false;
                }

                break;
            }
        }
    }

    @Override
    protected void closeElement(
        int level,
        String elementName,
        String text)
        throws ConnectorException2
    {
        // The text is normalised once here and then stored in the record field that matches the
        // element's id. The ids 16, 17, 81 and 97 instead mark a record as finished.
        String value = StringUtils.normalize(text);
        switch(level)
        {
            case 16:
            {
                // The primary id is sent as a record of its own. The record is reset first so no
                // partly parsed attribute goes with it, and reset again after the consumer is
                // notified.
                this.attribute.reset();
                this.attribute.primaryIdAttribute = true;
                this.attribute.primaryIdName = value;
                notifyHandler(this.attribute);
                this.attribute.reset();
                break;
            }
            case 17:
            {
                // finishAttribute must run before the notify, because it fills derived fields from
                // the values the child elements stored.
                finishAttribute();
                notifyHandler(this.attribute);
                this.attribute.reset();
                break;
            }
            case 18:
            {
                this.attribute.entityLogicalName = value;
                break;
            }
            case 19:
            {
                this.attribute.logicalName = value;
                break;
            }
            case 20:
            {
                this.attribute.schemaName = value;
                break;
            }
            case 21:
            {
                this.attribute.attributeType = value;
                if (StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Picklist") ||
                    StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Status") ||
                    StringUtils.equalsIgnoreCase(this.attribute.attributeType, "State"))
                {
                    // Picklist, Status and State set hasPicklist, so later option State values are
                    // written to optionTable.
                    this.hasPicklist = true;
                }
                else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "PartyList"))
                {
                    this.isPartyList = true;
                }
                break;
            }
            case 22:
            {
                this.attribute.validForCreate = value;
                break;
            }
            case 23:
            {
                this.attribute.validForRead = value;
                break;
            }
            case 24:
            {
                this.attribute.validForUpdate = value;
                break;
            }
            case 25:
            {
                // 0 is the fallback value given to toInt. finishAttribute may later replace this
                // field for numeric types.
                this.attribute.precision = StringUtils.toInt(value, 0);
                break;
            }
            case 32:
            {
                this.attribute.precisionSource = value;
                break;
            }
            case 33:
            {
                this.attribute.minValue = value;
                break;
            }
            case 34:
            {
                this.attribute.maxValue = value;
                break;
            }
            case 35:
            {
                this.attribute.maxLength = value;
                break;
            }
            case 36:
            {
                this.attribute.attributeOf = value;
                break;
            }
            case 50:
            {
                // This relies on AttributeType closing before Targets, because isPartyList is set
                // only then. For a party list, the strings are comma-joined into optionList and
                // tab-terminated in optionTable. For a lookup, they are comma-joined into
                // lookupTargets, so account then contact gives "account,contact". For any other
                // type they are dropped.
                if(this.isPartyList)
                {
                    if(this.attribute.optionList.length() > 0)
                    {
                        this.attribute.optionList.append(",");
                    }
                    this.attribute.optionList.append(value);
                    this.attribute.optionTable.append(value);
                    this.attribute.optionTable.append("\t");
                }
                else if(this.isLookup)
                {
                    if(this.attribute.lookupTargets.length() > 0)
                    {
                        this.attribute.lookupTargets.append(",");
                    }
                    this.attribute.lookupTargets.append(value);
                }
                break;
            }
            case 51:
            {
                this.attribute.description = value;
                break;
            }
            case 52:
            {
                this.attribute.displayName = value;
                break;
            }
            case 53:
            {
                // Ends one option's row in optionTable. The option's value, state and label are
                // appended as ids 54, 55 and 64 close.
                this.attribute.optionTable.append("\n");
                break;
            }
            case 54:
            {
                this.attribute.optionTable.append(value);
                break;
            }
            case 55:
            {
                if(this.hasPicklist)
                {
                    this.attribute.optionTable.append("\t");
                    this.attribute.optionTable.append(value);
                }
                break;
            }
            case 64:
            {
                // Option labels are comma-joined into optionList, which finishAttribute uses for
                // hint text, and tab-terminated in optionTable.
                if(this.attribute.optionList.length() > 0)
                {
                    this.attribute.optionList.append(",");
                }
                this.attribute.optionList.append(value);

                this.attribute.optionTable.append(value);
                this.attribute.optionTable.append("\t");
                break;
            }
            case 65:
            {
                this.attribute.formulaDefinition = value;
                break;
            }
            case 81:
            {
                // The end of an EntityKeyMetadata sends the key's names, index status and key
                // attributes through the shared record. finishAttribute is not applied to keys.
                notifyHandler(this.attribute);
                this.attribute.reset();
                break;
            }
            case 82:
            {
                this.attribute.logicalName = value;
                break;
            }
            case 83:
            {
                this.attribute.schemaName = value;
                break;
            }
            case 85:
            {
                this.attribute.keyIndexStatus = value;
                break;
            }
            case 86:
            {
                this.attribute.entityLogicalName = value;
                break;
            }
            case 87:
            {
                // Each key attribute name is appended followed by a semicolon.
                this.attribute.optionSetValues += value + ";";
                break;
            }
            case 89:
            {
                this.attribute.dateTimeBehavior = value;
                break;
            }
            case 97:
            {
                // A copy is sent so the reset on the next line does not clear what the consumer
                // received.
                notifyHandler(new EntityMetadataRecord(this.relationship));
                this.relationship.reset();
                break;
            }
            case 98:
            {
                this.relationship.schemaName = value;
                break;
            }
            case 99:
            {
                this.relationship.referencedEntity = value;
                break;
            }
            case 100:
            {
                this.relationship.referencedAttribute = value;
                break;
            }
            case 101:
            {
                this.relationship.referencingEntity = value;
                break;
            }
            case 102:
            {
                this.relationship.referencingAttribute = value;
                break;
            }
            case 104:
            {
                this.attribute.isCustomizable = value;
                break;
            }
        }
    }

    /**
     * Fills the derived fields of the current attribute from the raw values its child elements
     * stored. The branches test the type in order, and only the first match applies. Every hint
     * string uses schemaName after the first step has set it to the logical name.
     */
    private void finishAttribute() throws ConnectorException2
    {
        // The schema name follows the logical name.
        if(!StringUtils.equalsIgnoreCase(this.attribute.logicalName, this.attribute.schemaName))
        {
            this.attribute.schemaName = this.attribute.logicalName;
        }

        // The attribute is read-only only when both IsValidForCreate and IsValidForUpdate read
        // "false", ignoring case.
        if(StringUtils.equalsIgnoreCase(this.attribute.validForCreate, "false") &&
           StringUtils.equalsIgnoreCase(this.attribute.validForUpdate, "false"))
        {
            this.attribute.readOnly = "true";
        }
        else
        {
            this.attribute.readOnly = "false";
        }

        if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "money") ||
            StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Decimal") ||
            StringUtils.equalsIgnoreCase(this.attribute.attributeType, "double"))
        {
            // The scale comes from the Precision element or the unset constant, depending on
            // PrecisionSource. It must be taken before precision is overwritten a few lines below.
            this.attribute.scale = selectBound(this.attribute.precision, CrmMetadataConstants.unsetValue, this.attribute.precisionSource);

            if(StringUtils.isNullOrEmpty(this.attribute.maxValue))
            {
                // With the defaults, the maximum has 10 digits and the minimum 1. A money column
                // with scale 2 therefore gets precision 10 + 2 = 12.
                this.attribute.maxValue = "1000000000";
            }

            if(StringUtils.isNullOrEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "0";
            }

            this.attribute.precision = computePrecision(this.attribute.maxValue, this.attribute.minValue, this.attribute.scale);
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "BigInt"))
        {
            if(StringUtils.isNullOrEmpty(this.attribute.maxValue))
            {
                // The default maximum has 19 digits, and the default minimum has 19 after its
                // sign. Precision is then 19 plus the record's scale when that is positive.
                this.attribute.maxValue = "9223372036854775807";
            }

            if(StringUtils.isNullOrEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "-9223372036854775808";
            }

            this.attribute.precision = computePrecision(this.attribute.maxValue, this.attribute.minValue, this.attribute.scale);
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Integer"))
        {
            if(StringUtils.isNullOrEmpty(this.attribute.maxValue))
            {
                // Both defaults have 10 digits without the sign, so precision is 10 plus any
                // positive scale.
                this.attribute.maxValue = "2147483647";
            }

            if(StringUtils.isNullOrEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "-2147483648";
            }

            this.attribute.precision = computePrecision(this.attribute.maxValue, this.attribute.minValue, this.attribute.scale);
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Memo") ||
                StringUtils.equalsIgnoreCase(this.attribute.attributeType, "String"))
        {
            // When MaxLength is absent, sizeLimit keeps whatever value the record already holds.
            if(!StringUtils.isNullOrEmpty(this.attribute.maxLength))
            {
                this.attribute.sizeLimit = StringUtils.toInt(this.attribute.maxLength, 0);
            }
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Uniqueidentifier") ||
            StringUtils.equalsIgnoreCase(this.attribute.attributeType, "PrimaryKey"))
        {
            this.attribute.sizeLimit = CrmMetadataConstants.maxNameLength;
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Status"))
        {
            this.attribute.sizeLimit = CrmMetadataConstants.minPoolSize;
            // The option labels are appended to the description. Schema statuscode with labels
            // Active,Inactive adds " The statuscode column should have one of the following values
            // (Active,Inactive)."
            this.attribute.description = (this.attribute.description == null ? "" : this.attribute.description) + " " + String.format("The %1$s column should have one of the following values (%2$s).",
                this.attribute.schemaName,
                this.attribute.optionList.toString());
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "State"))
        {
            this.attribute.sizeLimit = CrmMetadataConstants.minBatchSize;
            this.attribute.description = (this.attribute.description == null ? "" : this.attribute.description) + " " + String.format("The %1$s column should have one of the following values (%2$s).",
                this.attribute.schemaName,
                this.attribute.optionList.toString());
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Owner") ||
            StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Lookup") ||
            StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Customer")
            )
        {
            // Lookups leave the description unchanged and get a separate lookupHint. For parentid
            // with targets account,contact, it names parentid_LogicalName and lists
            // (account,contact).
            this.attribute.lookupHint = String.format("The %1$s column should have one of the following values (%2$s).",
                this.attribute.schemaName + "_LogicalName",
                this.attribute.lookupTargets.toString());
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Picklist") ||
            StringUtils.equalsIgnoreCase(this.attribute.metadataType, "MultiSelectPicklistAttributeMetadata"))
        {
            // Multi-select picklists are matched by metadata type rather than by AttributeType.
            this.attribute.description = (this.attribute.description == null ? "" : this.attribute.description) + " " + String.format("The %1$s column should have one of the following values (%2$s).",
                this.attribute.schemaName,
                this.attribute.optionList.toString());
        }
    }


    /**
     * Picks the scale. An empty setting or "0" gives maxBound (the Precision element), "1" or "2"
     * gives minBound, and any other setting gives 0. The comparisons read the record's
     * precisionSource, which is the value the only caller passes as settingString.
     */
    private int selectBound(
        int maxBound,
        int minBound,
        String settingString)
        throws ConnectorException2
    {
        int returnValue = 0;
        if(StringUtils.isNullOrEmpty(settingString))
        {
            returnValue = maxBound;
        }
        else
        {
            if(StringUtils.equalsIgnoreCase(this.attribute.precisionSource, "0"))
            {
                returnValue = maxBound;
            }
            else if(StringUtils.equalsIgnoreCase(this.attribute.precisionSource, "1"))
            {
                returnValue = minBound;
            }
            else if(StringUtils.equalsIgnoreCase(this.attribute.precisionSource, "2"))
            {
                returnValue = minBound;
            }
        }
        return returnValue;
    }

    /**
     * Counts whole-number digits as string length without a leading minus sign, takes the larger
     * of the two bounds and adds the scale when positive. Example: max "99999" and min "-1000000"
     * give 5 and 7, so 7, and scale 2 makes 9.
     */
    private int computePrecision(
        String maxValue,
        String minValue,
        int scale)
        throws ConnectorException2
    {
        int returnValue = 0;
        int maxWholeNumber = 0;
        int minWholeNumber = 0;

        if(maxValue.startsWith("-"))
        {
            maxWholeNumber = maxValue.length() - 1;
        }
        else
        {
            maxWholeNumber = maxValue.length();
        }

        if(minValue.startsWith("-"))
        {
            minWholeNumber = minValue.length() - 1;

            if(minWholeNumber > maxWholeNumber)
            {
                maxWholeNumber = minWholeNumber;
            }
        }
        else
        {
            minWholeNumber = minValue.length();

            if(minWholeNumber > maxWholeNumber)
            {
                maxWholeNumber = minWholeNumber;
            }
        }

        // Reached only when both bounds are empty or just "-", since any other string has a length
        // of at least one.
        if(maxWholeNumber <= 0)
        {
            throw CoreExceptions.newError("DescribeEntityException", "The scale for the type was invalid.", new Object[0]);
        }

        if(scale > 0)
        {
            maxWholeNumber += scale;
        }

        return maxWholeNumber;
    }
}
