package ObroVo;

/**
 * Base of the small value items; an item is copied with clone.
 */
public abstract class DataItem implements Cloneable
{
}
