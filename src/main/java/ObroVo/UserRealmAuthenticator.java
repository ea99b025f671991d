package ObroVo;

public class UserRealmAuthenticator implements Executable {
  private ConnectionLogger connection;

  @Override
  public String getText() {
    return "";
  }

  private String unquote(String temp) {
    if (temp.startsWith("\"") && temp.endsWith("\"")) {
      temp = temp.substring(1, temp.length() - 1);
    }

    temp = temp.replace("\\\\", "\\");
    return temp;
  }

  private boolean checkManagedAccount(ConnectionProperties2 props, OperationContext handler) throws ConnectorException2 {
    String username = props.getProperty("user");
    StringBuilder url = new StringBuilder();
    url.append("https://login.microsoftonline.com/common/userrealm?api-version=2.1&checkForMicrosoftAccount=true&");
    url.append("user=").append(username);
    String resp = SoapConnection.fetchText(props, url.toString(), this.connection);
    JsonReader reader = new JsonReader();
    reader.setLenient(true);
    reader.setInput(resp);
    reader.parse();
    reader.enter("/json/NameSpaceType");
    String managed = this.unquote(reader.readValue());
    return StringUtils.isEqual(managed, "Managed") ? true : true;
  }

  private boolean resolveFederatedRealm(ConnectionProperties2 props, OperationContext handler) throws ConnectorException2 {
    String username = props.getProperty("user");
    if (StringUtils.isNullOrEmpty(username)) {
      throw CoreExceptions.newError("CoreException", "The user attribute is null or empty", new Object[0]);
    } else {
      String url = "https://login.microsoftonline.com/GetUserRealm.srf";
      String body = "login=" + username + "&xml=1";
      String contentType = "application/x-www-form-urlencoded";
      String stsUrl = handler.getStringParam(CrmConnectionKeys.stsUrl);
      String responseBody = SoapConnection.postEnvelope(props, url, body, contentType, null, this.connection, StringUtils.parseInt(props.getProperty(CrmConnectionKeys.verbosity), 0), null);

      try {
        XmlPathReader path = new XmlPathReader();
        path.load(responseBody);
        boolean found = false;
        path.selectPath("/RealmInfo");
        int row = path.getAttributeCount();

        for (int j = 0; j < row; ++j) {
          if (StringUtils.isEqual(path.getAttributeName(j), "Success") && StringUtils.parseBoolean(path.getAttributeValue(j), false)) {
            found = true;
            break;
          }
        }

        if (!found) {
          throw new ConnectorException2("CoreException", "Invalid UserRealmInfo");
        }

        path.selectPath("/RealmInfo/NameSpaceType");
        String nameSpace = path.getText();
        if (!StringUtils.isEqual(nameSpace, "Federated")) {
          return false;
        }

        path.selectPath("/RealmInfo/IsFederatedNS");
        boolean isFederated = StringUtils.parseBoolean(path.getText(), false);
        if (isFederated && StringUtils.isEqual(nameSpace, "Federated")) {
          path.selectPath("/RealmInfo/STSAuthURL");
          String realmStsAuthUrl = path.getText();
          path.selectPath("/RealmInfo/MEXURL");
          String mexUrl = path.getText();
          if (!StringUtils.isNullOrEmpty(stsUrl) && !realmStsAuthUrl.equals(stsUrl)) {
            realmStsAuthUrl = stsUrl;
          }

          String action = WsTrustRequestBuilder.getSoapAction(realmStsAuthUrl, SoapConnection.fetchText(props, mexUrl, this.connection));
          handler.setStringParam(CrmConnectionKeys.stsUrl, realmStsAuthUrl);
          handler.setStringParam(CrmConnectionKeys.soapAction, action);
          handler.completeRequest();
          return true;
        } else {
          return false;
        }
      } catch (Exception e) {
        try {
          this.checkManagedAccount(props, handler);
          return false;
        } catch (Exception fallbackError) {
          throw new ConnectorException2("CoreException", StringUtils.format("The user '{0}' is invalid." + " Could retrieve user realm info from '{1}'.", new String[]{username, url}), e);
        }
      }
    }
  }

  @Override
  public void execute(OperationContext handler) throws ConnectorException2 {
    CrmConnectionKeys.requireValue(CrmConnectionKeys.crmUrl, handler.getInputParams());
    CrmConnectionKeys.requireValue(CrmConnectionKeys.user, handler.getInputParams());
    ConnectionProperties2 props = handler.getParams();
    StringUtils.applyParams(handler.getInputParams(), props, false);
    this.connection = ((CoreConnection) handler.getRawAttribute("connection")).getConnection();
    if (!this.resolveFederatedRealm(props, handler)) {
      handler.setStringParam(CrmConnectionKeys.stsUrl, "https://login.microsoftonline.com/RST2.srf");
      handler.completeRequest();
    }

  }
}
