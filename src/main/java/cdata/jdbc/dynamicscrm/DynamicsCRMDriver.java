/*
 * Registers one driver instance with DriverManager when the class loads, then answers the JDBC
 * Driver calls: acceptsURL and connect recognise URLs by case-insensitive prefix, plain or behind
 * an alias from PropertyCatalog. connect normalises every property key, checks it with
 * validateProperty against a fixed name set, and builds one table from defaults, then the caller's
 * Properties, then settings parsed from the URL, with later layers overwriting earlier ones. If no
 * runtime key was supplied, it adds the static runtimeKey, asks PoolManager for a Connector and
 * wraps that in a DynamicsCRMConnection. getPropertyInfo describes the same properties for tools,
 * either from catalog rows or from a long hand-written list that reuses values found in the URL.
 * runtimeKey is static and read at every connect, so setRTK must run before the connections it
 * should affect.
 */
package cdata.jdbc.dynamicscrm;

import ObroVo.Connector;
import ObroVo.PoolManager;
import ObroVo.LogCategory;
import ObroVo.LicenseManager;
import ObroVo.ConnectionHelper;
import ObroVo.StringUtils;
import ObroVo.LocaleMessages;
import ObroVo.PropertyIterator;
import ObroVo.PropertyCatalog;
import ObroVo.SqlExceptions;
import ObroVo.ProductInfo;
import ObroVo.ProviderOption;
import ObroVo.DynamicsCrmRegistry;
import ObroVo.JdbcUrlDialog;
import ObroVo.LicenseActivator;
import ObroVo.RemotingJdbcService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Extends ObroVo.Driver, which supplies validateProperty. The only state is static, so every
 * instance, including the one registered at class load, behaves the same.
 */
public class DynamicsCRMDriver extends ObroVo.Driver implements Driver {
  /**
   * Holds the same array reference as PropertyCatalog.aliases. Every loop in this class starts at
   * index 1, so element 0 never becomes a URL prefix. Matching is against the lowercased URL, so
   * only lowercase alias entries can match; alias "x" gives the prefixes "x:jdbc:dynamicscrm:" and
   * "x:jdbc:cdata:dynamicscrm:".
   */
  private static final String[] aliases = PropertyCatalog.aliases;
  /**
   * Null until setRTK stores a value. It is shared by every instance and read by getRTK and by
   * each connect, so a change affects only connections opened afterwards.
   */
  private static String runtimeKey;
  
  static {
    // Runs once per class load, before the driver instance below is constructed and registered.
    LocaleMessages.setLanguage("en");
    // Any exception from constructing or registering the instance is dropped, so loading the class
    // always succeeds, even when registration did not happen.
    try {
      DriverManager.registerDriver(new DynamicsCRMDriver());
    } catch (Exception ex) {}
  }

  /**
   * Declares SQLException but does no work of its own; only the implicit ObroVo.Driver
   * constructor runs. The static block and getRTK both rely on construction being cheap.
   */
  public DynamicsCRMDriver() throws SQLException {}
  
  /**
   * Passing null clears the stored key. After that, getRTK falls back to LicenseManager and
   * connect no longer injects an rtk value.
   */
  public static void setRTK(String rtk) { runtimeKey = rtk; }
  /**
   * Returns the key from setRTK if one is set; otherwise it asks LicenseManager. The result is
   * never null, because a missing key becomes the empty string.
   */
  public static String getRTK() throws Exception {
    String key = runtimeKey;
    if (key == null) {
      // A throwaway instance is built only for its runtime class, which LicenseManager receives
      // together with a fresh one-element int array. Any exception from the lookup propagates, as
      // the throws clause allows.
      key = LicenseManager.getLicenseString(74, new DynamicsCRMDriver().getClass(), new int[1]);
    }
    // Turns a null from both sources into "", so callers can call string methods on the result
    // without a null check.
    return (key == null) ? "" : key;
  }
  
  /**
   * True only when LicenseManager.checkLicenseCode returns exactly 0; any other code, including
   * one for a null or empty key, gives false.
   */
  public static boolean checkRTK(String key) { if (LicenseManager.checkLicenseCode(74, null, key) == 0) {
      return true;
    }
    return false;
  }

  /**
   * The start of the jar (its Main-Class). With no argument, or a language (en, jp) and a URL, it
   * opens the connection dialog; -license runs the licence installer on the console; -remoting
   * starts the remoting daemon with the settings that follow (see RemotingJdbcService.main).
   */
  public static void main(String[] args) throws Exception {
    if (args.length > 0 && args[0].equalsIgnoreCase("-license")) {
      LicenseActivator activator = new LicenseActivator();
      activator.setInput(new InputStreamReader(System.in));
      activator.locateJarLicensePath();
    } else if (args.length > 0 && args[0].equalsIgnoreCase("-remoting")) {
      RemotingJdbcService.main(Arrays.copyOfRange(args, 1, args.length));
    } else {
      new JdbcUrlDialog(args.length > 0 ? args[0] : "en", args.length > 1 ? args[1] : null).show();
    }
  }
  
