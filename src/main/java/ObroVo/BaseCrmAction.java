/*
 * Reads the metadata of one entity over a SOAP request and turns its attributes and relationships
 * into column descriptions. execute checks the required settings, fills the request template with
 * the entity set name and sends it through a connection whose response handler is built with this
 * object as its consumer. accept sorts each attribute record into the attributes, activeFields and
 * lookupColumns tables and groups relationship records in entityInfos by referencing attribute.
 * After the request returns, writeColumns reconciles those tables in three passes and emits one
 * parameter set per column, closing each with completeRequest.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The tables below are instance state that accept fills and writeColumns reads; this class never
 * clears them, so one instance reflects every record it has been given.
 */
public class BaseCrmAction extends BaseCrmRequest  implements EntityConsumer,Executable {
    /**
     * Request body asking for the attributes and relationships of one entity; buildSoapBody fills
     * the {0} placeholder with the entitySet setting, which becomes the LogicalName parameter.
     */
    private static String retrieveEntitySoapTemplate = "\n" +
            "  <soap:Body>\n" +
            "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
            "      <request i:type=\"a:RetrieveEntityRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n" +
            "        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
            "          <a:KeyValuePairOfstringanyType>\n" +
            "            <b:key>EntityFilters</b:key>\n" +
            "            <b:value i:type=\"c:EntityFilters\" xmlns:c=\"http://schemas.microsoft.com/xrm/2011/Metadata\">Attributes Relationships</b:value>\n" +
            "          </a:KeyValuePairOfstringanyType>\n" +
            "          <a:KeyValuePairOfstringanyType>\n" +
            "            <b:key>MetadataId</b:key>\n" +
            "            <b:value i:type=\"c:guid\" xmlns:c=\"http://schemas.microsoft.com/2003/10/Serialization/\">00000000-0000-0000-0000-000000000000</b:value>\n" +
            "          </a:KeyValuePairOfstringanyType>\n" +
            "          <a:KeyValuePairOfstringanyType>\n" +
            "            <b:key>RetrieveAsIfPublished</b:key>\n" +
            "            <b:value i:type=\"c:boolean\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">false</b:value>\n" +
            "          </a:KeyValuePairOfstringanyType>\n" +
            "          <a:KeyValuePairOfstringanyType>\n" +
            "            <b:key>LogicalName</b:key>\n" +
            "            <b:value i:type=\"c:string\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n" +
            "          </a:KeyValuePairOfstringanyType>\n" +
            "        </a:Parameters>\n" +
            "        <a:RequestId i:nil=\"true\" />\n" +
            "        <a:RequestName>RetrieveEntity</a:RequestName>\n" +
            "      </request>\n" +
            "    </Execute>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * Readable attributes that belong to another attribute (non-empty attributeOf), keyed by
     * logical name; they are not emitted from here but set the minimum size of lookup name
     * sub-columns in writeColumns.
     */
    protected Hashtable attributes = new Hashtable();
    /**
     * Every column that writeColumns emits, keyed by column name; lookup and party list attributes
     * appear as three sub-column entries named with an underscore suffix, other attributes under
     * their logical name.
     */
    protected Hashtable lookupColumns = new Hashtable();
    /**
     * Attributes whose key index status is active, keyed by logical name; writeColumns resolves
     * their type through mappingAttribute and then adds them to lookupColumns.
     */
    protected Hashtable activeFields = new Hashtable();
    /**
     * Relationship records grouped by referencing attribute name, each value a List with one
     * record per referenced entity.
     */
    protected Hashtable entityInfos = new Hashtable();
    /**
     * Gates calculated (formula) attributes in accept; execute sets it from
     * includeCalculatedColumns, and this class only ever turns it on.
     */
    protected boolean serverVersionFlag = false;

    @Override
    public String getText() {
        // This action produces no text of its own.
        return "";
    }

