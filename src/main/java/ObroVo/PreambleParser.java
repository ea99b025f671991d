/*
 * Holds a message preamble: an authority code, a version, a usage mode and a timestamp. parse
 * fills these from a parsed structure, and the paths it reads depend on getFormat(). Format 1
 * reads only the authority code and the version from nested paths. Format 0 reads version,
 * timestamp and authority code, and maps the usage text "test" to 0 and "production" to 1. The
 * constructor resets every field before the base class finishes its initialization.
 */
package ObroVo;

public class PreambleParser extends MessageStructure
{

    public PreambleParser(Object value)
    {
        super(value, "Preamble");
        reset();
    }

    protected void reset()
    {
        // Any AsnException from the setters is swallowed, and finishInitialization runs in finally
        // either way, so construction never fails because of the reset.
        try
        {
            setAuthorityCode("");
            setVersion("");
            setUsageMode(0);
            setTimestamp("");
        }
        catch(AsnException asnException) { }
        finally
        {
            super.finishInitialization();
        }
    }

    @Override
    protected void parse()
        throws AsnException
    {
        if(getFormat() == 1)
        {
            readValue(authorityCode, "/Preamble/standardName/GlobalAdministeringAuthorityCode", true);
            readValue(version, "/Preamble/standardVersion/VersionIdentifier", true);
        } else
        if(getFormat() == 0)
        {
            readValue(version, "/Preamble/VersionIdentifier", true);
            readValue(timestamp, "/Preamble/DateTimeStamp", true);
            readValue(authorityCode, "/Preamble/GlobalAdministeringAuthorityCode", true);
            TextBuffer usage = new TextBuffer();
            readValue(usage, "/Preamble/GlobalUsageCode", true);
            // Any other usage text throws error 3008 instead of falling back to a default mode.
            if(usage.textEquals("test"))
                usageMode = 0;
            else
            if(usage.textEquals("production"))
                usageMode = 1;
            else
                throw new AsnException(3008, "Unknown value for GlobalUsageCode.");
        }
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    public void setAuthorityCode(String value)
        throws AsnException
    {
        setValue(authorityCode, value);
    }

    public void setVersion(String value)
        throws AsnException
    {
        setValue(version, value);
    }

    /**
     * Unlike the text setters, this one sets the value and the changed flag directly and accepts
     * any integer.
     */
    public void setUsageMode(int value)
        throws AsnException
    {
        usageMode = value;
        changed = true;
    }

    public void setTimestamp(String value)
        throws AsnException
    {
        setValue(timestamp, value);
    }

    private TextBuffer authorityCode = new TextBuffer();
    private TextBuffer version = new TextBuffer();
    private int usageMode = 0;
    private TextBuffer timestamp = new TextBuffer();
    private boolean enabled = true;
}
