/*
 * Base for metadata providers that reads catalog and schema capabilities from the client
 * configuration and answers listing calls by handing them to one abstract applyFilter, leaving
 * storage and lookups to subclasses. The constructor only stores the config and its connection,
 * with every capability off and every name null. initialize must run afterwards to load the flags,
 * the fallback catalog and schema from the security context, and the table and view type names.
 * qualifyCatalog and qualifySchema then use that state to fill in or drop name parts before a
 * subclass queries or stores metadata.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractMetadataProvider
  implements DatabaseMetaData2, MetadataProvider
{
  protected ClientConfig context;
  protected ConnectionLogger dialect;
  protected String defaultCatalog;
  protected String defaultSchema;
  protected boolean multipleCatalogs;
  protected boolean multipleSchemas;
  protected boolean onlyCatalogOrSchema;
  protected String[] tableTypes;
  protected String[] viewTypes;
  /**
   * Table types followed by view types, in that order, filled by initialize and empty until then.
   */
  protected List<String> types;

  protected AbstractMetadataProvider(ClientConfig context)
  {
    this.context = context;
    this.dialect = context.getConnection();
    this.defaultCatalog = null;
    this.defaultSchema = null;
    this.multipleCatalogs = false;
    this.multipleSchemas = false;
    this.onlyCatalogOrSchema = false;
    this.tableTypes = null;
    this.viewTypes = null;

    this.types = new ArrayList<>();
  }

  public void initialize() throws Exception
  {
    this.multipleCatalogs = this.context.getBool(ProviderOption.SupportsMultipleCatalogs, false);
    this.multipleSchemas = this.context.getBool(ProviderOption.SupportsMultipleSchemas, false);
    this.onlyCatalogOrSchema = this.context.getBool(ProviderOption.SupportsOnlyCatalogOrSchema, false);

    // The default catalog is loaded only for single-catalog sources; with multiple catalogs it
    // stays null, so qualifyCatalog passes a null catalog through unchanged.
    if (!this.multipleCatalogs)
    {
      this.defaultCatalog = this.context.getSecurityContext().getCatalog();
    }
    if (!this.multipleSchemas)
    {
      this.defaultSchema = this.context.getSecurityContext().getSchema();
    }

    // Keys supply the table types and value names supply the view types; without the service the
    // lists are just TABLE and VIEW, giving types = [TABLE, VIEW].
    NameListProvider tableTypeProvider = (NameListProvider)this.context.getService(NameListProvider.class);
    if (tableTypeProvider != null)
    {
      this.tableTypes = tableTypeProvider.getKeys();
      this.viewTypes = tableTypeProvider.getValueNames();
    }
    else
    {
      this.tableTypes = new String[] { "TABLE" };
      this.viewTypes = new String[] { "VIEW" };
    }
    for (String item : this.tableTypes)
    {
      this.types.add(item);
    }
    for (String item : this.viewTypes)
    {
      this.types.add(item);
    }
  }

  public abstract void reset()
    throws Exception;

  @Override
  public void listRoot()
    throws Exception
  {
    // A root listing has no catalog, schema or table, and uses object type ROOT with the match-all
    // pattern.
    applyFilter(null, null, null, "ROOT", "*");
  }

  @Override
  public void listTable(TableName name)
    throws Exception
  {
    applyFilter(name.getCatalog(), name.getSchema(), name.getName(), "TABLE", "*");
  }

  public abstract void applyFilter(String catalog, String schema, String table, String objectType, String pattern)
    throws Exception;

  @Override
  public abstract CatalogInfo[] getSolutions()
    throws Exception;

  @Override
  public abstract StringRecord[] getRelationships(String name)
    throws Exception;

  @Override
  public abstract TableInfo[] getViews(String catalog, String schema, String table, String[] types)
    throws Exception;

  @Override
  public abstract ConnectionSettings4[] getKeys(String catalog, String schema, String table)
    throws Exception;

  @Override
  public abstract ColumnMetadata[] getColumns(String catalog, String schema, String table)
    throws Exception;

  @Override
  public abstract ProcedureColumnInfo[] getIndexes(String catalog, String schema, String table)
    throws Exception;

  @Override
  public abstract IndexInfo[] getProcedures(String catalog, String schema, String table)
    throws Exception;

  @Override
  public abstract void setSolutions(CatalogInfo[] solutions)
    throws Exception;

  @Override
  public abstract void setRelationships(String name, StringRecord[] records)
    throws Exception;

  @Override
  public abstract void setViews(String catalog, String schema, String table, String[] types, TableInfo[] views)
    throws Exception;

  @Override
  public abstract void setKeys(String catalog, String schema, String table, ConnectionSettings4[] keys)
    throws Exception;

  @Override
  public abstract void setColumns(String catalog, String schema, String table, ColumnMetadata[] columns)
    throws Exception;

  @Override
  public abstract void setIndexes(String catalog, String schema, String table, ProcedureColumnInfo[] indexes)
    throws Exception;

  @Override
  public abstract void setProcedures(String catalog, String schema, String table, IndexInfo[] procedures)
    throws Exception;

  @Override
  public abstract void close()
    throws Exception;

  public abstract long getCurrentPosition();

  public abstract Object lookup(String catalog, String schema, String table, String key)
    throws Exception;

  public abstract Object lookupCount(String catalog, String schema, String table, String key)
    throws Exception;

  protected String qualifyCatalog(String catalog)
  {
    String result = catalog;

    // With multiple schemas and the only-catalog-or-schema flag, the catalog is dropped even when
    // given; otherwise a missing catalog falls back to the default for single-catalog sources.
    // Example: both multiple flags false and defaultCatalog "main" give qualifyCatalog(null) =
    // "main" and qualifyCatalog("x") = "x".
    if ((this.multipleSchemas) && (this.onlyCatalogOrSchema))
    {
      result = null;
    }
    else if ((catalog == null) && (!this.multipleCatalogs))
    {
      result = this.defaultCatalog;
    }

    return result;
  }

  protected String qualifySchema(String schema)
  {
    String result = schema;

    // The schema is dropped when multiple catalogs and only-catalog-or-schema are both set, and a
    // null schema becomes defaultSchema when only one schema exists.
    if ((this.multipleCatalogs) && (this.onlyCatalogOrSchema))
    {
      result = null;
    }
    else if ((schema == null) && (!this.multipleSchemas))
    {
      result = this.defaultSchema;
    }

    return result;
  }
}
