/*
 * Narrows a result's column list by dropping every source column whose name starts with any
 * configured prefix, keeping the remaining columns in their original order.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

// The ColumnExcludeFilter filters out the columns that start with one of the excluded prefixes.
public class ColumnExcludeFilter implements ResultVisitor {
  private String[] EXCLUDED_PREFIXES = null;

  public void setExcludedPrefixes(String[] prefixes) {
    EXCLUDED_PREFIXES = prefixes;
  }

  @Override
  public void visit(ResultColumns results) throws Exception {
    // With no prefixes set, mappedColumns is left as it was rather than cleared.
    if (EXCLUDED_PREFIXES == null) { return; }

    boolean hasMatch = false;
    List list = new ArrayList();

    for (ColumnMetadata column: results.sourceColumns) {
      // Reset for each column; an empty prefix matches every name, so it drops all columns.
      hasMatch = false;

      for (String prefix : EXCLUDED_PREFIXES) {
        if (column.getColumnName().startsWith(prefix)) {
          hasMatch = true;
          break;
        }
      }

      if (!hasMatch) { list.add(column); }
    }

    // e.g. prefixes {"_"} over columns a, _b, c give mappedColumns a, c.
    results.mappedColumns = (ColumnMetadata[]) list.toArray(new ColumnMetadata[0]);
  }
}
