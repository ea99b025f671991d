package ObroVo;

/**
 * The context that a result store works in.
 */
interface StoreContext {
}
