/*
 * Builds the EDIINT certificate exchange request and response XML for one trading partner. Both
 * documents share one header layout. The request id and the originated timestamp are each created
 * on first use and cached in a TextBuffer, so a request and a response built from the same
 * instance carry identical values. Each element of the entries Vector is cast to
 * CertificateTrustRequest and adds its own XML fragment, with the enabled flag passed through to
 * it.
 */
package ObroVo;

import java.util.Vector;

/// <summary>
/// Message for exchanging public certificates with a trading partner.
/// </summary>
class CertificateExchangeMessage
{
    /**
     * getRequestId appends only while size() is 0, so every later call returns the same id.
     */
    private TextBuffer requestIds = new TextBuffer();
    private TextBuffer partnerNames = new TextBuffer();
    /**
     * Filled on the first getTimestamp call and reused afterwards, so repeated XML builds keep the
     * same originated time.
     */
    private TextBuffer timestamps = new TextBuffer();
    /**
     * Raw Vector whose elements must be CertificateTrustRequest objects; any other type makes both
     * XML builders throw ClassCastException. getEntries hands out this same Vector, so callers add
     * entries through it.
     */
    private Vector entries = new Vector();
    /**
     * Passed to every entry's fragment builder; starts as true.
     */
    private boolean enabled = true;

    public String getRequestId()
    {
        if (this.requestIds.size() == 0)
            this.requestIds.append(generateRequestId());

        return this.requestIds.getValue();
    }

    public Vector getEntries()
    {
        return entries;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setPartnerName(String value)
    {
        // A fresh buffer replaces the old one, so only the latest name is kept and it is never
        // appended to an earlier name.
        this.partnerNames = new TextBuffer();
        this.partnerNames.append(value);
    }

    public void setEnabled(boolean value)
    {
        this.enabled = value;
    }

    /// <summary>
    /// Generates the request XML for certificate exchange.
    /// </summary>
    public String toRequestXml() throws AsnException
    {
        StringBuffer sb = new StringBuffer();

        // begin header
        sb.append("<?xml version=\"1.0\" standalone=\"yes\"?>\r\n");
        sb.append("<EDIINTCertificateExchangeRequest\r\n");
        sb.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
        sb.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
        sb.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
        // Uses the cached id, generating one through generateRequestId if none exists yet.
        sb.append("   requestId=\"" + getRequestId() + "\">\r\n");
        sb.append("  <TradingPartnerInfo>\r\n");
        // Only &, < and > are escaped, which is enough because the name is placed in element text,
        // not in an attribute.
        sb.append("    <Name qualifier=\"AS2\">" + escapeXml(this.partnerNames.getValue()) + "</Name>\r\n");
        sb.append("    <MessageOriginated>\r\n");
        sb.append("      " + this.getTimestamp() + "\r\n");
        sb.append("    </MessageOriginated>\r\n");
        sb.append("  </TradingPartnerInfo>\r\n");
        // end header

        // begin entries
        for (int i = 0; i < this.entries.size(); i++)
        {
            CertificateTrustRequest cer = (CertificateTrustRequest) this.entries.get(i);
            // Fragments are emitted in Vector order; an empty Vector gives a document with only
            // the header and the footer.
            sb.append(cer.getTrustRequest(this.enabled));
        }
        // end entries

        // begin footer
        sb.append("</EDIINTCertificateExchangeRequest>");
        // end footer

        return sb.toString();
    }

    /// <summary>
    /// Generates the response XML for certificate exchange.
    /// </summary>
    public String toResponseXml() throws AsnException
    {
        StringBuffer sb = new StringBuffer();

        // begin header
        sb.append("<?xml version=\"1.0\"?>\r\n");
        sb.append("<EDIINTCertificateExchangeResponse\r\n");
        sb.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
        sb.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
        sb.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
        // Same cached id as the request, so a response built after toRequestXml on this object
        // echoes that id.
        sb.append("   requestId=\"" + getRequestId() + "\">\r\n");
        sb.append("  <TradingPartnerInfo>\r\n");
        sb.append("    <Name qualifier=\"AS2\">" + escapeXml(this.partnerNames.getValue()) + "</Name>\r\n");
        sb.append("    <MessageOriginated>\r\n");
        sb.append("      " + getTimestamp() + "\r\n");
        sb.append("    </MessageOriginated>\r\n");
        sb.append("  </TradingPartnerInfo>\r\n");
        // end header

        // begin entries
        for (int i = 0; i < this.entries.size(); i++)
        {
            CertificateTrustRequest cer = (CertificateTrustRequest) this.entries.get(i);
            // Entries add their response fragment here instead of their request fragment.
            sb.append(cer.getTrustResponse(this.enabled));
        }
        // end entries

        // begin footer
        sb.append("</EDIINTCertificateExchangeResponse>\r\n");
        // end footer

        return sb.toString();
    }

    private String getTimestamp()
    {
        // Only the first call formats the current time: the date, a literal T, the time to the
        // second, then the zone offset string from DateFormatter appended directly.
        if (this.timestamps.size() == 0)
        {
            DateFormatter df = new DateFormatter();
            String dateVal = df.format("yyyy-MM-dd'T'HH:mm:ss");
            dateVal += df.getZoneOffset();
            this.timestamps.append(dateVal);
            return this.timestamps.getValue();
        }
        else
        {
            return this.timestamps.getValue();
        }
    }

    // escapes XML markup characters in element text
    private static String escapeXml(String value)
    {
        // A null name is returned as null instead of throwing.
        if (value == null)
            return null;

        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // Example: "A&B <x>" becomes "A&amp;B &lt;x&gt;"; quote characters are left as they
            // are.
            if (ch == '&')
                sb.append("&amp;");
            else if (ch == '<')
                sb.append("&lt;");
            else if (ch == '>')
                sb.append("&gt;");
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Static so an id can be produced without an instance; its format is whatever
     * StringUtil.newGuid returns.
     */
    public static String generateRequestId()
    {
        return StringUtil.newGuid();
    }
}
