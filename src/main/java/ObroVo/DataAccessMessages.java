/*
 * Localizes data-access messages and creates connector exceptions from them through
 * LocaleMessages. A single shared instance holds a table keyed by the English message text.
 * translate consults that table only for the Japanese language code and otherwise returns the
 * message unchanged. formatMessage and createException both hand that instance to LocaleMessages
 * as the translator.
 */
package ObroVo;

import java.util.Hashtable;

public class DataAccessMessages implements Translator
{
    /**
     * Shared instance passed to LocaleMessages by the static helpers; it is public and not final,
     * so reassigning it changes which translator they use.
     */
    public static DataAccessMessages instance = new DataAccessMessages();
    /**
     * Keyed by the English message text; the values are the text returned for Japanese.
     */
    private Hashtable<String, String> messages = null;

    /**
     * Each entry maps a message to its display text; the values shown match their keys, except
     * that the first capitalizes Connection, so most lookups return the same text.
     */
    protected DataAccessMessages() {
        this.messages = new Hashtable<String, String>();
        this.messages.put("The '{0}' connection is not opened","The '{0}' Connection is not opened");
        this.messages.put("The IDataConnection must be set.", "The IDataConnection must be set.");
        this.messages.put("The '{0}' connection open failed: {1}", "The '{0}' connection open failed: {1}");
        this.messages.put("The '{0}' data type is not supported.", "The '{0}' data type is not supported.");
        this.messages.put("The query string is empty.", "The query string is empty.");
        this.messages.put("The merge operation is not supported in {0} data base.", "The merge operation is not supported in {0} data base.");
        this.messages.put("The drop table operation is not supported in {0} data base.", "The drop table operation is not supported in {0} data base.");
        this.messages.put("The create temp table operation is not supported in {0} data base.", "The create temp table operation is not supported in {0} data base.");
        this.messages.put("'{0}' operation is not supported in '{1}' database.", "'{0}' operation is not supported in '{1}' database.");
        this.messages.put("Failed to create the temp table '{0}'. Error message: [{1}].", "Failed to create the temp table '{0}'. Error message: [{1}].");
        this.messages.put("Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].");
        this.messages.put("Executed query: DROP TABLE [{0}].", "Executed query: DROP TABLE [{0}].");
        this.messages.put("Failed to drop table [{0}]. Error message: [{1}].", "Failed to drop table [{0}]. Error message: [{1}].");
        this.messages.put("The value [{0}] for column [{1}] is not suitable for type: [{2}].", "The value [{0}] for column [{1}] is not suitable for type: [{2}].");
        this.messages.put("Prepared Parameters: {0}.", "Prepared Parameters: {0}.");
        this.messages.put("[Parameter Column:{0}, DataType:{1}, Value:{2}]", "[Parameter Column:{0}, DataType:{1}, Value:{2}]");
        this.messages.put("Started transaction", "Started transaction");
        this.messages.put("Ended transaction", "Ended transaction");
        this.messages.put("Executing merge from [{0}] to [{1}]", "Executing merge from [{0}] to [{1}]");
        this.messages.put("Cache server or cache driver does not support batch operations. Using single statements.", "Cache server or cache driver does not support batch operations. Using single statements.");
        this.messages.put("Column name '{0}' does not match the name '{1}' found in the cache.", "Column name '{0}' does not match the name '{1}' found in the cache.");
        this.messages.put("Column {0} datatype '{1}' does not match the datatype found in the cache.", "Column {0} datatype '{1}' does not match the datatype found in the cache.");
        this.messages.put("Column {0} size ({1}) does not match the column size found in the cache ({2}).", "Column {0} size ({1}) does not match the column size found in the cache ({2}).");
        this.messages.put("Data time [{0}] does not fall within the expected range.", "Data time [{0}] does not fall within the expected range.");
        this.messages.put("The data type {0} is not supported in DDL statement.", "The data type {0} is not supported in DDL statement.");
        this.messages.put("Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.", "Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.");
        this.messages.put("The '{0}' system table does not support.", "The '{0}' system table does not support.");
        this.messages.put("The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.");
        this.messages.put("Azure Synapse does not support merging with column counts over 1020.", "Azure Synapse does not support merging with column counts over 1020.");
        this.messages.put("Columns of merge statement cannot be null or empty.", "Columns of merge statement cannot be null or empty.");
        this.messages.put("Column criteria of merge statement cannot be null or empty", "Column criteria of merge statement cannot be null or empty");
    }

    /**
     * With the Japanese code, "The query string is empty." is looked up and its entry is returned;
     * an unknown message or any other language returns the input. lang must be non-null, since
     * equals is called on it.
     */
    @Override
    public String translate(String lang, String message) {
        String text = message;
        if (lang.equals(LocaleMessages.JAPANESE_LANG)) {
            String locMessage = this.messages.get(message);
            // A missing or empty entry keeps the original message instead of returning null or
            // blank text.
            if (!StringUtils.isNullOrEmpty(locMessage)) {
                text = locMessage;
            }
        }
        return text;
    }
    
    /**
     * The varargs are passed through to LocaleMessages along with this class's translator.
     */
    public static String formatMessage(String message, Object... args) {
    	return LocaleMessages.getLocalizedMessage(instance, message, args);
    }

    /**
     * The bundle name is derived from retObj, so the exception is tied to a data-access bundle for
     * that object.
     */
    public static ConnectorException2 createException(String retObj, String message, Object... args) {
    	return LocaleMessages.createException(instance, getBundleName(retObj), message, args);
    }

    /**
     * "Core" becomes "CoreDataAccess"; by Java string concatenation, null gives "nullDataAccess".
     */
    private static String getBundleName(String retObj) {
        return retObj + "DataAccess";
    }
}
