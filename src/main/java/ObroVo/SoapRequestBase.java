/*
 * Declares no members of its own; all behaviour comes from ObjectIdentifier.
 */
package ObroVo;

class SoapRequestBase extends ObjectIdentifier
{
}
