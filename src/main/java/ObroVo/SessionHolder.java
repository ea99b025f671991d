/*
 * Abstract base in which subclasses supply the config, command, reader and writer accessors. The
 * MessageBuffer is plain shared state that is read and set through a getter and setter.
 */
package ObroVo;

public abstract class SessionHolder
{
    private MessageBuffer buffer;
    
    public abstract MetadataSource getConfig();
    
    public abstract ValueComparer getCommand();
    
    public abstract TypedValueReader getReader();
    
    public abstract TypedValueReader getWriter();
    
    public MessageBuffer getBuffer() {
        return this.buffer;
    }
    
    public void setBuffer(final MessageBuffer buffer) {
        this.buffer = buffer;
    }
}
