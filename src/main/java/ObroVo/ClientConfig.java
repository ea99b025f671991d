/*
 * Declares the configuration and service surface a client works against: named and option-keyed
 * settings with caller-supplied defaults, credentials and endpoints, connection and request
 * factories, query preparation, timeouts and retry count, logging, state updates and error
 * reporting. Only method signatures are declared, so behavior depends on the implementing class.
 */
package ObroVo;

import java.util.Hashtable;

public interface ClientConfig extends MetadataSource {
   MetadataConnection getSettings();

   MetadataConnection getCredentials();

   Endpoints getEndpoints();

   DatabaseConnection readHeader(boolean create) throws Exception;

   @Override
   String getSetting(String name);

   boolean getBoolean(String name, boolean defaultValue);

   int getInt(String name, int defaultValue);

   /**
    * The ProviderOption-keyed accessors parallel the name-keyed ones above, each typed getter
    * taking its own default argument.
    */
   Object getValue(ProviderOption option);

   String getString(ProviderOption option, String defaultValue);

   String[] getStringArray(ProviderOption option, String[] defaultValue);

   boolean getBool(ProviderOption option, boolean defaultValue);

   int getIntValue(ProviderOption option, int defaultValue);

   String getUserName();

   ParameterValues getConnectionPool();

   DateFormatOptions getPrimaryEndpoint();

   DateFormatOptions getSecondaryEndpoint();

   @Override
   QueryHandler prepare(JoinQueryExpression query);

   MessageProcessor openConnection() throws Exception;

   RequestFactory getRequestFactory();

   ExpressionContext getResponseReader();

   NormalizerOptions getNormalizerOptions();

   Object getService(Class type);

   /**
    * Takes a numeric level, a category, and a message followed by variable format arguments.
    */
   void logEvent(int level, LogCategory category, String message, Object... args);

   Hashtable<String, ColumnFilter> loadTable(JoinQueryExpression query) throws Exception;

   TimeoutSettings getTimeouts();

   int getAttempts();

   CoreConnection getSecurityContext();

   void setState(String name, int state);

   void reportError(Exception ex, int status);
}
