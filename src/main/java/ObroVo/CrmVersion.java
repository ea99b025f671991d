/*
 * Three version constants; ordinals follow declaration order, starting with VERSION_4_0.
 */
package ObroVo;

public enum CrmVersion {
    VERSION_4_0,
    VERSION_2011_PLUS,
    VERSION_ONLINE
}
