/*
 * Holds the mutable state of one request: path, query and body text plus retry, secure, cancelled
 * and finished flags, an attempt count and a limit. reset returns every field to its empty or zero
 * value so one instance can serve the next request. clone gives a copy whose text buffers are
 * independent of the original.
 */
package ObroVo;

/**
 * The context contains the request information. The same context can be reused for multiple requests.
 */
public class RequestContext implements Cloneable
{

    private TextBuffer pathBuffer = new TextBuffer();

    private boolean retry;

    private boolean secure;

    private boolean cancelled;

    private boolean finished;

    private int attempts;

    private TextBuffer queryBuffer = new TextBuffer();

    private TextBuffer bodyBuffer = new TextBuffer();

    private int limit;

    public RequestContext()
    {
        // Starting from reset keeps a new context identical to a reused one after reset.
        this.reset();
    }

    public void reset()
    {
        this.retry = false;
        this.secure = false;
        this.cancelled = false;
        this.finished = false;
        this.attempts = 0;
        this.limit = 0;
        // The buffers are cleared in place rather than replaced, so the same TextBuffer objects
        // stay in use.
        this.pathBuffer.clear();
        this.queryBuffer.clear();
        this.bodyBuffer.clear();
    }

    /**
     * Path of the request.
     */
    public String getPath()
    {
        return this.pathBuffer.getText();
    }

    public void setPath(String value)
    {
        this.pathBuffer.setText(value);
    }

    public void setRetry(boolean value)
    {
        this.retry = value;
    }

    public void setSecure(boolean value)
    {
        this.secure = value;
    }

    public boolean isCancelled()
    {
        return this.cancelled;
    }

    public void setCancelled(boolean value)
    {
        this.cancelled = value;
    }

    public void setFinished(boolean value)
    {
        this.finished = value;
    }

    public int getAttempts()
    {
        return this.attempts;
    }

    public void setAttempts(int value)
    {
        this.attempts = value;
    }

    public String getQuery()
    {
        return this.queryBuffer.getText();
    }

    public void setQuery(String value)
    {
        this.queryBuffer.setText(value);
    }

    public String getBody()
    {
        return this.bodyBuffer.getText();
    }

    public void setBody(String value)
    {
        this.bodyBuffer.setText(value);
    }

    public void setLimit(int value)
    {
        this.limit = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the flags and counters but leaves the three buffer references shared.
        // Each buffer is therefore replaced with a new TextBuffer holding a copy of the text, so
        // later setPath, setQuery or setBody calls on either object do not affect the other.
        RequestContext copy = (RequestContext) super.clone();
        copy.pathBuffer = new TextBuffer();
        copy.pathBuffer.setText(this.getPath());
        copy.queryBuffer = new TextBuffer();
        copy.queryBuffer.setText(this.getQuery());
        copy.bodyBuffer = new TextBuffer();
        copy.bodyBuffer.setText(this.getBody());
        return copy;
    }
}
