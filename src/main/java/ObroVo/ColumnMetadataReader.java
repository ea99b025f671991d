/*
 * Reports the columns of one table as result rows, each written as string params on the context
 * and closed with completeRequest. execute reads naming and lookup switches from the connection
 * settings, then either rebuilds a view's columns from its stored fetch XML or column set, or
 * retrieves attribute rows from the server. For the server path the class is its own collector:
 * collect gathers raw column properties into the shared entries vector, and collectColumns turns
 * them into ColumnEntry objects. It then drops orphaned combined-key sub-columns, sorts keys first
 * and the rest by name, and writes them out. The switch fields are assigned in execute and read by
 * collectColumns, so execute must run first.
 */
package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ColumnMetadataReader extends CrmCommandBase implements Executable,ResponseCollector {
	
  /*
   *	Data members
   */

  protected Vector entries = new Vector();
  /**
   * All five switches are overwritten from connection settings on each execute, so these initial
   * values apply only before the first call.
   */
  private boolean useDisplayNames = false;
  private boolean useSchemaNames = false;
  private boolean useSimpleNames = false;
  /**
   * When false, the name sub-columns of lookup, owner and customer attributes are skipped while
   * columns are collected.
   */
  private boolean includeLookupFields = true;
  private boolean normalizeSchema = false;

  @Override
  public String getText()
	{
		return "";
	}

  @Override
  public void execute(OperationContext context)
    throws ConnectorException2
  {
    // Both base-class calls run before the connection settings are read below.
    initialize(context);
    ensureSession();

      //Throw an Error if the table name is not selected.
      CrmConnectionKeys.requireValue("Table", context.getInputParams());

      // Only getlookupfields defaults to true when parsed; the other four switches default to
      // false.
      useDisplayNames = StringUtils.parseBoolean(connection.getSetting("useDisplayNames"),false);
      useSchemaNames = StringUtils.parseBoolean(connection.getSetting("useSchemaNames"),false);
      useSimpleNames = StringUtils.parseBoolean(connection.getSetting("usesimplenames"),false);
      includeLookupFields = StringUtils.parseBoolean(connection.getSetting("getlookupfields"),true);
      normalizeSchema = StringUtils.parseBoolean(connection.getSetting("normalizeschema"),false);
      //Don't apply lookup column logic when schema is normalized.
      if (normalizeSchema==true) {
        includeLookupFields = false;
      }

      try {
        //Views take their column metadata from the related tables,
        //all other tables read their columns from the server.
        String tableFullName = context.getStringParam("table");
        // A view is detected only when table info exists and its type matches "VIEW"; a null table
        // info leaves isView false, so the table is read from the server.
        boolean isView = false;
        TableInfo tableInfo = ConnectionHelper.getTableInfo(context, tableFullName, true);
        
        if (tableInfo != null) {
          if (StringUtils.isSame(tableInfo.getTableType(), "VIEW")) {
            isView = true;
          }
        }
        
        if (isView) {
          this.buildFromTableInfo(tableInfo);
        } else {
          // messageBuilder supplies the retrieve operation that collectColumns runs against the
          // server.
          this.collectColumns(context, messageBuilder, false);
        }
      } catch (ConnectorException2 ce) {
      	   // Connector errors from either branch are handed to translateException instead of
      	   // leaving this method directly.
      	   translateException(ce);
      }
	}
  
  /**
   * Retrieves the table's attribute rows, converts each into a ColumnEntry under the naming and
   * lookup rules, then writes one result row per kept entry. The retrieve call must fill entries
   * before the conversion loop reads it.
   */
  private void collectColumns(OperationContext requestContext, CrmConnectionBase operation, boolean receiveAuditInfo) throws ConnectorException2 {
    entries.clear();
    String tableName = requestContext.getStringParam("Table");
    // The entity set name picks out the listmember and campaignitem tables; they get a synthesized
    // combined Id key instead of treating their own key attribute as the key.
    properties.set("entityset", metadataCache.getEntitySetName(tableName));
    boolean isLMTABLE = properties.getProperty("entityset").equals("listmember");
    boolean isCampaignItem = properties.getProperty("entityset").equals("campaignitem");
    // The request context is cast to CrmExecutor, so a context that does not implement it throws
    // ClassCastException here.
    CrmExecutor executor = (CrmExecutor)requestContext;
    entries.clear();

    // Passing this as the collector is how entries gets filled; the loop below reads only what
    // collect stored.
    executor.execute(operation.getRetrieveOperation(),properties,this);
    CompileOperation compileOperation = connection.getCompileOperation();
    Vector vectorEntries = new Vector();
    ConnectionProperties2 column;

    for (int i = 0; i < entries.size(); i++) {
    	ColumnEntry columnEntry = new ColumnEntry();
    	column = (ConnectionProperties2) entries.elementAt(i);
      String dataSourceDataType = column.getProperty("type");

      String internalColumnName = null;
      // With display names on, the CRM display name is tried first and then the plain display
      // name; in every case a blank result falls back to the raw internal name.
      if (useDisplayNames) {
        internalColumnName = StringUtils.normalize(column.getProperty(CrmConnectionKeys.crmDisplayName));
        if (StringUtils.isBlank(internalColumnName))
          internalColumnName = StringUtils.normalize(column.getProperty(CrmConnectionKeys.displayName));
      }
      else {
	    internalColumnName = StringUtils.normalize(column.getProperty(CrmConnectionKeys.displayName));
      }
          
      if (StringUtils.isBlank(internalColumnName)) {
        internalColumnName = column.getProperty("internalname"); // use the internal name if display name is empty.
      }

      // Lookup name columns are recognised only by type and a name ending in "name", so with
      // getlookupfields off a Lookup attribute named "parentaccountname" is dropped. Because of
      // short-circuiting, the type and name are dereferenced only when that switch is off.
      if (!includeLookupFields && 
          ((dataSourceDataType.equalsIgnoreCase("lookup") ||
            dataSourceDataType.equalsIgnoreCase("owner") ||
            dataSourceDataType.equalsIgnoreCase("customer"))) && 
           internalColumnName.endsWith("name"))
      {
        continue; // Don't add Lookup Name columns
      }

      columnEntry.crmDisplayName = column.getProperty(CrmConnectionKeys.crmDisplayName);
      columnEntry.customizable = column.getProperty("isCustomizable");
      // key starts as the string "false" because sortColumns calls key.equals and would fail on
      // null.
      columnEntry.key = "false";

      String readOnlyString = "";
      String mappingAttribute = column.getProperty("mappingattribute");
      // A blank mappingattribute marks a real attribute; a non-blank one takes the virtual-column
      // branch below.
      if (StringUtils.isBlank(mappingAttribute)) {
        // The key property is lower-cased here, so every row reaching this point needs one. For
        // listmember and campaignitem a key attribute falls through to the non-key rules and keeps
        // key "false". The fixed name "Id" is used only when neither display nor schema naming is
        // on.
        if (column.getProperty("key").toLowerCase().equals("true") && !isLMTABLE && !isCampaignItem) {
          if (!useDisplayNames && !useSchemaNames) {
            internalColumnName = "Id";
            columnEntry.internalName = "Id";
          }
          columnEntry.key = "true";
          columnEntry.readOnly = "false";
        } else {
          // These comparisons are case-sensitive, unlike the lookup filter above, so only the
          // capitalised type names match.
          if (dataSourceDataType.equals("Uniqueidentifier") || 
              dataSourceDataType.equals("Lookup") || 
              dataSourceDataType.equals("Customer") || 
              dataSourceDataType.equals("Owner")) {
            columnEntry.readOnly = "false";//this is a LOOKUP column its false
            // Setting dbGenerated makes IsDBGenerated report true for these columns in the output
            // loop.
            columnEntry.dbGenerated = "true";
          } else if (dataSourceDataType.equals("Status") || 
                     dataSourceDataType.equals("State")) {
            columnEntry.readOnly = "false";
          }  else {
            // Other types take readonly straight from the attribute; a null value is written out
            // later as an empty string.
            readOnlyString = column.getProperty("readonly");
            columnEntry.readOnly = readOnlyString;
          }
        }

        // The derived column name is what sortColumns orders by and what the lookup "_Name" size
        // rule tests.
        if (useSimpleNames)
          columnEntry.columnName = StringUtils.toSimpleName(internalColumnName);
        else
          columnEntry.columnName = StringUtils.toFullName(internalColumnName);
        columnEntry.sourceColumnName = column.getProperty("datasourcecolumnname");

        // internalName is already set only for renamed keys, so this keeps "Id" there and
        // otherwise copies the raw internal name.
        if (StringUtils.isBlank(columnEntry.internalName))
          columnEntry.internalName = column.getProperty("internalname");
        // Without the exact schema, option set columns are reported as integers
        String dataTypeName;
        if (!localizedNames &&
            ( StringUtils.isSame("picklist", dataSourceDataType) ||
              StringUtils.isSame("status", dataSourceDataType) ||
              StringUtils.isSame("state", dataSourceDataType)))
        {
          dataTypeName = "int";
        }
        else
        {
          // mapAttributeType also handles picklist, status and state whenever localizedNames is
          // set.
          dataTypeName = mapAttributeType(dataSourceDataType);
        }
        columnEntry.dataTypeName = dataTypeName;
        columnEntry.dataSourceType = dataSourceDataType;
        columnEntry.description = column.getProperty("description");
        columnEntry.referenceName = column.getProperty("referencename");
        columnEntry.values = column.getProperty("values");
        columnEntry.numericScale = column.getProperty("scale");
        columnEntry.numericPrecision = column.getProperty("precision");
        // Example: a Money column with blank scale and precision "10" is resolved with scale "2";
        // unless the mapped type name is string, applySizeInfo then overwrites size, precision and
        // scale with the resolved values.
        if (dataSourceDataType.equals("Money") || dataSourceDataType.equals("Decimal")) {
          // scale defaults to 2
          String scale = (StringUtils.isBlank(columnEntry.numericScale))?"2":columnEntry.numericScale;
          applySizeInfo(columnEntry, compileOperation, dataTypeName, null, columnEntry.numericPrecision, scale);
        } else if (dataSourceDataType.equals("Float") || dataSourceDataType.equals("Double") || dataSourceDataType.equals("Integer") || dataSourceDataType.equals("BigInt")) {
          applySizeInfo(columnEntry, compileOperation, dataTypeName, null, columnEntry.numericPrecision, null);
        } else if (dataSourceDataType.equals("Picklist") || dataSourceDataType.equals("Status") || dataSourceDataType.equals("State")) {
          columnEntry.dbGenerated = "true";
        } else if ((dataSourceDataType.equals("Lookup") || dataSourceDataType.equals("Owner") || dataSourceDataType.equals("Customer"))
                   && columnEntry.columnName.endsWith("_Name")) {
          // Lookup name sub-columns get size 255, which is stored only when their type name is
          // string.
          applySizeInfo(columnEntry, compileOperation, dataTypeName, "255", null, null);
        } else if (!StringUtils.isBlank(column.getProperty("size"))) {
          // A size that parses to 0 or less, such as "0", leaves columnSize unset.
          if (StringUtils.parseInt(column.getProperty("size"), 0) > 0) {
            applySizeInfo(columnEntry, compileOperation, dataTypeName, column.getProperty("size"), null, null);
          }
        } else {
          // With no size at all applySizeInfo still runs, so numeric types get their size from the
          // resolver and string columns get a null columnSize.
          applySizeInfo(columnEntry, compileOperation, dataTypeName, null, null, null);
        }

        columnEntry.referenceTo = column.getProperty(CrmConnectionKeys.referenceTo);
        // dateTimeBehavior is kept only for datetime columns; the output loop uses it to set
        // useIndependentTime.
        if (StringUtils.isSame(dataSourceDataType, "datetime")) {
          columnEntry.dateTimeBehavior = column.getProperty(CrmConnectionKeys.dateTimeBehavior);
        }

        // A combined-key sub-column records its parent's name here; filterCombinedKeys later drops
        // it unless some entry has that parent as its source column name.
        if (StringUtils.parseBoolean(column.getProperty(CrmConnectionKeys.virtualSubColumnMarker), false)) {
          columnEntry.hasCombineKey = true;
          columnEntry.combineKeySource = column.getProperty(CrmConnectionKeys.parentName);
        }

      } else// It is a virtual metadata
	    {
        // Virtual columns get fixed flags: not a key, not read-only, generated, and not a pseudo
        // column.
        columnEntry.key = "false";
        columnEntry.readOnly = "False";
        columnEntry.dbGenerated = "True";
        columnEntry.pseudoColumn = "False";
        columnEntry.dataSourceType = column.getProperty("type");
        columnEntry.values = column.getProperty("values");
        columnEntry.description= column.getProperty("description");
        if (!StringUtils.isBlank(column.getProperty(CrmConnectionKeys.size)))
		{
          if (StringUtils.parseInt(column.getProperty(CrmConnectionKeys.size),0) > 0)
		  {
            // Here sizing uses the raw source type, and dataTypeName is mapped only afterwards.
            applySizeInfo(columnEntry, compileOperation, columnEntry.dataSourceType, column.getProperty(CrmConnectionKeys.size), null, null);
		  }
		}
        else
          applySizeInfo(columnEntry, compileOperation, columnEntry.dataSourceType, null, null, null);
        columnEntry.dataTypeName = mapAttributeType(columnEntry.dataSourceType);

        if (useSimpleNames)
          columnEntry.columnName = StringUtils.toSimpleName(internalColumnName);
        else
          columnEntry.columnName = StringUtils.toFullName(internalColumnName);

        if (StringUtils.isBlank(columnEntry.internalName))
          columnEntry.internalName = column.getProperty("internalname");
        
        StringBuilder value = new StringBuilder();
        // The split pieces are rejoined with single ";" separators and no trailing one, and the
        // same string serves as both mapping attribute and source column name.
        String [] tempStArray = StringUtils.split(mappingAttribute, true, ";");
        for (int j =0; j< tempStArray.length; j++){
          value.append(tempStArray[j]);        	
          if (j+1 < tempStArray.length)
          {
             value.append(";");
          }   
        }
         
        columnEntry.mappingAttribute = value.toString();
        columnEntry.sourceColumnName = value.toString();
	    }

		// References is copied for real and virtual columns alike.
		if (!StringUtils.isBlank(column.getProperty("References")))
            columnEntry.references = column.getProperty("References");
		vectorEntries.addElement(columnEntry);
    }

    // Filter out combined keys where the parent is not present.
    vectorEntries = filterCombinedKeys(vectorEntries);
    // Sort key columns to the top, the rest alphabetically.
    vectorEntries = sortColumns(vectorEntries);

    // This is inserted after sorting so the synthesized combined key always comes first, ahead of
    // every sorted key column. Size 114 is also given to the listid column in the output loop.
    if (isLMTABLE) {
      ColumnEntry combinedCol = new ColumnEntry();
      combinedCol.key = "true";
      combinedCol.columnName = "Id";
      combinedCol.dataTypeName = "string";
      combinedCol.dataSourceType = "Uniqueidentifier";
      combinedCol.internalName = "id";
      combinedCol.sourceColumnName = "listmemberid";
      combinedCol.referenceName = "id";
      combinedCol.extraCombineKey = "listid,entityid";
      combinedCol.extraCombineType = "Lookup,Lookup";
      combinedCol.description = "This is the combined primary key. The format is listid#id|entityid#id. For instance, \"A6BFB396-25C8-E211-B712-000C29CEC65F|0C5BA23B-EDDE-E211-9C53-000C29CE15AD\"";
      combinedCol.readOnly = "true";
      combinedCol.columnSize = "114";
      vectorEntries.insertElementAt(combinedCol, 0);
    }

    // The two entity-set tests compare against different names, so at most one synthesized key is
    // added; here the second key part is typed string, not Lookup.
    if (isCampaignItem) {
      ColumnEntry combinedCol = new ColumnEntry();
      combinedCol.key = "true";
      combinedCol.columnName = "Id";
      combinedCol.dataTypeName = "string";
      combinedCol.dataSourceType = "Uniqueidentifier";
      combinedCol.sourceColumnName = "campaignitemid";
      combinedCol.internalName = "id";
      combinedCol.referenceName = "id";
      combinedCol.extraCombineKey = "campaignid,entityid";
      combinedCol.extraCombineType = "Lookup,string";
      combinedCol.description = "This is the combined primary key. The format is campaignid#id|entityid. For instance, \"A6BFB396-25C8-E211-B712-000C29CEC65F|0C5BA23B-EDDE-E211-9C53-000C29CE15AD\"";
      combinedCol.readOnly = "true";
      combinedCol.columnSize = "114";
			vectorEntries.insertElementAt(combinedCol,0);
    }

    String pseudoColumns = connection.getSetting("pseudocolumns");
    for (int i =0; i < vectorEntries.size(); i++) {
      ColumnEntry columnEntry = (ColumnEntry) vectorEntries.elementAt(i);

      if (isCampaignItem && StringUtils.isSame(columnEntry.sourceColumnName, "campaignid")) {
        columnEntry.columnSize = "114";
      } else if (isLMTABLE && StringUtils.isSame(columnEntry.sourceColumnName, "listid")) {
        columnEntry.columnSize = "114";
      }

      // The && binds tighter than ||, so with pseudocolumns exactly "*=*" every entry is written,
      // and otherwise only entries whose pseudoColumn does not parse as true.
      if (!StringUtils.isBlank(pseudoColumns) && StringUtils.isSame(pseudoColumns, "*=*")
	    || StringUtils.parseBoolean(columnEntry.pseudoColumn, false)==false)
	  {
        // Null fields are written as empty strings, while crmdisplayname, referenceName and
        // IsCustomizable are passed through as they are.
        context.setStringParam("ColumnName", columnEntry.columnName == null ? "" : columnEntry.columnName);

        context.setStringParam("internalcolumnname", columnEntry.internalName == null ? "" : columnEntry.internalName);

        context.setStringParam("DataTypeName", columnEntry.dataTypeName == null ? "" : columnEntry.dataTypeName);

        context.setStringParam("DataSourceDataType", columnEntry.dataSourceType == null ? "" : columnEntry.dataSourceType);

        context.setStringParam("Description", columnEntry.description == null ? "" : columnEntry.description);
        context.setStringParam("IsReadOnly", columnEntry.readOnly == null ? "" : columnEntry.readOnly);
        context.setStringParam("IsOwnedByDB", columnEntry.key == null ? "" : columnEntry.key);

        // A column counts as DB-generated when it is a key, generated, or read-only; for example,
        // a plain attribute with readonly "true" reports true.
        if (StringUtils.parseBoolean(columnEntry.key, false) || StringUtils.parseBoolean(columnEntry.dbGenerated, false) || StringUtils.parseBoolean(columnEntry.readOnly, false))
          context.setStringParam("IsDBGenerated", "true");
        else
          context.setStringParam("IsDBGenerated", "False");

        if (StringUtils.parseBoolean(columnEntry.pseudoColumn, false))
          context.setStringParam("IsPseudoColumn", "True");
        else
          context.setStringParam("IsPseudoColumn", "False");

        context.setStringParam("crmdisplayname", columnEntry.crmDisplayName);
        context.setStringParam("referenceTo", StringUtils.isBlank(columnEntry.referenceTo) ? "" : columnEntry.referenceTo);
        context.setStringParam("Values",columnEntry.values == null ? "" : columnEntry.values);

        context.setStringParam("NumericScale", columnEntry.numericScale == null ? "" : columnEntry.numericScale);
        context.setStringParam("ColumnSize", columnEntry.columnSize == null ? "" : columnEntry.columnSize);
        context.setStringParam("NumericPrecision", columnEntry.numericPrecision == null ? "" : columnEntry.numericPrecision);
        context.setStringParam("IsKey", columnEntry.key == null ? "" : columnEntry.key);
        context.setStringParam("referenceName", columnEntry.referenceName);
	    context.setStringParam("extraCombineKey", columnEntry.extraCombineKey == null?"":columnEntry.extraCombineKey);
        context.setStringParam("extraCombineType", columnEntry.extraCombineType == null ? "" : columnEntry.extraCombineType);
        context.setStringParam("SourceColumnName", columnEntry.sourceColumnName == null ? "" : columnEntry.sourceColumnName);
        // Only PartyList columns of the email table get the fixed ExternalKeyName.
        if (StringUtils.isSame(tableName, "email") && StringUtils.isSame(columnEntry.dataSourceType, "PartyList"))
			context.setStringParam("ExternalKeyName", "addressused");

        // Keys are always reported as not nullable; any other column is nullable unless its
        // nullableFlag is "false".
        if (StringUtils.parseBoolean(columnEntry.key, false) || StringUtils.isSame(columnEntry.nullableFlag, "false")) {
          context.setStringParam("IsNullable", "False");
        } else {
          context.setStringParam("IsNullable", "True");
        }

        if (!StringUtils.isBlank(columnEntry.mappingAttribute))
		  context.setStringParam("MappingAttribute", columnEntry.mappingAttribute);

        // Only the TimeZoneIndependent and DateOnly behaviours set useIndependentTime; other
        // behaviours leave it unset.
        if (!StringUtils.isBlank(columnEntry.dateTimeBehavior) &&
            (StringUtils.isSame(columnEntry.dateTimeBehavior, "TimeZoneIndependent") || StringUtils.isSame(columnEntry.dateTimeBehavior, "DateOnly") )) {
          context.setStringParam("useIndependentTime", "True");
        }

		if (!StringUtils.isBlank(columnEntry.references))
		  context.setStringParam("References", columnEntry.references);

        if (columnEntry.hasCombineKey) {
          context.setStringParam(CrmConnectionKeys.virtualSubColumnMarker, "true");
          context.setStringParam(CrmConnectionKeys.parentName, columnEntry.combineKeySource);
        }

        context.setStringParam("BaseCatalogName", connection.getCatalog());
        context.setStringParam("BaseSchemaName", connection.getSchema());
        context.setStringParam("IsCustomizable", columnEntry.customizable);

        // Called once per written column, after all of that column's params are set.
        context.completeRequest();
      }
    }

    // The null check comes first so equals is never called on a missing setting; the CallerId
    // params are set only when pseudocolumns is exactly "*=*".
    if ((pseudoColumns != null) && pseudoColumns.equals( "*=*")) {

       //Pseudo column for the caller id used to impersonate another user.
       context.setStringParam("ColumnName", "CallerId");
       context.setStringParam("InternalColumnName", "CallerId");
       context.setStringParam("OriginalName", "CallerId");
       context.setStringParam("IsKey", "false");
       context.setStringParam("DataTypeName", "String");
       context.setStringParam("DataSourceDataType", "String");
       context.setStringParam("IsReadOnly", "false");
       context.setStringParam("Normalized", "false");
       context.setStringParam("Description", "Set the Caller Id to impersonate another user when making calls to Dynamics CRM. The specified user must have sufficient security privileges to make the request.");
       context.setStringParam("IS_NULLABLE", "true");
       context.setStringParam("IsPseudoColumn", "True");
       context.setStringParam("BaseCatalogName", connection.getCatalog());
       context.setStringParam("BaseSchemaName", connection.getSchema());
       context.setStringParam("IsCustomizable", "false");
       context.setStringParam("CallerId", "CallerId");

    }
  }

  /**
   * For type name string only the given size is stored and precision and scale are left as they
   * were. For any other type the size argument is ignored, and the resolver supplies size,
   * precision and scale, each formatted with integerFormat. Any exception from resolving or
   * formatting is rethrown as a ConnectorException2.
   */
  private void applySizeInfo(ColumnEntry entry, CompileOperation cop, String typeName, String size, String precision, String scale) throws ConnectorException2
  {
    if (StringUtils.isSame(typeName, "string"))
      entry.columnSize = size;
    else // It's a number,call ColumnTypeMapper directly.
	{
      try
	  {
        ColumnSizeInfo csi = cop.resolve(ColumnTypeMapper.toSqlType(typeName), null, precision, scale);
        entry.columnSize = DateFormatOptions.integerFormat.format(Integer.valueOf(csi.size));
        entry.numericPrecision = DateFormatOptions.integerFormat.format(Integer.valueOf(csi.precision));
        entry.numericScale = DateFormatOptions.integerFormat.format(Integer.valueOf(csi.scale));
      }
      catch (Exception ex)
	  {
        throw new ConnectorException2("CoreException",StringUtils.getMessage(ex),ex);
      }
    }
  }

	/**
	 * Fetch XML takes precedence over the column set. Without fetch XML, a blank column set or a
	 * blank or "none" return type code writes no rows, and so does a null filter.
	 */
	private void buildFromTableInfo(TableInfo tableInfo) throws ConnectorException2
	{
		String resultName; 
		ColumnFilter cf;
		String[] colNames;
		String fetchXml = tableInfo.getAttribute("other:fetchxml");
		if(!StringUtils.isBlank(fetchXml))
			cf = this.buildFromFetchXml(fetchXml);
		else
		{
            String columnSet = tableInfo.getAttribute("other:columnset");
            String entityName = tableInfo.getAttribute("other:returntypecode");
            if (StringUtils.isBlank(columnSet) || StringUtils.isSame(entityName,"none") || StringUtils.isBlank(entityName))
                return;
            cf = this.buildFromColumnSet(columnSet,entityName);
		}
        if (cf == null)
            return;
		// Collects column names that occur more than once; the outer loop stops one short because
		// the last column has nothing after it to compare. Example: "name" from table "account"
		// and "name" from "contact" are reported as "Accountname" and "Contactname".
		Vector dupColumns = new Vector();
		for(int i=0;i<cf.size()-1;i++)
		{
			String sCompName = cf.getColumn(i).getColumnName();
			if(!dupColumns.contains(sCompName))
			{
				for(int j=i+1;j<cf.size();j++)
				{
					 if(sCompName.equals(cf.getColumn(j).getColumnName()))
					 {
						dupColumns.add(sCompName);
						break;
					 }
				}
			}
		}

		for(int i=0;i<cf.size();i++)
		{
			ColumnMetadata col = cf.getColumn(i);
			colNames = col.getPropertyNames();
			// Every property of the column is copied first, with internalcolumnname taken from
			// sourcecolumnname for currency columns; the named params are set after this loop.
			for(int j=0;j<colNames.length;j++)
			{
				if (StringUtils.isSame(colNames[j], "internalcolumnname") ) {
				  if (col.isCurrency()) {
				    context.setStringParam(colNames[j],col.getProperty("sourcecolumnname"));
				  } else {
				    context.setStringParam(colNames[j],col.getProperty(colNames[j]));
				  }
				}else {
				  context.setStringParam(colNames[j],col.getProperty(colNames[j]));
				}
			}
			resultName = null;
			if(dupColumns.contains(col.getColumnName()))
                resultName = col.getTableName().substring(0,1).toUpperCase() + col.getTableName().substring(1) + col.getColumnName();
			else
				resultName=col.getColumnName();
			context.setStringParam("ColumnName",resultName);
			// The result params come from ColumnMetadata accessors in a fixed pairing: isCurrency
			// gives IsKey, isCaseSensitive IsNullable, isAutoIncrement IsReadOnly, display width
			// ColumnSize, max length NumericPrecision, column type NumericScale, isSearchable
			// IsOwnedByDB and isReadOnly IsDBGenerated.
			String isCurr = col.isCurrency() ? "true" : "false";
            context.setStringParam("IsKey",isCurr);
			context.setStringParam("DataTypeName",ColumnTypeMapper.getTypeName(col.getPrecision()));
			context.setStringParam("Description",col.getFormat());
			isCurr = col.isCaseSensitive() ? "true" : "false";
			context.setStringParam("IsNullable",isCurr);
			isCurr = col.isAutoIncrement() ? "true" : "false";
			context.setStringParam("IsReadOnly",isCurr);
			context.setStringParam("ColumnSize",col.getDisplayWidth()+"");
			context.setStringParam("NumericPrecision",col.getMaxLength()+"");
			context.setStringParam("NumericScale",col.getColumnType()+"");
            isCurr = col.isSearchable() ?"true" : "false";
            context.setStringParam("IsOwnedByDB",isCurr);
            isCurr = col.isReadOnly() ?"true" : "false";
            context.setStringParam("IsDBGenerated",isCurr);
			if (col.isCurrency()) {
			  context.setStringParam("internalcolumnname",col.getProperty("sourcecolumnname"));
			}else {
			  context.setStringParam("internalcolumnname",col.getProperty("internalcolumnname"));
			}
			context.setStringParam("SourceColumnName",col.getProperty("SourceColumnName"));
			context.setStringParam("extraCombineType",col.getProperty("extraCombineType"));
			context.setStringParam("extraCombineKey",col.getProperty("extraCombineKey"));
			context.setStringParam("referenceName",col.getProperty("referenceName"));
			context.setStringParam("crmdisplayname",col.getProperty("crmdisplayname"));
            context.setStringParam("referenceTo",col.getProperty("referenceTo"));
            context.setStringParam("Values",col.getProperty("Values"));
            context.setStringParam("MappingAttribute",col.getProperty("MappingAttribute"));
            context.setStringParam("useIndependentTime",col.getProperty("useIndependentTime"));
            context.setStringParam("OriginalName",col.getProperty("OriginalName"));
            context.setStringParam("BaseCatalogName", connection.getCatalog());
			context.setStringParam("BaseSchemaName", connection.getSchema());
			context.completeRequest();
		}
		
	}
	
	/**
	 * loadFetchEntities fills a table from entity name to requested attribute names. Each entity's
	 * full column set is then retrieved, and only requested attributes found in it are kept, in
	 * request order within that entity; attributes not found are dropped. Entities are visited in
	 * Hashtable key order, which is unspecified.
	 */
	private ColumnFilter buildFromFetchXml(String fetchXml) throws ConnectorException2
	{
		Hashtable hashtableFetch = new Hashtable();
		CreateSchemaProcedure.loadFetchEntities(fetchXml, hashtableFetch);
		Enumeration fetchEnum = hashtableFetch.keys();
		ColumnFilter columnF, retF;
		retF = new ColumnFilter();
		while(fetchEnum.hasMoreElements())
		{
			String tableName = (String)fetchEnum.nextElement();
			Vector fetchAttrs = (Vector)hashtableFetch.get(tableName);
			Hashtable fetchAttrHash = new Hashtable();
			columnF = this.connection.retrieveColumnSet(null, null, tableName, false);
			for(int i=0;i<columnF.size();i++)
			{
				// Hashtable rejects null keys and values, so every retrieved column needs a
				// SourceColumnName; a repeated name keeps only the later column.
				fetchAttrHash.put(columnF.getProperty(i, "SourceColumnName"), columnF.getColumn(i));
			}
			for(int i=0;i<fetchAttrs.size();i++)
			{
				String sAttr = (String)fetchAttrs.get(i);
				if(fetchAttrHash.containsKey(sAttr))
					retF.add((ColumnMetadata) fetchAttrHash.get(sAttr));
			}
		}
		return retF;
	}
	
	/**
	 * Same lookup as for fetch XML, but for a single entity, with the wanted attribute names taken
	 * from the column set XML.
	 */
	private ColumnFilter buildFromColumnSet(String columnSet, String entityName) throws ConnectorException2 {
		ColumnFilter columnF, retF;
		String sAttr;
		retF = new ColumnFilter();
		Hashtable columnHash = new Hashtable();
		columnF = this.connection.retrieveColumnSet(null, null, entityName, false);
		for(int i=0;i<columnF.size();i++)
			columnHash.put(columnF.getProperty(i, "SourceColumnName"), columnF.getColumn(i));
        Vector columnSetV = ColumnMetadataReader.parseColumnSet(columnSet);
        for (int i=0; i < columnSetV.size(); i++) {
        	sAttr = (String)columnSetV.get(i);
			if(columnHash.containsKey(sAttr))
				retF.add((ColumnMetadata) columnHash.get(sAttr));
        }
		return retF;
	}	
/**
* Filter out the combination key column if the parent column is not available
*/
	private Vector filterCombinedKeys(Vector vectorEntries){
		// A combined-key sub-column survives only when some entry, itself included, has a
		// sourceColumnName equal to its combineKeySource; every other entry passes through in its
		// original order.
		Vector resultVector = new Vector();
		for(int i=0; i < vectorEntries.size(); i++){
			ColumnEntry columnEntry = (ColumnEntry)vectorEntries.get(i);
	        if(columnEntry.hasCombineKey){
	            String colName = columnEntry.combineKeySource;
	            for(int j=0; j < vectorEntries.size(); j++){
	               ColumnEntry parent = (ColumnEntry)vectorEntries.get(j);
	               if(StringUtils.isSame(colName,parent.sourceColumnName)){
		               resultVector.add(columnEntry);
		               break;
	               }
	            }
	        }
	        else{
	        	resultVector.add(columnEntry);
	        }
		}
    	return resultVector;
	}

	/**
	 * Sort the Columns Alphabetically, with the key columns first
	 */
	private Vector sortColumns(Vector vectorEntry){
	   // Keys and non-keys are sorted separately by insertion before the first entry whose name
	   // compares greater, so equal names keep their input order. String.compareTo is
	   // case-sensitive, so "Zeta" sorts before "alpha".
	   Vector resultVector = new Vector();
	   Vector key = new Vector();
	   ColumnEntry columnEntry;
	   boolean objectInserted;
	   
	   for( int i=0; i < vectorEntry.size(); i++){
		   columnEntry = (ColumnEntry) vectorEntry.elementAt(i);
		   // key is compared exactly with "true", and columnName must be non-null for compareTo.
		   if( !columnEntry.key.equals("true"))
		   {
		       objectInserted = false;
	           for(int j = 0; j < resultVector.size(); j++ ){
	              ColumnEntry col = (ColumnEntry) resultVector.elementAt(j);
	              if ( columnEntry.columnName.compareTo(col.columnName ) < 0 ){
	                  resultVector.insertElementAt(columnEntry, j);
	                  objectInserted = true;
	                  break;
	              }
	           }
	           if( !objectInserted)
	        	   resultVector.add(columnEntry);
		   }
		   else
		   {
			  if(key.isEmpty()){
				  key.add(columnEntry);
				  continue;
			  }
		      objectInserted = false;
		      for(int j = 0; j < key.size(); j++ ){
		           ColumnEntry col = (ColumnEntry) key.get(j);
		           if ( columnEntry.columnName.compareTo(col.columnName ) < 0 ){
		              key.insertElementAt(columnEntry, j);
		              objectInserted = true;
		              break;
		           }
		       }
		       if( !objectInserted)
		        	key.add(columnEntry);
		   }
	    }
		// Inserting the sorted keys at positions 0, 1, 2 and so on puts them ahead of all non-key
		// columns in their sorted order.
		for (int i=0; i < key.size();i++)
		   resultVector.insertElementAt(key.get(i),i);
	 
		 return resultVector;
	}

    // Collects each column returned by the retrieve call
    @Override
    public void collect(ConnectionProperties2 column) throws ConnectorException2 {
        // Key columns go to the start of the vector.
        if (null != column.getProperty("key") && column.getProperty("key").toLowerCase().equals("true")) {
            // Each key row goes to index 0, so several keys end up in reverse arrival order until
            // sortColumns reorders them.
            entries.insertElementAt(column, 0);
        } else {
            entries.add(column);
        }
    }

    //Parse Column set xml
    public static Vector parseColumnSet(String entityXML)
	{
      // Reads the text of each column child of /columnset in document order, skipping other child
      // elements.
      XmlPathReader xmlReader = new XmlPathReader();
	  xmlReader.load(entityXML);
	  String parent = "/columnset";
	  xmlReader.selectPath("/columnset");
	  Vector ret = new Vector();
	  // j counts only column children, because the path column[j] is indexed from 1 among column
	  // elements. Example: for children column "name", x, column "id", i=0 reads column[1] as
	  // "name", i=1 is skipped, and i=2 reads column[2] as "id".
	  int j=1;
	  int number=xmlReader.getChildCount();
	  for(int i=0;i<number;i++)
	  {
		String n = xmlReader.getChildName(i);
		if(StringUtils.isSame(n, "column"))
		{
		    // After each read the reader is reselected to the parent, so getChildName keeps
		    // indexing the parent's children.
		    xmlReader.selectPath(parent+"/column["+j+"]");
			ret.add(xmlReader.getText());
			j++;
			//rewind back to restart again
			xmlReader.selectPath(parent);
		}
	  }
	  return ret;
	}
}
