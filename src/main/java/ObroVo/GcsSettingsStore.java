package ObroVo;

/**
 * The settings store of a gs:// URL: a CloudStorageConnector whose session talks to Google Cloud
 * Storage with the credentials of the Compute Engine instance's service account.
 */
class GcsSettingsStore extends CloudStorageConnector {
  GcsSettingsStore(MetadataSource config, String json) {
    super(config, json, CloudStorageConnector.StorageUri.GS_PREFIXES);
  }

  @Override
  protected void applySessionDefaults() throws Exception {
    session.setServiceProvider("GOOGLE_STORAGE");
    session.config("UseGCERoleCreds=true");
  }
}
