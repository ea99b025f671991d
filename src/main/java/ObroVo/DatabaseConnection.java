/*
 * Adds handler, flag and option-table access to MetadataConnection.
 */
package ObroVo;

import java.util.Hashtable;

public interface DatabaseConnection extends MetadataConnection {

    DriverCapabilities getHandler();

    void setFlags(int flag);

    Hashtable getOptions();


}
