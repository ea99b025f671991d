/*
 * Models an RSS channel element whose values are named string properties stored through the base
 * class, with nested image and textInput fields addressed by slash paths. The constructors mark
 * the element as a container and reset it to defaults before applying title and description.
 * writeImage and writeTextInput serialize those nested blocks as CRLF-separated XML text into a
 * caller's buffer, and clone rebuilds a channel from this one's children.
 */
package ObroVo;

public class RssChannel extends RssElement
{
  
  /**
   * Create a Channel element with defaults (for reproducing an RSS document).
   */
  public RssChannel()
  {
    // Starts with an empty title and description.
    this("", "");
  }  

  /**
   * Create a Channel element with required properties.
   * @param title The required RSS Channel element title property.
   * @param description The required RSS Channel element description property.
   */
  public RssChannel(String title, String description)
  {
    // reset runs before the title and description are set, so the defaults it applies do not
    // overwrite them.
    super("channel", "");
    reset();
    container = true;
    setTitle(title);
    setDescription(description);
  }
  
  /**
   * Sets the object to its default state.
   */
  @Override
  public void reset()
  {
    // The base reset runs first, then the generator and docs defaults are applied again on every
    // reset.
    super.reset();
    setGenerator("IPWorks Version 8.0 RSS Component");
    setDocs("http://backend.userland.com/rss2");
  }

  public String getGenerator() throws AsnException
  {
    return getProperty("generator");
  }

  public String getImageDescription() throws AsnException
  {
    return getProperty("image/description");
  }

  public String getImageHeight() throws AsnException
  {
    return getProperty("image/height");
  }

  public String getImageLink() throws AsnException
  {
    return getProperty("image/link");
  }

  public String getImageTitle() throws AsnException
  {
    return getProperty("image/title");
  }

  public String getImageUrl() throws AsnException
  {
    return getProperty("image/url");
  }

  public String getImageWidth() throws AsnException
  {
    return getProperty("image/width");
  }

  public String getTextInputDescription() throws AsnException
  {
    return getProperty("textInput/description");
  }

  public String getTextInputLink() throws AsnException
  {
    return getProperty("textInput/link");
  }

  public String getTextInputName() throws AsnException
  {
    return getProperty("textInput/name");
  }

  public String getTextInputTitle() throws AsnException
  {
    return getProperty("textInput/title");
  }

  public void setDescription(String description) throws AsnException
  {
    setProperty("description", description);
  }

  public void setDocs(String docs) throws AsnException
  {
    setProperty("docs", docs);
  }

  public void setGenerator(String generator) throws AsnException
  {
    setProperty("generator", generator);
  }

  public void setTitle(String title) throws AsnException
  {
    setProperty("title", title);
  }
  
  /**
   * Write an image to the stringbuffer.
   */
  public void writeImage(StringBuffer buffer)
  {
    // The block is written only when title, url and link are all non-empty; otherwise nothing is
    // appended.
    if(getImageTitle().length() == 0
      || getImageUrl().length() == 0
      || getImageLink().length() == 0)
    {
      return;
    }
    
    buffer.append("<image>\r\n<title>" + getImageTitle() + "</title>\r\n");
    buffer.append("<url>" + getImageUrl() + "</url>\r\n");
    buffer.append("<link>" + getImageLink() + "</link>\r\n");    
    // Description, height and width are optional; each is written only when non-empty, in that
    // order.
    if(getImageDescription().length() > 0)      
    {      
      buffer.append("<description>" + getImageDescription() + "</description>\r\n");      
    }      
    if(getImageHeight().length() > 0)      
    {      
      buffer.append("<height>" + getImageHeight() + "</height>\r\n");      
    }
    if(getImageWidth().length() > 0)      
    {      
      buffer.append("<width>" + getImageWidth() + "</width>\r\n");      
    }      
    
    buffer.append("</image>\r\n");
  }

  /**
   * Write a textinput to the stringbuffer.
   */
  public void writeTextInput(StringBuffer buffer)
  {
    // All four fields are required; if any one is empty the whole block is skipped.
    if(getTextInputDescription().length() == 0
      || getTextInputLink().length() == 0
      || getTextInputName().length() == 0
      || getTextInputTitle().length() == 0)
    {
      return;
    }
    
    buffer.append("<textinput>\r\n<description>" + getTextInputDescription() + "</description>\r\n");
    buffer.append("<link>" + getTextInputLink() + "</link>\r\n");    
    buffer.append("<name>" + getTextInputName() + "</name>\r\n");      
    buffer.append("<title>" + getTextInputTitle() + "</title>\r\n"); 
    buffer.append("</textinput>\r\n");
  }
  

  @Override
  public Object clone()
  {
    // The copy starts from the no-argument constructor's defaults and then receives each child of
    // this channel in order.
    RssChannel toOut = new RssChannel();
    for(int i = 0; i < this.size(); i++)
    {
      // Children implementing Cloneable are copied through their own clone after a cast to
      // RssElement; the others are shared by reference.
      if(this.elementAt(i) instanceof Cloneable)
      {
        toOut.add( ((RssElement)this.elementAt(i)).clone() );
      }
      else
      {
        toOut.add(this.elementAt(i));
      }
    }
    
    return toOut;
  }
}
