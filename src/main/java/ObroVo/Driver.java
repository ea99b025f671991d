/*
 * Two connection helpers. validateProperty throws a SQLException built by SqlErrorBuilder when a
 * name is missing from the allowed set; the exception carries a localized message and a map
 * marking that name REASON_UNKNOWN_PROPERTY. setTokenStoreFactory wraps any non-null object in
 * TokenStoreFactoryAdapter and installs it on CoreConnection.
 */
package ObroVo;

import java.sql.ClientInfoStatus;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;

public class Driver
{
    public void validateProperty(final HashSet set, final String s) throws SQLException {
        if (!set.contains(s)) {
            final String localizedMessage = LocaleMessages.getLocalizedMessage(Messages.BUNDLE, "'{0}' is not a valid connection property.", new String[] { s });
            final Hashtable<String, ClientInfoStatus> hashtable = new Hashtable<String, ClientInfoStatus>();
            hashtable.put(s, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
            throw new SqlErrorBuilder("Connection", localizedMessage, hashtable, null).build();
        }
    }
    
    public static void setTokenStoreFactory(final Object o) throws SQLException {
        if (o == null) {
            // Null is rejected before the try block, so it surfaces as an IllegalArgumentException
            // rather than a SQLException.
            throw new IllegalArgumentException("Cannot assign null token store factory on connection");
        }
        try {
            CoreConnection.setTokenStore(new TokenStoreFactoryAdapter(o));
        }
        catch (Exception ex) {
            // Any failure from wrapping or installing is converted into a SQLException.
            throw SqlExceptions.toSqlException(ex);
        }
    }
}
