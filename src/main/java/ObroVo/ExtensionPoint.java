/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package ObroVo;

interface ExtensionPoint
{
}
