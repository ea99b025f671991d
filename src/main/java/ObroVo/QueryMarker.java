package ObroVo;

/**
 * Base of the marker objects that tell how a query is to be treated.
 */
public abstract class QueryMarker {
}
