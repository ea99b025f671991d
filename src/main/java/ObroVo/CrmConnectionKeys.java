/*
 * The names of the connection settings that the CRM commands copy into their request settings,
 * with the persisted session values and where they go; the attribute and input names of
 * AttributeNames are read through it as well.
 */
package ObroVo;

public class CrmConnectionKeys extends AttributeNames {
    public static final String USER = user;
    public static final String PASSWORD = password;
    public static final String URL = url;
    public static final String DOMAIN = "domain";
    public static final String ORGANIZATION = organizationName;
    public static final String LOGFILE = "logfile";
    public static final String VERBOSITY = verbosity;
    public static final String TIMEOUT = "timeout";
    public static final String CLIENT_SECRET = "oauthclientsecret";
    public static final String API_VERSION = "serverversion";
    public static final String charset = "charset";
    /** The decimal precision of money values: the default precision, or the organization's. */
    public static final String PRECISION = pricingDecimalPrecision;

    // The session values restored from the persisted ones
    public static final String SESSION_SECURITY_DATA = securityData;
    public static final String SESSION_ASSERTION_ID = assertionId;
    public static final String SESSION_PROOF_TOKEN = proofToken;
    public static final String SESSION_CRM_TICKET = crmTicket;
    public static final String SESSION_EXPIRED_TIME = expiredTime;

    /** The values a sign-in persists in the connection, copied back into each request. */
    public static final String[] persistSessionKeys = new String[] {
        "_persist_sessionsecuritydata",
        "_persist_sessionassertionid",
        "_persist_sessionprooftoken",
        "_persist_sessioncrmticket",
        "_persist_sessionexpiredtime",
        "_persist_serverversion",
        "_persist_languagecode",
        "_persist_pricingprecision"
    };

    private CrmConnectionKeys() {
    }
}
