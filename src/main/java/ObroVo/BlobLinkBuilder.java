/*
 * Builds a blob storage link from positional parameters: shared key, account, container, blob name
 * and an optional content type.
 */
package ObroVo;

public class BlobLinkBuilder extends FunctionBase implements AttributeResolver {

    @Override
    public String evaluate(String provider, String[] parameters)
            throws ConnectorException2 {

        if (parameters.length < 4) {
            throw new ConnectorException2("missingparameters",
                    "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
        }

        // Only the key and the content type are URL-encoded; account, container and blob name go
        // in as given, and parameters past index 4 are ignored.
        String link = "mscs://" + parameters[1] + ".blob.core.windows.net/" + parameters[2] + "/"
                + parameters[3] +
                "?SharedKey=" + StringUtils.urlEncode(parameters[0]);

        if (parameters.length > 4) {
            link += "&contentType=" + StringUtils.urlEncode(parameters[4]);
        }

        return link;
    }
}