    @Override
    public void execute(OperationContext operation) throws ConnectorException2 {
        initialize(operation);
        // All three settings must be present before any request is built; the crm URL and entity
        // set are read again below and by buildSoapBody.
        AttributeNames.requireValue(AttributeNames.crmUrl, settings);
        AttributeNames.requireValue(AttributeNames.entitySet, settings);
        AttributeNames.requireValue("_persist_serverversion", settings);
        // includeCalculatedColumns is converted with true as toBoolean's second argument, and a
        // true result turns the flag on. It is set before the handler is built because accept
        // reads it for each formula attribute.
        if (StringUtils.toBoolean(settings.getProperty(AttributeNames.includeCalculatedColumns), true))
            serverVersionFlag = true;

        String crmUrl = settings.getProperty(AttributeNames.crmUrl);
        String soapBody = buildSoapBody(operation);
        // The handler is created first because createRequest builds the connection around it; both
        // are overridable hooks.
        XmlParserBase endpoint = createContext();
        SoapConnection response = createRequest(endpoint);
        try {
            // Passes the body and the service address (the crm URL plus a fixed service path) to
            // the connection; writeColumns runs only after this call returns, inside the same try
            // block so its failures are handled the same way.
            response.setHeader(crmUrl + "/XRMServices/2011/Organization.svc", soapBody);
            writeColumns(operation);
        } catch (ConnectorException2 ex) {
            // Connector errors pass through unchanged, so they are not wrapped a second time by
            // the branch below.
            throw ex;
        } catch (Exception e) {
            // Any other exception becomes a CoreException error carrying only the original
            // message, with no format arguments.
            throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
        }
    }

