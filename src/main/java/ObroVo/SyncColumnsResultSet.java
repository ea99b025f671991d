/*
 * Wraps an OverrideColumnResultSet and presents its columns together with bookkeeping columns
 * named _cdatasync_*. getColumns builds the output columns once and fills sourceIndexes, which
 * maps each output position to a delegate column. getValueAt reads through that map and returns
 * null for the synthetic end column. The flags choose the layout: operation-only adds a version
 * column, sync range adds end and version columns, and neither adds only an end column. Iteration,
 * null checks, limits and listeners pass straight to the delegate, but getColumns must run before
 * getValueAt, since sourceIndexes stays null until then.
 */
package ObroVo;

import java.sql.Types;

class SyncColumnsResultSet implements ColumnAlterSpec {
   private OverrideColumnResultSet delegate;
   private ColumnInfo5[] columns;
   private int[] sourceIndexes;
   /**
    * Output positions of the bookkeeping columns; -1 until getColumns finds or places them.
    */
   int activeIndex = -1;
   int startIndex = -1;
   int endIndex = -1;
   int operationIndex = -1;
   int versionIndex = -1;
   private boolean withSyncRange;
   private boolean withOperationOnly;

   /**
    * Stores settings only, and nothing is read from the delegate until getColumns.
    * withOperationOnly takes precedence over withSyncRange when both are set.
    */
   public SyncColumnsResultSet(OverrideColumnResultSet delegate, boolean withSyncRange, boolean withOperationOnly) throws Exception {
      this.withSyncRange = withSyncRange;
      this.withOperationOnly = withOperationOnly;
      this.delegate = delegate;
   }

   @Override
   public boolean isScrollable() throws Exception {
      return this.delegate.isScrollable();
   }

   @Override
   public boolean next() throws Exception {
      return this.delegate.next();
   }

   @Override
   public boolean move(int index) throws Exception {
      return this.delegate.move(index);
   }

   /**
    * Tolerates a null delegate.
    */
   @Override
   public void close() throws Exception {
      if (this.delegate != null) {
         this.delegate.close();
      }

   }

