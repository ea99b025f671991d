/*
 * Builds a JOSE-style JSON header from optional fields such as kid, typ, x5c and x5t, plus
 * subclass headers and custom parameters. toString gathers the subclass's headers first, then each
 * non-empty standard field in a fixed order, then the custom parameters, and writes them all as
 * one JSON object. A non-empty payload bypasses all of that, and the payload is returned
 * base64-encoded instead. Values live in reusable TextBuffers that resetFields clears, and both
 * the constructor and reset call it.
 */
package ObroVo;

import java.util.Vector;

abstract class JoseHeader extends HeaderBase
{
  private TextBuffer contentType;
  private TextBuffer critical;
  private TextBuffer jwk;
  private TextBuffer jku;
  private TextBuffer kid;
  private TextBuffer typ;
  private TextBuffer x5c;
  private TextBuffer x5t;
  private TextBuffer x5tS256;
  private TextBuffer x5u;
  private TextBuffer iv;
  private TextBuffer tag;
  private TextBuffer payload;
  private Vector customParams;
  private StringList scratchParts;
  private StringList scratchList;
  private StringList parts;
  private Vector extraHeaders;
  /**
   * Set back to null by every reset.
   */
  protected Certificate parent;
  
  public JoseHeader()
  {
    this.contentType = new TextBuffer();
    this.critical = new TextBuffer();
    this.jwk = new TextBuffer();
    this.jku = new TextBuffer();
    this.kid = new TextBuffer();
    this.typ = new TextBuffer();
    this.x5c = new TextBuffer();
    this.x5t = new TextBuffer();
    this.x5tS256 = new TextBuffer();
    this.x5u = new TextBuffer();
    this.iv = new TextBuffer();
    this.tag = new TextBuffer();
    this.payload = new TextBuffer();
    this.customParams = new Vector();
    this.scratchParts = new StringList();
    this.scratchList = new StringList();
    this.parts = new StringList();
    this.extraHeaders = new Vector();
    this.parent = null;
    // Must follow the buffer creation above, since resetFields calls clear on each buffer.
    resetFields();
  }
  
  public void setKid(String kid)
  {
    this.kid.setText(kid);
  }
  
  public void setX5c(String x5c)
  {
    this.x5c.setText(x5c);
  }
  
  public void setX5t(String x5t)
  {
    // Decodes the given base64 text and re-encodes the bytes with Base64Util.encodeBytes, the same
    // encoder used for iv and tag.
    encodeBase64Url(x5t, this.x5t);
  }
  
  public void setX5tS256(String x5t)
  {
    encodeBase64Url(x5t, this.x5tS256);
  }
  
  public StringList getParts()
  {
    // Returns the list itself, so changes the caller makes show here, and clearParts or reset also
    // empty it for the caller.
    return this.parts;
  }
  
  public void addPart(String part)
  {
    this.parts.add(part);
  }
  
  public void clearParts()
  {
    this.parts.clear();
  }
  
  public void addExtraHeader(String header)
  {
    Certificate headerField = new Certificate(Certificate.PUBLIC_KEY_BLOB, header, "", "*");
    this.extraHeaders.add(headerField);
  }
  
  public void reset()
  {
    resetFields();
  }
  
  /**
   * Subclass hook; the entries it adds come before the standard fields in the output.
   */
  protected abstract void collectHeaders(Vector headers);
  
