/*
 * Holds shared static settings for a CRM connector: markup fragments that declare connection
 * inputs and metadata outputs, numeric defaults and limits, and a fixed set of entity names that
 * isNotReservedEntity reports as reserved. The composite strings liveIdAuthInput and ifdAuthInput
 * are built during class initialization from smaller fragments declared above them. The
 * reserved-name table is filled once by the static initializer, before any lookup can run. Every
 * member is static and is reached through the class.
 */
package ObroVo;

import java.util.Hashtable;

public class CrmMetadataConstants {

	/**
	 * Public single-element fragments, one per field. Inputs carry a name plus optional desc and
	 * required attributes; outputs carry only a name.
	 */
	public static String crmUrlInput = "<input name='crmurl' required='true' />";
	public static String userInput = "<input name='user' desc='Username to log in with.'/>";
	public static String passwordInput = "<input name='password' desc='Password to log in with.'/>";
	public static String stsUrlInput = "<input name='stsurl' desc='sts adress for login with IFD' required='true'/>";
	public static String expiredTimeOutput = "<output name='expiredtime'/>";
	public static String securityDataOutput = "<output name='securitydata'/>";
	public static String proofTokenOutput = "<output name='prooftoken'/>";
	
	protected static String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.fff";
	/**
	 * Unlike the public fragments, this input also carries a source attribute, as do the user and
	 * password inputs in liveIdAuthInput and ifdAuthInput.
	 */
	protected static String urlInput = "<input name='url'            desc='Url to the Organization root or the Odata services file. For example, http://MySite/MyOrganiztion/XRMServices/2011/OrganizationData.svc.' required='true' source='mscrm2_url' />";
	protected static String deviceCredentialLocationInput = "<input name='devicecredentiallocation'       desc='The file path which is stored device name and device password. This attribute only use in the Windows Live ID authentication in Dynamic CRM online.' />";
	protected static String devicePasswordInput = "<input name='devicecredentialPassword'       desc='The password to encrypt device password. If the password is empty, the device password is not encrypted. This attribute only use in the Windows Live ID authentication in Dynamic CRM online.' />";
	/**
	 * These inputs are shared by both composite strings: liveIdAuthInput and ifdAuthInput each
	 * start with this fragment, so an input added here appears in both. The leading empty string
	 * only starts the concatenation chain.
	 */
	protected static String sslAndOrgInput = ""   
			+ "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"  		
			+ "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>"
			+ "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>"
			+ "<input name='logfile'        desc='Specifies a file where the request and response is logged. Caution: The logfile can grow large. Use sparingly.'/>"
			+ "<input name='verbosity'      desc='An integer describing the level of logging detail to use.'/>"
			+ "<input name='charset'        desc='The character set if you want to explicitly set the character encoding when reading data. For example, UTF-8.' default='UTF-8'/>"
			+ "<input name='crmversion'     desc='The version of CRM which connection use for. Accepted entries are: [CRM Online,CRM 2011,CRM 2011IFD,CRM 4.0,CRM 4.0IFD,CRM2013]' />"
			+ "<input name='usev4service'   desc='Set this attribute to use v4 service if crm version is CRM 2011.' values='true, false' />"
			+ "<input name='organizationname'           desc='organizationname' />";
	/**
	 * The device name and password inputs are used only by liveIdAuthInput; ifdAuthInput leaves
	 * them out.
	 */
	protected static String deviceInput = "<input name='devicename'     desc='The user-defined Windows Live Services Device ID. This attribute only use in the Windows Live ID authentication in Dynamic CRM online.'/>"
			+ "<input name='devicepassword' desc='The user-defined Windows Live Services Device Password. This attribute only use in the Windows Live ID authentication in Dynamic CRM online.'/>";
	/**
	 * Static field initializers run in text order, so every field referenced here must be declared
	 * above it. A qualified reference to a field declared further down would still compile but
	 * would read null, and the string would then contain the text null. The resulting order is:
	 * shared inputs, device inputs, credential location, url, then the STS address, user, password
	 * and authscheme inputs.
	 */
	protected static String liveIdAuthInput = CrmMetadataConstants.sslAndOrgInput 
			+ CrmMetadataConstants.deviceInput
			+ CrmMetadataConstants.deviceCredentialLocationInput
			+ CrmMetadataConstants.urlInput
			+ "<input name='stsaddress'     desc='Url to security token service end point. The Dynamics CRM Online with windows live id authentication is https://login.live.com/extSTS.srf, and the Dynamics CRM Online with office 365 authentication is https://login.microsoftonline.com/RST2.srf'/>" 
			+ "<input name='user'           desc='Username to log in with.' source='mscrm2_user' />"
			+ "<input name='password'       desc='Password to log in with.' source='mscrm2_password' />"
			+ "<input name='authscheme'     desc='authscheme'/>";
	/**
	 * Built in the same way as liveIdAuthInput, but after the shared inputs it adds the security
	 * data, assertion, ticket and caller inputs plus user and password. It omits the device, url
	 * and STS address inputs.
	 */
	protected static String ifdAuthInput = CrmMetadataConstants.sslAndOrgInput 
			+ "<input name='securitydata'               desc='securitydata' />"
			+ "<input name='assertionid'                desc='assertionid' />"
			+ "<input name='crmticket'                  desc='crmticket' />"
			+ "<input name='callerid'                   desc='Set this attribute to impersonate a User'/>"
			+ "<input name='user'                       desc='Username to log in with.' source='mscrm2_user' />"
			+ "<input name='password'                   desc='Password to log in with.' source='mscrm2_password' />";
	

