/*
 * Two-valued flag with the constants YES and NO.
 */
package ObroVo;

enum YesNo {
    YES,
    NO;
}
