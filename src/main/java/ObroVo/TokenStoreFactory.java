package ObroVo;

/**
 * Chooses where OAuth tokens are kept for a connection.
 */
class TokenStoreFactory {
   public SettingsStore createTokenStore(MetadataSource source, String name, String location) throws Exception {
      // Server mode keeps tokens in memory unless ForceStoreOAuthTokens is set true.
      boolean inMemory = HostEnvironment.isServerMode(source) && !StringUtils.parseBoolean(source.getSetting("ForceStoreOAuthTokens"), false);
      String path = StringUtils.defaultIfNull(location, "");
      // Outside memory mode, an empty or null location means no store at all and null is returned.
      if(inMemory || !path.equals("")) {
         if(path.startsWith("memory://")) {
            return MemoryTokenStores.get(path);
         } else if(inMemory) {
            return MemoryTokenStores.get("memory://" + name + "/" + source.getSetting("OAuthSettingsLocation").hashCode());
         } else if(CloudStorageConnector.isSupportedUrl(path)) {
            return CloudStorageConnector.create(source, path);
         } else if(TokenStoreProviders.isSupported(path)) {
            return TokenStoreProviders.create(source, path);
         } else if(path.startsWith("externalToken://")) {
            throw Messages.create("TokenStoreFactory", "externalToken:// indicates external token store, but none was configured", new Object[0]);
         } else {
            return new FileLockCache(StringUtils.resolvePath(path));
         }
      } else {
         return null;
      }
   }
}
