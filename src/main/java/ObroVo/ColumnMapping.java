/*
 * Pairs a source column with a target column plus a bit set of flags.
 */
package ObroVo;

class ColumnMapping {
  // Source column
  public ColumnMetadata source;
  
  // Target column
  public ColumnMetadata target;
  
  // Optional flags
  public int flags;

  public ColumnMapping(ColumnMetadata source, ColumnMetadata target, int flags) {
    this.source = source;
    this.target = target;

    this.flags = flags;
  }
  
  public boolean hasFlag(int flag) {
    // e.g. flags 5 with flag 4 gives 4 > 0, true; with flag 2 gives 0, false.
    return (flags & flag) > 0;
  }
}