    /**
     * Sorts one parsed record: attribute records build column entries, relationship records are
     * grouped in entityInfos, and records of any other type are ignored. Each readable attribute
     * lands in exactly one of the branches below, checked in order.
     */
    public void accept(Object record) throws ConnectorException2 {
        if (record instanceof AttributeMetadataRecord) {
            AttributeMetadataRecord attribute = (AttributeMetadataRecord) record;

            // Only a primary id column already put by an earlier record is marked as key; this
            // record's own entry is put further down, after this check, and the lookup uses
            // primaryIdName, not logicalName.
            if (attribute.primaryIdAttribute == true)
                if (lookupColumns.containsKey(attribute.primaryIdName))
                    ((CrmColumnInfo)lookupColumns.get(attribute.primaryIdName)).isKey = "true";

            // Active key attributes are recorded whether or not they are readable, with no type
            // yet; writeColumns fills the type in from the column their mapping points at.
            if (StringUtils.equalsIgnoreCase(attribute.keyIndexStatus, "active")) {
                CrmColumnInfo columnInfo = new CrmColumnInfo(attribute.displayName, null, attribute.entityLogicalName, attribute.logicalName, null,
                        null, attribute.optionSetValues, attribute.keyIndexStatus, attribute.isCustomizable);
                activeFields.put(attribute.logicalName, columnInfo);

            }

            // Unreadable attributes stop here, so they never reach lookupColumns through the
            // branches below.
            if (StringUtils.equalsIgnoreCase(attribute.validForRead,"true")) {
                // Attributes that belong to another attribute go to attributes rather than
                // lookupColumns, and reach output only through the virtual sub-column case below.
                if(!StringUtils.isNullOrEmpty(attribute.attributeOf)) {
                    CrmColumnInfo columnInfo = new CrmColumnInfo(attribute.displayName, attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.attributeOf, attribute.isCustomizable);
                    columnInfo.setColumnDetails("false", attribute.readOnly, attribute.sizeLimit, attribute.precision, attribute.scale,
                            attribute.optionTable.toString(), attribute.displayName);
                    columnInfo.dateTimeBehavior = attribute.dateTimeBehavior;

                    attributes.put(attribute.logicalName, columnInfo);
                    // Read from context, not settings, and converted with false as toBoolean's
                    // second argument.
                    String exposeVirtualSubColumn = context.getStringParam(AttributeNames.exposeVirtualSubColumn);
                    // the virtual name attribute of a lookup is exposed as a column of its own when enabled
                    if (StringUtils.toBoolean(exposeVirtualSubColumn, false))
                        if (StringUtils.equalsIgnoreCase(attribute.attributeType, "Virtual")) {
                            // Only the attribute named exactly after its parent plus "name"
                            // qualifies, compared ignoring case: with attributeOf ownerid that is
                            // owneridname, while any other virtual child stays out of
                            // lookupColumns.
                            if (StringUtils.equalsIgnoreCase(attribute.logicalName, attribute.attributeOf + "name")) {
                                columnInfo.virtualSubColumn = true;
                                lookupColumns.put(attribute.logicalName, columnInfo);
                            }
                        }
                } else if(StringUtils.equalsIgnoreCase(attribute.attributeType, "owner") ||StringUtils.equalsIgnoreCase(attribute.attributeType, "lookup") || StringUtils.equalsIgnoreCase(attribute.attributeType, "customer")) {
                    // lookup-like attributes are split into id, name and logical name sub-columns
                    CrmColumnInfo columnInfo = new CrmColumnInfo(attribute.displayName,attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    // The id sub-column takes a fixed size from CrmMetadataConstants, and -1 for
                    // precision and scale makes writeColumns skip those parameters.
                    columnInfo.setColumnDetails("false", attribute.readOnly, CrmMetadataConstants.maxNameLength, -1, -1,
                            attribute.optionTable.toString(), attribute.displayName);
                    columnInfo.setSubColumn(AttributeNames.idKey, AttributeNames.idAttribute);
                    lookupColumns.put(attribute.logicalName + "_" + AttributeNames.idKey, columnInfo);

                    // A new object is created for each sub-column because the table stores
                    // references; reusing one would make all three keys share one size and one
                    // sub-column setting.
                    columnInfo = new CrmColumnInfo(attribute.displayName, attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    columnInfo.setSubColumn(AttributeNames.name, AttributeNames.nameAttribute);
                    // This fixed size is only a starting value; the first pass of writeColumns may
                    // raise it to the size of the matching name attribute.
                    columnInfo.setColumnDetails("false", attribute.readOnly, CrmMetadataConstants.nameColumnSize, -1, -1,
                            attribute.optionTable.toString(), attribute.displayName);
                    lookupColumns.put(attribute.logicalName + "_" + AttributeNames.name, columnInfo);

                    columnInfo = new CrmColumnInfo(attribute.displayName, attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    columnInfo.setSubColumn(AttributeNames.logicalNameKey, AttributeNames.logicalNameAttribute);
                    columnInfo.setColumnDetails("false", attribute.readOnly, CrmMetadataConstants.logicalNameColumnSize, -1, -1,
                            attribute.optionTable.toString(), attribute.displayName);
                    lookupColumns.put(attribute.logicalName + "_" + AttributeNames.logicalNameKey, columnInfo);
                } else if (StringUtils.equalsIgnoreCase(attribute.attributeType, "Partylist")) {
                    // Party lists also become three sub-columns, but all three take the
                    // attribute's own sizeLimit instead of fixed sizes.
                    CrmColumnInfo columnInfo = new CrmColumnInfo(attribute.displayName,attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    columnInfo.setColumnDetails("false", attribute.readOnly, attribute.sizeLimit, -1, -1,
                            attribute.optionTable.toString(), attribute.displayName);
                    columnInfo.setSubColumn(AttributeNames.ids, AttributeNames.idsAttribute);
                    lookupColumns.put(attribute.logicalName + "_" + AttributeNames.ids, columnInfo);

                    columnInfo = new CrmColumnInfo(attribute.displayName, attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    columnInfo.setSubColumn(AttributeNames.names, AttributeNames.namesAttribute);
                    columnInfo.setColumnDetails("false", attribute.readOnly, attribute.sizeLimit, -1, -1,
                            attribute.optionTable.toString(), attribute.displayName);
                    lookupColumns.put(attribute.logicalName + "_" + AttributeNames.names, columnInfo);

                    columnInfo = new CrmColumnInfo(attribute.displayName, attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    columnInfo.setSubColumn(AttributeNames.logicalNames, AttributeNames.logicalNamesAttribute);
                    columnInfo.setColumnDetails("false", attribute.readOnly, attribute.sizeLimit, -1, -1,
                            attribute.optionTable.toString(), attribute.displayName);
                    lookupColumns.put(attribute.logicalName + "_" + AttributeNames.logicalNames, columnInfo);

                } else if (!StringUtils.isNullOrEmpty(attribute.formulaDefinition)) {
                    // Calculated attributes are dropped entirely when the flag is off; they reach
                    // this branch only when they have no attributeOf and are not lookups or party
                    // lists, since those checks come first.
                    if (serverVersionFlag) {
                        CrmColumnInfo columnInfo = new CrmColumnInfo(attribute.displayName,
                                attribute.attributeType, attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(),
                                attribute.isCustomizable);
                        columnInfo.setColumnDetails("false", attribute.readOnly, attribute.sizeLimit, attribute.precision, attribute.scale,
                                attribute.optionTable.toString(), attribute.displayName);
                        columnInfo.dateTimeBehavior = attribute.dateTimeBehavior;
                        lookupColumns.put(attribute.logicalName, columnInfo);
                    }
                } else {
                    // The record's attributeType is overwritten in place, so both the column and
                    // any later reader of this record see MultiPicklist.
                    if (StringUtils.equalsIgnoreCase("MultiSelectPicklistAttributeMetadata", attribute.metadataType))
                        attribute.attributeType = "MultiPicklist";

                    CrmColumnInfo columnInfo = new CrmColumnInfo(attribute.displayName, attribute.attributeType,
                            attribute.entityLogicalName, attribute.logicalName, attribute.description, attribute.lookupTargets.toString(), attribute.isCustomizable);
                    columnInfo.setColumnDetails("false", attribute.readOnly, attribute.sizeLimit, attribute.precision, attribute.scale,
                            attribute.optionTable.toString(), attribute.displayName);
                    columnInfo.dateTimeBehavior = attribute.dateTimeBehavior;

                    // A later record with the same logical name replaces this entry, as with every
                    // Hashtable put in this method.
                    lookupColumns.put(attribute.logicalName, columnInfo);
                }
            }
        } else if(record instanceof EntityMetadataRecord) {
            EntityMetadataRecord entity = (EntityMetadataRecord)record;
            // a lookup with several targets has a relationship for each
            if (!entityInfos.containsKey(entity.referencingAttribute))
                entityInfos.put(entity.referencingAttribute, new ArrayList());
            ((List)entityInfos.get(entity.referencingAttribute)).add(entity);
        }
    }

    // The references of a lookup, one [column]=[catalog].[schema].[table].[column] for each target.
    private static String referencesOf(List entities) {
        // Entries are joined with commas, the first without a leading one; an empty list gives an
        // empty string, which writeColumns treats as no References parameter.
        StringBuilder value = new StringBuilder();
        for (Object item : entities) {
            EntityMetadataRecord entity = (EntityMetadataRecord)item;
            // Catalog, schema and target column are fixed; only the referencing attribute and the
            // referenced entity vary. Two records for customerid referencing account and contact
            // give two entries, ending .[account].[Id] and .[contact].[Id].
            value.append(value.length() == 0 ? "" : ",").append(StringUtils.format("[{0}]=[{1}].[{2}].[{3}].[{4}]",
                    new String[]{entity.referencingAttribute, "CData", "DynamicsCRM", entity.referencedEntity, "Id"}));
        }
        return value.toString();
    }

    /**
     * Subclasses can replace how the connection is built; this version passes settings, the
     * response handler and the inherited connection.
     */
    protected SoapConnection createRequest(XmlParserBase endpoint) {
        return SoapConnection.create(settings, endpoint, connection);
    }

    /**
     * Fills the template's {0} placeholder with the entitySet setting, which execute has already
     * required.
     */
    protected String buildSoapBody(OperationContext operation) throws ConnectorException2 {
        return StringUtils.format(retrieveEntitySoapTemplate,
                new String[] { settings.getProperty(AttributeNames.entitySet) });
    }

    /**
     * Builds the entity metadata handler with this object as its record consumer.
     */
    protected XmlParserBase createContext() {
        return XmlParserBase.createEntityMetadataHandler(this);
    }

    /**
     * Runs three passes in a fixed order: widen name sub-columns, resolve active fields into
     * lookupColumns, then emit every lookupColumns entry. Emitting must come last because the
     * first two passes change sizes and add entries; entries come out in Hashtable enumeration
     * order, not the order records arrived.
     */
    protected void writeColumns(OperationContext operation) throws ConnectorException2 {
        Enumeration attributeKeys = attributes.keys();

        // a lookup's name sub-column gets at least the size of its name attribute
        while (attributeKeys.hasMoreElements()) {
            // Keys are logical names; only those ending in name are candidates, such as
            // owneridname.
            Object key = attributeKeys.nextElement();
            String entityName = (String)key;

            if( entityName.endsWith("name") == false)
                continue;

            CrmColumnInfo column = (CrmColumnInfo)attributes.get(entityName);

            // The sub-column is looked up under parentName plus the literal _name, so it is found
            // only when that matches the key accept built from AttributeNames.name.
            if( lookupColumns.containsKey(column.parentName + "_name") == false)
                continue;

            CrmColumnInfo columnInfo = (CrmColumnInfo)lookupColumns.get(column.parentName + "_name");
            // Size only grows: a name attribute of size 160 raises a sub-column of 100 to 160,
            // while one of 50 leaves it at 100.
            if (column.size > columnInfo.size)
                columnInfo.size = column.size;
        }

        // an active field takes the type of the single column it maps to; several mapped columns make it a string
        Enumeration activeFieldKeys = activeFields.keys();
        while (activeFieldKeys.hasMoreElements()) {
            Object key = activeFieldKeys.nextElement();
            String fieldName = (String)key;
            CrmColumnInfo columnInfo = (CrmColumnInfo)activeFields.get(fieldName);
            if (columnInfo == null)
                break;

            String mappingAttribute = columnInfo.mappingAttribute;
            // The mapping may list several columns separated by semicolons.
            String[] parts = StringUtils.split(mappingAttribute,true, ";");
            if (parts.length == 1) {
                // With one mapped column found in lookupColumns, the field copies its type,
                // description, values, size, scale and precision, so it picks up any widening from
                // the first pass; if that column is missing, the field is not added and never
                // emitted.
                if (lookupColumns.containsKey(parts[0])) {
                    CrmColumnInfo column = (CrmColumnInfo)lookupColumns.get(parts[0]);
                    columnInfo.dataType = column.dataType;
                    columnInfo.description = column.description;
                    columnInfo.values = column.values;
                    columnInfo.size = column.size;
                    columnInfo.scale = column.scale;
                    columnInfo.precision = column.precision;
                    // Putting under the field name replaces any entry of the same name already in
                    // lookupColumns.
                    lookupColumns.put(fieldName, columnInfo);
                }
            } else {
                // A mapping that splits into two parts, such as a;b, makes the field a String
                // column.
                for (int index = 0; index < parts.length; index++) {
                    columnInfo.dataType = "String";
                    lookupColumns.put(fieldName, columnInfo);
                }
            }
        }

        Enumeration enumeration2 = lookupColumns.keys();
        while (enumeration2.hasMoreElements()) {
            String key = (String)enumeration2.nextElement();
            String value = null;
            CrmColumnInfo column = (CrmColumnInfo)lookupColumns.get(key);
            // References are computed only for columns whose data source column has relationship
            // records.
            if (entityInfos.containsKey(column.dataSourceColumnName)) {
                if(StringUtils.equalsIgnoreCase(column.dataType, "owner") ||StringUtils.equalsIgnoreCase(column.dataType, "lookup") || StringUtils.equalsIgnoreCase(column.dataType, "customer")) {
                    // Of a lookup's three sub-columns, only the one whose referenceName is ids or
                    // idKey carries references.
                    if (StringUtils.equalsIgnoreCase(column.referenceName, AttributeNames.ids) || StringUtils.equalsIgnoreCase(column.referenceName, AttributeNames.idKey)) {
                        value = referencesOf((List)entityInfos.get(column.dataSourceColumnName));
                    }
                } else if (StringUtils.equalsIgnoreCase(column.dataType, "Uniqueidentifier")) {
                    value = referencesOf((List)entityInfos.get(column.dataSourceColumnName));
                }
            }

            // Columns without a mappingAttribute get the full parameter set; columns with one get
            // a shorter set with key forced to true and the mapping written out.
            if (StringUtils.isNullOrEmpty(column.mappingAttribute)) {
                operation.setStringParam(AttributeNames.key, column.isKey);
                operation.setStringParam(AttributeNames.entitySet, column.entitySet);
                operation.setStringParam(AttributeNames.type, column.dataType);
                operation.setStringParam(AttributeNames.readOnly, column.readOnly);
                operation.setStringParam(AttributeNames.displayNameAttribute, column.displayName);
                operation.setStringParam(AttributeNames.internalName, column.internalName);
                operation.setStringParam(AttributeNames.referenceName, column.referenceName);
                operation.setStringParam("datasourcecolumnname", column.dataSourceColumnName);
                operation.setStringParam(AttributeNames.description, column.description);
                operation.setStringParam(AttributeNames.crmDisplayName,column.crmDisplayName);

                // -1 means not set, as the lookup and party list branches of accept pass it, so
                // precision, scale and size are omitted rather than written as -1.
                if (column.precision != -1)
                    operation.setStringParam(AttributeNames.precision,
                            "" + column.precision);

                if (column.scale != -1)
                    operation.setStringParam(AttributeNames.scale, "" + column.scale);

                if (column.size != -1)
                    operation.setStringParam(AttributeNames.size, "" + column.size);

                if (!StringUtils.isNullOrEmpty(column.values))
                    operation.setStringParam(AttributeNames.values, column.values);

                if (!StringUtils.isNullOrEmpty(column.referenceTo))
                    operation.setStringParam(AttributeNames.referenceTo, column.referenceTo);

                if (!StringUtils.isNullOrEmpty(column.dateTimeBehavior))
                    operation.setStringParam(AttributeNames.dateTimeBehavior, column.dateTimeBehavior);

                // value stays null unless a references string was built above, so most columns
                // carry no References parameter.
                if (!StringUtils.isNullOrEmpty(value))
                    operation.setStringParam("References", value);
                // Only virtual name sub-columns flagged in accept carry the marker and their
                // parent's name.
                if (column.virtualSubColumn == true) {
                    operation.setStringParam(AttributeNames.virtualSubColumnMarker, "true");
                    operation.setStringParam(AttributeNames.parentName, column.parentName);
                }
                operation.setStringParam("iscustomizable", column.isCustomizable);
            } else {
                operation.setStringParam(AttributeNames.key, "true");
                operation.setStringParam(AttributeNames.entitySet, column.entitySet);
                operation.setStringParam(AttributeNames.type, column.dataType);

                if (!StringUtils.isNullOrEmpty(column.values))
                    operation.setStringParam(AttributeNames.values, column.values);

                if (column.precision != -1)
                    operation.setStringParam(AttributeNames.precision,
                            "" + column.precision);

                if (column.scale != -1)
                    operation.setStringParam(AttributeNames.scale, "" + column.scale);

                if (column.size != -1)
                    operation.setStringParam(AttributeNames.size, "" + column.size);
                operation.setStringParam(AttributeNames.displayNameAttribute,
                        column.displayName);
                operation.setStringParam(AttributeNames.internalName, column.internalName);
                operation.setStringParam("datasourcecolumnname", column.dataSourceColumnName);
                operation.setStringParam("mappingattribute", column.mappingAttribute);
                operation.setStringParam("iscustomizable", column.isCustomizable);
            }
            // Called once per column, after all of its parameters are set.
            operation.completeRequest();
        }
    }
}
