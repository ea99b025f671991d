package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The connection that PluginRegistry makes for a host from a connection string: a
 * CoreConnection whose settings are those that connect merged (defaults, the caller's properties
 * and the connection string, keys in lower case), whose provider pipeline is the one that
 * DynamicsCrmRegistry.buildPipeline joins, and which tells connect how to log the properties: the
 * names listed in HideProperties stay out of the log, and in Other the values of secret
 * properties are masked.
 */
public class Connector extends CoreConnection
{
  private final Hashtable settings;
  private MetadataConnection chain;

  public Connector(String host, String connectionString, Hashtable settings) throws Exception
  {
    this.settings = settings;
    for (Enumeration en = settings.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      Object value = settings.get(name);
      if (value instanceof String)
        setSetting(name, (String) value);
    }
  }

  /** The settings that the connection was made with, keys in lower case. */
  public Map getConnectionSettings()
  {
    return this.settings;
  }

  /** The provider pipeline that statements of this connection run through, joined on first use. */
  @Override
  public synchronized MetadataConnection getConnectionChain()
  {
    if (this.chain == null)
      this.chain = DynamicsCrmRegistry.buildPipeline(this, TypeTag.ALTERNATE);
    return this.chain;
  }

  /** A property that the HideProperties setting (a comma-separated list of names) keeps out of the log. */
  public boolean isHiddenProperty(String name)
  {
    Object hidden = this.settings.get("hideproperties");
    if (name == null || !(hidden instanceof String))
      return false;
    for (String item : ((String) hidden).split(","))
    {
      if (item.trim().replace(" ", "").equalsIgnoreCase(name.replace(" ", "")))
        return true;
    }
    return false;
  }

  /**
   * The Other property for the log: its Name=Value entries, with the values of the properties
   * that the log masks (ProductInfo.getLogOptions) replaced by asterisks.
   */
  public String formatOther(String other) throws Exception
  {
    if (StringUtils.isNullOrEmpty(other))
      return other;
    Hashtable entries = ConnectionHelper.parseSettings(other);
    StringBuilder sb = new StringBuilder();
    for (Enumeration en = entries.keys(); en.hasMoreElements(); )
    {
      String name = (String) en.nextElement();
      String key = name.replace(" ", "").replace("_", "").toLowerCase();
      if (sb.length() > 0)
        sb.append(';');
      sb.append(name).append('=').append(StringUtils.formatLogValue(key, (String) entries.get(name), ProductInfo.getLogOptions()));
    }
    return sb.toString();
  }

  /** Writes a message with {0}-style arguments to the connection's log, if it has one. */
  public void log(int level, LogCategory category, String format, Object[] args)
  {
    ConnectionLogger logger = getLogger();
    if (logger != null)
      logger.logFormatted(level, category, format, args);
  }
}
