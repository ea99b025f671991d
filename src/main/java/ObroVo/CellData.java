package ObroVo;

/**
 * A record reported for a row of result events: why it was reported, the error when there was one,
 * the progress and the resource (its address and entity) it is about.
 */
public class CellData {
    public String reason;
    public String error;
    public long progress;
    public String resource;
    public String address;
    public String entity;

    public boolean hasError() {
        return error != null && error.length() > 0;
    }
}