	/**
	 * Describes the outputs for one entity's metadata. Names ending in # are per-property lists,
	 * and their descriptions say they follow the order of name#, so entry i of each list refers to
	 * the same property.
	 */
	protected static String metadataOutput = "<output name=entityset        desc='The entity set that contains the entity.' />"
			+ "<output name=key              desc='The id field of the table.' />"
			+ "<output name=logicalname#     desc='A list of logical name of properties for the entity.' />"
			+ "<output name=schemaname#      desc='A list of schema name of properties for the entity.' />"
			+ "<output name=type#            desc='The type of property. In the same order as name#' />"
			+ "<output name=description#     desc='The description of property. In the same order as name#' />"
			+ "<output name=readonly#        desc='Whether the property is readonly. In the same order as name#' />"
			+ "<output name=precision#       desc='The precision of property if the property is the numeric type. In the same order as name#' />"
			+ "<output name=scale#           desc='The scale of property if the property is the numeric type. In the same order as name#' />"
			+ "<output name=size#            desc='The size of property. In the same order as name#' />"
			+ "<output name=values#          desc='The name value mapping for the property. In the same order as name#' />";

	/**
	 * All of these are non-final statics, so an assignment anywhere changes the value for every
	 * later reader in the process.
	 */
	protected static int defaultPageSize = 50;
	public static int unsetValue = -1;
	public static int maxNameLength = 38;
	public static int connectTimeoutSeconds=60;
	public static int commandTimeoutSeconds=120;
	public static int minPoolSize =1;
	public static int maxRetryCount=20;
	public static int minBatchSize=1;
	/** The size of a lookup's name sub-column: the length of a record's primary name. */
	public static int nameColumnSize = 160;
	/** The size of a lookup's logical name sub-column: the length of an entity's logical name. */
	public static int logicalNameColumnSize = 64;
	
