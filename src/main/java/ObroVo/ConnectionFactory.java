/*
 * Turns the version setting of a MetadataSource into a CrmVersion and builds the matching
 * connection object. Both version readers replace an empty setting with CRM2011+, lower-case it
 * and strip spaces, so CRM 2013 IFD and crm2013ifd count as the same value. createConnection picks
 * the internet-facing class when the InternetFacingDeployment setting is true or when the version
 * is one of the IFD names.
 */
package ObroVo;

public class ConnectionFactory {
   public static CrmVersion getCrmVersion(MetadataSource connection) throws ConnectorException2 {
      // Comparison ignores case after the spaces are removed. Example: CRM 2015 IFD becomes
      // crm2015ifd, matches the CRM2015IFD branch and yields VERSION_2011_PLUS; both online
      // spellings map to VERSION_ONLINE.
      String version = StringUtils.defaultIfEmpty(connection.getSetting(AttributeNames.crmVersion), "CRM2011+").toLowerCase().replace(" ", "");
      if (version.equalsIgnoreCase("CRM4.0")) {
         return CrmVersion.VERSION_4_0;
      } else if (version.equalsIgnoreCase("CRM2011+")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else if (version.equalsIgnoreCase("CRMOnline")) {
         return CrmVersion.VERSION_ONLINE;
      } else if (version.equalsIgnoreCase("CRMOnlineOffice365")) {
         return CrmVersion.VERSION_ONLINE;
      } else if (version.equalsIgnoreCase("CRM2011")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else if (version.equalsIgnoreCase("CRM2013")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else if (version.equalsIgnoreCase("CRM2015")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else if (version.equalsIgnoreCase("CRM2011IFD")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else if (version.equalsIgnoreCase("CRM2013IFD")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else if (version.equalsIgnoreCase("CRM2015IFD")) {
         return CrmVersion.VERSION_2011_PLUS;
      } else {
         // Any other value is rejected with an error that names the setting.
         throw CoreExceptions.newError("CoreException", "Set the '{0}' connection string property to one of the following values: CRM 4.0, CRM 2011+, CRM Online.", new Object[]{AttributeNames.crmVersion});
      }
   }

   public static boolean isInternetFacing(MetadataSource connection) throws ConnectorException2 {
      // Only the three IFD spellings give true; an empty setting becomes CRM2011+ and gives false.
      String version = StringUtils.defaultIfEmpty(connection.getSetting(AttributeNames.crmVersion), "CRM2011+").toLowerCase().replace(" ", "");
      if (version.equalsIgnoreCase("CRM2011IFD")) {
         return true;
      } else if (version.equalsIgnoreCase("CRM2013IFD")) {
         return true;
      } else {
         return version.equalsIgnoreCase("CRM2015IFD");
      }
   }

   public static CrmConnectionBase createConnection(MetadataSource connection) throws ConnectorException2 {
      CrmVersion crmVersion = getCrmVersion(connection);
      // An explicit true setting wins; otherwise the version string decides, and an absent setting
      // falls back to the default false.
      boolean internetFacing = StringUtils.toBoolean(connection.getSetting("InternetFacingDeployment"), false);
      if (!internetFacing) {
         internetFacing = isInternetFacing(connection);
      }

      String organizationName = connection.getSetting(AttributeNames.organizationName);
      String url = connection.getSetting(AttributeNames.url);
      CrmConnectionBase internalConnection = null;
      switch(crmVersion) {
         // Version 4.0 passes getCrmVersion but is always rejected here.
         case VERSION_4_0:
            throw new ConnectorException2("CoreException", "Unsupported Version");
         case VERSION_2011_PLUS:
            if (internetFacing) {
               internalConnection = new CrmIfdConnection(organizationName, url);
            } else {
               internalConnection = new ActionTypeRegistry(organizationName, url);
            }
            break;
         case VERSION_ONLINE:
            internalConnection = new CrmOnlineConnection(organizationName, url);
            break;
         // Any other CrmVersion leaves the result null.
         default:
            break;
      }

      return internalConnection;
   }
}
