/*
 * Exposes a type and four long values (start, end, length and limit) stored in item slots 0 to 4
 * of the inherited column definition. A missing slot reads as 0, except limit, which reads as -1;
 * the type has no setter.
 */
package ObroVo;

class ConnectionSettings3 extends ColumnDefinition
{
    public int getType() {
        return this.getInt(this.getItem(0), 0);
    }
    
    public long getStart() {
        return this.getLong(this.getItem(1), 0L);
    }
    
    public long getEnd() {
        return this.getLong(this.getItem(2), 0L);
    }
    
    public long getLength() {
        return this.getLong(this.getItem(3), 0L);
    }
    
    public long getLimit() {
        return this.getLong(this.getItem(4), -1L);
    }
    
    public void setStart(final long n) {
        this.setItem(this.longItem(n), 1);
    }
    
    public void setEnd(final long n) {
        this.setItem(this.longItem(n), 2);
    }
    
    public void setLength(final long n) {
        this.setItem(this.longItem(n), 3);
    }
    
    public void setLimit(final long n) {
        this.setItem(this.longItem(n), 4);
    }
    
    public ConnectionSettings3() {
        this.setDescriptor(this.createDescriptor(17L));
        this.setFlags(192);
    }
}
