package ObroVo;

/*
 * The defaults of the CRM deployment discovery: where the organization service's WSDL is, and
 * which WS-Trust version's username endpoint is preferred.
 */
final class CrmDefaults {
  /** Prefer the WS-Trust 1.3 endpoint of the STS. */
  public static final int PREFER_TRUST13 = 1;
  /** Take the STS from the issuer that the service's policy names. */
  public static final int FROM_POLICY = 2;

  public static final String ORGANIZATION_WSDL = "/XRMServices/2011/Organization.svc?wsdl";

  private CrmDefaults() {
  }

  public static int defaultOptions() {
    return PREFER_TRUST13 | FROM_POLICY;
  }
}
