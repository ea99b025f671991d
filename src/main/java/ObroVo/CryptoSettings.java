/*
 * Declares what a cryptographic configuration exposes: options, certificates, keys, a provider
 * name, an enabled flag, lookups of values by name, function queries and a session.
 */
package ObroVo;

public interface CryptoSettings
{
   public CryptoOptions getOptions();

   public CertificateCollection getCertificates();

   public KeyCollection getKeys();

   public String getProvider();

   public boolean isEnabled();

   public boolean isKnown(String name);

   public String getValue(String name);

   public FetchQuery lookup(String functionName, ExecutionContext2 context);

   public Session getSession();
}
