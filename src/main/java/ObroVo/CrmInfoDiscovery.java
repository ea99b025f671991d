package ObroVo;

/*
 * Finds the security token service of an internet-facing CRM deployment: reads the organization
 * service's WSDL, follows its import to the policy, takes the metadata address of the issuer that
 * the policy names and finds the STS's username endpoint in that metadata.
 */
class CrmInfoDiscovery {
  public String stsUrl = "";
  public String soapAction = "";

  public void discover(OperationContext context, ConnectionProperties2 properties, int options) throws ConnectorException2 {
    String crmUrl = properties.getProperty(AttributeNames.crmUrl);
    if (StringUtils.isNullOrEmpty(crmUrl)) {
      crmUrl = context.getStringParam(AttributeNames.crmUrl);
    }
    if (StringUtils.isNullOrEmpty(crmUrl)) {
      throw CoreExceptions.newError("CoreException", "The URL attribute is null or empty.", new Object[0]);
    }
    ConnectionLogger logger = ((CoreConnection) context.getRawAttribute("connection")).getConnection();
    XmlPathReader wsdl = new XmlPathReader();
    wsdl.parse(SoapConnection.fetchText(properties, crmUrl + CrmDefaults.ORGANIZATION_WSDL, logger));
    if (!wsdl.hasPath("/definitions/import")) {
      throw CoreExceptions.newError("CoreException", "The organization service WSDL at {0} has no import.", crmUrl);
    }
    wsdl.selectPath("/definitions/import");
    String location = "";
    for (int i = 0; i < wsdl.getAttributeCount(); i++) {
      if (wsdl.getAttributeName(i).equals("location")) {
        location = wsdl.getAttributeValue(i);
      }
    }
    String policy = SoapConnection.fetchText(properties, location, logger);
    String metadataUrl = "";
    if ((options & CrmDefaults.FROM_POLICY) != 0) {
      XmlValueExtractor extractor = new XmlValueExtractor();
      String path = "/definitions/Policy/ExactlyOne/All/EndorsingSupportingTokens/Policy/IssuedToken/Issuer/Metadata/Metadata/MetadataSection/MetadataReference/Address";
      extractor.addPath(path);
      extractor.parse(policy);
      metadataUrl = extractor.getValue(path);
    }
    if (StringUtils.isNullOrEmpty(metadataUrl)) {
      throw CoreExceptions.newError("CoreException", "Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.", new Object[0]);
    }
    String metadata = SoapConnection.fetchText(properties, metadataUrl, logger);
    String[] endpoint = new String[2];
    if (!WsTrustRequestBuilder.resolveUsernameEndpoint(metadata, endpoint)) {
      throw CoreExceptions.newError("CoreException", "The STSUrl could not be obtained.", new Object[0]);
    }
    if ((options & CrmDefaults.PREFER_TRUST13) == 0 && endpoint[0].contains("/13/")) {
      String older = endpoint[0].replace("/13/", "/2005/");
      if (metadata.contains(older)) {
        endpoint[0] = older;
        endpoint[1] = WsTrustRequestBuilder.getSoapAction(older, metadata);
      }
    }
    stsUrl = endpoint[0];
    soapAction = endpoint[1];
  }
}
