package ObroVo;

/**
 * What a WHEN clause of a MERGE statement does.
 */
public enum MergeOperationType {
    MERGE_INSERT,
    MERGE_UPDATE,
    MERGE_DELETE
}
