/*
 * Adds nothing to AlgorithmIdentifier; it only gives that type a package-private name.
 */
package ObroVo;

class DefaultResponseBase extends AlgorithmIdentifier {
}
