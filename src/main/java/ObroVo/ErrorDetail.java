/*
 * Holds one error record with code, severity, descriptions and source fields, and renders the
 * code, the severity and any non-empty descriptions as text.
 */
package ObroVo;

public class ErrorDetail extends HeaderBase
{
    private String errorCode = "";
    private String description = "";
    private String shortDescription = "";
    private String errorMessage = "";
    /**
     * Defaults: source "Communication", subCode "ebms", severity 0, enabled true.
     */
    private String source = "Communication";
    private String subCode = "ebms";
    private String subCodeValue = "";
    private int severity = 0;
    private boolean enabled = true;


    public ErrorDetail()
    {
    }


    /**
     * Sets code, severity, message and short description; the description stays empty.
     */
    public ErrorDetail(String code, int severityLevel, String message, String shortText)
    {
        errorCode = code;
        severity = severityLevel;
        errorMessage = message;
        shortDescription = shortText;
    }


    /**
     * setCategory writes the source field, while setSource writes subCode; getSubCode and
     * setSubCode use subCodeValue instead.
     */
    public void setCategory(String value)
    {
        source = value;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String value)
    {
        errorCode = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String value)
    {
        description = value;
    }

    public void setErrorMessage(String value)
    {
        errorMessage = value;
    }

    public void setSource(String value)
    {
        subCode = value;
    }

    public String getSubCode()
    {
        return subCodeValue;
    }

    public void setSubCode(String value)
    {
        subCodeValue = value;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int value)
    {
        severity = value;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public void setShortDescription(String value)
    {
        shortDescription = value;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }


    @Override
    public String toString()
    {
        // With code E1, short description "x" and an empty description, the result is "errorCode:
        // E1, severity: <text from BaseTransport.severityToString>, ShortDescription: x".
        String prefix = "errorCode: " + getErrorCode();
        String text = prefix;
        text = text + ", severity: ";
        String severityText = BaseTransport.severityToString(getSeverity());
        text = text + severityText;
        // Each description appears only when non-empty; the error message, source and enabled flag
        // are never included.
        if (!StringUtil.isNullOrEmpty(getShortDescription()))
        {
            text = text + ", ShortDescription: ";
            text = text + getShortDescription();
        }
        if (!StringUtil.isNullOrEmpty(getDescription()))
        {
            text = text + ", Description: ";
            text = text + getDescription();
        }
        return text;
    }
}
