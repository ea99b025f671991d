/*
 * Record of a name, alias, description, active flag and size limit, with the text held in
 * TextBuffer objects; only the description can be read, through getLabel.
 */
package ObroVo;

public class ScopedRecord implements Cloneable {

    private TextBuffer name = new TextBuffer();
    private TextBuffer alias = new TextBuffer();
    private long sizeLimit;
    private boolean active;
	private TextBuffer description = new TextBuffer();
	
	public ScopedRecord()
	{
		active = false;
		sizeLimit = 0;
	}
	
    public ScopedRecord(String name, String alias, boolean active, long sizeLimit, String description)
    {
        this.name.setValue(name);
        this.alias.setValue(alias);
        this.active = active;
        this.sizeLimit = sizeLimit;
        this.description.setValue(description);
    }

    public String getLabel() {
        return description.getValue();
    }

    /**
     * Clone the object
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares its TextBuffer instances with
        // the original.
        return super.clone();
    }
}
