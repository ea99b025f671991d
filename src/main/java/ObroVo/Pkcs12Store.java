package ObroVo;

/**
 * Utility class to build PFX file structures.<br><br>
 * Example:<br><br>
 *
 * <code>
 * ...<br>
 *
 * Pkcs12Store publishStore = null;<br>
 *
 * publishStore = new Pkcs12Store();<br>
 * <br>
 * publishStore.setPassword(password);<br>
 * publishStore.setListener(this);<br>
 * <br>
 * publishStore.loadData(responseData);<br>
 * <br>
 * publishStore.finish();<br>
 * ...<br>
 *
 * </code>
 */

public class Pkcs12Store
   implements PublishCallback
{
   /**
    * The reference to the PFX structure.
    */

   private PfxBuilder pfxBuilder;

   /**
    * The publish callback class
    */

   private PublishCallback publishCallback;

   /**
    * The certificate (with its private key) loaded by loadCertificate.
    */

   private Certificate certificate;

   /**
    * Default constructor.
    */

   public Pkcs12Store()
   {
      this((PublishCallback) null);
   }

   /**
    * Set the result callback.
    * @param callback The result callback.
    */

   public Pkcs12Store(PublishCallback callback)
   {
      this(callback, null);
   }

   /**
    * Set the result callback.
    * @param callback The result callback.
    * @param logContext The log context object to use. If this parameter
    *                   is null this store is used.
    */

   public Pkcs12Store(PublishCallback callback, Object logContext)
   {
      super();

      pfxBuilder   = null;
      publishCallback = null;

      publishCallback = callback;

      try
      {
         pfxBuilder = new PfxBuilder(this, (logContext == null) ? this : logContext);

         pfxBuilder.initializing = true;

         pfxBuilder.setReadOnly(false);

         pfxBuilder.setData("MY".getBytes());

         pfxBuilder.setLabel("");

         pfxBuilder.setIterationCount(0);

         pfxBuilder.setType("PFX");

         pfxBuilder.setEnabled(true);
      }
      catch (AsnException e)
      {
      }

      pfxBuilder.initializing = false;
   }

   /**
    * Loads a certificate and its private key from a store (the store types of Certificate: PFX,
    * JKS, PEM ...), given by its file name or as its text.
    * @param storeType The store type.
    * @param store The file name, or the store's text (Base64 for the binary stores).
    * @param password The store password.
    * @param subject The alias or subject of the entry ("*": the first).
    */

   public void loadCertificate(int storeType, String store, String password, String subject)
   {
      certificate = new Certificate(storeType, store, password, subject);
   }

   /**
    * Loads a certificate from a store as above, with settings (Name=Value). The store is always
    * read through the JDK here, which is what UseInternalSecurityAPI=true asks for.
    */

   public void loadCertificate(int storeType, String store, String password, String subject, String settings)
   {
      loadCertificate(storeType, store, password, subject);
   }

   /**
    * Loads a certificate and its private key from the bytes of a store.
    */

   public void loadCertificate(int storeType, byte[] store, String password, String subject)
   {
      certificate = new Certificate(storeType, store, password, subject);
   }

   public void loadCertificate(int storeType, byte[] store, String password, String subject, String settings)
   {
      loadCertificate(storeType, store, password, subject);
   }

   /**
    * Returns the certificate loaded last, null before one is loaded.
    */

   public Certificate getCertificate()
   {
      return certificate;
   }

   /**
    * Set the publish result callback.
    * @param callback The result callback.
    */

   public void setListener(PublishCallback callback)
   {
      publishCallback = callback;
   }

   /**
    * Loads an existing PFX file
    */

   public void loadData(byte[] data)
   {
      try
      {
         pfxBuilder.addEntry(new PfxEntry((data == null) ? null : data.clone()));
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Adds a new <code>Entry</code> to the bag of elements.
    * @param entryType The Element type.
    * @param issuer The Element issuer string.
    * @param subject The Element subject string.
    * @param owner The Elements owner.
    */

   public void addEntry(int entryType, String issuer, String subject, String owner)
   {
      try
      {
         pfxBuilder.addEntry(new PfxEntry(entryType, issuer, subject, owner));
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Adds a new <code>Entry</code> to the bag of elements.
    * @param entryType The Element type.
    * @param issuer The Element issuer string.
    * @param subject The Element subject string.
    * @param keyAlgorithm Key algorithm used by element.
    * @param owner The Elements owner.
    */

   public void addEntryFull(int entryType, String issuer, String subject, String keyAlgorithm, String owner)
   {
      try
      {
         pfxBuilder.addEntry(new PfxEntry(entryType, issuer, subject, keyAlgorithm, owner));
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Adds a new <code>Entry</code> to the bag of elements.
    * @param type The Element type.
    * @param data The Element data
    * @param ref This contains the unique ID of the element
    *                     but can also be a friendly name
    * @param name The element supplier
    */

   public void addBinaryEntry(int type, byte[] data, String ref, String name)
   {
      try
      {
         pfxBuilder.addEntry(new PfxEntry(type, (data == null) ? null : data.clone(), ref, name));
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Adds a new <code>Entry</code> to the bag of elements.
    * @param type The Element type.
    * @param data The Element data
    * @param ref This contains the unique ID of the element
    *                     but can also be a friendly name
    * @param name The element supplier
    * @param issuer The Element issuer string.
    */

   public void addBinaryEntryFull(int type, byte[] data, String ref, String name, String issuer)
   {
      try
      {
         pfxBuilder.addEntry(new PfxEntry(type, (data == null) ? null : data.clone(), ref, name, issuer));
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Returns the friendly name of the current entry.
    */

   public String getFriendlyName()
   {
      return pfxBuilder.getCurrentEntry().getFriendlyName();
   }

   /**
    * Returns the issuer of the current entry.
    */

   public String getIssuer()
   {
      return pfxBuilder.getCurrentEntry().getIssuer();
   }

   /**
    * Returns the subject of the current entry.
    */

   public String getSubject()
   {
      return pfxBuilder.getCurrentEntry().getSubject();
   }

   /**
    * Returns the type of the current entry.
    */

   public String getEntryType()
   {
      return pfxBuilder.getCurrentEntry().getEntryType();
   }

   /**
    * Returns the key algorithm of the current entry.
    */

   public String getKeyAlgorithm()
   {
      return pfxBuilder.getCurrentEntry().getKeyAlgorithm();
   }

   /**
    * Returns the owner of the current entry.
    */

   public String getEntryOwner()
   {
      return pfxBuilder.getCurrentEntry().getOwner();
   }

    /**
    * Returns the supplier of the current entry.
    */

   public String getOwnerName()
   {
      return pfxBuilder.getCurrentEntry().getOwnerName();
   }

   /**
    * Set the current entries key data.
    */

   public void setKeyData(byte[] data)
   {
      try
      {
         pfxBuilder.setData((data == null) ? null : data.clone());
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Set the password to save to the file.
    */

   public void setPassword(String password)
   {
      try
      {
         pfxBuilder.setPassword(PasswordCodec.encode(password, pfxBuilder.getEncoding()));
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Set the value of the iteration counter of the PFX container.
    */

   public void setIterationCount(int iterationCount)
   {
      try
      {
         pfxBuilder.setIterationCount(iterationCount);
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Returns a named attribute value.
    */

   public String getAttribute(String value)
   {
      try
      {
         return pfxBuilder.getAttribute(value);
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Returns the MAC code.
    */

   public String getMacValue()
   {
      try
      {
         return pfxBuilder.getMac();
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   /**
    * Finishes the PFX data.
    */

   public void finish()
   {
      try
      {
         pfxBuilder.finish();
      }
      catch (AsnException e)
      {
         throw new ProviderRuntimeException(e);
      }
   }

   @Override
   public void onResponse(byte[] keyData, String keyId, String certId, String keyAlgorithm, int index, int total)
   {
      if (publishCallback != null)
      {
         publishCallback.onResponse(keyData, keyId, certId, keyAlgorithm, index, total);
      }
   }

   @Override
   public void onResponseRange(byte[] certData, String keyId, String certId, String keyAlgorithm, boolean last)
   {
      if (publishCallback != null)
      {
         publishCallback.onResponseRange(certData, keyId, certId, keyAlgorithm, last);
      }
   }

   @Override
   public void onError(int typeCode, String keyId, String certId)
   {
      if (publishCallback != null)
      {
         publishCallback.onError(typeCode, keyId, certId);
      }
   }
}
