package ObroVo;

/**
 * A component with TLS settings, whose configuration settings can be read by name (SslTrustStores
 * reads CheckTrustedAuthType from it).
 */
interface SslComponent76 {
  String getConfig(String setting);
}
