/*
 * Adds nothing to ObjectIdentifier; it only gives that type a package-private name.
 */
package ObroVo;

class FilterBase extends ObjectIdentifier {
}
