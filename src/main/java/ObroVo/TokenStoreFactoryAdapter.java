package ObroVo;

import java.lang.reflect.Method;

/**
 * The token store factory that an application sets with Driver.setTokenStoreFactory. Locations
 * with the externalToken:// scheme go to the application's object: its public
 * createTokenStore(String name, String location) gives the store, which must be a SettingsStore.
 * Every other location is served as by the default factory.
 */
class TokenStoreFactoryAdapter extends TokenStoreFactory {
   private final Object factory;

   public TokenStoreFactoryAdapter(Object factory) {
      this.factory = factory;
   }

   @Override
   public SettingsStore createTokenStore(MetadataSource source, String name, String location) throws Exception {
      if (location == null || !location.startsWith("externalToken://")) {
         return super.createTokenStore(source, name, location);
      }
      Method create = this.factory.getClass().getMethod("createTokenStore", String.class, String.class);
      Object store = create.invoke(this.factory, name, location);
      if (!(store instanceof SettingsStore)) {
         throw Messages.create("TokenStoreFactory", "The external token store factory did not return a token store for {0}.", location);
      }
      return (SettingsStore) store;
   }
}
