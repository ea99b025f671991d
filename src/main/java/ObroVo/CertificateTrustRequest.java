/*
 * Builds the TrustRequest and TrustResponse XML fragments for one certificate taken from a key
 * store chosen by key type, store name, password and alias. Issuer name and serial number come
 * from that certificate, with the serial turned from hex into a decimal string. The boolean
 * argument of both builders picks whether subject attribute names are normalised by formatSubject.
 * getTrustRequest reloads the certificate and overwrites both fields on every call, while
 * getTrustResponse loads it only to fill fields that are still empty. A content id is generated
 * when none is set.
 */
package ObroVo;

import java.math.BigInteger;

public class CertificateTrustRequest
  extends HeaderBase
{
  private TextBuffer issuerName = new TextBuffer();
  private TextBuffer serialNumber = new TextBuffer();
  private byte[] certificate = new byte[0];
  private TextBuffer contentId = new TextBuffer();
  private TextBuffer respondByDate = new TextBuffer();
  private TextBuffer responseUrl = new TextBuffer();
  
  /**
   * Bit mask of usages written by buildCertUsages; 15 sets all four bits, 1, 2, 4 and 8.
   */
  private int certUsage = 15;
  /**
   * 0 writes an empty CertStatus, 1 writes Accepted and 2 writes Rejected; any other value writes
   * no status element.
   */
  private int certStatus = 0;
  private TextBuffer rejectionReason = new TextBuffer();
  
  private int keyType = 0;
  private byte[] storeName = StringUtil.toBytes("MY");
  private String storePassword = "";
  private String keyAlias = "";
  
  public CertificateTrustRequest()
  {
    this(true);
  }
  
  public CertificateTrustRequest(boolean paramBoolean)
  {
    // Only the true path presets a content id, the generated id plus ".p7b", and the no-argument
    // constructor takes that path.
    if (paramBoolean)
    {
      String str = CertificateExchangeMessage.generateRequestId() + ".p7b";
      
      this.contentId.setValue(str);
    }
  }
  
  public byte[] getCertificate()
  {
    return this.certificate;
  }
  
  public String getContentId()
  {
    return this.contentId.getValue();
  }
  
  public String getTrustRequest(boolean paramBoolean)
    throws AsnException
  {
    // Loading first fills the issuer, the serial and the encoded certificate, so the XML below
    // reflects the store as of this call.
    loadCertificate(paramBoolean);
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("  <TrustRequest>\r\n");
    localStringBuffer.append(buildCertUsages());
    localStringBuffer.append("    <RespondByDate>" + this.respondByDate.getValue() + "</RespondByDate>\r\n");
    localStringBuffer.append("    <ResponseURL>" + this.responseUrl.getValue() + "</ResponseURL>\r\n");
    localStringBuffer.append("    <EndEntity>\r\n");
    localStringBuffer.append("      <CertificateIdentifier>\r\n");
    // The issuer name is XML-escaped because distinguished names can hold characters such as & or
    // <.
    localStringBuffer.append("        <ds:X509IssuerName>" + StringUtils.escapeXml(this.issuerName.getValue()) + "</ds:X509IssuerName>\r\n");
    localStringBuffer.append("        <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
    localStringBuffer.append("      </CertificateIdentifier>\r\n");
    localStringBuffer.append("      <CertificateContentID>\r\n");
    localStringBuffer.append("        " + this.contentId.getValue() + "\r\n");
    localStringBuffer.append("      </CertificateContentID>\r\n");
    localStringBuffer.append("    </EndEntity>\r\n");
    localStringBuffer.append("  </TrustRequest>\r\n");
    return localStringBuffer.toString();
  }
  
  public String getTrustResponse(boolean paramBoolean)
    throws AsnException
  {
    StringBuffer localStringBuffer = new StringBuffer();
    // Values already set for issuer and serial are kept, and the store is opened only to fill the
    // empty ones.
    ensureCertificate(paramBoolean);
    localStringBuffer.append("  <TrustResponse>\r\n");
    localStringBuffer.append(buildCertStatus());
    localStringBuffer.append("    <CertificateReference>\r\n");
    localStringBuffer.append("      <ds:X509IssuerName>" + StringUtils.escapeXml(this.issuerName.getValue()) + "</ds:X509IssuerName>\r\n");
    localStringBuffer.append("      <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
    localStringBuffer.append("    </CertificateReference>\r\n");
    localStringBuffer.append("  </TrustResponse>\r\n");
    return localStringBuffer.toString();
  }
  
  private String buildCertUsages()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    // Each set bit adds one element, in this fixed order; for example 5 gives tlsClient then
    // keyEncipherment, and 0 gives no CertUsage at all.
    if ((this.certUsage & 0x1) == 1) {
      localStringBuffer.append("    <CertUsage>tlsClient</CertUsage>\r\n");
    }
    if ((this.certUsage & 0x2) == 2) {
      localStringBuffer.append("    <CertUsage>tlsServer</CertUsage>\r\n");
    }
    if ((this.certUsage & 0x4) == 4) {
      localStringBuffer.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");
    }
    if ((this.certUsage & 0x8) == 8) {
      localStringBuffer.append("    <CertUsage>digitalSignature</CertUsage>\r\n");
    }
    return localStringBuffer.toString();
  }
  
  private String buildCertStatus()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    if (this.certStatus == 0) {
      localStringBuffer.append("    <CertStatus></CertStatus>\r\n");
    }
    if (this.certStatus == 1) {
      localStringBuffer.append("    <CertStatus>Accepted</CertStatus>\r\n");
    }
    if (this.certStatus == 2)
    {
      localStringBuffer.append("    <CertStatus>Rejected</CertStatus>\r\n");
      // The reason element is written only for a rejection that has a non-empty reason.
      if (this.rejectionReason.length() > 0) {
        localStringBuffer.append("    <ReasonForRejection>" + this.rejectionReason.getValue() + "</ReasonForRejection>\r\n");
      }
    }
    return localStringBuffer.toString();
  }
  
  private void loadCertificate(boolean paramBoolean)
    throws AsnException
  {
    try
    {
      // Every call opens the store again, and any failure here, including reading the subject or
      // serial, becomes AsnException 508 with the cause described.
      Certificate localCertificate = new Certificate(this.keyType, this.storeName, this.storePassword, this.keyAlias);
      this.certificate = localCertificate.getEncoded();
      this.issuerName.setValue(paramBoolean ? formatSubject(localCertificate.getSubject()) : localCertificate.getSubject());
      this.serialNumber.setValue(hexToDecimal(localCertificate.getSerialNumber()));
    }
    catch (Exception localException)
    {
      throw 
        new AsnException(508, "Failed to initialize certificate information: " + AsnException.describe(localException));
    }
    // The content id is filled only when it is empty, as after the false constructor, and it gets
    // no ".p7b" suffix here.
    if (this.contentId.length() == 0)
    {
      String str = CertificateExchangeMessage.generateRequestId();
      
      this.contentId.setValue(str);
    }
  }
  
  private void ensureCertificate(boolean paramBoolean)
    throws AsnException
  {
    try
    {
      // The certificate is opened lazily and at most once, shared by both checks; when both fields
      // are already set the store is not touched.
      Certificate localCertificate = null;
      if (this.issuerName.length() == 0)
      {
        localCertificate = new Certificate(this.keyType, this.storeName, this.storePassword, this.keyAlias);
        this.issuerName.setValue(paramBoolean ? formatSubject(localCertificate.getSubject()) : localCertificate.getSubject());
      }
      if (this.serialNumber.length() == 0)
      {
        if (localCertificate == null) {
          localCertificate = new Certificate(this.keyType, this.storeName, this.storePassword, this.keyAlias);
        }
        this.serialNumber.setValue(hexToDecimal(localCertificate.getSerialNumber()));
      }
    }
    catch (Exception localException)
    {
      throw 
        new AsnException(508, "Failed to initialize certificate information: " + AsnException.describe(localException));
    }
    if (this.contentId.length() == 0)
    {
      String str = CertificateExchangeMessage.generateRequestId();
      
      this.contentId.setValue(str);
    }
  }
  
  private String formatSubject(String paramString)
  {
    // Each comma-separated part is split at "=" and rebuilt, with the short names E, S and T
    // (compared case-insensitively) widened to EMAIL, ST and TITLE; for example "E=x,CN=y" becomes
    // "EMAIL=x,CN=y". A part that does not split into exactly two pieces writes no attribute.
    String[] arrayOfString = StringUtil.split(paramString, ",", true, false);
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < arrayOfString.length; i++)
    {
      if (i > 0) {
        localStringBuffer.append(",");
      }
      String[] arrayOfString1 = StringUtil.split(arrayOfString[i], "=", true, false);
      if (arrayOfString1.length == 2)
      {
        String str = arrayOfString1[0].trim().toUpperCase();
        if (str.equals("E")) {
          localStringBuffer.append("EMAIL");
        } else if (str.equals("S")) {
          localStringBuffer.append("ST");
        } else if (str.equals("T")) {
          localStringBuffer.append("TITLE");
        } else {
          localStringBuffer.append(arrayOfString1[0]);
        }
        localStringBuffer.append("=");
        localStringBuffer.append(arrayOfString1[1]);
      }
    }
    return localStringBuffer.toString();
  }
  
  public static String hexToDecimal(String paramString)
    throws AsnException
  {
    try
    {
      // Fewer than 16 hex digits are parsed directly; for example "ABC" gives 2748.
      if (paramString.length() < 16) {
        return "" + StringUtil.parseHexString(paramString);
      }
      // An odd length gets a leading zero so the string splits into whole bytes.
      if (paramString.length() % 2 != 0) {
        paramString = "0" + paramString;
      }
      BufferedOutput localBufferedOutput = new BufferedOutput();
      byte[] arrayOfByte3 = new byte[1];
      // Bytes are taken two digits at a time from the right, so the buffer holds the least
      // significant byte first.
      while (paramString.length() > 0)
      {
        String str = paramString.substring(paramString.length() - 2);
        paramString = paramString.substring(0, paramString.length() - 2);
        arrayOfByte3[0] = ((byte)(int)StringUtil.parseHexString(str));
        localBufferedOutput.append(arrayOfByte3);
      }
      // The bytes are copied back in reverse behind a zero byte so BigInteger reads the value as
      // positive; "0102030405060708" becomes the bytes 00 01 02 … 08 and the result
      // 72623859790382856.
      byte[] arrayOfByte1 = new byte[localBufferedOutput.size() + 1];
      arrayOfByte1[0] = 0;
      for (int i = 1; i < arrayOfByte1.length; i++) {
        arrayOfByte1[i] = localBufferedOutput.byteAt(localBufferedOutput.size() - i);
      }
      return new BigInteger(arrayOfByte1).toString();
    }
    catch (Exception localException)
    {
      // Any exception during the conversion is reported as AsnException 508.
      throw new AsnException(508, "Failed to convert hex string to decimal string (hex=" + paramString + ").");
    }
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    try
    {
      // The no-argument constructor generates a content id that is overwritten just below; the
      // encoded certificate bytes are not carried over and stay empty until getTrustRequest loads
      // them.
      CertificateTrustRequest localCertificateTrustRequest = new CertificateTrustRequest();
      localCertificateTrustRequest.issuerName.setValue(this.issuerName.getValue());
      localCertificateTrustRequest.serialNumber.setValue(this.serialNumber.getValue());
      localCertificateTrustRequest.contentId.setValue(this.contentId.getValue());
      localCertificateTrustRequest.respondByDate.setValue(this.respondByDate.getValue());
      localCertificateTrustRequest.responseUrl.setValue(this.responseUrl.getValue());
      localCertificateTrustRequest.rejectionReason.setValue(this.rejectionReason.getValue());
      localCertificateTrustRequest.certUsage = this.certUsage;
      localCertificateTrustRequest.certStatus = this.certStatus;
      localCertificateTrustRequest.keyType = this.keyType;
      localCertificateTrustRequest.storeName = StringUtil.copy(this.storeName);
      localCertificateTrustRequest.storePassword = this.storePassword;
      localCertificateTrustRequest.keyAlias = this.keyAlias;
      return localCertificateTrustRequest;
    }
    catch (Exception localException) {}
    return super.clone();
  }
}
