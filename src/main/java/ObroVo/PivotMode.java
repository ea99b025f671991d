package ObroVo;

// Direction of a pivot operation.
public enum PivotMode {
        PIVOT,
        UNPIVOT
}
