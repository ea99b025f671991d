/*
 * Supplies OAuth properties for a CRM connection and chooses scope or resource parameters based on
 * the configured CRM version. buildProperties stores the connection from the context before
 * anything else, because getResourceUrl reads the URL setting through that field.
 */
package ObroVo;

public class OAuthSettings extends OAuthBase
{
  private MetadataSource connection;
  
  @Override
  public String getPrimaryValue()
  {
    return "4mISA3/Prvr5Kb3y8Bk7ZRZAGgKl9IAEhud2iDiJfIgJDwgfKQnfL0JEEkg6fxh0";
  }
  
  @Override
  public String getSecondaryValue()
  {
    return "6mJocqGR49vs03avvOaPIyyjIa94yxteA66wyGlf04ukh7pret9SMDBgf7PjCz3R";
  }
  
  @Override
  public ConnectionProperties2 buildProperties(final OperationContext context) throws ConnectorException2
  {
    final ConnectionProperties2 props = super.buildProperties(context);
    // Must run before getResourceUrl, which dereferences this field.
    this.connection = (MetadataSource)context.getRawAttribute("connection");
    final String version = props.getProperty(CrmConnectionKeys.crmVersion);
    final String url = this.getResourceUrl();
    final StringBuilder sb = new StringBuilder();
    sb.append(url);
    if (StringUtils.equalsIgnoreCase(version, CrmConnectionKeys.crmOnlineVersion))
    {
      // Ensures a single slash before the scope suffix, and an empty URL makes charAt(-1) throw. A
      // URL R becomes R/.default for the client grant or either service principal scheme, and
      // R/user_impersonation offline_access otherwise.
      if (url.charAt(url.length() - 1) != '/')
      {
        sb.append("/");
      }
      if (StringUtils.equalsIgnoreCase(this.connection.getSetting("oauthgranttype"), "CLIENT") || StringUtils.equalsIgnoreCase(this.connection.getSetting("authscheme"), "azureServicePrincipal") || StringUtils.equalsIgnoreCase(this.connection.getSetting("authscheme"), "azureServicePrincipalCert"))
      {
        sb.append(".default");
      }
      else
      {
        sb.append("user_impersonation offline_access");
      }
      props.set("oauthparam:scope", sb.toString());
      props.set("oauthendpointversion", "2.0");
      props.set("useCDataCallback", "true");
    }
    else
    {
      // Other versions send the bare URL as the resource and ask for the response in the query
      // string.
      props.set("oauthparam:resource", url);
      props.set("oauthparam:response_mode", "query");
    }
    // Set for both branches, so the online branch sets the same value twice.
    props.set("oauthendpointversion", "2.0");
    return props;
  }
  
  @Override
  public String getResourceUrl()
  {
    return this.connection.getSetting(CrmConnectionKeys.url);
  }
}
