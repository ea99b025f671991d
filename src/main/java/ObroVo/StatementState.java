/*
 * Holds seven text buffers and an integer mode. The constructor allocates every buffer, clears
 * them through reset, and then sets mode to 2. reset empties all seven buffers but leaves mode
 * unchanged, so the mode survives a reset.
 */
package ObroVo;

public class StatementState extends HeaderBase
{
    private TextBuffer pendingInserts;
    private TextBuffer pendingUpdates;
    private TextBuffer pendingDeletes;
    private TextBuffer rowCache;
    private TextBuffer keyCache;
    private TextBuffer schemaCache;
    private TextBuffer typeCache;
    private int mode;
    
    public StatementState() {
        this.pendingInserts = new TextBuffer();
        this.pendingUpdates = new TextBuffer();
        this.pendingDeletes = new TextBuffer();
        this.rowCache = new TextBuffer();
        this.keyCache = new TextBuffer();
        this.schemaCache = new TextBuffer();
        this.typeCache = new TextBuffer();
        // reset dereferences every buffer, so it can only run after all seven have been allocated.
        this.reset();
        this.mode = 2;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void setMode(final int mode) {
        this.mode = mode;
    }
    
    public void reset() {
        this.pendingInserts.clear();
        this.pendingUpdates.clear();
        this.pendingDeletes.clear();
        this.rowCache.clear();
        this.keyCache.clear();
        this.schemaCache.clear();
        this.typeCache.clear();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is delegated entirely to the superclass. No buffer is copied here.
        return super.clone();
    }
}
