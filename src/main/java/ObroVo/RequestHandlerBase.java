package ObroVo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/*
 * The GetOAuthAuthorizationURL procedure: builds the url where the user signs in and consents for
 * the request's OAuth client (response type code, client id, callback, scope or resource, state)
 * and writes it as URL.
 */
public abstract class RequestHandlerBase implements Executable {
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    handle(context);
  }

  public abstract void handle(OperationContext context) throws ConnectorException2;

  protected void handleWith(OperationContext context, OAuthBase settings) throws ConnectorException2 {
    ConnectionProperties2 props = settings.buildProperties(context);
    CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
    String url = props.getProperty("oauthauthorizationurl");
    if (StringUtils.isNullOrEmpty(url)) {
      String token = OAuthSettingsApplier.tokenUrl(connection, props);
      url = token.substring(0, token.length() - "token".length()) + "authorize";
    }
    StringBuilder sb = new StringBuilder(url);
    sb.append(url.indexOf('?') < 0 ? '?' : '&').append("response_type=code");
    add(sb, "client_id", props.getProperty("oauthclientid"));
    add(sb, "redirect_uri", props.getProperty("callback_url"));
    add(sb, "scope", props.getProperty("oauthparam:scope"));
    add(sb, "resource", props.getProperty("oauthparam:resource"));
    add(sb, "response_mode", props.getProperty("oauthparam:response_mode"));
    String state = StringUtils.isNullOrEmpty(props.getProperty("state")) ? UUID.randomUUID().toString() : props.getProperty("state");
    add(sb, "state", state);
    context.setStringParam("URL", sb.toString());
    context.completeRequest();
  }

  private static void add(StringBuilder sb, String name, String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      sb.append('&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
  }
}
