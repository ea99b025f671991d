package ObroVo;

/**
 * An entry of an ItemList2.
 */
class ListEntry {
}
