package ObroVo;

import java.net.ServerSocket;
import java.util.Map;

/**
 * What the server tells the request handler of a client: whether sessions may be cached and
 * whether users may sign in without a name, the server settings (SettingKeys names), the
 * listening socket and the databases.
 */
final class HandlerOptions
{
  public boolean allowSessionCache;
  public boolean allowAnonymous;
  public Map<String, String> properties;
  public ServerSocket listener;
  public ServerCatalog catalog;
}
