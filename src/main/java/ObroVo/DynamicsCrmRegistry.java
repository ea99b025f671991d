/*
 * Sets up static, process-wide configuration for a CRM data provider: a table mapping procedure
 * names to their implementing classes, a property map of provider options, and a factory that
 * builds a layered metadata connection. Both static blocks run in textual order when the class is
 * first loaded, so the options and procedure entries are in place before any caller can read them.
 * buildPipeline stacks the layers bottom-up: a raw metadata layer, a provider layer, an optional
 * execution-model layer, a caching layer and a final connection wrapper.
 */
package ObroVo;

import java.util.Hashtable;

public class DynamicsCrmRegistry {
  /**
   * Keys are stored in upper case under a shared prefix. Hashtable matching is case-sensitive, so
   * a lookup must use exactly this form. Hashtable also synchronizes each put and get.
   */
  public static final Hashtable<String, Class> procedureClasses = new Hashtable();

  public static final Hashtable<String, Class> reservedClasses = null;

  /**
   * Filled once by the first static block below and shared by every user of the class.
   */
  public static final PropertyMap settings = new PropertyMap();

  static {
    settings.set(ProviderOption.AllowEvaluateCriteria, Boolean.valueOf(false));
    settings.set(ProviderOption.IsBulkModeSupport, Boolean.valueOf(true));
    // The option string is parsed once here, at class load, rather than each time the option is
    // read.
    settings.set(ProviderOption.NormalizationOptions, (Object) NormalizerOptions.parse("-ImplicitNaturalJoin,ImplicitInnerJoin,RightJoin"));
    settings.set(ProviderOption.ReplicationTimeCheckColumns, (Object) new String[] { "ModifiedOn", "DataVersion" });
    settings.set(ProviderOption.CustomizedSysTables, (Object) new String[] {
      "SupportGetDeleted=ChangeTrackingEnabled" });
    settings.set(ProviderOption.ReplicationSupportDeleted, Boolean.valueOf(false));
    settings.set(ProviderOption.PseudoColumns, (Object) new String[] { "CallerId", "FetchXML" });
    settings.set(ProviderOption.ServerSideFunctions, (Object) new String[] { "SUM", "AVG", "MIN", "MAX", "COUNT", "COUNT_DISTINCT" });
    settings.set(ProviderOption.CreateSchemaProcedures, (Object) new String[] { "CreateSchema.RSB" });
    settings.set(ProviderOption.SourceResolvesAliases, Boolean.valueOf(true));
    settings.set(ProviderOption.SupportsAccessMultipleIdSelect, Boolean.valueOf(true));
    settings.set(ProviderOption.UseInternalName, Boolean.valueOf(true));
    // This option holds a Class object rather than an instance, unlike the boolean, string and
    // array values around it.
    settings.set(ProviderOption.QueryEvaluation, SqlPushdownValidator.class);
    settings.set(ProviderOption.ParseSql, Boolean.valueOf(false));
    // Lists the four connection properties stored under the key-properties option.
    settings.set(ProviderOption.KeyProperties, (Object) new String[] { "CRMVersion", "Url", "OrganizationName", "User" });
    settings.set(ProviderOption.PagingMode, PagingModes.CRM_PAGING);

    settings.set(ProviderOption.UseNewHttpApi, Boolean.valueOf(true));
    settings.set(ProviderOption.CustomizedSysTableColumns, (Object) new String[] { "DisplayName=crmdisplayname", "InternalName=internalcolumnname", "DataSourceDataType=datasourcedatatype", "IsCustomizable=iscustomizable" });

    settings.set(ProviderOption.UseOAuth, (Object) "*");
    settings.set(ProviderOption.HasEmbeddedOAuthToken, Boolean.valueOf(true));

    settings.set(ProviderOption.SQLCapabilityCriteria, (Object) "NoFormula");
  }

  /**
   * The pipeline depends on modelType. With ALTERNATE the chain is RawMetadata, MetaDataProvider,
   * ExecModel, CachedMetadataConnection, MetadataConnectionImpl. Any other tag leaves out the
   * ExecModel layer, so the cache wraps the provider directly. dataSource is cast to ClientConfig,
   * so a MetadataSource that is not also a ClientConfig throws ClassCastException.
   */
  public static MetadataConnection buildPipeline(MetadataSource dataSource, TypeTag modelType) {
    if (modelType == TypeTag.ALTERNATE) {
      // The raw layer gets null as its second argument. Every layer above it receives the layer
      // beneath it instead.
      RawMetadata rawConn = new RawMetadata(dataSource, null);

      MetaDataProvider metaConn = new MetaDataProvider(dataSource, rawConn);

      ExecModel eqModel = new ExecModel(dataSource, metaConn);

      MetadataConnection eqConn = new CachedMetadataConnection((ClientConfig) dataSource, eqModel);
      return new MetadataConnectionImpl(dataSource, eqConn);
    }

    RawMetadata rawConn = new RawMetadata(dataSource, null);

    MetaDataProvider metaConn = new MetaDataProvider(dataSource, rawConn);

    MetadataConnection eqConn = new CachedMetadataConnection((ClientConfig) dataSource, metaConn);
    return new MetadataConnectionImpl(dataSource, eqConn);
  }

  static {
    // This second static block runs after the options block. It registers each procedure name
    // once, so a repeated put with the same key would replace the earlier class.
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEWORKFLOW", WorkflowExecutionAction.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.ASSIGN", AssignExecutor.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.ASSOCIATEREQUEST", AssociateRequest.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.DISASSOCIATEREQUEST", DisassociateRequest.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTESTOREDPROCEDURE", ExecuteStoredProcedure.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.GETSTSURL", StsUrlWriter.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.GETPICKLISTMAPPING", OptionSetMetadataProcessor.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEPOSTOPTIONSET", OptionSetCreator.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEMERGEOPTIONSET", OptionSetCommand.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEDELETEOPTIONSET", BulkOptionSetUpdater.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.SETSTATE", StateUpdateCommand.class);

    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTESELECT", FetchXmlQueryLoader.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEMERGE", UpdateOperation.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEPOST", BulkCrmExecutor.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEGETDELETED", DeletedRecordsReplicator.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEDELETE", CrmDeleteExecutor.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.LISTCOLUMNS", ColumnMetadataReader.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.LISTTABLES", TableListBuilder.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.CREATESCHEMA", CreateSchemaProcedure.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTECONNECT", ConnectExecutor.class);
    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.EXECUTEOPERATION", OAuthRequestHandler.class);

    procedureClasses.put("RSSBUS.DYNAMICSCRMADOOPS.GENERATEDEVICECREDENTIAL", EmptyValueNode.class);
  }
}
