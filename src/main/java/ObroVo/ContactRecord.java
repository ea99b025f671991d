/*
 * Mutable contact record that holds seven text fields in reusable TextBuffer objects plus three
 * long fields: id, version and timestamp. Setters write into the existing buffers instead of
 * replacing them, so each buffer belongs to one record for its whole life. reset puts the record
 * back to its starting state, and clone gives each copy its own buffers.
 */
package ObroVo;

public class ContactRecord implements Cloneable
{
	private TextBuffer name;
	private TextBuffer label;
	private long id;
	private TextBuffer street;
	private TextBuffer postal;
	private TextBuffer region;
	private long version;
	private TextBuffer city;
	private TextBuffer country;
	private long timestamp;

	public ContactRecord()
	{
		this.name = new TextBuffer();
		this.label = new TextBuffer();
		this.street = new TextBuffer();
		this.postal = new TextBuffer();
		this.region = new TextBuffer();
		this.city = new TextBuffer();
		this.country = new TextBuffer();
		// reset calls clear on every buffer, so all the buffers must be created before this call;
		// reset also sets the starting long values.
		this.reset();
	}

	public void reset()
	{
		// The starting values are -1 for id and version and 0 for timestamp, the same values a
		// newly built record has.
		this.id = -1L;
		this.version = -1L;
		this.timestamp = 0L;
		this.name.clear();
		this.label.clear();
		this.street.clear();
		this.postal.clear();
		this.region.clear();
		this.city.clear();
		this.country.clear();
	}

	public String getName()
	{
		return this.name.getText();
	}

	public void setName(String value)
	{
		this.name.setText(value);
	}

	public String getLabel()
	{
		return this.label.getText();
	}

	public void setLabel(String value)
	{
		this.label.setText(value);
	}

	public long getId()
	{
		return this.id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getStreet()
	{
		return this.street.getText();
	}

	public void setStreet(String value)
	{
		this.street.setText(value);
	}

	public String getPostal()
	{
		return this.postal.getText();
	}

	public void setPostal(String value)
	{
		this.postal.setText(value);
	}

	public void setRegion(String value)
	{
		this.region.setText(value);
	}

	public long getVersion()
	{
		return this.version;
	}

	public void setVersion(long version)
	{
		this.version = version;
	}

	public String getCity()
	{
		return this.city.getText();
	}

	public void setCity(String value)
	{
		this.city.setText(value);
	}

	public String getCountry()
	{
		return this.country.getText();
	}

	public void setCountry(String value)
	{
		this.country.setText(value);
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestampValue(long timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ContactRecord copy = (ContactRecord) super.clone();
		// Object.clone copies the long fields but would share the buffer references, so each
		// buffer is replaced with a fresh one that holds the same text.
		copy.name = copyBuffer(this.name);
		copy.label = copyBuffer(this.label);
		copy.street = copyBuffer(this.street);
		copy.postal = copyBuffer(this.postal);
		copy.region = copyBuffer(this.region);
		copy.city = copyBuffer(this.city);
		copy.country = copyBuffer(this.country);
		return copy;
	}

	private static TextBuffer copyBuffer(TextBuffer source)
	{
		// The copy is built with getText and setText, so the source buffer object is never handed
		// to the clone.
		TextBuffer result = new TextBuffer();
		result.setText(source.getText());
		return result;
	}
}
