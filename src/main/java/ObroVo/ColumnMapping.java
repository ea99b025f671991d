package ObroVo;

class ColumnMapping {
  // Source column
  public ColumnMetadata2 source;
  
  // Target column
  public ColumnMetadata2 target;
  
  // Optional flags
  public int flags;

  public ColumnMapping(ColumnMetadata2 source, ColumnMetadata2 target, int flags) {
    this.source = source;
    this.target = target;

    this.flags = flags;
  }
  
  public boolean hasFlag(int flag) {
    return (flags & flag) > 0;
  }
}