	/**
	 * Used as a set: isNotReservedEntity only calls containsKey, so the stored true values carry
	 * no meaning. The table is private and is written only during class initialization.
	 */
	private static Hashtable<String, Boolean> reservedEntityNames = new Hashtable<String, Boolean>();
	static {
		// Every key is stored in lower case, and the lookup depends on this. It lower-cases the
		// argument, but key matching is case-sensitive, so a key written with capitals here could
		// never match.
		reservedEntityNames.put("businessdatalocalizedlabel", true);
		reservedEntityNames.put("childincidentcount", true);
		reservedEntityNames.put("dataperformance", true);
		reservedEntityNames.put("dependencyfeature", true);
		reservedEntityNames.put("localconfigstore", true);
		reservedEntityNames.put("lookupmapping", true);
		reservedEntityNames.put("mailboxtrackingfolder", true);
		reservedEntityNames.put("metadatadifference", true);
		reservedEntityNames.put("officedocument", true);
		reservedEntityNames.put("officegraphdocument", true);
		reservedEntityNames.put("organizationui", true);
		reservedEntityNames.put("principalattributeaccessmap", true);
		reservedEntityNames.put("principalentitymap", true);
		reservedEntityNames.put("principalobjectaccessreadsnapshot", true);
		reservedEntityNames.put("principalsyncattributemap", true);
		reservedEntityNames.put("queueitemcount", true);
		reservedEntityNames.put("queuemembercount", true);
		reservedEntityNames.put("recordcountsnapshot", true);
		reservedEntityNames.put("rollupjob", true);
		reservedEntityNames.put("rollupproperties", true);
		reservedEntityNames.put("sharedobjectsforread", true);
		reservedEntityNames.put("subscription", true);
		reservedEntityNames.put("subscriptionclients", true);
		reservedEntityNames.put("subscriptionmanuallytrackedobject", true);
		reservedEntityNames.put("subscriptionstatisticsoffline", true);
		reservedEntityNames.put("subscriptionstatisticsoutlook", true);
		reservedEntityNames.put("subscriptionsyncentryoffline", true);
		reservedEntityNames.put("subscriptionsyncentryoutlook", true);
		reservedEntityNames.put("subscriptionsyncinfo", true);
		reservedEntityNames.put("subscriptiontrackingdeletedobject", true);
		reservedEntityNames.put("syncattributemapping", true);
		reservedEntityNames.put("syncattributemappingprofile", true);
		reservedEntityNames.put("systemusermanagermap", true);
		reservedEntityNames.put("systemusersyncmappingprofiles", true);
		reservedEntityNames.put("teamsyncattributemappingprofiles", true);
		reservedEntityNames.put("teamtemplate", true);
		reservedEntityNames.put("timestampdatemapping", true);
		reservedEntityNames.put("usersearchfacet", true);
		reservedEntityNames.put("workflowwaitsubscription", true);


		// The blank-line grouping has no effect: all groups go into the same table.
		reservedEntityNames.put("appmodulemetadata", true);
		reservedEntityNames.put("appmodulemetadatadependency", true);
		reservedEntityNames.put("appmodulemetadataoperationlog", true);
		reservedEntityNames.put("authorizationserver", true);
		reservedEntityNames.put("businessprocessflowinstance", true);
		reservedEntityNames.put("calendarrule", true);
		reservedEntityNames.put("complexcontrol", true);
		reservedEntityNames.put("globalsearchconfiguration", true);
		reservedEntityNames.put("imagedescriptor", true);
		reservedEntityNames.put("integrationstatus", true);
		reservedEntityNames.put("multientitysearch", true);
		reservedEntityNames.put("multientitysearchentities", true);
		reservedEntityNames.put("multiselectattributeoptionvalues", true);
		reservedEntityNames.put("partnerapplication", true);
		reservedEntityNames.put("postregarding", true);
		reservedEntityNames.put("postrole", true);
		reservedEntityNames.put("ribbonclientmetadata", true);
		reservedEntityNames.put("runtimedependency", true);
		reservedEntityNames.put("similarityrule", true);
		reservedEntityNames.put("sqlencryptionaudit", true);
		reservedEntityNames.put("systemapplicationmetadata", true);
		reservedEntityNames.put("traceassociation", true);
		reservedEntityNames.put("traceregarding", true);
		reservedEntityNames.put("untrackedemail", true);
		reservedEntityNames.put("userapplicationmetadata", true);

		
		// Putting an existing name again just replaces its true value, so a duplicate across
		// groups is harmless.
		reservedEntityNames.put("delveactionhub", true);
		reservedEntityNames.put("savedorginsightsconfiguration", true);
		reservedEntityNames.put("salesprocessinstance", true);
		reservedEntityNames.put("sharepointdata", true);
		reservedEntityNames.put("commitment", true);
		reservedEntityNames.put("documentindex", true);
		reservedEntityNames.put("fileattachment", true);

		// Names added here count as reserved as soon as the class is initialized; there is no
		// other list to update.
		reservedEntityNames.put("entity", true);
		reservedEntityNames.put("entitykey", true);
		reservedEntityNames.put("entityrelationship", true);
		reservedEntityNames.put("attribute", true);
		reservedEntityNames.put("languageprovisioningstate", true);
		reservedEntityNames.put("optionset", true);
	}
	
	/**
	 * Returns false for reserved names and true for all others. The argument must be non-null,
	 * because lower-casing null throws NullPointerException. An empty name is not a key, so it
	 * yields true.
	 */
	public static boolean isNotReservedEntity(String entityName) {
		// Lower-casing first makes the check case-insensitive. Subscription becomes subscription,
		// which is a key, so the result is false; Account becomes account, which is not a key, so
		// the result is true.
		entityName = entityName.toLowerCase();
		return !reservedEntityNames.containsKey(entityName);
	}
}
