package ObroVo;

import java.util.Hashtable;
import java.util.Properties;

/*
 * The settings of a JWT bearer assertion: issuer, subject, audience and scope, lifetime (and a
 * fixed current time), the signature algorithm (RS256/384/512, ES256/384/512), the certificate
 * that signs it (store type, store path, password, alias), extra headers and claims, and the
 * connection properties that may override the issued-at and expiration times.
 */
public class JwtSettings {
  private String issuer = "";
  private String subject = "";
  private String audience = "";
  private String scope = "";
  private int expiresIn = 3600;
  private long currentTimeOverride = 0;
  private String signatureAlgorithm = "RS256";
  private int certType = 0;
  private String certStorePath = "";
  private String certPassword = "";
  private String certAlias = "*";
  private final Hashtable extraHeaders = new Hashtable();
  private final Hashtable extraClaims = new Hashtable();
  private Properties properties;

  public String getIssuer() { return issuer; }
  public void setIssuer(String v) { issuer = v == null ? "" : v; }
  public String getSubject() { return subject; }
  public void setSubject(String v) { subject = v == null ? "" : v; }
  public String getAudience() { return audience; }
  public void setAudience(String v) { audience = v == null ? "" : v; }
  public String getScope() { return scope; }
  public void setScope(String v) { scope = v == null ? "" : v; }
  public int getExpiresIn() { return expiresIn; }
  public void setExpiresIn(int seconds) { expiresIn = seconds; }
  public long getCurrentTimeOverride() { return currentTimeOverride; }
  public void setCurrentTimeOverride(long seconds) { currentTimeOverride = seconds; }
  public String getSignatureAlgorithm() { return signatureAlgorithm; }
  public void setSignatureAlgorithm(String v) { signatureAlgorithm = v == null ? "" : v; }
  public int getCertType() { return certType; }
  public void setCertType(int v) { certType = v; }
  public String getCertStorePath() { return certStorePath; }
  public void setCertStorePath(String v) { certStorePath = v == null ? "" : v; }
  public String getCertPassword() { return certPassword; }
  public void setCertPassword(String v) { certPassword = v == null ? "" : v; }
  public String getCertAlias() { return certAlias; }
  public void setCertAlias(String v) { certAlias = v == null ? "*" : v; }
  public Hashtable getExtraHeaders() { return extraHeaders; }
  public Hashtable getExtraClaims() { return extraClaims; }
  public Properties getProperties() { return properties; }
  public void setProperties(Properties p) { properties = p; }
}
