package ObroVo;

import java.net.URI;
import java.net.URISyntaxException;

/*
 * An endpoint url split into its parts; the host is what names the service.
 */
public class EndpointUrl {
    private final URI uri;

    public EndpointUrl(String url) throws URISyntaxException {
        this.uri = new URI(url == null ? "" : url.trim());
    }

    /** The host of the url, or the url itself when it has no scheme. */
    public String getHost() {
        if (uri.getHost() != null) {
            return uri.getHost();
        }
        String s = uri.getSchemeSpecificPart();
        int slash = s == null ? -1 : s.indexOf('/');
        return slash < 0 ? (s == null ? "" : s) : s.substring(0, slash);
    }
}
