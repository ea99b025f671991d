/*
 * Streams a JDBC ResultSet into a SQL Server table through the driver's SQLServerBulkCopy, which
 * is reached only by reflection. The calls must come in order: init loads the driver classes and
 * stores the adapter and options, initialize records the quoted destination table, setColumns sets
 * optional column mappings, and readResultSet performs the copy. The loaded classes are static, so
 * they are loaded once and shared by all writers.
 */
package ObroVo;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;

class SqlServerBulkWriter implements TableColumnsSource {
  private static Class bulkCopyClass;
  private static Class bulkCopyOptionsClass;
  private String destinationTable;
  private MsSqlServerAdapter owner;
  private ColumnMetadata[] columnMappings;
  private BulkOptions bulkOptions;

  /**
   * Class.forName throws when the driver is not on the classpath, so that failure surfaces here
   * rather than during the copy.
   */
  public void init(MsSqlServerAdapter dadapter, BulkOptions bo) throws Exception {
    owner = dadapter;
    bulkOptions = bo;
    if (bulkCopyClass == null) {
      bulkCopyClass = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerBulkCopy");
    }
    if (bulkCopyOptionsClass == null) {
      bulkCopyOptionsClass = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions");
    }
  }

  @Override
  public void initialize(TableName dest) throws Exception {
    // Without an owner from init, the destination stays null.
    if (owner != null) {
      destinationTable = owner.quoteTableName(dest);
    }
  }

  @Override
  public void setColumns(ColumnMetadata[] cols) {
    columnMappings = cols;
  }

  @Override
  public ColumnMetadata[] getColumns() {
    return columnMappings;
  }

  /**
   * The returned "query" is just the quoted destination table name.
   */
  @Override
  public String buildQuery() throws Exception {
    return destinationTable;
  }

  @Override
  public void readResultSet(ResultSet rs) throws Exception {
    Object bulkCopyObject = null;
    Object bulkCopyOptionsObject = null;

    // If the driver classes were never loaded, the copy is skipped and no error is raised.
    if (bulkCopyClass != null && bulkCopyOptionsClass != null) {
      try {
        owner.log(5, "Starting WriteToServer", new Object[0]);
        
        // The bulk copy object is bound to the owner's open JDBC connection.
        bulkCopyObject = bulkCopyClass.getConstructor(new Class[] {Connection.class}).newInstance(new Object[] {owner.connection});
        bulkCopyOptionsObject = bulkCopyOptionsClass.getConstructor(new Class[0]).newInstance(new Object[0]);
        bulkCopyOptionsClass
            .getMethod("setBulkCopyTimeout", new Class[] {Integer.TYPE})
            .invoke(bulkCopyOptionsObject, new Object[] {new Integer(bulkOptions.timeout)});
        bulkCopyOptionsClass
            .getMethod("setBatchSize", new Class[] {Integer.TYPE})
            .invoke(bulkCopyOptionsObject, new Object[] {new Integer(bulkOptions.batchSize)});
        bulkCopyClass
            .getMethod("setDestinationTableName", new Class[] {String.class})
            .invoke(bulkCopyObject, new Object[] {destinationTable});
        // The setter is looked up by the options object's runtime class, so it must match that
        // parameter type exactly.
        bulkCopyClass
            .getMethod("setBulkCopyOptions", new Class[] {bulkCopyOptionsObject.getClass()})
            .invoke(bulkCopyObject, new Object[] {bulkCopyOptionsObject});

        // Each column is mapped to the same name on both sides; when no mappings are set, the
        // driver's own default mapping applies.
        if (columnMappings != null && columnMappings.length > 0) {
          for (int i = 0; i < columnMappings.length; i++) {
            bulkCopyClass
                .getMethod("addColumnMapping", new Class[] {String.class, String.class})
                .invoke(bulkCopyObject, new Object[] {columnMappings[i].getColumnName(), columnMappings[i].getColumnName()});
          }
        }
        
        owner.log(5, "Invoke WriteToServer", new Object[0]);
        
        bulkCopyClass
              .getMethod("writeToServer", new Class[] {ResultSet.class})
              .invoke(bulkCopyObject, new Object[] {rs});
        
      } catch (InvocationTargetException e) {
        owner.log(1, "Invoke WriteToServer is failed. {0}", new Object[] {e.getMessage()});
        throw (Exception) e.getTargetException();
      } finally {
        // Closes the bulk copy whether the write succeeded or failed, and ignores errors from
        // close so the original outcome is kept.
        if (bulkCopyObject != null) {
          try {
            bulkCopyClass
                .getMethod("close", new Class[0])
                .invoke(bulkCopyObject, new Object[0]);
          } catch (Exception ignore) {
          }
        }
      }
    }
  }
}