   /**
    * Owner names come from the first source column, so the delegate must report at least one
    * column. Each column is first converted with those names only to read its name for matching.
    * The first source column with that name, ignoring case, then replaces it with a plain
    * conversion, and that column's position goes into sourceIndexes.
    */
   @Override
   public ColumnMetadata[] getColumns() throws Exception {
      if (this.columns == null) {
         ColumnMetadata[] sourceColumns = this.delegate.getColumns();
         String catalog = sourceColumns[0].getCatalogName();
         String schema = sourceColumns[0].getSchemaName();
         String table = sourceColumns[0].getTableName();
         String alias = sourceColumns[0].getAlias();
         int columnCount;
         int indexCount;
         // Extra slots hold the synthetic end and version columns.
         if (this.withOperationOnly) {
            columnCount = sourceColumns.length + 1;
            indexCount = sourceColumns.length + 1;
         } else if (this.withSyncRange) {
            columnCount = sourceColumns.length + 2;
            indexCount = sourceColumns.length + 2;
         } else {
            columnCount = sourceColumns.length + 1;
            indexCount = sourceColumns.length + 1;
         }

         this.columns = new ColumnInfo5[columnCount];
         this.sourceIndexes = new int[indexCount];
         // Operation-only mode needs _cdatasync_start and _cdatasync_operation among the source
         // columns; otherwise their indexes stay -1 and the replacements below fail on index -1.
         if (this.withOperationOnly) {
            this.versionIndex = this.columns.length - 1;

            for(int i = 0; i < sourceColumns.length; ++i) {
               this.columns[i] = this.toSyncColumnWithNames(sourceColumns[i], catalog, schema, table, alias);
               if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_start")) {
                  this.startIndex = i;
               } else if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_operation")) {
                  this.operationIndex = i;
               } else if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), LogMinerSource.SCN_COLUMN) || StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "version")) {
                  this.sourceIndexes[this.versionIndex] = i;
               }

               for(int j = 0; j < sourceColumns.length; ++j) {
                  if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), sourceColumns[j].getColumnName())) {
                     this.sourceIndexes[i] = j;
                     this.columns[i] = this.toSyncColumn(sourceColumns[j]);
                     break;
                  }
               }
            }

            // The bookkeeping columns found in the loop are replaced by fixed definitions, under
            // their own names and the shared owner names.
            this.columns[this.startIndex] = new ColumnInfo5(this.startIndex, catalog, schema, table, alias, "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.operationIndex] = new ColumnInfo5(this.operationIndex, catalog, schema, table, alias, "_cdatasync_operation", "_cdatasync_operation", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
            // Unlike the other definitions, this one takes the source version column's position as
            // its first argument rather than its own slot.
            this.columns[this.versionIndex] = new ColumnInfo5(this.sourceIndexes[this.versionIndex], catalog, schema, table, alias, "_cdatasync_version", "_cdatasync_version", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
         } else if (this.withSyncRange) {
            // Example: source columns id, _cdatasync_start, _cdatasync_active,
            // _cdatasync_operation and version give 7 outputs, with end at 5, version at 6 and
            // sourceIndexes[6] = 4. This mode needs start, active and operation columns in the
            // source.
            this.endIndex = sourceColumns.length;
            this.versionIndex = sourceColumns.length + 1;

            for(int i = 0; i < sourceColumns.length; ++i) {
               this.columns[i] = this.toSyncColumnWithNames(sourceColumns[i], catalog, schema, table, alias);
               if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_start")) {
                  this.startIndex = i;
               } else if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_active")) {
                  this.activeIndex = i;
               } else if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_operation")) {
                  this.operationIndex = i;
               } else if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), LogMinerSource.SCN_COLUMN) || StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "version")) {
                  this.sourceIndexes[this.versionIndex] = i;
               }

               for(int j = 0; j < sourceColumns.length; ++j) {
                  if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), sourceColumns[j].getColumnName())) {
                     this.sourceIndexes[i] = j;
                     this.columns[i] = this.toSyncColumn(sourceColumns[j]);
                     break;
                  }
               }
            }

            // -1 marks the end slot as having no source column; getValueAt never uses it because
            // it returns null for endIndex first.
            this.sourceIndexes[this.endIndex] = -1;
            this.columns[this.activeIndex] = new ColumnInfo5(this.activeIndex, catalog, schema, table, alias, "_cdatasync_active", "_cdatasync_active", Types.BOOLEAN, 0, 5, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.startIndex] = new ColumnInfo5(this.startIndex, catalog, schema, table, alias, "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.endIndex] = new ColumnInfo5(this.endIndex, catalog, schema, table, alias, "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.operationIndex] = new ColumnInfo5(this.operationIndex, catalog, schema, table, alias, "_cdatasync_operation", "_cdatasync_operation", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.versionIndex] = new ColumnInfo5(this.sourceIndexes[this.versionIndex], catalog, schema, table, alias, "_cdatasync_version", "_cdatasync_version", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
         } else {
            // Default mode needs _cdatasync_start and _cdatasync_active in the source and appends
            // only the end column, at position n for n source columns.
            for(int i = 0; i < sourceColumns.length; ++i) {
               this.columns[i] = this.toSyncColumnWithNames(sourceColumns[i], catalog, schema, table, alias);
               if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_start")) {
                  this.startIndex = i;
               } else if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), "_cdatasync_active")) {
                  this.activeIndex = i;
               }

               for(int j = 0; j < sourceColumns.length; ++j) {
                  if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), sourceColumns[j].getColumnName())) {
                     this.sourceIndexes[i] = j;
                     this.columns[i] = this.toSyncColumn(sourceColumns[j]);
                     break;
                  }
               }
            }

            this.endIndex = sourceColumns.length;
            this.sourceIndexes[this.endIndex] = -1;
            this.columns[this.activeIndex] = new ColumnInfo5(this.activeIndex, catalog, schema, table, alias, "_cdatasync_active", "_cdatasync_active", Types.BOOLEAN, 0, 5, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.startIndex] = new ColumnInfo5(this.startIndex, catalog, schema, table, alias, "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            this.columns[this.endIndex] = new ColumnInfo5(this.endIndex, catalog, schema, table, alias, "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
         }
      }

      return this.columns;
   }

   /**
    * Passes the index to the delegate unmapped, unlike getValueAt.
    */
   @Override
   public Object getValue(int index) throws Exception {
      return this.delegate.getValue(index);
   }

   // The synthetic end column has no source value.
   @Override
   public Object getValueAt(int column, int sqlType) throws Exception {
      // Example: with the end column at 3, getValueAt(3, r) is null and getValueAt(1, r) reads
      // delegate column sourceIndexes[1].
      return column == this.endIndex ? null : this.delegate.getValueAt(this.sourceIndexes[column], sqlType);
   }

   /**
    * Reports the output column count, or 0 before getColumns has run.
    */
   @Override
   public int getColumnCount() {
      return this.columns != null ? this.columns.length : 0;
   }

   @Override
   public int getRowCount() throws Exception {
      return this.delegate.getRowCount();
   }

   @Override
   public void setListener(Consumer listener) {
      this.delegate.setListener(listener);
   }

   private ColumnInfo5 toSyncColumn(ColumnMetadata column) {
      return this.delegate.toColumn(column);
   }

   private ColumnInfo5 toSyncColumnWithNames(ColumnMetadata column, String catalog, String schema, String table, String alias) {
      return this.delegate.toColumnWithOwner(column, catalog, schema, table, alias);
   }
}
