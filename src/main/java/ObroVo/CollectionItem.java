package ObroVo;

/**
 * An item that an ItemCollection holds.
 */
public interface CollectionItem {
}
