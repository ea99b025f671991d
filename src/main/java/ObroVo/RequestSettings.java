package ObroVo;

/**
 * What a transport sends a request with: the content type of the message and the action
 * (the ebMS or SOAP action) given as a parameter of that content type.
 */
class RequestSettings {
    private String contentType = "application/soap+xml";
    private String action = "";

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType == null ? "" : contentType;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action == null ? "" : action;
    }
}
