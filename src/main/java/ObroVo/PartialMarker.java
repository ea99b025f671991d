package ObroVo;

/**
 * Marks, among the elements of an evaluation, a clause that the source runs only in part: its
 * WHERE or its GROUP BY.
 */
public enum PartialMarker {
    WHERE,
    GROUP_BY
}
