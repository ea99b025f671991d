package ObroVo;

/**
 * The owner of a result that an adapter hands out.
 */
interface ResultSource {
}
