package ObroVo;

/**
 * Base of the column sets that describe a statement's input and output columns.
 */
abstract class ColumnContainer {
}
