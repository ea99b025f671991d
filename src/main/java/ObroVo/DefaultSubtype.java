/*
 * Subclass of AlgorithmIdentifier that adds no members of its own.
 */
package ObroVo;

class DefaultSubtype extends AlgorithmIdentifier
{
}
