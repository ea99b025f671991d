package ObroVo;

import java.io.InputStream;

/*
 * A MIME part of a message: its headers (content type, content id, content disposition and the
 * file name that the disposition carries) and its content stream with the content type that the
 * stream itself is declared with.
 */
public class ResponseBase implements Cloneable {
    private String contentType = "";
    private String contentId = "";
    private String disposition = "";
    private String name = "";
    private InputStream contentStream;
    private String streamContentType = "";

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType == null ? "" : contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId == null ? "" : contentId;
    }

    /** The Content-Disposition header: the disposition type with the file name as its parameter. */
    public String getDisposition() {
        return name.length() == 0 ? disposition : disposition + "; filename=\"" + name + "\"";
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition == null ? "" : disposition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public InputStream getContentStream() {
        return contentStream;
    }

    public void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }

    public String getStreamContentType() {
        return streamContentType;
    }

    public void setStreamContentType(String streamContentType) {
        this.streamContentType = streamContentType == null ? "" : streamContentType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