  @Override
  public String toString()
  {
    TextBuffer result = new TextBuffer();
    // A preset payload replaces the individual header fields.
    if (this.payload.length() > 0)
    {
      // Only the payload is encoded; every other field is ignored on this path.
      Base64Util.encodeString(this.payload.getText(), result);
      return result.getText();
    }
    Vector headers = new Vector();
    collectHeaders(headers);
    // Type 2 entries are passed to writeField with true, and type 1 entries, crit and x5c, with
    // false.
    if (this.typ.length() > 0)
    {
      addHeader(headers, "typ", this.typ.getText(), 2);
    }
    if (this.contentType.length() > 0)
    {
      addHeader(headers, "cty", this.contentType.getText(), 2);
    }
    if (this.critical.length() > 0)
    {
      addHeader(headers, "crit", this.critical.getText(), 1);
    }
    if (this.kid.length() > 0)
    {
      addHeader(headers, "kid", this.kid.getText(), 2);
    }
    if (this.jku.length() > 0)
    {
      addHeader(headers, "jku", this.jku.getText(), 2);
    }
    if (this.jwk.length() > 0)
    {
      addHeader(headers, "jwk", this.jwk.getText(), 2);
    }
    if (this.x5u.length() > 0)
    {
      addHeader(headers, "x5u", this.x5u.getText(), 2);
    }
    if (this.x5t.length() > 0)
    {
      addHeader(headers, "x5t", this.x5t.getText(), 2);
    }
    if (this.x5tS256.length() > 0)
    {
      addHeader(headers, "x5t#S256", this.x5tS256.getText(), 2);
    }
    if (this.x5c.length() > 0)
    {
      addHeader(headers, "x5c", this.x5c.getText(), 1);
    }
    if (this.iv.length() > 0)
    {
      // iv and tag hold raw bytes and are base64-encoded from getData up to their length.
      TextBuffer b64 = new TextBuffer();
      Base64Util.encodeBytes(this.iv.getData(), 0, this.iv.length(), b64);
      addHeader(headers, "iv", b64.getText(), 2);
    }
    if (this.tag.length() > 0)
    {
      TextBuffer b64 = new TextBuffer();
      Base64Util.encodeBytes(this.tag.getData(), 0, this.tag.length(), b64);
      addHeader(headers, "tag", b64.getText(), 2);
    }
    // Custom parameters keep their own type and follow all standard fields; a repeated key is
    // added again rather than replacing the earlier entry.
    for (int i = 0; i < this.customParams.size(); ++i)
    {
      HeaderField field = (HeaderField)this.customParams.get(i);
      addHeader(headers, field.getKey(), field.getValue(), field.getType());
    }
    JsonWriter writer = new JsonWriter();
    writer.beginObject();
    for (int i = 0; i < headers.size(); ++i)
    {
      HeaderField field = (HeaderField)headers.get(i);
      writer.writeField(field.getKey(), field.getValue(), field.getType() == 2);
    }
    writer.endObject();
    result.setText(writer.toString());
    return result.getText();
  }
  
  /**
   * Appends and never replaces, so the order of calls is the order of fields in the JSON.
   */
  public static void addHeader(Vector headers, String key, String value, int type)
  {
    HeaderField field = new HeaderField();
    field.setKey(key);
    field.setValue(value);
    field.setType(type);
    headers.add(field);
  }
  
  /**
   * Turns certificates into a JSON array of quoted strings by removing the BEGIN and END
   * CERTIFICATE markers and CRLF pairs, then trimming; two entries give ["A","B"]. An empty list
   * writes nothing, not even the brackets. A bare line feed inside the text is kept.
   */
  public static void writeCertChain(StringList der, TextBuffer out)
  {
    if (der.size() == 0)
    {
      return;
    }
    TextBuffer b64 = new TextBuffer();
    out.appendChar('[');
    for (int i = 0; i < der.size(); ++i)
    {
      if (i > 0)
      {
        out.appendChar(',');
      }
      out.appendChar('\"');
      b64.setText(der.get(i));
      b64.replace("-----BEGIN CERTIFICATE-----", "");
      b64.replace("-----END CERTIFICATE-----", "");
      b64.replace("\r\n", "");
      b64.trim();
      out.append(b64.getText());
      out.appendChar('\"');
    }
    out.appendChar(']');
  }
  
  private void resetFields()
  {
    this.contentType.clear();
    this.critical.clear();
    this.jwk.clear();
    this.jku.clear();
    this.kid.clear();
    this.typ.clear();
    this.x5c.clear();
    this.x5t.clear();
    this.x5tS256.clear();
    this.x5u.clear();
    this.iv.clear();
    this.tag.clear();
    this.payload.clear();
    this.customParams.clear();
    this.parts.clear();
    this.scratchParts.clear();
    this.scratchList.clear();
    this.parent = null;
  }
  
  private void encodeBase64Url(String src, TextBuffer dst)
  {
    TextBuffer temp = new TextBuffer();
    // dst is cleared first, so its earlier content does not survive the call.
    dst.clear();
    Base64Util.decode(src, temp);
    Base64Util.encodeBytes(temp.getData(), 0, temp.length(), dst);
  }
}
