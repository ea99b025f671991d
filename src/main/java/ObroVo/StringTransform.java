package ObroVo;

/**
 * Maps one string to another.
 */
interface StringTransform {
   String transform(String value);
}
