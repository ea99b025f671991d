/*
 * Groups nine text buffers and an integer count behind read-only text accessors, and exposes clone
 * publicly through Object.clone.
 */
package ObroVo;

public class TextBuffers implements Cloneable
{
	/**
	 * The buffers are created with the object, so the getters work before any reset.
	 */
	private TextBuffer name = new TextBuffer();
	private TextBuffer value = new TextBuffer();
	private TextBuffer type = new TextBuffer();
	private TextBuffer extra = new TextBuffer();
	private int count;
	private TextBuffer key = new TextBuffer();
	private TextBuffer source = new TextBuffer();
	private TextBuffer target = new TextBuffer();
	private TextBuffer alias = new TextBuffer();
	private TextBuffer tail = new TextBuffer();

	/**
	 * Clears contents and zeroes the count without replacing the buffer objects, so one instance
	 * can be reused for another record without new allocation.
	 */
	public void reset()
	{
		this.name.clear();
		this.value.clear();
		this.type.clear();
		this.extra.clear();
		this.count = 0;
		this.key.clear();
		this.source.clear();
		this.target.clear();
		this.alias.clear();
		this.tail.clear();
	}

	public String getName()
	{
		return this.name.getText();
	}

	public String getValue()
	{
		return this.value.getText();
	}

	public String getType()
	{
		return this.type.getText();
	}

	public String getExtra()
	{
		return this.extra.getText();
	}

	public int getCount()
	{
		return this.count;
	}

	public String getKey()
	{
		return this.key.getText();
	}

	public String getSource()
	{
		return this.source.getText();
	}

	public String getTarget()
	{
		return this.target.getText();
	}

	public String getAlias()
	{
		return this.alias.getText();
	}

	public String getTail()
	{
		return this.tail.getText();
	}

	/**
	 * Widens Object.clone to public; each field value is copied as it stands.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
