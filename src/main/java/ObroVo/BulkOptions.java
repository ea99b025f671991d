/*
 * How a bulk operation writes rows into a target database (replication, caching, CDC): three
 * bit sets tested with hasFlag, hasMode and hasOption, and the settings of the operation as
 * public fields. copy gives an independent copy that an adapter can change for one call.
 */
package ObroVo;

import java.util.Locale;

public class BulkOptions implements Cloneable {
    /** Table change flags (16 and 32 are cleared by adapters that cannot apply them). */
    public int flags;
    /** What the operation does. */
    public int mode;
    /** How existing data is treated. */
    public int behavior;

    public int writeMode;
    public int backupMode;
    public int mergeMode;
    public int keyMode;
    public int tableKeyMode;
    public int nullableMode;
    public int syncLevel;
    public int passes = 1;
    public int lengthMultiplier = 1;
    public int batchSize;
    public int timeout;
    public int varcharLimit;
    public int binaryLimit;

    public boolean useTransaction;
    public boolean caseSensitive;
    public boolean historyEnabled;
    public boolean latestOnly;
    public boolean keepData;
    public boolean keepState;
    public boolean insertOnly;
    public boolean forceOptimize;
    public boolean excludeEnabled;
    public boolean excludeRequired;
    public boolean localTemp;
    public boolean quoteIdentifiers;
    public boolean explicitColumns;
    public boolean useCdcColumn;
    public boolean cdcInsert;
    public boolean cdcUpdate;

    public String[] keyColumns;
    public String[] excludedNames;
    public String excludedColumn;
    public String cdcColumn;
    public String deleteMode;
    public String timeFormat;
    public Locale formatProvider;

    public boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public boolean hasMode(int flag) {
        return (this.mode & flag) != 0;
    }

    public boolean hasOption(int flag) {
        return (this.behavior & flag) != 0;
    }

    /** An independent copy; the arrays are copied too. */
    public BulkOptions copy() {
        try {
            BulkOptions copy = (BulkOptions) super.clone();
            copy.keyColumns = this.keyColumns == null ? null : this.keyColumns.clone();
            copy.excludedNames = this.excludedNames == null ? null : this.excludedNames.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