  /**
   * Matches by prefix only and never parses the rest, so the bare prefix with nothing after it is
   * accepted too. connect then proceeds with an empty settings string.
   */
  public boolean acceptsURL(String url) throws SQLException {
    // The system property is read on every call, so changing it at run time takes effect at once.
    // Boolean.parseBoolean gives true only for "true" in any letter case, so an unset, empty or
    // misspelt property leaves the plain prefix accepted.
    boolean cdataPrefixOnly = Boolean.parseBoolean(StringUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
    // A null or empty URL falls straight through to false; it is never lowercased.
    if ((url != null) && (!(url.isEmpty()))) {
      // Lowercasing makes the prefix tests case-insensitive, so "JDBC:CData:DynamicsCRM:User=a" is
      // accepted. connect repeats the same tests on its own lowercased copy.
      String _url = url.toLowerCase();
      if (_url.startsWith("jdbc:cdata:dynamicscrm:")) { return true; }
      // The flag gates only this bare "jdbc:dynamicscrm:" form. With it set,
      // "jdbc:dynamicscrm:User=a" returns false, while "jdbc:cdata:dynamicscrm:User=a" is still
      // accepted above.
      if ((!cdataPrefixOnly) && (_url.startsWith("jdbc:dynamicscrm:"))) { return true; }
      // Tries each alias from index 1 and returns on the first match. With no aliases beyond index
      // 0, the loop body never runs.
      for (int i = 1; i < aliases.length; i++) {
        if (_url.startsWith(aliases[i] + ":" + "jdbc:cdata:dynamicscrm:"))
          return true;
        // The alias form of the bare prefix is accepted whatever cdata.jdbc.useCDataPrefixOnly
        // says, because the flag is not consulted here.
        if (_url.startsWith(aliases[i] + ":" + "jdbc:dynamicscrm:")) {
          return true;
        } }
    }
    return false;
  }
  
  /**
   * Delegates with an empty Properties, so only URL settings and defaults reach the connector; the
   * caller-properties pass in the two-argument connect then copies nothing.
   */
  public Connection connect(String u) throws SQLException {
    return connect(u, new Properties());
  }
  
  /**
   * Builds a fresh raw-typed list on every call, so callers may change it freely. Every name is
   * already lowercase, with no spaces or underscores, matching the normalised keys in connect.
   * connect uses the list twice: to widen the set validateProperty checks against, and to copy any
   * of these keys the caller supplied, with no default for absent ones.
   */
  private static ArrayList<String> getPropertyNames()
  {
    ArrayList propertyNames = new ArrayList();
    propertyNames.add("allowloadlocalinfile");
    propertyNames.add("allowlocalinfile");
    propertyNames.add("allownormalizebitasbool");
    propertyNames.add("allowreadonlycolumnsinupdate");
    propertyNames.add("appendzerosuffixtodecimal");
    propertyNames.add("booleanasbit");
    propertyNames.add("booleancolumnsize");
    propertyNames.add("cachecommandtimeout");
    propertyNames.add("cachedbhaspoolingenabled");
    propertyNames.add("cacheoptions");
    propertyNames.add("cacheschema");
    propertyNames.add("cachestatusconnection");
    propertyNames.add("cachestatusprovider");
    propertyNames.add("cachetransactionsize");
    propertyNames.add("charset");
    propertyNames.add("checkpromptmode");
    propertyNames.add("class");
    propertyNames.add("clientculture");
    propertyNames.add("connecttimeout");
    propertyNames.add("contentbidiformatstr");
    propertyNames.add("convertdatetimetogmt");
    propertyNames.add("culture");
    propertyNames.add("customizeddefaultcatalogname");
    propertyNames.add("customizeddefaultschemaname");
    propertyNames.add("customizedlog");
    propertyNames.add("database");
    propertyNames.add("datestringformat");
    propertyNames.add("datetimestringformat");
    propertyNames.add("dbtable");
    propertyNames.add("defaultbinarysize");
    propertyNames.add("defaultcolumnsize");
    propertyNames.add("defaultdecimalprecision");
    propertyNames.add("defaultdecimalscale");
    propertyNames.add("defaultlongvarcharcolumnsize");
    propertyNames.add("defaulttimestampscale");
    propertyNames.add("devicecredentiallocation");
    propertyNames.add("devicecredentialpassword");
    propertyNames.add("devicename");
    propertyNames.add("devicepassword");
    propertyNames.add("disabletelemetry");
    propertyNames.add("driver");
    propertyNames.add("driverconfigonly");
    propertyNames.add("emptydatevalue");
    propertyNames.add("enablecookies");
    propertyNames.add("enabledscripttypes");
    propertyNames.add("enableexecspschemaonlyquery");
    propertyNames.add("enableloosecriteriaevaluation");
    propertyNames.add("enablemultipesyncs");
    propertyNames.add("enablepowerbicriteriamodifier");
    propertyNames.add("encalgo");
    propertyNames.add("enciv");
    propertyNames.add("enckey");
    propertyNames.add("enckeylen");
    propertyNames.add("excludeembeddedschemas");
    propertyNames.add("executestoredprocforschema");
    propertyNames.add("fetchsize");
    propertyNames.add("getlookupfields");
    propertyNames.add("hideconnectionstringinlog");
    propertyNames.add("hidecustomerdatainexceptions");
    propertyNames.add("hideproperties");
    propertyNames.add("identifierquotestring");
    propertyNames.add("ignoretypeerrors");
    propertyNames.add("ignoretypes");
    propertyNames.add("includesavedquerycolumnsets");
    propertyNames.add("includesynonyms");
    propertyNames.add("invariantdecimalstring");
    propertyNames.add("jar");
    propertyNames.add("javatruststorepassword");
    propertyNames.add("javatruststorepath");
    propertyNames.add("javatruststoreprovider");
    propertyNames.add("javatruststoretype");
    propertyNames.add("jdbcdriverclassname");
    propertyNames.add("jdbcurl");
    propertyNames.add("logprefix");
    propertyNames.add("maxbinarysize");
    propertyNames.add("maxkeycolumnsize");
    propertyNames.add("maxprecision");
    propertyNames.add("maxthreads");
    propertyNames.add("metadatabidiformatstr");
    propertyNames.add("minimumdatetime");
    propertyNames.add("normalizeschema");
    propertyNames.add("oauthencryptkey");
    propertyNames.add("odadriverclass");
    propertyNames.add("odajndiname");
    propertyNames.add("odapassword");
    propertyNames.add("odapropertyconfigid");
    propertyNames.add("odaurl");
    propertyNames.add("odauser");
    propertyNames.add("oemkey");
    propertyNames.add("pli");
    propertyNames.add("preferreddateformats");
    propertyNames.add("preferredtimeformats");
    propertyNames.add("preloaddatalocation");
    propertyNames.add("prompt");
    propertyNames.add("providerpermissions");
    // Accepted as its own key. connect stores it under "pwd" and does not move it to the
    // "password" key.
    propertyNames.add("pwd");
    propertyNames.add("query");
    propertyNames.add("querycache");
    propertyNames.add("remarksreporting");
    propertyNames.add("replaceinvaliddateswithnull");
    propertyNames.add("replaceinvalidtypeswithnull");
    propertyNames.add("replicateignoredeletederrors");
    propertyNames.add("replicateinterval");
    propertyNames.add("replicatestartdate");
    propertyNames.add("reportmetadataexceptions");
    propertyNames.add("returncatalog");
    propertyNames.add("returnschema");
    propertyNames.add("returnviewsastables");
    propertyNames.add("schemacacheduration");
    propertyNames.add("scope");
    propertyNames.add("selectmethod");
    propertyNames.add("setbigstringtryclob");
    propertyNames.add("sqldbmsname");
    propertyNames.add("sslcert");
    propertyNames.add("stsurl");
    propertyNames.add("supportaccesslinkedmode");
    propertyNames.add("supportenhancedsql");
    propertyNames.add("supportnativedatatype");
    propertyNames.add("supportscatalogsintabledefinitions");
    propertyNames.add("supportsschemasintabledefinitions");
    propertyNames.add("testpooledconnection");
    propertyNames.add("throwskeynotfound");
    propertyNames.add("timestringformat");
    propertyNames.add("transactionasbatch");
    // Like "pwd", kept under its own key "uid" rather than being mapped to "user".
    propertyNames.add("uid");
    propertyNames.add("urnaddress");
    propertyNames.add("usecacheinaccesslinkedmode");
    propertyNames.add("usecolumnlabelascolumnname");
    propertyNames.add("useinternalsecurityapi");
    propertyNames.add("useplatformsslvalidator");
    propertyNames.add("useragent");
    propertyNames.add("username");
    propertyNames.add("userviewsschemaname");
    propertyNames.add("validatestoredprocedureparameters");
    propertyNames.add("webservertimeout");
    return propertyNames;
  }
  
  /**
   * Returns null for URLs this driver does not recognise, which lets DriverManager offer the URL
   * to other registered drivers. For accepted URLs it either returns a connection or throws
   * SQLException. Property keys are normalised the same way in both places they come from, and the
   * caller's Properties object is never modified.
   */
  public Connection connect(String u, Properties props) throws SQLException {
    // Repeats acceptsURL, including its system-property check, so a direct call behaves the same
    // as one routed through DriverManager.
    if (!acceptsURL(u)) return null;
    
    // The set of every key validateProperty may see. Entries are lowercase with no spaces or
    // underscores because keys are normalised before the check; "OAuth_Client Id" becomes
    // "oauthclientid" and matches.
    HashSet<String> mainPropKeys = new HashSet<String>();
    mainPropKeys.add("adfsserver");
    mainPropKeys.add("authscheme");
    mainPropKeys.add("autocache");
    mainPropKeys.add("azureenvironment");
    mainPropKeys.add("azuretenant");
    mainPropKeys.add("batchsize");
    mainPropKeys.add("browsableschemas");
    mainPropKeys.add("cacheconnection");
    mainPropKeys.add("cachedriver");
    mainPropKeys.add("cachelocation");
    mainPropKeys.add("cachemetadata");
    mainPropKeys.add("cachetolerance");
    mainPropKeys.add("callbackurl");
    mainPropKeys.add("callerid");
    mainPropKeys.add("connectionlifetime");
    mainPropKeys.add("connectonopen");
    mainPropKeys.add("crmversion");
    mainPropKeys.add("defaultprecision");
    mainPropKeys.add("exposevirtualsubcolumn");
    mainPropKeys.add("firewallpassword");
    mainPropKeys.add("firewallport");
    mainPropKeys.add("firewallserver");
    mainPropKeys.add("firewalltype");
    mainPropKeys.add("firewalluser");
    mainPropKeys.add("includecalculatedcolumns");
    mainPropKeys.add("initiateoauth");
    mainPropKeys.add("internetfacingdeployment");
    mainPropKeys.add("kerberoskdc");
    mainPropKeys.add("kerberoskeytabfile");
    mainPropKeys.add("kerberosrealm");
    mainPropKeys.add("kerberosservicekdc");
    mainPropKeys.add("kerberosservicerealm");
    mainPropKeys.add("kerberosspn");
    mainPropKeys.add("kerberosticketcache");
    mainPropKeys.add("languagecode");
    mainPropKeys.add("location");
    mainPropKeys.add("logfile");
    mainPropKeys.add("logmodules");
    mainPropKeys.add("maxlogfilecount");
    mainPropKeys.add("maxlogfilesize");
    mainPropKeys.add("maxrows");
    mainPropKeys.add("oauthaccesstoken");
    mainPropKeys.add("oauthclientid");
    mainPropKeys.add("oauthclientsecret");
    mainPropKeys.add("oauthexpiresin");
    mainPropKeys.add("oauthgranttype");
    mainPropKeys.add("oauthjwtcert");
    mainPropKeys.add("oauthjwtcertpassword");
    mainPropKeys.add("oauthjwtcertsubject");
    mainPropKeys.add("oauthjwtcerttype");
    mainPropKeys.add("oauthrefreshtoken");
    mainPropKeys.add("oauthsettingslocation");
    mainPropKeys.add("oauthtokentimestamp");
    mainPropKeys.add("oauthverifier");
    mainPropKeys.add("offline");
    mainPropKeys.add("organizationname");
    // Listed so callers may set it; when logging, connect passes its value through
    // wrapper.formatOther before writing it.
    mainPropKeys.add("other");
    mainPropKeys.add("pagesize");
    mainPropKeys.add("password");
    mainPropKeys.add("poolidletimeout");
    mainPropKeys.add("poolmaxsize");
    mainPropKeys.add("poolminsize");
    mainPropKeys.add("poolwaittime");
    mainPropKeys.add("pricingprecision");
    mainPropKeys.add("proxyauthscheme");
    mainPropKeys.add("proxyautodetect");
    mainPropKeys.add("proxyexceptions");
    mainPropKeys.add("proxypassword");
    mainPropKeys.add("proxyport");
    mainPropKeys.add("proxyserver");
    mainPropKeys.add("proxyssltype");
    mainPropKeys.add("proxyuser");
    mainPropKeys.add("pseudocolumns");
    mainPropKeys.add("querymethod");
    mainPropKeys.add("querypassthrough");
    mainPropKeys.add("readonly");
    // Accepting "rtk" lets a caller give the runtime key per connection; an explicit non-empty
    // value then takes precedence over the static runtimeKey.
    mainPropKeys.add("rtk");
    mainPropKeys.add("savedqueryfilter");
    mainPropKeys.add("serverversion");
    mainPropKeys.add("sslclientcert");
    mainPropKeys.add("sslclientcertpassword");
    mainPropKeys.add("sslclientcertsubject");
    mainPropKeys.add("sslclientcerttype");
    mainPropKeys.add("sslservercert");
    mainPropKeys.add("tables");
    mainPropKeys.add("timeout");
    mainPropKeys.add("url");
    mainPropKeys.add("useconnectionpooling");
    mainPropKeys.add("usedisplaynames");
    mainPropKeys.add("usedisplaytablenames");
    mainPropKeys.add("usenameforpicklistvalue");
    mainPropKeys.add("user");
    mainPropKeys.add("userdefinedviews");
    mainPropKeys.add("useschemanames");
    mainPropKeys.add("usesimplenames");
    mainPropKeys.add("verbosity");
    mainPropKeys.add("views");

    // Adds the second name list to the set. The same list is kept for the copy pass after the
    // defaults, so both uses see identical names.
    ArrayList<String> osgeoProps = getPropertyNames();
    for(String osgeoProp : osgeoProps) {
      mainPropKeys.add(osgeoProp);
    }

    // Stays null except on the alias path. It decides whether the caller's values go to
    // providedProps as they are read, and whether defaults come from the catalog or from the
    // hard-coded list.
    PropertyIterator data = null;
    // Holds the settings text after the prefix. It stays "" for a bare prefix such as
    // "jdbc:cdata:dynamicscrm:" and for any alias URL the loop below fails to match.
    String url = "";
    boolean driverConfig = false;
    // Tested first because this prefix also starts with "jdbc:cdata:dynamicscrm:"; in the other
    // order the word "config:" would stay in the settings text. The test is case-insensitive, but
    // substring takes from the original u, so the settings keep their case.
    // "jdbc:cdata:dynamicscrm:config:User=a" gives url "User=a" with driverConfig true.
    if (u.toLowerCase().startsWith("jdbc:cdata:dynamicscrm:config:")) {
      url = u.substring("jdbc:cdata:dynamicscrm:config:".length());
      driverConfig = true;
    }
    else if ((u.toLowerCase().startsWith("jdbc:cdata:dynamicscrm:")) && (u.length() > "jdbc:cdata:dynamicscrm:".length())) {
      url = u.substring("jdbc:cdata:dynamicscrm:".length());
    }
    else if ((u.toLowerCase().startsWith("jdbc:dynamicscrm:")) && (u.length() > "jdbc:dynamicscrm:".length())) {
      url = u.substring("jdbc:dynamicscrm:".length());
    }
    else {
      String ul = u.toLowerCase();
      // For each alias, the "jdbc:dynamicscrm:" form is tried before the "jdbc:cdata:" form, and
      // the first alias that matches ends the loop. An earlier alias therefore wins when one alias
      // is itself a prefix of another.
      for (int i = 1; i < aliases.length; i++) {
        String config = aliases[i] + ":" + "jdbc:dynamicscrm:";
        String _config = aliases[i] + ":" + "jdbc:cdata:dynamicscrm:";
        if (ul.startsWith(config)) {
          url = u.substring(config.length());
          // Loads the catalog rows for the matched alias. They replace the hard-coded defaults
          // below, and their column 0 names become the keys looked up in p.
          data = PropertyCatalog.getProperties(aliases[i]);
          break;
        }if (ul.startsWith(_config)) {
          url = u.substring(_config.length());
          data = PropertyCatalog.getProperties(aliases[i]);
          break;
        }
      }
    }
    // Holds the caller's properties under normalised keys. It feeds the defaults pass and is later
    // handed to the connection through setDriver; URL settings never enter it.
    Properties p = new Properties();
    // The table handed to createConnector. Keys are normalised, and values are Strings, except
    // InputStream values that are kept as objects.
    Hashtable providedProps = new Hashtable();
    // Collects only values the caller or the URL supplied explicitly, never defaults; only these
    // are logged as connection properties.
    Hashtable originalProps = new Hashtable();

    // Only when this lookup of the settings text returns null are the caller's Properties copied
    // and defaults applied. Otherwise providedProps starts empty and only URL settings, rtk and
    // the config flag fill it.
    if (PoolManager.getInstance().lookup(url) == null) {
      // Keys are cast to String, so every key in the caller's Properties must be a String or a
      // ClassCastException is thrown before the try block.
      Iterator iter = props.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String)iter.next();
        // Removes spaces and lowercases; underscores are removed next, except for "_persist_"
        // keys. "Auth Scheme" becomes "authscheme", and "_persist_Token" becomes "_persist_token".
        String nkey = key.replace(" ", "").toLowerCase();

        // Keys starting with "_persist_" keep their underscores and skip validateProperty
        // entirely, so any name of that form passes through.
        if(!nkey.startsWith("_persist_")) {
          nkey = nkey.replace("_","");
          validateProperty(mainPropKeys, nkey.toLowerCase());
        }
        // Two raw keys that normalise alike, such as "User" and "us er", share one slot.
        // Properties iterates in hash order, so which value survives is not defined.
        p.put(nkey, props.get(key));
        originalProps.put(nkey, props.get(key));
        // On the alias path, every supplied key goes to providedProps at once, including names the
        // catalog does not list; the catalog pass below then rewrites the ones it knows.
        if (data != null)
          putValue(providedProps, nkey, p.get(nkey));
      }
      if (data != null)
      {
        // Walks every catalog row once; the iterator is consumed here and is not reused later in
        // this call.
        while (data.next())
        {
          // Row column 0 is the name and, lowercased, the key; column 3 is the default. A caller
          // value in p wins; otherwise the column 3 value is stored, unless it is null.
          putPropertyOrDefault(providedProps, data.get(0), p, data.get(0).toLowerCase(), data.get(3));
        }

      }
      else
      {
        // The fixed defaults for the plain and "cdata" URL forms. Each entry writes the caller's
        // value when p has the key, or else the quoted default, so every listed key ends up in
        // providedProps.
        putPropertyOrDefault(providedProps, "ADFSServer", p, "adfsserver", "");
        putPropertyOrDefault(providedProps, "AuthScheme", p, "authscheme", "NTLM");
        putPropertyOrDefault(providedProps, "AutoCache", p, "autocache", "false");
        putPropertyOrDefault(providedProps, "AzureEnvironment", p, "azureenvironment", "GLOBAL");
        putPropertyOrDefault(providedProps, "AzureTenant", p, "azuretenant", "");
        putPropertyOrDefault(providedProps, "BatchSize", p, "batchsize", "0");
        putPropertyOrDefault(providedProps, "BrowsableSchemas", p, "browsableschemas", "");
        putPropertyOrDefault(providedProps, "CacheConnection", p, "cacheconnection", "");
        putPropertyOrDefault(providedProps, "CacheDriver", p, "cachedriver", "");
        // "%APPDATA%" is stored as literal text; nothing in this class expands it.
        putPropertyOrDefault(providedProps, "CacheLocation", p, "cachelocation", "%APPDATA%\\CData\\DynamicsCRM Data Provider");
        putPropertyOrDefault(providedProps, "CacheMetadata", p, "cachemetadata", "false");
        putPropertyOrDefault(providedProps, "CacheTolerance", p, "cachetolerance", "600");
        putPropertyOrDefault(providedProps, "CallbackURL", p, "callbackurl", "");
        putPropertyOrDefault(providedProps, "CallerId", p, "callerid", "");
        putPropertyOrDefault(providedProps, "ConnectionLifeTime", p, "connectionlifetime", "0");
        putPropertyOrDefault(providedProps, "ConnectOnOpen", p, "connectonopen", "false");
        // The default value given here matches the default getPropertyInfo reports for CRMVersion,
        // so tools and connect agree.
        putPropertyOrDefault(providedProps, "CRMVersion", p, "crmversion", "CRM2011+");
        putPropertyOrDefault(providedProps, "DefaultPrecision", p, "defaultprecision", "2");
        putPropertyOrDefault(providedProps, "ExposeVirtualSubColumn", p, "exposevirtualsubcolumn", "false");
        putPropertyOrDefault(providedProps, "FirewallPassword", p, "firewallpassword", "");
        putPropertyOrDefault(providedProps, "FirewallPort", p, "firewallport", "0");
        putPropertyOrDefault(providedProps, "FirewallServer", p, "firewallserver", "");
        putPropertyOrDefault(providedProps, "FirewallType", p, "firewalltype", "NONE");
        putPropertyOrDefault(providedProps, "FirewallUser", p, "firewalluser", "");
        putPropertyOrDefault(providedProps, "IncludeCalculatedColumns", p, "includecalculatedcolumns", "true");
        putPropertyOrDefault(providedProps, "InitiateOAuth", p, "initiateoauth", "OFF");
        putPropertyOrDefault(providedProps, "InternetFacingDeployment", p, "internetfacingdeployment", "false");
        putPropertyOrDefault(providedProps, "KerberosKDC", p, "kerberoskdc", "");
        putPropertyOrDefault(providedProps, "KerberosKeytabFile", p, "kerberoskeytabfile", "");
        putPropertyOrDefault(providedProps, "KerberosRealm", p, "kerberosrealm", "");
        putPropertyOrDefault(providedProps, "KerberosServiceKDC", p, "kerberosservicekdc", "");
        putPropertyOrDefault(providedProps, "KerberosServiceRealm", p, "kerberosservicerealm", "");
        putPropertyOrDefault(providedProps, "KerberosSPN", p, "kerberosspn", "");
        putPropertyOrDefault(providedProps, "KerberosTicketCache", p, "kerberosticketcache", "");
        putPropertyOrDefault(providedProps, "LanguageCode", p, "languagecode", "1033");
        putPropertyOrDefault(providedProps, "Location", p, "location", "%APPDATA%\\CData\\DynamicsCRM Data Provider\\Schema");
        putPropertyOrDefault(providedProps, "Logfile", p, "logfile", "");
        putPropertyOrDefault(providedProps, "LogModules", p, "logmodules", "");
        // Stored as the string "-1", the same default getPropertyInfo reports; no numeric parsing
        // happens here.
        putPropertyOrDefault(providedProps, "MaxLogFileCount", p, "maxlogfilecount", "-1");
        putPropertyOrDefault(providedProps, "MaxLogFileSize", p, "maxlogfilesize", "100MB");
        putPropertyOrDefault(providedProps, "MaxRows", p, "maxrows", "-1");
        putPropertyOrDefault(providedProps, "OAuthAccessToken", p, "oauthaccesstoken", "");
        putPropertyOrDefault(providedProps, "OAuthClientId", p, "oauthclientid", "");
        putPropertyOrDefault(providedProps, "OAuthClientSecret", p, "oauthclientsecret", "");
        putPropertyOrDefault(providedProps, "OAuthExpiresIn", p, "oauthexpiresin", "");
        putPropertyOrDefault(providedProps, "OAuthGrantType", p, "oauthgranttype", "CODE");
        putPropertyOrDefault(providedProps, "OAuthJWTCert", p, "oauthjwtcert", "");
        putPropertyOrDefault(providedProps, "OAuthJWTCertPassword", p, "oauthjwtcertpassword", "");
        putPropertyOrDefault(providedProps, "OAuthJWTCertSubject", p, "oauthjwtcertsubject", "*");
        putPropertyOrDefault(providedProps, "OAuthJWTCertType", p, "oauthjwtcerttype", "USER");
        putPropertyOrDefault(providedProps, "OAuthRefreshToken", p, "oauthrefreshtoken", "");
        putPropertyOrDefault(providedProps, "OAuthSettingsLocation", p, "oauthsettingslocation", "%APPDATA%\\CData\\DynamicsCRM Data Provider\\OAuthSettings.txt");
        putPropertyOrDefault(providedProps, "OAuthTokenTimestamp", p, "oauthtokentimestamp", "");
        putPropertyOrDefault(providedProps, "OAuthVerifier", p, "oauthverifier", "");
        putPropertyOrDefault(providedProps, "Offline", p, "offline", "false");
        putPropertyOrDefault(providedProps, "OrganizationName", p, "organizationname", "");
        putPropertyOrDefault(providedProps, "Other", p, "other", "");
        putPropertyOrDefault(providedProps, "Pagesize", p, "pagesize", "500");
        putPropertyOrDefault(providedProps, "Password", p, "password", "");
        putPropertyOrDefault(providedProps, "PoolIdleTimeout", p, "poolidletimeout", "60");
        putPropertyOrDefault(providedProps, "PoolMaxSize", p, "poolmaxsize", "100");
        putPropertyOrDefault(providedProps, "PoolMinSize", p, "poolminsize", "1");
        putPropertyOrDefault(providedProps, "PoolWaitTime", p, "poolwaittime", "60");
        putPropertyOrDefault(providedProps, "PricingPrecision", p, "pricingprecision", "");
        putPropertyOrDefault(providedProps, "ProxyAuthScheme", p, "proxyauthscheme", "BASIC");
        putPropertyOrDefault(providedProps, "ProxyAutoDetect", p, "proxyautodetect", "False");
        putPropertyOrDefault(providedProps, "ProxyExceptions", p, "proxyexceptions", "");
        putPropertyOrDefault(providedProps, "ProxyPassword", p, "proxypassword", "");
        putPropertyOrDefault(providedProps, "ProxyPort", p, "proxyport", "80");
        putPropertyOrDefault(providedProps, "ProxyServer", p, "proxyserver", "");
        putPropertyOrDefault(providedProps, "ProxySSLType", p, "proxyssltype", "AUTO");
        putPropertyOrDefault(providedProps, "ProxyUser", p, "proxyuser", "");
        putPropertyOrDefault(providedProps, "PseudoColumns", p, "pseudocolumns", "");
        putPropertyOrDefault(providedProps, "QueryMethod", p, "querymethod", "FetchXML");
        putPropertyOrDefault(providedProps, "QueryPassthrough", p, "querypassthrough", "False");
        putPropertyOrDefault(providedProps, "Readonly", p, "readonly", "false");
        // Defaults to "", which the runtimeKey step below treats the same as a missing key.
        putPropertyOrDefault(providedProps, "RTK", p, "rtk", "");
        putPropertyOrDefault(providedProps, "SavedQueryFilter", p, "savedqueryfilter", "");
        putPropertyOrDefault(providedProps, "ServerVersion", p, "serverversion", "");
        putPropertyOrDefault(providedProps, "SSLClientCert", p, "sslclientcert", "");
        putPropertyOrDefault(providedProps, "SSLClientCertPassword", p, "sslclientcertpassword", "");
        putPropertyOrDefault(providedProps, "SSLClientCertSubject", p, "sslclientcertsubject", "*");
        putPropertyOrDefault(providedProps, "SSLClientCertType", p, "sslclientcerttype", "USER");
        putPropertyOrDefault(providedProps, "SSLServerCert", p, "sslservercert", "");
        putPropertyOrDefault(providedProps, "Tables", p, "tables", "");
        putPropertyOrDefault(providedProps, "Timeout", p, "timeout", "60");
        putPropertyOrDefault(providedProps, "URL", p, "url", "");
        putPropertyOrDefault(providedProps, "UseConnectionPooling", p, "useconnectionpooling", "False");
        putPropertyOrDefault(providedProps, "UseDisplayNames", p, "usedisplaynames", "false");
        putPropertyOrDefault(providedProps, "UseDisplayTableNames", p, "usedisplaytablenames", "NONE");
        putPropertyOrDefault(providedProps, "UseNameForPicklistValue", p, "usenameforpicklistvalue", "true");
        putPropertyOrDefault(providedProps, "User", p, "user", "");
        putPropertyOrDefault(providedProps, "UserDefinedViews", p, "userdefinedviews", "");
        putPropertyOrDefault(providedProps, "UseSchemaNames", p, "useschemanames", "false");
        putPropertyOrDefault(providedProps, "UseSimpleNames", p, "usesimplenames", "False");
        putPropertyOrDefault(providedProps, "Verbosity", p, "verbosity", "1");
        putPropertyOrDefault(providedProps, "Views", p, "views", "");


      }

      // Copies only the second-list keys the caller actually set. The null default means an absent
      // name adds nothing, so these keys never receive a default value.
      for(String osgeoProp : osgeoProps) {
        putPropertyOrDefault(providedProps, osgeoProp, p, osgeoProp.toLowerCase(), null);
      }

    }

