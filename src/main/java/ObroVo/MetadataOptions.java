/*
 * What a metadata lookup on a CoreConnection should include and how it names the results: the
 * callers set the flags they need on a new instance; every flag starts off false.
 */
package ObroVo;

public class MetadataOptions {
    /** Lists the schemas of every catalog instead of those of the current catalog only. */
    public boolean expandCatalogSchemas;
    /** Fills in the table descriptions and attributes. */
    public boolean includeDetails;
    public boolean includeColumns;
    public boolean includePseudoColumns;
    public boolean includeHiddenColumns;
    public boolean includeIndexes;
    public boolean includeKeys;
    /** Adds the API call that serves a table to its description. */
    public boolean showApiCall;
    /** Which parts of a column's qualified name are filled in. */
    public boolean withCatalog;
    public boolean withSchema;
    public boolean withTable;
    public boolean withColumn;
}
