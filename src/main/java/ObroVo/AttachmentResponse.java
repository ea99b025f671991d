package ObroVo;

import java.io.InputStream;

/**
 * An attachment.
 * <p>
 * A simple wrapper around a raw content stream and meta-data associated with it (content-type, content-id and file name).
 */
public class AttachmentResponse extends ResponseBase
{
    /**
     * Creates an empty attachment.
     */
    public AttachmentResponse()
    {
        this("", "", null, "");
    }

    /**
     * Creates an instance of an attachment with meta data and single content item.
     *
     * @param fileName    The attachment filename
     * @param contentType The "content-type" metadata.
     * @param inputStream The attachment content.
     * @param contentID   The "content-id" metadata.
     */
    public AttachmentResponse(String fileName, String contentType, InputStream inputStream, String contentID)
    {
        if (contentID.length() > 0)
        {
            setContentId(contentID);
        }

        if (fileName.length() > 0)
        {
            setFileName(fileName);
        }

        if (contentType.length() > 0)
        {
            setContentType(contentType);
        }

        if (inputStream != null)
        {
            setContent(inputStream);
        }

        setDisposition("attachment");
    }

    /// <summary>
    /// Gets the content (stream) of this attachment.
    /// </summary>
    ///
    public InputStream getContent()
    {
        return getContentStream();
    }

    /// <summary>
    /// Sets the content type.
    /// If there is a content set, its content type is also updated to match the new value.
    /// </summary>
    /// <param name="contentType"></param>
    @Override
    public void setContentType(String contentType)
    {
        super.setContentType(contentType);

        if (getContent() != null)
        {
            setStreamContentType(contentType);
        }
    }

    /// <summary>
    /// Sets the file name.
    /// </summary>
    /// <param name="value">The new FileName.</param>
    public void setFileName(String value)
    {
        setName(value);
    }

    /// <summary>
    /// Sets the attachment content associated with this instance.
    /// </summary>
    /// <param name="value">The new attachment content</param>
    public void setContent(InputStream value)
    {
        if (value != null)
        {
            setStreamContentType(getContentType());
        }

        setContentStream(value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