    try
    {
      // The settings text goes through resolveJdbcUrl before it is parsed. The resolved form, not
      // the raw url, is also what createConnector receives.
      String cs = SqlExceptions.resolveJdbcUrl(url);
      Hashtable inputSettings = ConnectionHelper.parseSettings(cs);
      for (Enumeration en = inputSettings.keys(); en.hasMoreElements(); ) {
        String key = (String)en.nextElement();
        // Values are trimmed and must be Strings; keys are normalised in the same way as the
        // Properties keys above.
        String value = ((String)inputSettings.get(key)).trim();
        String nkey = key.replace(" ", "").toLowerCase();
        if(!nkey.startsWith("_persist_")) {
          nkey = nkey.replace("_","");
          validateProperty(mainPropKeys, nkey.toLowerCase());
        }
        // Written after the Properties values, so the URL wins. With Properties user=a and URL
        // "User=b", providedProps holds user=b, while p still holds user=a for setDriver.
        providedProps.put(nkey, value);
        originalProps.put(nkey, value);
      }
      // Injects the static key only when rtk is missing or empty, so an explicit non-empty rtk
      // from the Properties or the URL is never replaced.
      if ((runtimeKey != null) && ((providedProps.get("rtk") == null) || (providedProps.get("rtk").toString().isEmpty())))
      {
        providedProps.put("rtk", runtimeKey);
      }

      if(driverConfig)
      {
        // Added after validation, so this internal key never passes through validateProperty, and
        // its value "true" overrides anything the caller set.
        providedProps.put("DriverConfigOnly".toLowerCase(), "true");
      }

      // Builds the connector from the resolved settings text and the merged table. Any failure is
      // turned into SQLException by the catch below.
      Connector wrapper = PoolManager.getInstance().createConnector("JDBC Driver", cs, providedProps);
      // The connection wraps the connector; no wrapper is created when createConnector throws.
      DynamicsCRMConnection c = new DynamicsCRMConnection(wrapper);
      // Hands the connection this driver and the normalised copy of the caller's Properties, not
      // the merged providedProps.
      c.setDriver(this, p);
      // Stores the URL exactly as the caller passed it, prefix and letter case included.
      c.setUrl(u);
      // Logging is skipped entirely when the connector has no logger, so no property value is
      // formatted in that case.
      if (wrapper.getLogger() != null){
        Enumeration propNames = originalProps.keys();
        while (propNames.hasMoreElements()) {
          String name = (String)propNames.nextElement();
          // Hidden properties are left out of the log entirely, not merely masked.
          if (!(wrapper.isHiddenProperty(name))) {
            Object value = originalProps.get(name);
            // A null value is logged as the empty string; any other value is converted with
            // StringUtils.valueToString.
            String sValue = value == null ? "" : StringUtils.valueToString(value);
            // The "other" property is passed through wrapper.formatOther before it is written,
            // whatever its letter case.
            if (((name != null) & (name.equalsIgnoreCase("other")))) {
              sValue = wrapper.formatOther(sValue);
            }
            // Writes one entry per property at level 2 in the CONNECTION category; formatLogValue
            // receives the name as well as the value, together with the product's log options.
            wrapper.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", new Object[] { name, StringUtils.formatLogValue(name, sValue, ProductInfo.getLogOptions()) });
          }
        }
      }
      return c;
    }
    catch (Exception e)
    {
      // Any exception, including one thrown by createConnector, becomes an SQLException built from
      // its message alone.
      throw SqlExceptions.newSqlException(e.getMessage());
    }
  }

  public int getMajorVersion()
  {
    // Fixed value; it does not come from ProductInfo.
    return 23;
  }

  public int getMinorVersion() {
    return 0;
  }

  /**
   * Only the alias path returns catalog-based info. Every other URL gets the hand-written list
   * below, in a fixed order; each entry's value comes from the URL settings when present, else
   * from props, else from the listed default.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
    // A null props is replaced with an empty one, so every getProperty call below falls back to
    // its default.
    if (props == null) props = new Properties();

    // Stays "" when neither plain prefix matches, for example for an alias URL or an unrecognised
    // one.
    String cstr = "";
    if (url.toLowerCase().startsWith("jdbc:cdata:dynamicscrm:") && url.length() > "jdbc:cdata:dynamicscrm:".length()) {
      cstr = url.substring("jdbc:cdata:dynamicscrm:".length());
    } else if (url.toLowerCase().startsWith("jdbc:dynamicscrm:") && url.length() > "jdbc:dynamicscrm:".length()) {
      cstr = url.substring("jdbc:dynamicscrm:".length());
    } else {
      String ul = url.toLowerCase();
      // An alias match returns the catalog description at once; props and the settings after the
      // prefix are ignored on this path.
      for (int i = 1; i < aliases.length; i++) {
        String config = aliases[i] + ":" + "jdbc:dynamicscrm:";
        String _config = aliases[i] + ":" + "jdbc:cdata:dynamicscrm:";
        if (ul.startsWith(config))
          return describeProperties(PropertyCatalog.getProperties(aliases[i]));
        if (ul.startsWith(_config)) {
          return describeProperties(PropertyCatalog.getProperties(aliases[i]));
        }
      }
    }
    Hashtable p = new Hashtable();
    // This test is case-sensitive, unlike the lowercase test above, so "JDBC:dynamicscrm:User=a"
    // fills cstr but is not parsed, and every value then comes from props or the defaults.
    if ((url != null) && 
      ((url.startsWith("jdbc:dynamicscrm:")) || (url.startsWith("jdbc:cdata:dynamicscrm:")))) {
      try {
        String cs = SqlExceptions.resolveJdbcUrl(cstr);
        p = ConnectionHelper.parseSettings(cs);
      }
      catch (Exception e) {
        throw SqlExceptions.newSqlException(e.getMessage());
      }
    }
    Hashtable origProps = new Hashtable();

    // Keys have spaces removed and are lowercased, as the lookups below use the lowercased name.
    for (Enumeration en = p.keys(); en.hasMoreElements(); ) {
      String propKey = (String)en.nextElement();
      String propValue = ((String)p.get(propKey)).trim();
      // Each entry starts with the trimmed value, required false and no description or choices;
      // the matching block below fills in the rest.
      origProps.put(propKey.replace(" ", "").toLowerCase(), new ConnectionProperty(propKey, propValue, false, null, null));
    }

    // The order of additions to this list is the order of the returned array.
    List propList = new ArrayList();
    String parent = "";
    String parentDesc = "";
    String parentVal = "";
    String[] parentChoices = null;
    boolean parentRequired = false;
    String name;
	String choicesValue;

    // Each block that follows has the same shape: take the value from props under the lowercase
    // key with a default, split the choices text, then reuse the URL entry or build a new one.
    // Here the default is "NTLM" with seven choices. props lookups are case-sensitive, so a caller
    // key "AuthScheme" is not found and the default is used.
    name = "AuthScheme";
    String key = name.toLowerCase();
    String val = props.getProperty("authscheme", "NTLM").toString();
    choicesValue = "Auto,OAuth,NTLM,AzureAD,Kerberos,AzureServicePrincipal,AzureServicePrincipalCert";
    parentDesc = "The authentication scheme used. Accepted entries are Auto,OAuth,NTLM,Kerberos,AzureServicePrincipal,AzureServicePrincipalCert.";
    // "".split(",") yields one empty string, so a block with no choices has length 1 and reports
    // null. This block's text splits into 7 entries and keeps them.
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    ConnectionProperty cp = null;
    // When the URL supplied this key, its value is kept and the metadata is written onto that same
    // object; the props value and the default are then ignored.
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      // The same length test as the else branch; a single real choice would also be reported as
      // null.
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Marked required with an empty default; it has no choices, so choices is null.
    name = "URL";
    key = name.toLowerCase();
    val = props.getProperty("url", "").toString();
    choicesValue = "";
    parentDesc = "The root URL of the organization. For example, a CRM 4.0 or CRM 2011 URL will resemble http://MySite/MyOrganization. For CRM Online, the URL will resemble https://myOrg.crm.dynamics.com/.";
    parentChoices = choicesValue.split(",");
    parentRequired = true;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Required, with two choices; "CRM2011+,CRMOnline" splits into 2 entries, so both are
    // reported.
    name = "CRMVersion";
    key = name.toLowerCase();
    val = props.getProperty("crmversion", "CRM2011+").toString();
    choicesValue = "CRM2011+,CRMOnline";
    parentDesc = "The type of Dynamics CRM server to which you are connecting. Accepted entries are CRM2011+, CRMOnline.";
    parentChoices = choicesValue.split(",");
    parentRequired = true;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // A true/false property, but with no choices text, so choices is null and tools get a
    // free-form field.
    name = "InternetFacingDeployment";
    key = name.toLowerCase();
    val = props.getProperty("internetfacingdeployment", "false").toString();
    choicesValue = "";
    parentDesc = "Whether you are connecting to an Internet Facing Deployment (IFD) for CRM.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Required. The final loop reports its name as "User " with a trailing space.
    name = "User";
    key = name.toLowerCase();
    val = props.getProperty("user", "").toString();
    choicesValue = "";
    parentDesc = "The SharePoint user account used to authenticate.";
    parentChoices = choicesValue.split(",");
    parentRequired = true;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Required, with an empty default. Like User, it is reported with a trailing space added to
    // its name.
    name = "Password";
    key = name.toLowerCase();
    val = props.getProperty("password", "").toString();
    choicesValue = "";
    parentDesc = "The password used to authenticate the user.";
    parentChoices = choicesValue.split(",");
    parentRequired = true;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Optional, with an empty default and no choices.
    name = "OrganizationName";
    key = name.toLowerCase();
    val = props.getProperty("organizationname", "").toString();
    choicesValue = "";
    parentDesc = "The name of the organization. In Dynamics CRM 4.0 without IFD, the organization is specified in the URL; for example, http://website/organizationname. In Dynamics CRM 4.0 with IFD, this property must be set. In other versions of CRM, this property is optional.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Optional and free-form; the default is the empty string.
    name = "ServerVersion";
    key = name.toLowerCase();
    val = props.getProperty("serverversion", "").toString();
    choicesValue = "";
    parentDesc = "The Server SDK version of DynamicsCRM.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Optional and free-form; the empty default leaves the value blank.
    name = "AzureTenant";
    key = name.toLowerCase();
    val = props.getProperty("azuretenant", "").toString();
    choicesValue = "";
    parentDesc = "The Microsoft Online tenant being used to access data. If not specified, your default tenant is used.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Four choices, with GLOBAL as the default.
    name = "AzureEnvironment";
    key = name.toLowerCase();
    val = props.getProperty("azureenvironment", "GLOBAL").toString();
    choicesValue = "GLOBAL,CHINA,USGOVT,USGOVTDOD";
    parentDesc = "The Azure Environment to use when establishing a connection.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Three choices; the default "OFF" matches the default connect applies.
    name = "InitiateOAuth";
    key = name.toLowerCase();
    val = props.getProperty("initiateoauth", "OFF").toString();
    choicesValue = "OFF,GETANDREFRESH,REFRESH";
    parentDesc = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "OAuthClientId";
    key = name.toLowerCase();
    val = props.getProperty("oauthclientid", "").toString();
    choicesValue = "";
    parentDesc = "The client Id assigned when you register your application with an OAuth authorization server.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Its value is reported as given, with no masking in this method.
    name = "OAuthClientSecret";
    key = name.toLowerCase();
    val = props.getProperty("oauthclientsecret", "").toString();
    choicesValue = "";
    parentDesc = "The client secret assigned when you register your application with an OAuth authorization server.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "OAuthAccessToken";
    key = name.toLowerCase();
    val = props.getProperty("oauthaccesstoken", "").toString();
    choicesValue = "";
    parentDesc = "The access token for connecting using OAuth.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default path keeps "%APPDATA%" literally, as connect's default does.
    name = "OAuthSettingsLocation";
    key = name.toLowerCase();
    val = props.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\DynamicsCRM Data Provider\\OAuthSettings.txt").toString();
    choicesValue = "";
    parentDesc = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "CallbackURL";
    key = name.toLowerCase();
    val = props.getProperty("callbackurl", "").toString();
    choicesValue = "";
    parentDesc = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "ADFSServer";
    key = name.toLowerCase();
    val = props.getProperty("adfsserver", "").toString();
    choicesValue = "";
    parentDesc = "The ADFS Server used for authentication.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Three choices; the default "CODE" matches connect.
    name = "OAuthGrantType";
    key = name.toLowerCase();
    val = props.getProperty("oauthgranttype", "CODE").toString();
    choicesValue = "CODE,CLIENT,PASSWORD";
    parentDesc = "The grant type for the OAuth flow.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "OAuthVerifier";
    key = name.toLowerCase();
    val = props.getProperty("oauthverifier", "").toString();
    choicesValue = "";
    parentDesc = "The verifier code returned from the OAuth authorization URL.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "OAuthRefreshToken";
    key = name.toLowerCase();
    val = props.getProperty("oauthrefreshtoken", "").toString();
    choicesValue = "";
    parentDesc = "The OAuth refresh token for the corresponding OAuth access token.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form; the empty default is not parsed as a number here.
    name = "OAuthExpiresIn";
    key = name.toLowerCase();
    val = props.getProperty("oauthexpiresin", "").toString();
    choicesValue = "";
    parentDesc = "The lifetime in seconds of the OAuth AccessToken.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default; no number parsing happens in this method.
    name = "OAuthTokenTimestamp";
    key = name.toLowerCase();
    val = props.getProperty("oauthtokentimestamp", "").toString();
    choicesValue = "";
    parentDesc = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "OAuthJWTCert";
    key = name.toLowerCase();
    val = props.getProperty("oauthjwtcert", "").toString();
    choicesValue = "";
    parentDesc = "The JWT Certificate store.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Sixteen choices, with "USER" as the default; the same list is used for SSLClientCertType.
    name = "OAuthJWTCertType";
    key = name.toLowerCase();
    val = props.getProperty("oauthjwtcerttype", "USER").toString();
    choicesValue = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB";
    parentDesc = "The type of key store containing the JWT Certificate.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Reported as given, with no masking.
    name = "OAuthJWTCertPassword";
    key = name.toLowerCase();
    val = props.getProperty("oauthjwtcertpassword", "").toString();
    choicesValue = "";
    parentDesc = "The password for the OAuth JWT certificate.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default "*" matches connect's default; there are no choices.
    name = "OAuthJWTCertSubject";
    key = name.toLowerCase();
    val = props.getProperty("oauthjwtcertsubject", "*").toString();
    choicesValue = "";
    parentDesc = "The subject of the OAuth JWT certificate.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The Kerberos blocks that follow are all optional and free-form, with empty defaults.
    name = "KerberosKDC";
    key = name.toLowerCase();
    val = props.getProperty("kerberoskdc", "").toString();
    choicesValue = "";
    parentDesc = "The Kerberos Key Distribution Center (KDC) service used to authenticate the user.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "KerberosRealm";
    key = name.toLowerCase();
    val = props.getProperty("kerberosrealm", "").toString();
    choicesValue = "";
    parentDesc = "The Kerberos Realm used to authenticate the user.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "KerberosSPN";
    key = name.toLowerCase();
    val = props.getProperty("kerberosspn", "").toString();
    choicesValue = "";
    parentDesc = "The service principal name (SPN) for the Kerberos Domain Controller.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "KerberosKeytabFile";
    key = name.toLowerCase();
    val = props.getProperty("kerberoskeytabfile", "").toString();
    choicesValue = "";
    parentDesc = "The Keytab file containing your pairs of Kerberos principals and encrypted keys.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "KerberosServiceRealm";
    key = name.toLowerCase();
    val = props.getProperty("kerberosservicerealm", "").toString();
    choicesValue = "";
    parentDesc = "The Kerberos realm of the service.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "KerberosServiceKDC";
    key = name.toLowerCase();
    val = props.getProperty("kerberosservicekdc", "").toString();
    choicesValue = "";
    parentDesc = "The Kerberos KDC of the service.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The last Kerberos entry; free-form, with an empty default.
    name = "KerberosTicketCache";
    key = name.toLowerCase();
    val = props.getProperty("kerberosticketcache", "").toString();
    choicesValue = "";
    parentDesc = "The full file path to an MIT Kerberos credential cache file.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "SSLClientCert";
    key = name.toLowerCase();
    val = props.getProperty("sslclientcert", "").toString();
    choicesValue = "";
    parentDesc = "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The same sixteen choices as OAuthJWTCertType, with the default "USER".
    name = "SSLClientCertType";
    key = name.toLowerCase();
    val = props.getProperty("sslclientcerttype", "USER").toString();
    choicesValue = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB";
    parentDesc = "The type of key store containing the TLS/SSL client certificate.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Reported as given, with no masking.
    name = "SSLClientCertPassword";
    key = name.toLowerCase();
    val = props.getProperty("sslclientcertpassword", "").toString();
    choicesValue = "";
    parentDesc = "The password for the TLS/SSL client certificate.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default "*" matches connect's default.
    name = "SSLClientCertSubject";
    key = name.toLowerCase();
    val = props.getProperty("sslclientcertsubject", "*").toString();
    choicesValue = "";
    parentDesc = "The subject of the TLS/SSL client certificate.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "SSLServerCert";
    key = name.toLowerCase();
    val = props.getProperty("sslservercert", "").toString();
    choicesValue = "";
    parentDesc = "The certificate to be accepted from the server when connecting using TLS/SSL.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Four choices, with "NONE" as the default.
    name = "FirewallType";
    key = name.toLowerCase();
    val = props.getProperty("firewalltype", "NONE").toString();
    choicesValue = "NONE,TUNNEL,SOCKS4,SOCKS5";
    parentDesc = "The protocol used by a proxy-based firewall.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "FirewallServer";
    key = name.toLowerCase();
    val = props.getProperty("firewallserver", "").toString();
    choicesValue = "";
    parentDesc = "The name or IP address of a proxy-based firewall.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "0"; no port range is checked here.
    name = "FirewallPort";
    key = name.toLowerCase();
    val = props.getProperty("firewallport", "0").toString();
    choicesValue = "";
    parentDesc = "The TCP port for a proxy-based firewall.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "FirewallUser";
    key = name.toLowerCase();
    val = props.getProperty("firewalluser", "").toString();
    choicesValue = "";
    parentDesc = "The user name to use to authenticate with a proxy-based firewall.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Reported as given, with no masking.
    name = "FirewallPassword";
    key = name.toLowerCase();
    val = props.getProperty("firewallpassword", "").toString();
    choicesValue = "";
    parentDesc = "A password used to authenticate to a proxy-based firewall.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default "False" has a capital F, as in connect; there are no choices.
    name = "ProxyAutoDetect";
    key = name.toLowerCase();
    val = props.getProperty("proxyautodetect", "False").toString();
    choicesValue = "";
    parentDesc = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "ProxyServer";
    key = name.toLowerCase();
    val = props.getProperty("proxyserver", "").toString();
    choicesValue = "";
    parentDesc = "The hostname or IP address of a proxy to route HTTP traffic through.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "80"; the value is not parsed.
    name = "ProxyPort";
    key = name.toLowerCase();
    val = props.getProperty("proxyport", "80").toString();
    choicesValue = "";
    parentDesc = "The TCP port the ProxyServer proxy is running on.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Six choices, with "BASIC" as the default.
    name = "ProxyAuthScheme";
    key = name.toLowerCase();
    val = props.getProperty("proxyauthscheme", "BASIC").toString();
    choicesValue = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY";
    parentDesc = "The authentication type to use to authenticate to the ProxyServer proxy.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "ProxyUser";
    key = name.toLowerCase();
    val = props.getProperty("proxyuser", "").toString();
    choicesValue = "";
    parentDesc = "A user name to be used to authenticate to the ProxyServer proxy.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Reported as given, with no masking.
    name = "ProxyPassword";
    key = name.toLowerCase();
    val = props.getProperty("proxypassword", "").toString();
    choicesValue = "";
    parentDesc = "A password to be used to authenticate to the ProxyServer proxy.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Four choices, with "AUTO" as the default.
    name = "ProxySSLType";
    key = name.toLowerCase();
    val = props.getProperty("proxyssltype", "AUTO").toString();
    choicesValue = "AUTO,ALWAYS,NEVER,TUNNEL";
    parentDesc = "The SSL type to use when connecting to the ProxyServer proxy.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form; the description speaks of a semicolon-separated list, but only the empty choices
    // text is split.
    name = "ProxyExceptions";
    key = name.toLowerCase();
    val = props.getProperty("proxyexceptions", "").toString();
    choicesValue = "";
    parentDesc = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "Logfile";
    key = name.toLowerCase();
    val = props.getProperty("logfile", "").toString();
    choicesValue = "";
    parentDesc = "A filepath which designates the name and location of the log file.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "1"; there are no choices.
    name = "Verbosity";
    key = name.toLowerCase();
    val = props.getProperty("verbosity", "1").toString();
    choicesValue = "";
    parentDesc = "The verbosity level that determines the amount of detail included in the log file.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "LogModules";
    key = name.toLowerCase();
    val = props.getProperty("logmodules", "").toString();
    choicesValue = "";
    parentDesc = "Core modules to be included in the log file.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default "100MB" is kept as text, not converted to bytes.
    name = "MaxLogFileSize";
    key = name.toLowerCase();
    val = props.getProperty("maxlogfilesize", "100MB").toString();
    choicesValue = "";
    parentDesc = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "-1"; nothing here parses it.
    name = "MaxLogFileCount";
    key = name.toLowerCase();
    val = props.getProperty("maxlogfilecount", "-1").toString();
    choicesValue = "";
    parentDesc = "A string specifying the maximum file count of log files.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default path keeps "%APPDATA%" literally, as connect's default does.
    name = "Location";
    key = name.toLowerCase();
    val = props.getProperty("location", "%APPDATA%\\CData\\DynamicsCRM Data Provider\\Schema").toString();
    choicesValue = "";
    parentDesc = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The description contains commas, but choices come only from the empty choices text, so
    // choices is null.
    name = "BrowsableSchemas";
    key = name.toLowerCase();
    val = props.getProperty("browsableschemas", "").toString();
    choicesValue = "";
    parentDesc = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The same pattern as BrowsableSchemas: commas in the description, but no choices.
    name = "Tables";
    key = name.toLowerCase();
    val = props.getProperty("tables", "").toString();
    choicesValue = "";
    parentDesc = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "Views";
    key = name.toLowerCase();
    val = props.getProperty("views", "").toString();
    choicesValue = "";
    parentDesc = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false", with no choices.
    name = "AutoCache";
    key = name.toLowerCase();
    val = props.getProperty("autocache", "false").toString();
    choicesValue = "";
    parentDesc = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "CacheDriver";
    key = name.toLowerCase();
    val = props.getProperty("cachedriver", "").toString();
    choicesValue = "";
    parentDesc = "The database driver used to cache data.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "CacheConnection";
    key = name.toLowerCase();
    val = props.getProperty("cacheconnection", "").toString();
    choicesValue = "";
    parentDesc = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default path matches connect's CacheLocation default.
    name = "CacheLocation";
    key = name.toLowerCase();
    val = props.getProperty("cachelocation", "%APPDATA%\\CData\\DynamicsCRM Data Provider").toString();
    choicesValue = "";
    parentDesc = "Specifies the path to the cache when caching to a file.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "600".
    name = "CacheTolerance";
    key = name.toLowerCase();
    val = props.getProperty("cachetolerance", "600").toString();
    choicesValue = "";
    parentDesc = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false", with no choices.
    name = "Offline";
    key = name.toLowerCase();
    val = props.getProperty("offline", "false").toString();
    choicesValue = "";
    parentDesc = "Use offline mode to get the data from the cache instead of the live source.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false", with no choices.
    name = "CacheMetadata";
    key = name.toLowerCase();
    val = props.getProperty("cachemetadata", "false").toString();
    choicesValue = "";
    parentDesc = "This property determines whether or not to cache the table metadata to a file store.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "0".
    name = "BatchSize";
    key = name.toLowerCase();
    val = props.getProperty("batchsize", "0").toString();
    choicesValue = "";
    parentDesc = "The maximum size of each batch operation to submit.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "CallerId";
    key = name.toLowerCase();
    val = props.getProperty("callerid", "").toString();
    choicesValue = "";
    parentDesc = "The Id of a user to impersonate when inserting or updating new records.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "0".
    name = "ConnectionLifeTime";
    key = name.toLowerCase();
    val = props.getProperty("connectionlifetime", "0").toString();
    choicesValue = "";
    parentDesc = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false", with no choices.
    name = "ConnectOnOpen";
    key = name.toLowerCase();
    val = props.getProperty("connectonopen", "false").toString();
    choicesValue = "";
    parentDesc = "This property specifies whether to connect to the Microsoft Dynamics CRM when the connection is opened.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The description lists allowed values, but the choices text is empty, so no choices are
    // reported and the value stays free-form; the default is "2".
    name = "DefaultPrecision";
    key = name.toLowerCase();
    val = props.getProperty("defaultprecision", "2").toString();
    choicesValue = "";
    parentDesc = "The currency precision that is used for pricing throughout the system. Valid values are 0-4 and Auto. If the value is Auto, the default value will be retrieved from the Microsoft Dynamics CRM server.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false", with no choices.
    name = "ExposeVirtualSubColumn";
    key = name.toLowerCase();
    val = props.getProperty("exposevirtualsubcolumn", "false").toString();
    choicesValue = "";
    parentDesc = "Boolean that exposes a virtual subcolumn to return data in a different format.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is "true", unlike most boolean-style entries here.
    name = "IncludeCalculatedColumns";
    key = name.toLowerCase();
    val = props.getProperty("includecalculatedcolumns", "true").toString();
    choicesValue = "";
    parentDesc = "This option controls whether the driver returns the Calculated Columns defined on a table. Only applicable for CRM 2015+.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default "1033" is kept as text.
    name = "LanguageCode";
    key = name.toLowerCase();
    val = props.getProperty("languagecode", "1033").toString();
    choicesValue = "";
    parentDesc = "The code indicating the language.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "-1".
    name = "MaxRows";
    key = name.toLowerCase();
    val = props.getProperty("maxrows", "-1").toString();
    choicesValue = "";
    parentDesc = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The value is reported as given; only connect's logging passes it through formatOther.
    name = "Other";
    key = name.toLowerCase();
    val = props.getProperty("other", "").toString();
    choicesValue = "";
    parentDesc = "These hidden properties are used only in specific use cases.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "500".
    name = "Pagesize";
    key = name.toLowerCase();
    val = props.getProperty("pagesize", "500").toString();
    choicesValue = "";
    parentDesc = "The maximum number of results to return per page from Microsoft Dynamics CRM.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Pool settings follow; each default is text, and none is compared with another here.
    name = "PoolIdleTimeout";
    key = name.toLowerCase();
    val = props.getProperty("poolidletimeout", "60").toString();
    choicesValue = "";
    parentDesc = "The allowed idle time for a connection before it is closed.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "100".
    name = "PoolMaxSize";
    key = name.toLowerCase();
    val = props.getProperty("poolmaxsize", "100").toString();
    choicesValue = "";
    parentDesc = "The maximum connections in the pool.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "1".
    name = "PoolMinSize";
    key = name.toLowerCase();
    val = props.getProperty("poolminsize", "1").toString();
    choicesValue = "";
    parentDesc = "The minimum number of connections in the pool.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "60".
    name = "PoolWaitTime";
    key = name.toLowerCase();
    val = props.getProperty("poolwaittime", "60").toString();
    choicesValue = "";
    parentDesc = "The max seconds to wait for an available connection.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "PricingPrecision";
    key = name.toLowerCase();
    val = props.getProperty("pricingprecision", "").toString();
    choicesValue = "";
    parentDesc = "The Pricing Precision of DynamicsCRM.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "PseudoColumns";
    key = name.toLowerCase();
    val = props.getProperty("pseudocolumns", "").toString();
    choicesValue = "";
    parentDesc = "This property indicates whether or not to include pseudo columns as columns to the table.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Two choices, with "FetchXML" as the default.
    name = "QueryMethod";
    key = name.toLowerCase();
    val = props.getProperty("querymethod", "FetchXML").toString();
    choicesValue = "FetchXML,QueryExpression";
    parentDesc = "The method to use when querying data from Dynamics CRM. In most cases FetchXML will work with all tables.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "False", with no choices.
    name = "QueryPassthrough";
    key = name.toLowerCase();
    val = props.getProperty("querypassthrough", "False").toString();
    choicesValue = "";
    parentDesc = "This option passes the query to the Microsoft Dynamics CRM server as is.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false", with no choices.
    name = "Readonly";
    key = name.toLowerCase();
    val = props.getProperty("readonly", "false").toString();
    choicesValue = "";
    parentDesc = "You can use this property to enforce read-only access to Microsoft Dynamics CRM from the provider.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Comes only from the URL or props; unlike connect, this method never consults the static
    // runtimeKey.
    name = "RTK";
    key = name.toLowerCase();
    val = props.getProperty("rtk", "").toString();
    choicesValue = "";
    parentDesc = "The runtime key used for licensing.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The description has commas, but the choices text is empty, so choices is null.
    name = "SavedQueryFilter";
    key = name.toLowerCase();
    val = props.getProperty("savedqueryfilter", "").toString();
    choicesValue = "";
    parentDesc = "A comma-separated list of filters to use for displaying Saved Queries as views (ex: Accounts%,Contacts%).";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The default is the string "60".
    name = "Timeout";
    key = name.toLowerCase();
    val = props.getProperty("timeout", "60").toString();
    choicesValue = "";
    parentDesc = "The value in seconds until the timeout error is thrown, canceling the operation.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "False", with no choices.
    name = "UseConnectionPooling";
    key = name.toLowerCase();
    val = props.getProperty("useconnectionpooling", "False").toString();
    choicesValue = "";
    parentDesc = "This property enables connection pooling.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false"; nothing here checks it against UseSchemaNames.
    name = "UseDisplayNames";
    key = name.toLowerCase();
    val = props.getProperty("usedisplaynames", "false").toString();
    choicesValue = "";
    parentDesc = "Boolean determining if the display names for the columns should be used instead of the API names. UseDisplayNames and UseSchemaNames are mutually exclusive.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Three choices, with "NONE" as the default.
    name = "UseDisplayTableNames";
    key = name.toLowerCase();
    val = props.getProperty("usedisplaytablenames", "NONE").toString();
    choicesValue = "NONE,LOCALIZED,USERLOCALIZED";
    parentDesc = "Boolean determining if the display names for the table should be used instead of the API names.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "true", with no choices.
    name = "UseNameForPicklistValue";
    key = name.toLowerCase();
    val = props.getProperty("usenameforpicklistvalue", "true").toString();
    choicesValue = "";
    parentDesc = "Boolean determining if the string value should be used for picklist field values instead of integers.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Free-form, with an empty default.
    name = "UserDefinedViews";
    key = name.toLowerCase();
    val = props.getProperty("userdefinedviews", "").toString();
    choicesValue = "";
    parentDesc = "A filepath pointing to the JSON configuration file containing your custom views.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Default "false"; the exclusivity with UseDisplayNames is only described, not checked.
    name = "UseSchemaNames";
    key = name.toLowerCase();
    val = props.getProperty("useschemanames", "false").toString();
    choicesValue = "";
    parentDesc = "Boolean determining if the schema names for the table should be used instead of the API names. UseDisplayNames and UseSchemaNames are mutually exclusive.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // The last entry. Keys the URL supplied that no block names stay in origProps and are not
    // reported.
    name = "UseSimpleNames";
    key = name.toLowerCase();
    val = props.getProperty("usesimplenames", "False").toString();
    choicesValue = "";
    parentDesc = "Boolean determining if simple names should be used for tables and columns.";
    parentChoices = choicesValue.split(",");
    parentRequired = false;
    cp = null;
    if (origProps.containsKey(key)) {
      cp = (ConnectionProperty)origProps.get(key);
      cp.description = parentDesc;
      cp.name = name;
      cp.required = parentRequired;
      cp.choices = (parentChoices.length == 1 ? null : parentChoices);
    }
    else
      cp = new ConnectionProperty(name, val, parentRequired, parentDesc, parentChoices.length == 1 ? null : parentChoices);
    propList.add(cp);

    // Turns each entry into a DriverPropertyInfo in list order.
    List propInfos = new ArrayList();
    for (int i = 0; i < propList.size(); i++) {
      ConnectionProperty prop = (ConnectionProperty)propList.get(i);
      // Only "user" and "password", in any letter case, get a trailing space added to the reported
      // name; every other name is passed through unchanged.
      propInfos.add(createPropertyInfo(prop.name.equalsIgnoreCase("user") ? prop.name + " " : prop.name.equalsIgnoreCase("password") ? prop.name + " " : prop.name, prop.value, prop.required, prop.description, prop.choices));
    }

    // A zero-length array argument makes toArray allocate one of the right size and type.
    return (DriverPropertyInfo[])propInfos.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Reads catalog rows in order. Column 0 is the name, 3 the value, 6 the required flag, 5 the
   * description and 4 the choices text.
   */
  private DriverPropertyInfo[] describeProperties(PropertyIterator data)
  {
    List propInfos = new ArrayList();
    while (data.next()) {
      // Must not be null, because indexOf is called on it next.
      String choicesValue = data.get(4);
      // Choices are split only when the text contains a comma, so "A,B" gives two entries, while
      // "A" or "" gives null. Required is true only for "true" in any letter case.
      propInfos.add(createPropertyInfo(data.get(0), data.get(3), data.get(6).equalsIgnoreCase("true"), data.get(5), choicesValue.indexOf(",") > -1 ? choicesValue.split(",") : null));
    }
    // Consumes the iterator. A second call needs a fresh one from PropertyCatalog.
    return (DriverPropertyInfo[])propInfos.toArray(new DriverPropertyInfo[propInfos.size()]);
  }

  /**
   * Writes one entry to props under key, choosing in order: the raw value for "customizedlog", an
   * InputStream as the object itself, any other present value as a String, and finally the
   * default. A null default adds nothing for an absent key.
   */
  private static void putPropertyOrDefault(Hashtable props, String name, Properties p, String key, String value)
  {
    Object val = p.get(key);
    // "customizedlog" is stored as the raw object, without conversion, and only when present; no
    // default is ever applied to it.
    if (StringUtils.equalsIgnoreCase("CustomizedLog", key))
    {
      if (p.containsKey(key))
        props.put(key, val);
    }
    else if ((val instanceof InputStream))
    {
      props.put(key, val);
    }
    else if (p.containsKey(key))
      props.put(key, val.toString());
    else if (value != null)
      props.put(key, value);
  }

  /**
   * Stores InputStream values as objects and everything else as a String; val must not be null.
   */
  private static void putValue(Hashtable props, String key, Object val)
  {
    if ((val instanceof InputStream))
    {
      props.put(key, val);
    }
    else
      props.put(key, val.toString());
  }

  /**
   * Puts the arguments together into one DriverPropertyInfo. A null value stays null instead of
   * becoming a string.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String desc, String[] choices) {
    // The constructor's value is null here and is set on the next line, so both branches use the
    // same field write.
    DriverPropertyInfo info = new DriverPropertyInfo(name, null);
    info.value = (value != null ? value.toString() : null);
    info.required = required;
    info.description = desc;
    info.choices = choices;
    return info;
  }

  public boolean jdbcCompliant() {
    // Always false; the result does not depend on any setting.
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Every call throws an SQLFeatureNotSupportedException; no Logger is ever returned.
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }

  /**
   * Copies ProductInfo values into a new table on each call. The type only adds sync fields or
   * leaves out License. A null type matches none of the names, so the result then includes
   * License.
   */
  public static Hashtable getInformation(String type) {
    Hashtable ret = new Hashtable();
    ret.put("Product", ProductInfo.getValue("Product"));
    ret.put("Version", ProductInfo.getValue("Version"));
    ret.put("Datasource", ProductInfo.getValue("Datasource"));
    ret.put("NodeId", ProductInfo.getValue("NodeId"));
    ret.put("HelpURL", ProductInfo.getValue("HelpURL"));
    ret.put("SKU", ProductInfo.getValue("SKU"));
    ret.put("Location", ProductInfo.getValue("Location"));
    ret.put("Environment", ProductInfo.getValue("Environment"));
    ret.put("EnterpriseHubVersion", ProductInfo.getValue("EnterpriseHubVersion"));
    ret.put("AppCfg", ProductInfo.getValue("AppCfg"));
    ret.put("MarketingCategory", ProductInfo.getValue("MarketingCategory"));
    ret.put("RealDB", ProductInfo.getValue("RealDB"));
    // For "sync", also adds the PreferredCacheOptions setting from DynamicsCrmRegistry, under the
    // option's toString name, together with two DataSync values.
    if ("sync".equalsIgnoreCase(type)) {
      ret.put(ProviderOption.PreferredCacheOptions.toString(), DynamicsCrmRegistry.settings.get(ProviderOption.PreferredCacheOptions));
      ret.put("DataSyncVersion", ProductInfo.getValue("DataSyncVersion"));
      ret.put("DataSyncCategory", ProductInfo.getValue("DataSyncCategory"));
    }
    // The three hub and sync types return early, so their tables never contain "License".
    if (("cloudhub".equalsIgnoreCase(type)) || ("enterprisehub".equalsIgnoreCase(type)) || ("sync".equalsIgnoreCase(type))) {
      return ret;
    }
    // Reached for every other type, including null and unknown names.
    ret.put("License", ProductInfo.getValue("License"));
    return ret;
  }

  /**
   * A static counterpart to the instance getPropertyInfo that reads catalog rows for a type. It
   * returns raw columns instead of DriverPropertyInfo and needs no URL or driver instance.
   */
  public static List<String[]> getPropertyInfo(String type, boolean includeAllProperties)
  {
    List ret = new ArrayList();
    PropertyIterator it = PropertyCatalog.getProperties(type);
    while (it.next()) {
      // Without includeAllProperties, only rows the iterator marks as basic are kept.
      if ((includeAllProperties) || (it.isBasic())) {
        // Each row becomes an 18-element array holding columns 0 to 17 in order, so a row with
        // fewer columns depends on how PropertyIterator.get handles that index.
        ret.add(new String[] { it.get(0), it.get(1), it.get(2), it.get(3), it.get(4), it.get(5), it.get(6), it.get(7), it.get(8), it.get(9), it.get(10), it.get(11), it.get(12), it.get(13), it.get(14), it.get(15), it.get(16), it.get(17) });
      }
    }
    return ret;
  }

  /**
   * A non-static inner class, so each instance is tied to the driver running getPropertyInfo.
   * Fields are public and changed in place when a URL value is reused.
   */
  class ConnectionProperty
  {
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

    /**
     * Stores the arguments as given. The URL parsing loop passes null description and choices,
     * which the matching block later overwrites.
     */
    public ConnectionProperty(String name, String value, boolean required, String description, String[] choices)
    {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
}
