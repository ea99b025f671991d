package ObroVo;

/**
 * Lists three completeness levels: Complete, None and Partial.
 */
public enum CompletenessLevel {
   Complete,
   None,
   Partial;
}
