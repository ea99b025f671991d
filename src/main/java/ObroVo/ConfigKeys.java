/*
 * Shared static strings for the lowercase key names used for users, authentication, scripts,
 * access rules and error results. Three of them are alternative header names that carry the same
 * auth token with different prefixes.
 */
package ObroVo;

class ConfigKeys {

  public static String user = "user";
  public static String password = "password";
  public static String authMethod = "authmethod";
  public static String roles = "roles";
  public static String authToken = "authtoken";
  public static String headerAuthToken = "x-cdata-authtoken";
  public static String alternateHeaderAuthToken = "x-rssbus-authtoken";
  public static String extraHeaderAuthToken = "x-arcesb-authtoken";
  public static String script = "script";
  public static String method = "method";
  public static String ipAddress = "ipaddress";
  public static String authTokenFromUrl = "authtokenfromurl";
  public static String allowedUsers = "allowedusers";
  public static String allowedRoles = "allowedroles";
  public static String allowedMethods = "allowedmethods";
  public static String isWebServerUser = "iswebserveruser";
  public static String allow = "allow";
  public static String errorMessage = "errormessage";
  public static String errorCode = "errorcode";

}
