package ObroVo;

/**
 * One column of a statement's input or output, as a ColumnSet holds it.
 */
class ResultColumn {
}
