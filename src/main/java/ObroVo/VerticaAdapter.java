/*
 * Connects to Informix through the JDBC driver base class. The adapter reports its platform name
 * and turns host, port and optional properties into an informix-sqli URL. It opens a connection
 * from that URL alone and narrows JDBC column types to the set it supports. The static isInformix
 * check lets callers recognize a matching driver name, and getCapabilities adds a vendor flag on
 * top of the base capabilities.
 */
package ObroVo;

import java.sql.Types;
import java.util.HashMap;

public class VerticaAdapter extends BaseJdbcDriver {
   private String platformName;

   /**
    * True when the driver name contains "informix" in any letter case; null or empty names give
    * false.
    */
   public static boolean isInformix(String driverName) {
      return !StringUtils.isNullOrEmpty(driverName) && (StringUtils.containsIgnoreCase(driverName, "informix") || StringUtils.containsIgnoreCase(driverName, "com.informix.jdbc.IfxDriver"));
   }

   /**
    * Sets the flag on the capabilities object returned by the base class before handing it back.
    */
   @Override
   public DriverCapabilities getCapabilities() {
      DriverCapabilities capabilities = super.getCapabilities();
      capabilities.vendorFlag = true;
      return capabilities;
   }

   /**
    * Defaults the platform name to "Informix"; the public constructor accepts any name.
    */
   protected VerticaAdapter(MetadataSource source) {
      this(source, "Informix");
   }

   public VerticaAdapter(MetadataSource source, String platformName) {
      super(source);
      this.platformName = platformName;
   }

   @Override
   public String getProductName() {
      return this.platformName;
   }

   @Override
   protected String buildConnectionUrl(HashMap<String, String> properties) throws Exception {
      StringBuffer url = new StringBuffer();
      String host = properties.get("host");
      if (host != null && host.length() > 0) {
         url.append("jdbc:informix-sqli://").append(host).append(":");
         String port = properties.get("port");
         if (port != null && port.length() > 0) {
            url.append(port).append("/");
            String database = properties.get("database");
            if (database != null && database.length() > 0) {
               url.append(database).append(":");
            }

            String user = properties.get("user");
            if (user != null && user.length() > 0) {
               url.append("user=").append(user).append(";");
            }

            String password = properties.get("password");
            if (password != null && password.length() > 0) {
               url.append("password=").append(password).append(";");
            }

            String informixServer = properties.get("informixserver");
            if (informixServer != null && informixServer.length() > 0) {
               url.append("INFORMIXSERVER=").append(informixServer).append(";");
            }

            String csm = properties.get("csm");
            if (csm != null && csm.length() > 0) {
               url.append("CSM=").append(csm);
            }

            return url.toString();
         } else {
            throw new ConnectorException2("Informix", "To connect please provide a value for port.");
         }
      } else {
         throw new ConnectorException2("Informix", "To connect please provide a value for host.");
      }
   }

   // Maps JDBC column types onto the ones the driver handles.
   @Override
   protected int mapColumnType(int sqlType) {
      // Supported codes pass through unchanged. Long text and CLOB (-1, 2005) become VARCHAR (12),
      // NUMERIC (2) becomes DECIMAL (3), and REAL (7) becomes FLOAT (6). Any other code throws
      // IllegalArgumentException naming it.
      switch(sqlType) {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.CHAR:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.VARCHAR:
      case Types.BOOLEAN:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
      case ColumnTypeMapper.UUID:
         return sqlType;
      case Types.LONGVARCHAR:
      case Types.CLOB:
         return Types.VARCHAR;
      case Types.NUMERIC:
         return Types.DECIMAL;
      case Types.REAL:
         return Types.FLOAT;
      default:
         throw new IllegalArgumentException("[Informix] The column data type '" + sqlType + "' is not supported!");
      }
   }

   /**
    * Only the URL is used and name and properties are ignored, so user and password reach the
    * driver only through the URL built above.
    */
   @Override
   protected ConnectionBase2 createDriver(String url, String name, HashMap<String, String> properties) throws Exception {
      return ConnectionBase2.create(url);
   }

   @Override
   protected RowConverter createRowConverter() {
      return new RowConverter(this, false, true);
   }
}
