/*
 * Picks the metadata provider for a configuration: a schema-cache-backed provider when
 * cachemetadata parses as true, otherwise a live provider. A missing setting counts as false.
 */
package ObroVo;

class MetadataFactory
{
  public AbstractMetadataProvider create(ClientConfig config)
    throws Exception
  {
    AbstractMetadataProvider provider;
    if (StringUtils.parseBoolean(config.getSetting("cachemetadata"), false))
    {
      // The cache is keyed by the SchemaCachePrefix setting.
      String cacheKey = config.getSetting("SchemaCachePrefix");
      provider = new CachingMetadataProvider(new SchemaCache(config, cacheKey), config);
    }
    else
    {
      provider = new LiveMetadataProvider(config);
    }
    return provider;
  }
}
